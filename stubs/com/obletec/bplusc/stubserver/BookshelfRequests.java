/*
 * Part of the stand-in for the app's server (see StubServer): multi-volume books (their volumes,
 * the volume files) and each user's volume subscriptions. Paid volumes go to the billing stand-in
 * of ListeningRequests, which answers unpaid unless a test's own call sets the user as paid.
 */
package com.obletec.bplusc.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分册，均需登录：
 * getFascicleList（contentId、start、count）→ 各册的 Fascicle（fascicleId、name、purchased：免费或用户已付费）；
 * subscribeFascicle（contentId、fascicleId）→ 订购成功时 Fascicle（fascicleId、url）；付费的册由计费替身决定，
 * 未付费为 7086；账号未验证为 7187；没有这本书或这一册为 2001。
 * 分册文件在 {服务器地址}fascicle/{书}/{册}。
 */
public class BookshelfRequests implements StubRequests {
    /** 一册：名称、是否付费、文件内容 */
    public static final class Fascicle {
        public String id;
        public String name;
        public boolean paid;
        public byte[] file;
    }

    /** 各书的分册 */
    public final Map<String, List<Fascicle>> books = new LinkedHashMap<String, List<Fascicle>>();

    /** 订购记录：用户/书/册 */
    public final List<String> subscriptions = new ArrayList<String>();

    private StubServer server;

    public synchronized Fascicle addFascicle(String contentId, String id, String name, boolean paid, byte[] file) {
        Fascicle f = new Fascicle();
        f.id = id;
        f.name = name;
        f.paid = paid;
        f.file = file;
        if (!books.containsKey(contentId)) {
            books.put(contentId, new ArrayList<Fascicle>());
        }
        books.get(contentId).add(f);
        return f;
    }

    private synchronized Fascicle find(String contentId, String id) {
        for (Fascicle f : books.containsKey(contentId) ? books.get(contentId) : new ArrayList<Fascicle>()) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    private boolean paid(StubUser user) {
        return server.area(ListeningRequests.class).isPaid(user.name);
    }

    @Override
    public void register(final StubServer server) {
        this.server = server;
        server.on("getFascicleList", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                List<Fascicle> list = books.get(call.param("contentId"));
                if (list == null) {
                    call.fail("2001");
                    return;
                }
                int start = Integer.parseInt(call.param("start")) - 1;
                int end = Math.min(list.size(), start + Integer.parseInt(call.param("count")));
                for (Fascicle f : list.subList(Math.max(0, start), Math.max(start, end))) {
                    call.begin("Fascicle").put("fascicleId", f.id).put("name", f.name)
                            .put("purchased", !f.paid || paid(call.user)).end("Fascicle");
                }
            }
        });
        server.on("subscribeFascicle", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                String contentId = call.param("contentId");
                Fascicle f = find(contentId, call.param("fascicleId"));
                if (f == null) {
                    call.fail("2001");
                } else if (!call.user.verified) {
                    call.fail("7187");
                } else if (f.paid && !paid(call.user)) {
                    call.fail("7086");
                } else {
                    synchronized (BookshelfRequests.this) {
                        subscriptions.add(call.user.name + "/" + contentId + "/" + f.id);
                    }
                    call.begin("Fascicle").put("fascicleId", f.id)
                            .put("url", server.getUrl() + "fascicle/" + contentId + "/" + f.id).end("Fascicle");
                }
            }
        });
        server.serve("/fascicle/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().split("/");
                Fascicle f = parts.length == 4 ? find(parts[2], parts[3]) : null;
                StubServer.sendFile(exchange, f == null ? null : f.file, null);
            }
        });
    }
}
