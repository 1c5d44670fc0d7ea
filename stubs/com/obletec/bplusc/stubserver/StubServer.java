/*
 * Stand-in for the app's server (not the real server): a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, holding real state in plain classes
 * (StubState: users and sign-in sessions; each area keeps its own state in its StubRequests) and
 * answering each request that the app's presenters send. The sign-in service inside it is a plain
 * stand-in that checks a name and password it holds.
 */
package com.obletec.bplusc.stubserver;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的替身。
 * <p>
 * 协议：请求为 POST {serverUrl}{请求名}，表单参数，登录后带会话头 x-obletec-session；
 * 回复为 200，头 result-code 为返回码，正文为 &lt;Response&gt;&lt;{请求名首字母大写}Rsp&gt;...&lt;/...Rsp&gt;&lt;/Response&gt;。
 * 需要登录的请求在会话无效或过期时回复 7071。
 * <p>
 * 增加请求：写一个实现 {@link StubRequests} 的类（自己的文件，自己的状态字段），在 register 中用
 * server.on("请求名", 是否需要登录, 处理) 登记，再把它加入下面的 {@link #areas()}。
 * <p>
 * 测试中：
 * <pre>
 * Context context = RuntimeEnvironment.getApplication();
 * StubServer server = StubServer.startFor(context); // 127.0.0.1 上的空闲端口，AppConfig 的 serverUrl 指向它
 * AbsPresenter.init(context);                       // 与应用启动相同
 * server.state.addUser("reader01", "secret", "13800000001");
 * ...
 * server.stop();                                    // 在 &#64;After 中
 * </pre>
 * 应用的启动命令同样先启动替身，再启动应用。
 */
public final class StubServer {
    /** 各个领域的请求，新的领域加在这里 */
    static StubRequests[] areas() {
        return new StubRequests[] { new AccountRequests(), new PasswordRequests(), new BookmarkRequests(),
            new MainScreenRequests(), new ListeningRequests(), new CloudShelfRequests(),
            new StealBookRequests(), new CommentRequests(), new BookshelfRequests() };
    }

    /** 用户和会话 */
    public final StubState state = new StubState();

    private final HttpServer http;

    private final Map<String, StubAction> actions = new HashMap<String, StubAction>();

    private final List<String> loginRequired = new ArrayList<String>();

    private final List<StubRequests> registered = new ArrayList<StubRequests>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (StubRequests area : areas()) {
            area.register(this);
            registered.add(area);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    /** 启动一个替身，并让应用的设置指向它 */
    public static StubServer startFor(Context context) {
        StubServer server;
        try {
            server = new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.init(context);
        AppConfig.setServerUrl(server.getUrl());
        return server;
    }

    /** http://127.0.0.1:{端口}/ */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * 登记一个请求
     *
     * @param needsLogin 为 true 时只在会话有效时处理，否则回复 7071
     */
    public void on(String name, boolean needsLogin, StubAction action) {
        actions.put(name, action);
        if (needsLogin) {
            loginRequired.add(name);
        }
    }

    /** 某个领域的请求处理（及其状态） */
    public <T extends StubRequests> T area(Class<T> type) {
        for (StubRequests area : registered) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        StubAction action = actions.get(name);
        if (action == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        InputStream in = exchange.getRequestBody();
        String body = new String(readAll(in), "UTF-8");
        StubCall call;
        synchronized (state) {
            call = new StubCall(name, body, exchange.getRequestHeaders(),
                    state.sessionUser(exchange.getRequestHeaders().getFirst("x-obletec-session")));
            if (loginRequired.contains(name) && call.user == null) {
                call.fail("7071");
            } else {
                try {
                    action.handle(call);
                } catch (RuntimeException e) {
                    call.fail("-2");
                }
            }
        }
        byte[] reply = call.reply().getBytes("UTF-8");
        exchange.getResponseHeaders().add("result-code", call.code);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** 由 handler 回答 path 下的请求（如文件下载），不经过请求名的处理 */
    public void serve(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** 回答文件内容，没有时 404；range 为 Range 头（bytes=a-b，回答 206 和 Content-Range）或 null */
    static void sendFile(HttpExchange exchange, byte[] file, String range) throws IOException {
        int from = 0;
        int to = file == null ? 0 : file.length - 1;
        if (file != null && range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-");
            from = Integer.parseInt(r[0]);
            if (r.length > 1) {
                to = Math.min(to, Integer.parseInt(r[1]));
            }
        }
        if (file == null || range != null && from > to) {
            exchange.sendResponseHeaders(file == null ? 404 : 416, -1);
            exchange.close();
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        OutputStream out = exchange.getResponseBody();
        out.write(file, from, to - from + 1);
        out.close();
    }
}
