/*
 * Opens another user's bookshelf screen for one entry in the nearby-user list. Each instance
 * captures that user's name, distance and msisdn when it is created and passes them as string
 * extras on click.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 附近的人列表点击图标的监听类
 */
final class OthersBookShelfClickListener implements View.OnClickListener {
    private final String othersName;
    private final String distance;
    private final String msisdn;

    final StealBookActivity activity;

    OthersBookShelfClickListener(StealBookActivity activity, final String othersName,
	    final String distance,
	    final String msisdn) {
	this.activity = activity;

	// The strings are fixed at construction, so later changes to the list data do not affect this
	// click.
	this.othersName = othersName;
	this.distance = distance;
	this.msisdn = msisdn;
    }

    @Override
    public final void onClick(final View v) {
	Intent intent = new Intent(v.getContext(), OthersBookShelfActivity.class);

	Bundle bundle = new Bundle();
	bundle.putString("othersName", othersName);
	bundle.putString("distance", distance);
	bundle.putString("msisdn", msisdn);
	intent.putExtras(bundle);

	activity.startActivity(intent);
    }
}
