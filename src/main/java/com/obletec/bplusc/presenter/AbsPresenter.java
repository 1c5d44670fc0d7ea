/*
 * Base for every server request: a subclass fixes the reply's message type and the server request
 * name, and sendRequest does the rest. On the calling thread, sendRequest copies the caller's
 * Bundle, lets buildRequest adjust it, and builds the headers and form body. It then runs the POST
 * on a shared pool of daemon threads. The worker reads the code header, parses the body and posts
 * delivery to the Handler's thread. There deliver checks again that the presenter is live, clears
 * the session on 7071, calls onResult and dispatches the message synchronously.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求的基类。一个请求 = 一个子类：构造时给出请求类型（回复 Message 的 what）和服务器上的请求名，
 * 需要时重写 buildRequest（由 Bundle 组成参数）和 onResult（回复的 obj）。
 * <p>
 * sendRequest(Bundle) 把 Bundle 中的简单值（字符串、数字、布尔、列表）作为表单参数 POST 到
 * AppConfig.getServerUrl() + 请求名；Bundle 中 "hesders" 的 Map 作为 HTTP 头；登录后带上会话头。
 * 回复在调用者 Handler 的线程上以 Message 交回：what 为请求类型，arg1 为返回码
 * （0 成功，-1 网络错误，-2 其它错误，7071 会话失效需重新登录，其余为服务器的码），
 * obj 为 onResult 的返回值（默认是解析出的 BookmarkResult，失败时可能为 null），
 * getData() 为请求参数加上 "req_id"（本次请求的序号）和 "doc"（BookmarkResult）。
 * 回复为 7071 时先清除 LoginInfo 的会话。
 * <pre>
 * public class AddBookmarkPresenter extends AbsPresenter {
 *     public AddBookmarkPresenter(Handler handler) {
 *         super(handler, 4, "addBookmark");
 *     }
 * }
 * </pre>
 * 调用处写作 send/request/search 的与 sendRequest 是同一件事，destroy/cancel 与 release 是同一件事。
 */
public abstract class AbsPresenter {
    /** 会话头，值为登录时服务器给的会话 */
    public static final String SESSION_HEADER = "x-obletec-session";

    /** 回复中携带返回码的头 */
    public static final String CODE_HEADER = "result-code";

    /**
     * Twenty seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 20000;

    /**
     * Shared by all presenters, so each request gets a distinct, increasing req_id starting at 1.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so requests running at the
     * same time do not wait on each other. Daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "request");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * volatile because it is written by setRunning and read on whichever threads send or deliver.
     */
    private static volatile boolean running = true;

    private final Handler handler;

    private final int requestType;

    private final String requestName;

    /**
     * Set by release and never cleared, so a released presenter ignores further sendRequest calls
     * and drops replies still in flight.
     */
    private volatile boolean released;

    /**
     * @param handler 接收回复的 Handler，为 null 时不交回回复
     * @param requestType 回复 Message 的 what
     * @param requestName 服务器上的请求名，回复的元素为 Response.{请求名首字母大写}Rsp
     */
    protected AbsPresenter(Handler handler, int requestType, String requestName) {
        this.handler = handler;
        this.requestType = requestType;
        this.requestName = requestName;
    }

    /**
     * 应用启动时调用：登录信息、网络状态、错误信息
     */
    public static void init(Context context) {
        // Uses the application context so that these stores do not keep an activity alive.
        Context app = context.getApplicationContext();
        LoginInfo.init(app);
        NetworkManager.init(app);
        ErrorMessages.init(app);
    }

