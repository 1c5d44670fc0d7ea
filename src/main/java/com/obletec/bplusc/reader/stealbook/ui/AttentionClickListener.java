package com.obletec.bplusc.reader.stealbook.ui;

import android.view.View;

import com.obletec.bplusc.reader.stealbook.task.AttentionTask;

/**
 * 点击后执行请求任务的监听类
 */
final class AttentionClickListener implements View.OnClickListener {
    final OthersBookShelfActivity activity;

    AttentionClickListener(OthersBookShelfActivity activity) {
	this.activity = activity;
    }

    /**
     * Loading is shown first. Then AttentionTask runs with shelfData.userId, and the task is kept
     * in attentionTask.
     */
    @Override
    public final void onClick(final View v) {
	activity.showLoading();

	activity.attentionTask = new AttentionTask(activity);
	activity.attentionTask.execute(activity.shelfData.userId);
    }
}
