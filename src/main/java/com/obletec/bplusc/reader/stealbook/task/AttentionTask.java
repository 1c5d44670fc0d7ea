/*
 * ServerTask subclass for the attention action, taking a single userId parameter. parse turns the
 * reply into an AttentionResult, and onResult passes it to the shelf activity under request code
 * 6.
 */
package com.obletec.bplusc.reader.stealbook.task;

import com.obletec.bplusc.reader.stealbook.model.AttentionResult;
import com.obletec.bplusc.reader.stealbook.ui.OthersBookShelfActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注或取消关注书架的主人（已关注时取消）：execute(主人的 userId)，结果以
 * onTaskResult(6, code, AttentionResult) 交回
 */
public class AttentionTask extends ServerTask {
    private final OthersBookShelfActivity activity;

    public AttentionTask(OthersBookShelfActivity activity) {
        super(activity, "attention", "userId");
        this.activity = activity;
    }

    @Override
    Object parse(JSONObject json) throws JSONException {
        AttentionResult result = new AttentionResult();
        // getString throws JSONException when resultCode is missing, while optString turns a
        // missing message into an empty string.
        result.resultCode = json.getString("resultCode");
        result.message = json.optString("message");
        return result;
    }

    @Override
    void onResult(int code, Object result) {
        activity.onTaskResult(6, code, result);
    }
}
