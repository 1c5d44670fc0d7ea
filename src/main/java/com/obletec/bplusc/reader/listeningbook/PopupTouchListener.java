/*
 * Touch interceptor for the timer popup, set in togglePopup; other events return false, so the
 * popup handles them itself.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
	final ListeningDiskFragment fragment;

	PopupTouchListener(ListeningDiskFragment fragment) {
		this.fragment = fragment;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		// A touch outside the popup is consumed, and dismissal waits 200 ms.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// new Handler() binds to the main thread, where touch events arrive.
			new Handler().postDelayed(new PopupDismissTask(this), 200L);
			return true;
		} else {
			return false;
		}
	}
}
