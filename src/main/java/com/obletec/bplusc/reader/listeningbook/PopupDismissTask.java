/*
 * Closes the fragment's popup after PopupTouchListener's delay, first rechecking that the popup
 * exists and shows, since it may have closed or been destroyed meanwhile.
 */
package com.obletec.bplusc.reader.listeningbook;

final class PopupDismissTask implements Runnable {
	final PopupTouchListener touchListener;

	PopupDismissTask(PopupTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public final void run() {
		if (touchListener.fragment.popupWindow != null
				&& touchListener.fragment.popupWindow.isShowing()) {
			touchListener.fragment.popupWindow.dismiss();
			touchListener.fragment.setTimerIcon(false);
		}
	}
}
