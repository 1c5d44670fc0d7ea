/*
 * Blurs a background picture off the main thread and shows it on the listening page.
 * doInBackground decodes the resource id given to execute and blurs a mutable RGB_565 copy.
 * onPostExecute sets the result behind diskLayout and runs the alpha animation on coverLayout. A
 * null result leaves the page as it was.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.briremex.client.R;
import com.obletec.bplusc.util.Logger;

final class BlurCoverTask extends AsyncTask {
	final ListeningDiskFragment fragment;

	@Override
	protected final Object doInBackground(Object... params) {
		// The fragment passes an Integer[] to execute, and that same array arrives here, so the
		// cast holds.
		return createBlurredCover((Integer[])params);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Bitmap result = (Bitmap) obj;
	    // Both layouts are null once the fragment's view has been destroyed.
	    if (result != null && fragment.diskLayout != null && fragment.coverLayout != null) {
            try {
                fragment.diskLayout.setBackgroundDrawable(new BitmapDrawable(fragment.getResources(), result));

				Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.listening_alpha_anim);
				anim.setAnimationListener(new CoverAnimationListener(this));
                fragment.coverLayout.clearAnimation();
                fragment.coverLayout.startAnimation(anim);
            } catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	BlurCoverTask(ListeningDiskFragment fragment) {
		this.fragment = fragment;
	}

	private Bitmap createBlurredCover(Integer... params) {
		Bitmap cover = null;
		if (fragment.getResources().getDisplayMetrics().widthPixels >= 540) {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(fragment.getResources(), params[0]);
				// blurBitmap writes back with setPixels, which needs a mutable bitmap, hence
				// copy(..., true).
				cover = ListeningDiskFragment.blurBitmap(bitmap
						.copy(Bitmap.Config.RGB_565, true));
			} catch (Throwable e) {
				e.printStackTrace();
				Logger.e("ListeningDiskFragment", "Error in doBlur task");
			}
		}
		return cover;
	}
}
