/*
 * Forwards clicks on the collect icon to addFavorite on the activity singleton; the icon's image
 * comes from the fragment's updateCollectIcon.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

final class CollectClickListener implements View.OnClickListener {
	final ListeningDiskFragment fragment;

	CollectClickListener(ListeningDiskFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Calls addFavorite only when an activity instance exists.
	 */
	public final void onClick(View v) {
		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().addFavorite();
		}
	}
}
