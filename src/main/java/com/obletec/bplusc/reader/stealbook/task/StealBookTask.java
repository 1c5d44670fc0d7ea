/*
 * Performs the steal request. parse always returns a StealResult, never a String, so this task
 * never yields code 3.
 */
package com.obletec.bplusc.reader.stealbook.task;

import com.obletec.bplusc.reader.stealbook.model.StealResult;
import com.obletec.bplusc.reader.stealbook.ui.OthersBookShelfActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 偷书：execute(contentId, 本人的 userId, 主人的 msisdn)，结果以 onTaskResult(2, code, StealResult) 交回
 */
public class StealBookTask extends ServerTask {
    private final OthersBookShelfActivity activity;

    public StealBookTask(OthersBookShelfActivity activity) {
        super(activity, "stealBook", "contentId", "userId", "msisdn");
        this.activity = activity;
    }

    @Override
    Object parse(JSONObject json) throws JSONException {
        StealResult result = new StealResult();
        // resultCode is required; if it is missing the page gets code 2 with no result.
        result.resultCode = json.getString("resultCode");
        // Unlike the other tasks, a missing message here defaults to "-1" rather than "".
        result.message = json.optString("message", "-1");
        return result;
    }

    @Override
    void onResult(int code, Object result) {
        activity.onTaskResult(2, code, result);
    }
}
