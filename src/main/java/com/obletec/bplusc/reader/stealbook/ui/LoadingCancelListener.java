/*
 * Handles cancel on the guest list's loading dialog: when a dialog is present, it is dismissed and
 * passed to GuestListActivity.clearLoadingDialog. On the first load, all tasks are also cancelled
 * and the activity finishes.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import com.obletec.bplusc.view.CancelCallback;

final class LoadingCancelListener implements CancelCallback {
	final GuestListActivity activity;
    LoadingCancelListener(GuestListActivity act) {
    	activity = act;
    }

    /** 在等待窗口上点击“取消”时关闭该等待窗口 */
    @Override
    public final void cancel() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            GuestListActivity.clearLoadingDialog(activity);
            // 如果是第一次载入缘分列表，则返回上一页。
            if (activity.firstLoad) {
            	GuestListActivity.cancelAllTask(activity);
                activity.finish();
            }
        }
    }
}
