/*
 * Asks for the steal details of one book on another user's shelf. parse returns a StealBookDetail
 * when the server accepts and the server's message string when it refuses, which ServerTask then
 * reports as code 3.
 */
package com.obletec.bplusc.reader.stealbook.task;

import com.obletec.bplusc.reader.stealbook.model.StealBookDetail;
import com.obletec.bplusc.reader.stealbook.ui.OthersBookShelfActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 别人书架上一本书的偷书详情：execute(contentId, spid, 主人的 msisdn)，结果以
 * onTaskResult(1, code, StealBookDetail) 交回；服务器拒绝时 code 为 3，结果为它的提示
 */
public class StealBookDetailTask extends ServerTask {
    private final OthersBookShelfActivity activity;

    public StealBookDetailTask(OthersBookShelfActivity activity) {
        super(activity, "getStealBookDetail", "contentId", "spid", "msisdn");
        this.activity = activity;
    }

    @Override
    Object parse(JSONObject json) throws JSONException {
        // A missing resultCode throws, giving code 2. Any value other than "0" counts as a
        // refusal, and a missing message becomes an empty string.
        if (!"0".equals(json.getString("resultCode"))) {
            return json.optString("message");
        }
        StealBookDetail detail = new StealBookDetail();
        // Every field is read with optString, so a missing field becomes "" and numeric values
        // such as stolenTimes or minute are kept as text.
        detail.stealable = json.optString("stealable");
        detail.contentId = json.optString("contentId");
        detail.productId = json.optString("productId");
        detail.stolenTimes = json.optString("stolenTimes");
        detail.bookName = json.optString("bookName");
        detail.author = json.optString("author");
        detail.description = json.optString("description");
        detail.minute = json.optString("minute");
        detail.count = json.optString("count");
        detail.coverUrl = json.optString("coverUrl");
        detail.stealTimes = json.optString("stealTimes");
        detail.stealableChapters = json.optString("stealableChapters");
        return detail;
    }

    @Override
    void onResult(int code, Object result) {
        // The first argument, 1, marks this task's result for the activity.
        activity.onTaskResult(1, code, result);
    }
}
