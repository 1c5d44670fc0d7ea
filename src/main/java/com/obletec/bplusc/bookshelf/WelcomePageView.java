/*
 * Shows a full-screen welcome carousel of images listed by ImageInfoDao and read from local cache
 * files. initView builds one ViewFlipper child for each image that could be found and decoded, and
 * removes the other entries so that list index and child index stay equal. It then starts auto
 * flipping and a polling thread, which posts message 0 to the WelcomeHandler once the last child
 * is displayed. Touches stop auto flipping, and flings move between children. release signals the
 * thread to stop and recycles the decoded bitmaps.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.briremex.client.R;
import com.obletec.bplusc.database.ImageInfoDao;
import com.obletec.bplusc.httpservice.data.ImageInfo;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.ArrayList;
import java.util.List;

public final class WelcomePageView extends FrameLayout
    implements GestureDetector.OnGestureListener, Runnable
{
    /**
     * Loop index during initView, stepped back by one whenever an entry is removed.
     */
    private int currentIndex;
    private Thread flipThread;
    public final int mode;
    List mImageInfoList;
    /**
     * Polled by the flip thread once a second; true makes it leave its loop on the next pass.
     */
    boolean stopped;
    Boolean flung;
    Handler delayHandler;
    Context context;
    WelcomeCallback listener;
    private LayoutInflater mInflater;
    ViewFlipper view;
    private GestureDetector gestureDetector;
    private String localImageDir;
    private String sdImageDir;
    private String backImageDir;
    /**
     * True when the placeholder image was added; onFling and release then treat the children
     * differently.
     */
    private boolean displayDefaultImg;

    public WelcomePageView(Context context, WelcomeCallback listener)
    {
        super(context);
        this.mode = 1;
        this.mImageInfoList = new ArrayList();
        this.stopped = false;
        this.flung = Boolean.valueOf(false);
        this.delayHandler = new WelcomeHandler(this);
        this.context = context;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(this.context);
        this.view = new ViewFlipper(this.context);
        this.gestureDetector = new GestureDetector(this.context, this);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.localImageDir = StorageUtils.getImageDir();
        this.sdImageDir = "/data/data/com.briremex.client/com.briremex.client/.Images/";
        this.backImageDir = "/data/data/com.briremex.client/bak_image/";
        this.displayDefaultImg = false;
        this.mImageInfoList = ImageInfoDao.getInstance().getImageInfoList();
        initView();
    }

    private void initView()
    {
        setBackgroundColor(this.context.getResources().getColor(R.color.black));
        // An empty or missing list gets the placeholder at once, and the loop below adds nothing.
        if ((this.mImageInfoList == null) || (this.mImageInfoList.isEmpty()))
            showDataLoadingBg();
        this.currentIndex = 0;
        // Example: with three entries where the second has no cached file, that entry is removed
        // and the index steps back to 1. The former third entry is handled next, and the two kept
        // images become children 0 and 1.
        while ((this.mImageInfoList != null) && (this.currentIndex < this.mImageInfoList.size()))
        {
            View itemView = this.mInflater.inflate(R.layout.flipper_view_item, null);
            String imageUrl = ((ImageInfo)this.mImageInfoList.get(this.currentIndex)).getImageUrl();
            String imagePath;
            // Use the first cached copy of the image that exists.
            if ((!CodeParser.isEmpty(imageUrl)) && (imageUrl.startsWith("http://")))
            {
                String localPath = "" + this.localImageDir + StorageUtils.getFileName(imageUrl);
                String sdPath = "" + this.sdImageDir + StorageUtils.getFileName(imageUrl);
                String backPath = "" + this.backImageDir + StorageUtils.getFileName(imageUrl);
                if (StorageUtils.fileExists(localPath))
                    imagePath = localPath;
                else if (StorageUtils.fileExists(sdPath))
                    imagePath = sdPath;
                else if (StorageUtils.fileExists(backPath))
                    imagePath = backPath;
                else
                    imagePath = null;
            }
            else
            {
                imagePath = null;
            }
            if ((imagePath != null) && (!"".equals(imagePath)))
            {
                ImageView pictureView = (ImageView)itemView.findViewById(R.id.welcome_first_picture);
                Bitmap bitmap;
                // Screens narrower than 480 decode with argument 2, all others with 1.
                if (ErrorMessages.getScreenWidth() < 480)
                    bitmap = BitmapUtil.decodeFile(imagePath, 2);
                else
                    bitmap = BitmapUtil.decodeFile(imagePath, 1);
                if (bitmap != null)
                {
                    pictureView.setImageBitmap(bitmap);
                    LinearLayout infoLayout = (LinearLayout)itemView.findViewById(R.id.welcome_first_information);
                    ImageView descriptionView = (ImageView)itemView.findViewById(R.id.welcome_first_check_decription);
                    // The listener is set before the setClickable(false) call below, because
                    // setting a click listener makes a view clickable again.
                    infoLayout.setOnClickListener(new WelcomeInfoClickListener(this));
                    // Without a link, the description icon is hidden and the info area is made not
                    // clickable.
                    if (((ImageInfo)this.mImageInfoList.get(this.currentIndex)).getLinkUrl() == null)
                    {
                        Logger.debug("zh.d", "[WelcomePageView] initView() mImageInfoList.size=");
                        descriptionView.setVisibility(View.INVISIBLE);
                        infoLayout.setClickable(false);
                    }
                    this.view.addView(itemView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                else
                {
                    // A file that fails to decode also drops its entry, which keeps the list and
                    // the children aligned.
                    this.mImageInfoList.remove(this.currentIndex);
                    this.currentIndex = (this.currentIndex - 1);
                }
            }
            else
            {
                this.mImageInfoList.remove(this.currentIndex);
                this.currentIndex = (this.currentIndex - 1);
            }
            this.currentIndex = (this.currentIndex + 1);
        }
        // Covers a non-empty list whose entries were all dropped; the placeholder then becomes the
        // only child.
        if (this.view.getChildCount() == 0)
            showDataLoadingBg();
        this.view.setAutoStart(true);
        // The interval is in milliseconds, so a new child is shown every 3.5 seconds.
        this.view.setFlipInterval(3500);
        if ((this.view.isAutoStart()) && (!this.view.isFlipping()))
        {
            this.view.setOutAnimation(this.context, R.anim.out_welcome_anim_right_to_left);
            this.view.setInAnimation(this.context, R.anim.in_welcome_anim_left_to_right);
            this.view.startFlipping();
            // The polling thread starts only together with flipping, and stopped is cleared first.
            this.flipThread = new Thread(this);
            this.stopped = false;
            this.flipThread.start();
        }
        addView(this.view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void showDataLoadingBg()
    {
        this.displayDefaultImg = true;
        ImageView imageView = new ImageView(this.context);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.offline_loading_bg));
        this.view.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if (this.view != null)
        {
            this.view.stopFlipping();
            this.view.setAutoStart(false);
        }
        // Any touch stops auto flipping, and autostart is turned off as well. After release the
        // detector is null, so touches are reported as handled.
        return this.gestureDetector != null ? this.gestureDetector.onTouchEvent(event) : true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        event.getAction();
        return super.dispatchKeyEvent(event);
    }

    /**
     * One-second linear fade from fully opaque to transparent.
     */
    protected static Animation createFadeOutAnimation()
    {
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(1000L);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    @Override
    public final void run()
    {
        // Runs on its own thread and checks once per second.
        while (!this.stopped)
        {
            try
            {
                // Schedules the end of the welcome page once the last image is shown.
                if (this.view.getDisplayedChild() + 1 == this.view.getChildCount())
                {
                    Logger.debug("liao", "run sendEmptyMessageDelayed excute");
                    // While the last child stays displayed, another delayed message 0 is posted on
                    // every pass, 2.5 seconds ahead.
                    this.delayHandler.sendEmptyMessageDelayed(0, 2500L);
                }
            }
            catch (Exception exception)
            {
                // After release sets view to null, the call above throws and the thread ends here.
                exception.printStackTrace();
                return;
            }
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException interruptedException)
            {
                // An interruption also ends the loop.
                interruptedException.printStackTrace();
                break;
            }
        }
    }

    /** The welcome has ended: the view stops and is no longer shown. */
    final void hide()
    {
        stopAutoFlip();
        setVisibility(View.GONE);
    }

    void stopAutoFlip()
    {
        // Acts only while the flipper is flipping: if a touch already stopped it, stopped stays
        // false and the polling thread keeps running until release.
        if ((this.view != null) && (this.view.isFlipping()))
        {
            this.stopped = true;
            this.view.setAutoStart(false);
            this.view.stopFlipping();
        }
    }

    void openLinkPage()
    {
        // The displayed child index is used directly on mImageInfoList, which relies on initView
        // having removed every entry without a child.
        int displayedChild = this.view.getDisplayedChild();
        Intent intent = new Intent(this.context, CommonWebPage.class);
        intent.putExtra("URL", ((ImageInfo)this.mImageInfoList.get(displayedChild)).getLinkUrl());
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        this.context.startActivity(intent);
        // The welcome is ended after the link page has been started.
        this.listener.handleWelcome();
    }

    public final void release()
    {
        // The flipper is stopped first; stopped then makes the thread leave its loop on its next
        // pass.
        this.view.setAutoStart(false);
        this.view.stopFlipping();
        if (this.flipThread != null)
        {
            this.stopped = true;
            this.flipThread = null;
        }
        if (this.mImageInfoList != null)
        {
            this.mImageInfoList.clear();
            this.mImageInfoList = null;
        }
        removeAllViews();
        if (this.view != null)
        {
            if (this.displayDefaultImg)
            {
                // The placeholder carries its drawable as a background, so only that background is
                // cleared.
                View childView = this.view.getChildAt(0);
                if (childView != null)
                    childView.setBackgroundDrawable(null);
            }
            else
            {
                // Each slide's picture bitmap is recycled unless it is already recycled; this
                // needs the views still inside the flipper, so it happens before
                // view.removeAllViews below.
                int childCount = this.view.getChildCount();
                for (int i = 0; i < childCount; i++)
                {
                    View pictureView = this.view.getChildAt(i).findViewById(R.id.welcome_first_picture);
                    if ((pictureView != null) && (((ImageView)pictureView).getDrawable() != null))
                    {
                        Bitmap bitmap = ((BitmapDrawable)((ImageView)pictureView).getDrawable()).getBitmap();
                        if ((bitmap != null) && (!bitmap.isRecycled()))
                            bitmap.recycle();
                    }
                }
            }
            this.view.removeAllViews();
            this.view.setBackgroundDrawable(null);
            this.view = null;
        }
        this.context = null;
        this.listener = null;
        this.mInflater = null;
        this.gestureDetector = null;
        if (this.delayHandler != null)
        {
            // Removing message 0 keeps a delayed end of the welcome from arriving after release.
            this.delayHandler.removeMessages(0);
            this.delayHandler = null;
        }
        System.gc();
    }

    /**
     * The gesture callbacks before onFling do nothing; those returning boolean return false.
     */
    @Override
    public final boolean onDown(MotionEvent event)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        boolean handled = false;
        this.flung = Boolean.valueOf(true);
        // Slide navigation needs real images; while the placeholder is shown, the else branch ends
        // the welcome on any fling.
        if (((this.view != null) && (this.view.getCurrentView() != null) && (!this.displayDefaultImg)) || (this.listener == null))
        {
            // Example: a fling from x 400 to x 100 gives 300 > 0, a leftward swipe that shows the
            // next child.
            if (event1.getX() - event2.getX() > 0.0F)
            {
                // On the last image (index list size minus one), a further left swipe ends the
                // welcome and returns false.
                if (this.view.getCurrentView().equals(this.view.getChildAt(this.mImageInfoList.size() - 1)))
                {
                    this.listener.handleWelcome();
                    return handled;
                }
                this.view.setInAnimation(this.context, R.anim.in_welcome_anim_left_to_right);
                this.view.setOutAnimation(this.context, R.anim.out_welcome_anim_right_to_left);
                this.view.showNext();
            }
            else if (event1.getX() - event2.getX() < 0.0F)
            {
                // On the first child, a right swipe does nothing and returns false.
                if (this.view.getCurrentView().equals(this.view.getChildAt(0)))
                    return handled;
                this.view.setInAnimation(this.context, R.anim.in_welcome_anim_left_to_right);
                this.view.setOutAnimation(this.context, R.anim.out_welcome_anim_right_to_left);
                this.view.showPrevious();
            }
            Logger.info("xjq", "child displayed count " + this.view.getDisplayedChild() + " child count " + this.view.getChildCount());
            // Equal start and end x change nothing but still count as handled.
            handled = true;
        }
        else
        {
            this.listener.handleWelcome();
        }
        return handled;
    }
}
