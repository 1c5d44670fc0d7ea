/*
 * ServerTask subclass for getGuestList with userId and page parameters. parse copies every entry
 * of the guestList array into a GuestInfo, and onResult hands the page to GuestListActivity.
 */
package com.obletec.bplusc.reader.stealbook.task;

import com.obletec.bplusc.reader.stealbook.model.GuestInfo;
import com.obletec.bplusc.reader.stealbook.model.GuestListResult;
import com.obletec.bplusc.reader.stealbook.ui.GuestListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 访客列表的一页：execute(userId, page, mode)，结果以 onTaskResult(mode, code, GuestListResult) 交回
 */
public class GuestListTask extends ServerTask {
    private final GuestListActivity activity;

    public GuestListTask(GuestListActivity activity) {
        super(activity, "getGuestList", "userId", "page");
        this.activity = activity;
    }

    @Override
    Object parse(JSONObject json) throws JSONException {
        GuestListResult result = new GuestListResult();
        result.guestList = new ArrayList();
        // A missing guestList array makes getJSONArray throw, and the whole page fails; missing
        // fields inside an entry become empty strings instead.
        JSONArray guests = json.getJSONArray("guestList");
        for (int i = 0; i < guests.length(); i++) {
            JSONObject item = guests.getJSONObject(i);
            GuestInfo guest = new GuestInfo();
            guest.nickName = item.optString("nickName");
            guest.userName = item.optString("userName");
            guest.phoneNumber = item.optString("phoneNumber");
            guest.visitTime = item.optString("visitTime");
            result.guestList.add(guest);
        }
        return result;
    }

    @Override
    void onResult(int code, Object result) {
        // The third execute argument is passed back as the request code; it must parse as an
        // integer, or parseInt throws NumberFormatException.
        activity.onTaskResult(Integer.parseInt(params[2]), code, result);
    }
}
