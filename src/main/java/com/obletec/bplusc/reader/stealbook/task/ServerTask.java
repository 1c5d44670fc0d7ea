/*
 * Sends one named form request on a shared background pool and returns the parsed outcome on the
 * main thread. execute stores the values in params and queues request(). request() runs post(),
 * hands the JSON to the subclass's parse, maps the outcome to a code and passes it to deliver. A
 * null from post() goes to relogin instead, and a successful login calls execute again with the
 * same params. The cancelled flag is shared by the worker, handler and login callbacks.
 */
package com.obletec.bplusc.reader.stealbook.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 偷书页面的请求：execute 的参数按构造时给出的名称作为表单 POST 到 AppConfig.getServerUrl() + 请求名
 * （登录后带会话头），服务器以 JSON 回复。在后台线程中进行，结果在主线程交给页面：
 * 0 为成功（解析出的结果），1 为网络错误，2 为回复无法解析，3 为服务器拒绝（结果为服务器的提示）。
 * 会话失效（7071）时重新登录后再发送一次。cancel 后不再交回结果。
 */
abstract class ServerTask {
    static final int CODE_CORRECT = 0;

    static final int CODE_EXCEPTION_IO = 1;

    static final int CODE_EXCEPTION_JSON = 2;

    static final int CODE_SERVER_TEXT = 3;

    /**
     * A cached pool shared by all tasks makes threads as needed, so tasks running at the same time
     * do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;

    private final String requestName;

    private final String[] keys;

    /**
     * Bound to the main looper, so deliver and relogin run on the UI thread whichever thread posts
     * to them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * These are the values of the latest execute call, paired with keys by index. They are kept so
     * that relogin can send the same request again.
     */
    String[] params;

    /**
     * volatile because cancel sets it on one thread while the worker and posted runnables read it
     * on others.
     */
    private volatile boolean cancelled;

    ServerTask(Context context, String requestName, String... keys) {
        this.context = context;
        this.requestName = requestName;
        this.keys = keys;
    }

    /**
     * Each call replaces params and queues a new request, so one task object can be run again, as
     * relogin does.
     */
    public final void execute(String... values) {
        params = values;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request();
            }
        });
    }

    /**
     * Only the flag is set. A request already sent still runs to its end, but deliver drops its
     * result and relogin stops. It returns true whatever the argument is.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }

    /** 由回复的 JSON 得到结果；服务器拒绝时返回它的提示（String） */
    abstract Object parse(JSONObject json) throws JSONException;

    /** 在主线程交回结果 */
    abstract void onResult(int code, Object result);

    private void request() {
        int code;
        Object result = null;
        try {
            String reply = post();
            // For an expired session, nothing is delivered here. The page later hears either from
            // the resent request or from the login's onCancel.
            if (reply == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        relogin();
                    }
                });
                return;
            }
            result = parse(new JSONObject(reply));
            // The subclass picks the code through its return type: a String means code 3, anything
            // else means code 0.
            code = result instanceof String ? CODE_SERVER_TEXT : CODE_CORRECT;
        } catch (IOException e) {
            Logger.error("ServerTask", requestName + " network error: " + e);
            code = CODE_EXCEPTION_IO;
        } catch (JSONException e) {
            Logger.error("ServerTask", requestName + " unreadable reply: " + e);
            code = CODE_EXCEPTION_JSON;
        }
        // After an IOException or JSONException, result is still null, so the page gets only the
        // code.
        deliver(code, result);
    }

    private void deliver(final int code, final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // cancelled is checked at delivery time on the main thread, so a cancel made after
                // the reply arrived still suppresses onResult.
                if (!cancelled) {
                    onResult(code, result);
                }
            }
        });
    }

    /** 回复的正文；会话失效时为 null */
    private String post() throws IOException {
        StringBuilder form = new StringBuilder();
        // Keys and values are paired by index and the loop stops at the shorter array. For
        // example, keys {contentId, spid, msisdn} with values {"12", "a b"} send
        // contentId=12&spid=a+b. A null value is sent as an empty string.
        for (int i = 0; i < keys.length && i < params.length; i++) {
            if (i > 0) {
                form.append('&');
            }
            form.append(keys[i]).append('=').append(URLEncoder.encode(params[i] == null ? "" : params[i], "UTF-8"));
        }
        HttpURLConnection connection = AbsPresenter.open(AppConfig.getServerUrl() + requestName,
                AbsPresenter.headersOf(new Bundle()), form.toString());
        try {
            // Any status other than 200 is treated as a network error (code 1) and is checked
            // before the session header.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The session header is checked before the body is read, so an expired-session reply
            // is never parsed.
            if ("7071".equals(connection.getHeaderField(AbsPresenter.CODE_HEADER))) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole body is collected before decoding, so a UTF-8 character split across two
            // reads still decodes correctly.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown IOException and the null return.
            connection.disconnect();
        }
    }

    private void relogin() {
        if (cancelled) {
            return;
        }
        // The stored session is cleared before login. On success the same params are sent again.
        // On cancel the page gets code 1 with a null result.
        LoginInfo.clearSession();
        LoginHelper.login(context, new LoginAction() {
            @Override
            public void execute() {
                // Checked again because the page may be cancelled while the login is in progress.
                if (!cancelled) {
                    ServerTask.this.execute(params);
                }
            }

            @Override
            public void onCancel() {
                deliver(CODE_EXCEPTION_IO, null);
            }
        });
    }
}
