/*
 * Opens the guest list screen on click, but first checks whether the network is available and
 * shows a short network-error toast instead when it is not.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;

/**
 * 打开访客列表的点击监听类
 */
final class GuestListClickListener implements View.OnClickListener {
    final StealBookActivity activity;

    GuestListClickListener(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
	// The check runs on every click, so losing the network after the screen opened still blocks
	// the launch.
	if (!NetworkManager.getInstance().isNetworkAvailable()) {
	    Toast.makeText(activity.activityContext,
		    activity.activityContext.getResources().getString(R.string.network_error_hint),
		    Toast.LENGTH_SHORT).show();
	} else {
	    Intent intent = new Intent(activity.activityContext, GuestListActivity.class);
	    activity.startActivity(intent);
	}
    }
}
