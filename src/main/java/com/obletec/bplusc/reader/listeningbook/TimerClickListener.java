/*
 * Click handler for the timer icon; each click opens or closes the popup through togglePopup.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

final class TimerClickListener implements View.OnClickListener {
	final ListeningDiskFragment fragment;

	TimerClickListener(ListeningDiskFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {	
		fragment.togglePopup();
	}
}
