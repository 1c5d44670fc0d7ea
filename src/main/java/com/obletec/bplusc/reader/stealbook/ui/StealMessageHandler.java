/*
 * Handles nearby-user search results and branches on arg1. A value of 0 with a Bundle advances
 * paging and shows users, 7071 re-authenticates and retries, and -1 or any other code ends the
 * search, stops the animations through usersShown and shows a toast. Messages with any other what
 * value are ignored.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.presenter.SearchUserPresenter;
import com.obletec.bplusc.util.Logger;

/**
 * 消息的处理类
 */
final class StealMessageHandler extends Handler {
    final StealBookActivity activity;

    StealMessageHandler(StealBookActivity activity) {
	this.activity = activity;
    }

    // handler接口，用于接收请求返回的Message
    @Override
    public final void handleMessage(final Message msg) {
	switch (msg.what) {
	case SearchUserPresenter.TYPE:
	    Logger.debug("xr", "[StealBookActivity] handler SEARCH_USER_BYLBS msg.arg1 = "
		    + msg.arg1);
	    // 周围的人
	    if (msg.arg1 == 0 && msg.obj != null) {
		long reqId = ((Bundle) msg.obj).getLong("req_id");

		// Paging example: with requestStart 0 and pageSize 20, the next request starts at 20, then
		// at 40.
		activity.requestStart += activity.pageSize;
		Logger.debug(
			"xr",
			"[StealBookActivity] handler SEARCH_USER_BYLBS "
				+ "next requestStart = " + activity.requestStart);

		activity.showUsers(reqId);

		if (activity.isFirstSearch) {
		    activity.showArrowRemindAnimation();
		}
	    } else if (7071 == msg.arg1) {
		activity.reAuthAndTryAgain(msg);
	    } else if (-1 == msg.arg1) {
		activity.markSearchFinished();
		activity.usersShown = true;
		Toast.makeText(activity.activityContext,
			activity.getString(R.string.network_error_hint),
			Toast.LENGTH_LONG).show();
	    } else {
		activity.markSearchFinished();
		activity.usersShown = true;
		// The code is shown after the no-user text; for example, code 5 appears as （5）.
		Toast.makeText(activity.activityContext,
			activity.getString(R.string.steal_no_user_text) + "（" + msg.arg1 + "）",
			Toast.LENGTH_LONG).show();
	    }

	    break;

	default:
	    break;
	}
    }
}
