/*
 * Receives the network location result. On success it stores the coordinates, clears the
 * relocation flag, requests nearby users, and stops and releases the location helper. On failure
 * it marks the search finished, sets usersShown so the animations stop at their next end, flags a
 * relocation and shows a no-location toast.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.reader.stealbook.NetLocationListener;
import com.obletec.bplusc.util.Logger;

/**
 * 定位回调的监听类
 */
final class NetLocationCallback implements NetLocationListener {
    final StealBookActivity activity;

    NetLocationCallback(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onLocated(final double latitude, final double longitude) {
	activity.latitude = latitude;
	activity.longitude = longitude;
	activity.needRelocation = false;

	Logger.debug("xr", "[StealBookActivity] netLocationStart netLocation latitude = "
		+ activity.latitude + " , longitude = " + activity.longitude);

	activity.requestNearbyUsers();

	// The null check lets a result that arrives after the helper was cleared skip the stop.
	if (null != activity.locationHelper) {
	    activity.locationHelper.stop();
	    activity.clearLocationHelper();
	}

    }

    @Override
    public final void onLocateFailed() {
	Logger.debug("xr", "[StealBookActivity] netLocationStart errorLocation");

	activity.usersShown = true;
	activity.needRelocation = true;
	activity.markSearchFinished();

	Toast.makeText(activity.activityContext, activity.getString(R.string.no_locate_text),
		Toast.LENGTH_SHORT).show();
    }
}
