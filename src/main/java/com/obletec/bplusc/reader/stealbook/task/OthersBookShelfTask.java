/*
 * Fetches another user's shelf by msisdn through ServerTask and turns the JSON reply into an
 * OthersShelfInfo. userId and shelfVisible are required, so if either is missing the page gets
 * code 2. bookList is filled only when the reply carries the array, and the other fields read as
 * empty strings when absent.
 */
package com.obletec.bplusc.reader.stealbook.task;

import com.obletec.bplusc.reader.stealbook.model.OthersShelfInfo;
import com.obletec.bplusc.reader.stealbook.ui.OthersBookShelfActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 别人的书架：execute(msisdn)，结果以 onTaskResult(0, code, OthersShelfInfo) 交回；
 * bookList 中是每本书的 JSONObject（公开的书架才有）
 */
public class OthersBookShelfTask extends ServerTask {
    private final OthersBookShelfActivity activity;

    public OthersBookShelfTask(OthersBookShelfActivity activity) {
        super(activity, "getOthersBookShelf", "msisdn");
        this.activity = activity;
    }

    @Override
    Object parse(JSONObject json) throws JSONException {
        OthersShelfInfo info = new OthersShelfInfo();
        info.userId = json.getString("userId");
        info.shelfVisible = json.getString("shelfVisible");
        // optJSONArray returns null when the key is absent or is not an array, and then
        // info.bookList is not assigned at all.
        JSONArray books = json.optJSONArray("bookList");
        if (books != null) {
            info.bookList = new ArrayList();
            for (int i = 0; i < books.length(); i++) {
                info.bookList.add(books.getJSONObject(i));
            }
        }
        info.recentRead = json.optString("recentRead");
        info.recentReadLink = json.optString("recentReadLink");
        info.bookstoreUrl = json.optString("bookstoreUrl");
        info.attentionState = json.optString("attentionState");
        return info;
    }

    @Override
    void onResult(int code, Object result) {
        // The first argument, 0, tells the activity that the result comes from this task.
        activity.onTaskResult(0, code, result);
    }
}
