/*
 * Static holder used across the app. Plugin record values are read from the "plugin_settings"
 * preferences under "pluginId.key" names. It also keeps setters for channel id and screen size,
 * and a one-shot cache of replies keyed by request class and id. Before init() runs, preferences
 * are opened through the StorageUtils context instead.
 */
package com.obletec.bplusc.httpservice.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.presenter.model.BookmarkResult;

import java.util.HashMap;
import java.util.Map;
import com.obletec.bplusc.util.StorageUtils;

/**
 * 插件下载记录（总大小、已下载大小、本地路径、地址、状态），按插件ID保存
 */
public final class PluginSettingsReader {

    private static Context context;

    private PluginSettingsReader() {
    }

    public static void init(Context ctx) {
        // Keeps the application context rather than the caller's, so no activity is held.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences store() {
        return (context != null ? context : StorageUtils.getContext()).getSharedPreferences("plugin_settings",
            Context.MODE_PRIVATE);
    }

    /** 插件记录中的值，没有时为 null */
    public static String getValue(String pluginId, String key) {
        // For example, pluginId "p1" and key "url" read the preference "p1.url".
        return store().getString(pluginId + "." + key, null);
    }

    /** 与服务器通信的协议版本 */
    public static String protocolVersion = "3.0";

    private static String channelId;

    private static int screenWidth;

    private static int screenHeight;

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** 按请求种类和请求序号缓存的回复 */
    private static final Map<String, BookmarkResult> results = new HashMap<String, BookmarkResult>();

    public static synchronized void putResult(Class<?> request, long reqId, BookmarkResult result) {
        // For example, request class a.b.Req with id 5 is stored as "a.b.Req#5".
        results.put(request.getName() + "#" + reqId, result);
    }

    /** 取出缓存的回复（取出后不再缓存），没有时为 null */
    public static synchronized BookmarkResult getResult(Class<?> request, Long reqId) {
        // getResult takes a boxed Long, but the id text is the same, so "a.b.Req#5" matches.
        // Removing while returning hands each reply out once.
        return results.remove(request.getName() + "#" + reqId);
    }
}

