/*
 * Handles the back key on the loading dialog: if a dialog exists, it is dismissed and the activity
 * hides its loading state; with no dialog, nothing happens.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import com.obletec.bplusc.view.CancelCallback;

/**
 * loading框返回键的监听类
 */
final class CancelActionListener implements CancelCallback {
    final OthersBookShelfActivity activity;

    CancelActionListener(OthersBookShelfActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void cancel() {
	if (activity.loadingDialog != null) {
	    activity.loadingDialog.dismiss();
	    activity.hideLoading();
	}

    }

}
