/*
 * Starts a new nearby-user search on a shake, but only after the previous search has finished.
 * When the network is unavailable it shows a toast instead. A valid shake plays the sound,
 * vibrates, restarts the scan and arrow animations, clears usersShown and locates again.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.shakelottery.OnShakeListener;
import com.obletec.bplusc.util.Logger;

/**
 * 摇一摇加载
 */
final class ShakeSearchListener implements OnShakeListener {
    final StealBookActivity activity;

    ShakeSearchListener(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onShake() {
	Logger.debug("xr", "[StealBookActivity] OnShakeListener isCanSearch = " + activity.searchFinished);

	if (activity.searchFinished) {
	    if (!NetworkManager.getInstance().isNetworkAvailable()) {
		Logger.debug("xr", "[StealBookActivity] OnShakeListener NetWork disConnect");
		Toast.makeText(activity.activityContext,
			activity.activityContext.getResources().getString(R.string.network_error_hint),
			Toast.LENGTH_SHORT).show();
	    } else {
		activity.startVoice();
		activity.vibrateFeedback();

		activity.startScanAnimation();

		activity.startArrowAnimation();

		// usersShown is cleared so the animation listeners keep looping until the new result sets
		// it again.
		activity.usersShown = false;
		activity.locateAgain();
	    }
	}
    }
}
