/*
 * Resumes work after a re-login attempt. On success it re-sends the request chosen by requestType,
 * which is fixed to the nearby-user search, so nearby users are requested again. Without a
 * connection it shows a short network-error toast.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.SearchUserPresenter;
import com.obletec.bplusc.util.Logger;

/**
 * 重新登录回调的监听类
 */
final class LoginResendListener implements LoginCallback {
    final StealBookActivity activity;

    LoginResendListener(StealBookActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void resendRequest(final boolean isConnected) {
	if (isConnected) {
	    Logger.debug(
		    "xr",
		    "[StealBookActivity] reAuthAndTryAgain() "
			    + "resendRequest isConnected = true");

	    // 重新登录反馈成功，发送请求
	    switch (requestType) {
	    case SearchUserPresenter.TYPE:
		activity.requestNearbyUsers();
		break;
	    // Any other type is ignored; because requestType is final, only the search case can be
	    // taken.
	    default:
		break;
	    }
	} else {
	    Logger.debug(
		    "xr",
		    "[StealBookActivity] "
			    + "handler reAuthAndTryAgain() "
			    + "resendRequest isConnected = false");

	    // 没有网络
	    Toast.makeText(activity.activityContext, activity.getString(R.string.network_error_hint),
		    Toast.LENGTH_SHORT).show();
	}
    }

    private final int requestType = SearchUserPresenter.TYPE;

}
