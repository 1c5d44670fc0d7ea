/*
 * Handles the steal button in the steal dialog. With the network available it checks, in order,
 * for zero steal times (toast only) and zero stealable chapters (toast, then add the book to the
 * shelf); otherwise it shows loading and runs StealBookTask. Offline it shows a network-error
 * toast, and the dialog is dismissed in every case.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.reader.stealbook.task.StealBookTask;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 偷书好友点击偷书的监听类
 */
final class StealDialogClickListener implements View.OnClickListener {
    final OthersBookShelfActivity activity;

    StealDialogClickListener(OthersBookShelfActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
	if (NetworkManager.getInstance().isNetworkAvailable()) {
	    // 偷书次数为0时
	    if (activity.bookDetail.stealTimes != null && !"".equals(activity.bookDetail.stealTimes)
		    && Integer.parseInt(activity.bookDetail.stealTimes) == 0) {
		// A null or empty stealTimes skips this check; non-numeric text makes parseInt throw
		// before the dialog is dismissed.
		Toast.makeText(activity, R.string.stealbook_toast_steal_times_none,
			Toast.LENGTH_LONG).show();
	    } else if ("0".equals(activity.bookDetail.stealableChapters)) {
	        Toast.makeText(activity, R.string.stealbook_toast_steal_0_chapter,
			Toast.LENGTH_LONG).show();
	        activity.addBookToShelf();
	    } else {
		activity.showLoading();

		// 执行偷书请求
		activity.stealTask = new StealBookTask(activity);
		// The task gets the book's content id, the current user id and userMsisdn, in that order.
		activity.stealTask.execute(activity.bookDetail.contentId,
			ErrorMessages.getUserId(), activity.userMsisdn);
	    }
	} else {
	    Toast.makeText(activity, R.string.stealbook_toast_network_error,
		    Toast.LENGTH_LONG).show();
	}

	activity.stealDialog.dismiss();
    }

}
