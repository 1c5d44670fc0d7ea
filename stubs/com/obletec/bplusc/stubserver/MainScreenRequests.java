/*
 * Part of the stand-in for the app's server (see StubServer): what the main screen asks for.
 */
package com.obletec.bplusc.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主界面：getWelcomeInfo → pollingType、pollingTime 和 WelcomeList 中的 Welcome（showType、imageUrl、
 * detailUrl、shareText），图片在 files/ 下；checkUpdate（version）→ updateType（0 已是最新，1 可选，2 强制）
 * 和 url；文件（欢迎图片、书）以 GET {serverUrl}files/{名称} 下载
 */
public class MainScreenRequests implements StubRequests {
    /** 一张欢迎图 */
    public static class Welcome {
        public String imageName;
        public String detailUrl;
        public String showType = "1";
        public String shareText = "";
    }

    public final List<Welcome> welcomes = new ArrayList<Welcome>();

    public String pollingType = "1";

    public String pollingTime = "24";

    /** 最新版本，null 时没有更新 */
    public String latestVersion;

    public String updateType = "1";

    /** 下载的文件：名称 → 内容 */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private StubServer server;

    /** 加一张欢迎图，返回它的地址 */
    public String addWelcome(String imageName, byte[] image, String detailUrl) {
        Welcome w = new Welcome();
        w.imageName = imageName;
        w.detailUrl = detailUrl;
        files.put(imageName, image);
        welcomes.add(w);
        return fileUrl(imageName);
    }

    public String fileUrl(String name) {
        return server.getUrl() + "files/" + name;
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.serve("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                StubServer.sendFile(exchange, files.get(name), null);
            }
        });
        server.on("getWelcomeInfo", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                call.put("pollingType", pollingType).put("pollingTime", pollingTime).begin("WelcomeList");
                for (Welcome w : welcomes) {
                    call.begin("Welcome").put("showType", w.showType).put("imageUrl", fileUrl(w.imageName));
                    if (w.detailUrl != null) {
                        call.put("detailUrl", w.detailUrl);
                    }
                    call.put("shareText", w.shareText).end("Welcome");
                }
                call.end("WelcomeList");
            }
        });
        server.on("checkUpdate", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                boolean newer = latestVersion != null && !latestVersion.equals(call.param("version"));
                call.put("updateType", newer ? updateType : "0");
                if (newer) {
                    call.put("version", latestVersion).put("url", fileUrl("client-" + latestVersion + ".apk"));
                }
            }
        });
    }
}