    /** 为 false 时（退出应用）不再发送请求，也不再交回回复 */
    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    /** 发送请求，回复交给构造时的 Handler */
    public void sendRequest(Bundle bundle) {
        // Checked on the caller's thread; when either flag stops it, nothing is built or sent.
        if (!running || released) {
            return;
        }
        // Works on a copy, so neither buildRequest nor the later req_id and doc entries change the
        // caller's Bundle. A null Bundle becomes an empty one.
        final Bundle request = buildRequest(bundle == null ? new Bundle() : new Bundle(bundle));
        // The request name is appended to the base URL with no separator in between.
        final String url = AppConfig.getServerUrl() + requestName;
        // Headers and body are fixed here on the calling thread, so the session sent is the one
        // stored at this moment, even if it changes before the worker runs.
        final Map<String, String> headers = headersOf(request);
        final String body = encode(request);
        // Taken before queueing, so ids follow the order of sendRequest calls rather than the
        // order in which replies arrive.
        final long reqId = SEQUENCE.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(url, headers, body, request, reqId);
            }
        });
    }

    /** 之后的回复不再交给 Handler */
    public void release() {
        // Does not stop the HTTP exchange; the worker still finishes it, and deliver drops the
        // result.
        released = true;
    }

    /** 由调用者的 Bundle 组成请求参数，默认原样发送 */
    protected Bundle buildRequest(Bundle bundle) {
        return bundle;
    }

    /**
     * 回复到达时在 Handler 的线程上调用
     *
     * @param code 返回码
     * @param result 解析结果，网络错误或无法解析时为 null
     * @param data 请求参数加上 req_id 和 doc，即 Message.getData()
     * @return 作为 Message.obj 交回的对象
     */
    protected Object onResult(int code, BookmarkResult result, Bundle data) {
        return result;
    }

    /** 请求的 HTTP 头：Bundle 中 "hesders" 的 Map，登录后加上会话头 */
    @SuppressWarnings("unchecked")
    public static Map<String, String> headersOf(Bundle request) {
        // Caller headers go in first, so when a session is stored it overwrites any session header
        // the caller set. A value under "hesders" that is not a Map is ignored.
        Map<String, String> headers = new HashMap<String, String>();
        Serializable given = request.getSerializable("hesders");
        if (given instanceof Map) {
            headers.putAll((Map<String, String>) given);
        }
        String session = LoginInfo.getSession();
        if (!CodeParser.isEmpty(session)) {
            headers.put(SESSION_HEADER, session);
        }
        return headers;
    }

    @SuppressWarnings("deprecation")
    private static String encode(Bundle request) {
        StringBuilder body = new StringBuilder();
        // Only collections and simple values become parameters; other entries, such as the headers
        // map, are skipped. Each collection item repeats its key, so bookmarkIds [a, b] gives
        // bookmarkIds=a&bookmarkIds=b.
        for (String key : request.keySet()) {
            Object value = request.get(key);
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    appendParam(body, key, item);
                }
            } else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
                appendParam(body, key, value);
            }
        }
        return body.toString();
    }

    private static void appendParam(StringBuilder body, String key, Object value) {
        try {
            // An ampersand goes before every pair except the first.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 向 url POST 表单 body，带上 headers；返回已发出请求的连接，由调用者读回复并断开
     */
    public static HttpURLConnection open(String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Writing the body sends the request. If writing fails, the connection is closed here,
        // because the caller never receives it.
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    private void post(String url, Map<String, String> headers, String body, Bundle request, long reqId) {
        String code;
        BookmarkResult result = null;
        HttpURLConnection connection = null;
        try {
            connection = open(url, headers, body);
            // A non-200 status, or a 200 without the result-code header, ends as code "-2" with no
            // parsed result; for example, HTTP 500 gives -2. The body is parsed only when the
            // header is present.
            code = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? connection.getHeaderField(CODE_HEADER) : null;
            if (code == null) {
                code = "-2";
            } else {
                result = BookmarkResult.parse(connection.getInputStream());
            }
        } catch (XmlPullParserException e) {
            Logger.error("AbsPresenter", requestName + " unreadable reply: " + e);
            code = "-2";
        } catch (IOException e) {
            Logger.error("AbsPresenter", requestName + " network error: " + e);
            code = "-1";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // With no Handler the request is fire-and-forget, and the reply is discarded after the
        // connection is closed.
        if (handler == null) {
            return;
        }
        // The text code is turned into an int here, with -2 as the fallback value.
        final int resultCode = CodeParser.parseInt(code, -2);
        final BookmarkResult doc = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(resultCode, doc, request, reqId);
            }
        });
    }

    private void deliver(int code, BookmarkResult result, Bundle data, long reqId) {
        // Checked again on the Handler's thread, because release or shutdown may have happened
        // while the request was in flight.
        if (!running || released) {
            return;
        }
        // The session is cleared before onResult and the handler see the reply, so their code
        // already treats the user as logged out.
        if (code == 7071) {
            LoginInfo.clearSession();
        }
        // Added to the request copy, so getData() holds every sent parameter plus these two
        // entries.
        data.putLong("req_id", reqId);
        data.putSerializable("doc", result);
        Object obj = onResult(code, result, data);
        // dispatchMessage calls handleMessage right away on this thread instead of queueing the
        // message a second time.
        Message msg = Message.obtain(handler, requestType, code, 0, obj);
        msg.setData(data);
        handler.dispatchMessage(msg);
    }
}
