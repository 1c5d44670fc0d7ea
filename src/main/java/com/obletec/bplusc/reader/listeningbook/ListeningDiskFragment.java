/*
 * Builds and maintains the listening page. onCreateView inflates the layout and wires the three
 * icon listeners. It picks one random index into DiskView.BACKGROUND_IDS, which drives both the
 * blur task and the new DiskView, posts a rotation sync and asks the activity singleton to refresh
 * the page. The update methods copy bookshelf, bookmark, name, chapter and cover state from the
 * activity into the views, the rotation methods follow the current play item, and the timer icon
 * toggles a popup. blurBitmap is a static helper that BlurCoverTask calls.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.Logger;

/**
 * Hosts the listening page: a DiskView over a blurred background picture, the collect, bookmark
 * and timer icons, and the timer popup. Views are built in onCreateView() and released in onDestroyView().
 */
@SuppressLint("ValidFragment")
public final class ListeningDiskFragment extends Fragment {

    private TextView bookNameView;
    private TextView chapterNameView;

    private ImageView collectIcon;
    private ImageView bookmarkIcon;
    private ImageView timerIcon;
    protected DiskView diskView;

    /**
     * Built on the first togglePopup and nulled in onDestroyView, so a rebuilt view gets a new
     * popup; PopupDismissTask also reads it.
     */
    protected PopupWindow popupWindow = null;
    /**
     * Content view of the popup, made in onCreateView and released in onDestroyView.
     */
    private ListeningBookTimer timerPopup = null;

    /**
     * Last hasBookmark value copied by updateBookmarkIcon; BookmarkClickListener reads it, so it
     * is only as fresh as that call.
     */
    boolean bookmarked = false;

    /**
     * Kept so onDestroyView can cancel a blur that is still running.
     */
    private BlurCoverTask blurTask;
    private Handler handler;

    /**
     * Package-private so BlurCoverTask can set the blurred background and animate the cover.
     */
    RelativeLayout diskLayout;
    RelativeLayout coverLayout;

    private RelativeLayout coverDiskLayout;

	/**
	 * Posted by scheduleRotationSync and removed in onDestroyView; it reads diskView without a null check,
	 * so it must not outlive the view.
	 */
	private Runnable rotationSyncTask = new HideControlsTask(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView clears both, so scheduleRotationSync does nothing until the view is built again.
        if (handler == null) {
            // A no-argument Handler binds to the calling thread's looper, which for onCreateView
            // is the main thread, so the posted task may touch views.
            handler = new Handler();
            // Remade because onDestroyView sets rotationSyncTask to null.
            rotationSyncTask = new HideControlsTask(this);
        }
        Logger.e("ListeningBook", "onCreateView !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		View view = inflater.inflate(R.layout.listening_page_disk, container,
				false);
        collectIcon = (ImageView) view.findViewById(R.id.collect);
		collectIcon.setOnClickListener(new CollectClickListener(this));
		bookmarkIcon = (ImageView) view.findViewById(R.id.bookmark);
		bookmarkIcon.setOnClickListener(new BookmarkClickListener(this));
		timerIcon = (ImageView) view.findViewById(R.id.timer);
		timerIcon.setOnClickListener(new TimerClickListener(this));

		bookNameView = (TextView) view.findViewById(R.id.page_bookname);
		chapterNameView = (TextView) view.findViewById(R.id.page_chaptername);

		// 随机选取一张背景图用来做唱片背景的高斯模糊效果
		int random = (int) (Math.random() * DiskView.BACKGROUND_IDS.length);
        diskLayout = (RelativeLayout)view.findViewById(R.id.listen_page_disk);
        coverLayout = (RelativeLayout)view.findViewById(R.id.background_cover);
        // Math.random() lies in [0, 1), so random runs from 0 to length minus 1; with four ids,
        // 0.9 gives 3. The same index goes to the DiskView below.
        blurTask = new BlurCoverTask(this);
        blurTask.execute(new Integer[]{DiskView.BACKGROUND_IDS[random]});

        coverDiskLayout = (RelativeLayout) view.findViewById(R.id.book_cover_disk_layout);
        diskView = new DiskView(getActivity(), random);
		RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        coverDiskLayout.addView(diskView, rlparams);

		// Posts rotationSyncTask, which starts or stops the disk two seconds from now to match the
		// play state.
		scheduleRotationSync();

		timerPopup = new ListeningBookTimer(getActivity());
		// Without an activity singleton the views are still filled later, by onActivityCreated and
		// onResume.
		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().refreshPlayerPage();
		}
		return view;
	}

	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateViews runs here and again in each onResume, so the icons and names follow the
        // activity whenever the page comes back.
        updateViews();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A timer popup left open is closed before the views are refreshed.
        hidePopup();
        updateViews();
    }

    /**
     * Reads all display state from the activity; each step checks its own view for null first.
     */
    private void updateViews() {
        updateCollectIcon();
        updateBookmarkIcon();
        updateBookName();
        updateChapterName();
        refreshDiskCover();
    }

    public final void scheduleRotationSync() {
        if(handler != null) {
            // Each call posts one more run; nothing here removes an earlier post.
            handler.postDelayed(rotationSyncTask, 2000);
        }
    }

    /**
     * A showing popup is dismissed. Otherwise the popup is built on first use, filled with
     * timerPopup and shown below the timer icon, and the icon switches to its pressed image.
     */
    public final void togglePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
			setTimerIcon(false);
        } else {
            if (popupWindow == null) {
                popupWindow = new PopupWindow(getActivity());
                Rect widthFrame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(widthFrame);
                // The popup spans to the right edge of the window's visible frame.
                popupWindow.setWidth(widthFrame.right);
                Rect heightFrame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(heightFrame);
                // Height is half the frame's bottom edge plus 8 px: a bottom of 1920 gives 960 + 8
                // = 968.
                popupWindow.setHeight((int) (heightFrame.bottom * 0.5) + 8);
                popupWindow.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.listening_popup_bg_down));
                // Outside touches then reach PopupTouchListener as ACTION_OUTSIDE, which closes
                // the popup after a delay.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchInterceptor(new PopupTouchListener(this));
            }

            setTimerIcon(true);
            // The content is set on every show, not only when the popup is built.
            popupWindow.setContentView(timerPopup);

            int[] location = new int[2];
            // getLocationInWindow gives the icon's top in window coordinates; adding its height
            // and 5 px puts the popup just below it, so a top of 100 and a height of 60 give y
            // 165.
            timerIcon.getLocationInWindow(location);
            popupWindow.showAtLocation(timerIcon, Gravity.TOP, 0,
                    location[1] + timerIcon.getHeight() + 5);
        }
    }

    /**
     * Returns true only if a showing popup was dismissed here, and false when none exists or it is
     * already hidden.
     */
    protected final boolean hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			setTimerIcon(false);
			return true;
        }
		return false;
	}

    /**
     * True selects the pressed timer image used while the popup is open, and false the normal one;
     * nothing happens once the view is destroyed.
     */
    void setTimerIcon(boolean clickFlag) {
        if (timerIcon != null) {
            if (clickFlag) {
            	timerIcon.setImageDrawable(ButtonDrawables
						.getDrawable(R.drawable.listening_timer_icon_click));
            } else {
            	timerIcon.setImageDrawable(ButtonDrawables
						.getDrawable(R.drawable.timer_background));
            }
        }
    }

    public final void updateBookmarkIcon() {
		if (bookmarkIcon == null
				|| ListeningBookActivity.getInstance() == null) {
			// The early return leaves bookmarked at its previous value.
			return;
		}
		bookmarked = ListeningBookActivity.getInstance().hasBookmark;
		if (bookmarked) {
			bookmarkIcon.setImageDrawable(ButtonDrawables
					.getDrawable(R.drawable.listening_bookmark_icon_click));
		} else {
			bookmarkIcon.setImageDrawable(ButtonDrawables
					.getDrawable(R.drawable.bookmark_background));
        }
    }

    /**
     * The collect icon follows the activity's inBookshelf, while the bookmark icon follows
     * hasBookmark.
     */
    public final void updateCollectIcon() {
        if (collectIcon == null || ListeningBookActivity.getInstance() == null) {
            return;
        }
        if (ListeningBookActivity.getInstance().inBookshelf) {
            collectIcon.setImageDrawable(ButtonDrawables.getDrawable(R.drawable.listening_collect_icon_click));
        } else {
            collectIcon.setImageDrawable(ButtonDrawables.getDrawable(R.drawable.listening_collect_icon));
        }
    }

    /**
     * Casts getActivity() to ListeningBookActivity, as do the two name updates, so the fragment must only be
     * attached where that cast holds.
     */
    public final void refreshDiskCover() {
        if (diskView != null) {
        	diskView.setCover(((ListeningBookActivity) getActivity()).extraInfo);
        }
    }

    public final void updateBookName() {
        if (bookNameView != null) {
            bookNameView.setText(((ListeningBookActivity) getActivity()).bookName);
        }
    }

    public final void updateChapterName() {
        if (chapterNameView != null) {
            chapterNameView.setText(((ListeningBookActivity) getActivity()).chapterName);
        }
    }

    public final void startRotation() {
        if (diskView != null) {
        	diskView.startRotation();
        }
    }

    public final void resumeRotationIfPlaying() {
        // refreshPlayState calls this and pauseRotationIfStopped, so for a steady play state only
        // one of them acts. The play item is queried before diskView is checked.
        if (PlayerManager.getInstance().getCurrentPlayItem().isPlaying() && diskView != null) {
        	diskView.startRotation();
        }
    }

    public final void pauseRotationIfStopped() {
        if (!PlayerManager.getInstance().getCurrentPlayItem().isPlaying() && diskView != null) {
        	diskView.stopRotation();
        }
    }

    public final void stopRotation() {
        if (diskView != null) {
        	diskView.stopRotation();
        }
    }

    /**
     * Drops the view references and clears backgrounds so these objects no longer hold the views
     * or their drawables; a later onCreateView rebuilds everything.
     */
    public final void onDestroyView() {
        super.onDestroyView();
        bookNameView = null;
        chapterNameView = null;
        collectIcon = null;
        bookmarkIcon = null;
        timerIcon = null;
        popupWindow = null;
        collectIcon = null;
        bookmarkIcon = null;

        // rotationSyncTask reads diskView, which is nulled below; clearing handler also turns later
        // scheduleRotationSync calls into no-ops.
        if (handler != null) {
            if (rotationSyncTask != null) {
                handler.removeCallbacks(rotationSyncTask);
                rotationSyncTask = null;
            }
            handler = null;
        }
        if (timerPopup != null) {
            timerPopup.release();
            timerPopup.removeAllViews();
            timerPopup.setBackgroundDrawable(null);
            timerPopup = null;
        }
        if (coverDiskLayout != null) {
            coverDiskLayout.removeAllViews();
            coverDiskLayout.setBackgroundDrawable(null);
            coverDiskLayout = null;
        }

        if (diskView != null) {
        	diskView.release();
        	diskView.setBackgroundDrawable(null);
        	diskView = null;
        }
        if (coverLayout != null) {
            // Stops the fade that BlurCoverTask may have started on this layout.
            coverLayout.clearAnimation();
            coverLayout.setBackgroundDrawable(null);
            coverLayout = null;
        }
        if (diskLayout != null) {
            diskLayout.removeAllViews();
            diskLayout.setBackgroundDrawable(null);
            diskLayout = null;
        }
        if (blurTask != null) {
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so a late blur
            // result is not applied; blurTask itself stays set.
            blurTask.cancel(true);
        }
    }

    /*
     * The activity's names for the calls above.
     */
    final void refreshBookmarkButton() {
        updateBookmarkIcon();
    }

    final void refreshShelfButton() {
        updateCollectIcon();
    }

    final void refreshPlayState() {
        resumeRotationIfPlaying();
        pauseRotationIfStopped();
    }

    final void dismissMenu() {
        hidePopup();
    }

    final void refreshTitle() {
        refreshDiskCover();
    }

    final void showBookName() {
        updateBookName();
    }

    final void showChapterName() {
        updateChapterName();
    }

    final void onPlayBegin() {
        startRotation();
    }

    final void resetProgress() {
        stopRotation();
    }

    /**
     * Only hides the popup; the views are torn down in onDestroyView.
     */
    final void release() {
        hidePopup();
    }

    /**
     * Blurs the bitmap in place and returns it, so it must be mutable. Each channel is averaged
     * over a 201-pixel window (radius 100) with weights of 101 minus the distance from the centre.
     * The first pass runs along rows into r, g and b, and the second along columns back into
     * pixels, keeping alpha. Pixels beyond an edge repeat the edge pixel.
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Four int arrays of w * h plus dv are allocated, so a large bitmap can raise
        // OutOfMemoryError, which BlurCoverTask's Throwable catch absorbs.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];

        // Holds, for each column or row, the clamped index of the pixel entering the window; it is
        // filled on the first row or column and reused after that.
        int[] vmin = new int[Math.max(w, h)];

        // Division table: the weights sum to 101 + 2 * (1 + ... + 100) = 10201, so dv[sum] is the
        // weighted mean. The largest sum, 255 * 10201, stays below 256 * 10201.
        int dv[] = new int[256 * 101 * 101];
        for (int i = 0; i < 256 * 101 * 101; i++) {
            dv[i] = (i / 10201);
        }

        // A ring holding the channels of every pixel in the window; stackpointer indexes the
        // centre entry.
        int[][] stack = new int[100 * 2 + 1][3]; // 栈目前有201项

        int yw = 0;
        int yi = 0;
        for (int y = 0; y < h; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;

            // rlsum holds the sums for the centre and the left half (i <= 0), and rrsum those for
            // the right half.
            int rlsum = 0;
            int glsum = 0;
            int blsum = 0;

            int rrsum = 0;
            int grsum = 0;
            int brsum = 0;

            for (int i = -100; i <= 100; i++) {
                // For i < 0 the index clamps to 0, repeating the first pixel; past w - 1 it
                // repeats the last.
                int p = pixels[yi + Math.min(w - 1, Math.max(i, 0))];

                int[] sir = stack[i + 100];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                // The centre weighs 101, its neighbours 100 and the window's ends 1.
                int rbs = 101 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;

                if (i > 0) {
                    rrsum += sir[0];
                    grsum += sir[1];
                    brsum += sir[2];
                } else {
                    rlsum += sir[0];
                    glsum += sir[1];
                    blsum += sir[2];
                }
            }

            int stackpointer = 100;

            for (int x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Moving right by one lowers every left-side weight by one, so the whole left sum
                // is subtracted.
                rsum -= rlsum;
                gsum -= glsum;
                bsum -= blsum;

                // stackpointer - 100 is the oldest, leftmost entry; adding 201 keeps the modulus
                // non-negative, so stackpointer 30 gives 131 % 201 = 131.
                int stackstart = stackpointer - 100 + 201;
                int[] sir = stack[stackstart % 201];

                rlsum -= sir[0];
                glsum -= sir[1];
                blsum -= sir[2];

                if (y == 0) {
                    // The entering column is x + 101, clamped; with w = 50 and x = 10 it is 49.
                    vmin[x] = Math.min(x + 100 + 1, w - 1);
                }

                // The entering pixel overwrites the leaving one in the same ring slot.
                int p = pixels[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rrsum += sir[0];
                grsum += sir[1];
                brsum += sir[2];

                // Adding rrsum raises each right-side weight by one.
                rsum += rrsum;
                gsum += grsum;
                bsum += brsum;

                // The new centre moves from the right-half sum into the left-half sum.
                stackpointer = (stackpointer + 1) % 201;
                sir = stack[stackpointer % 201];

                rlsum += sir[0];
                glsum += sir[1];
                blsum += sir[2];

                rrsum -= sir[0];
                grsum -= sir[1];
                brsum -= sir[2];

                yi++;
            }
            yw += w;
        }
        // The vertical pass reads the row-blurred channels and writes the result into pixels.
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;

            int rlsum = 0;
            int glsum = 0;
            int blsum = 0;

            int rrsum = 0;
            int grsum = 0;
            int brsum = 0;

            // yp starts 100 rows above the top, and max(0, yp) repeats the first row for the
            // window's upper half.
            int yp = -100 * w;
            for (int i = -100; i <= 100; i++) {
                yi = Math.max(0, yp) + x;

                int[] sir = stack[i + 100];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                int rbs = 101 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rrsum += sir[0];
                    grsum += sir[1];
                    brsum += sir[2];
                } else {
                    rlsum += sir[0];
                    glsum += sir[1];
                    blsum += sir[2];
                }

                // yp stops advancing at the last row, so a window that reaches past the bottom
                // repeats that row.
                if (i < h - 1) {
                    yp += w;
                }
            }

            yi = x;
            int stackpointer = 100;
            for (int y = 0; y < h; y++) {

                // Alpha comes from the original pixel; only the colour channels are blurred.
                pixels[yi] = (pixels[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= rlsum;
                gsum -= glsum;
                bsum -= blsum;

                int stackstart = stackpointer - 100 + 201;
                int[] sir = stack[stackstart % 201];

                rlsum -= sir[0];
                glsum -= sir[1];
                blsum -= sir[2];

                if (x == 0) {
                    // Stored as a row offset, min(y + 101, h - 1) * w.
                    vmin[y] = Math.min(y + 100 + 1, h - 1) * w;
                }
                int p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rrsum += sir[0];
                grsum += sir[1];
                brsum += sir[2];

                rsum += rrsum;
                gsum += grsum;
                bsum += brsum;

                stackpointer = (stackpointer + 1) % 201;
                sir = stack[stackpointer];

                rlsum += sir[0];
                glsum += sir[1];
                blsum += sir[2];

                rrsum -= sir[0];
                grsum -= sir[1];
                brsum -= sir[2];

                yi += w;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
