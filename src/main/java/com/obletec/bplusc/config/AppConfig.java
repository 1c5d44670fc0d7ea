/*
 * Static key-value settings store backed by the app_config SharedPreferences file. init() loads
 * the stored values into an in-memory map, each setter writes both that map and the pending map,
 * and getters read only the in-memory map with a typed default. commit() rewrites the whole file
 * from the map, so init() must come before any save. Pending changes survive a re-init with the
 * same application context but are dropped when the context changes.
 */
package com.obletec.bplusc.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用设置：初始化时读入，修改后由 commit/save 保存
 */
public final class AppConfig {

    /**
     * Null until init(); commit() needs it, and isInitialized() reports whether it is set.
     */
    private static SharedPreferences prefs;

    /**
     * In-memory view of all settings; after each commit the file holds exactly this map's non-null
     * entries.
     */
    private static final Map<String, Object> values = new HashMap<String, Object>();

    /** 设置后尚未保存的值：再次 init 时保留，保存后清空 */
    private static final Map<String, Object> pending = new HashMap<String, Object>();

    /**
     * Application context of the last init, used only to tell whether pending values belong to the
     * same application.
     */
    private static Context application;

    private AppConfig() {
    }

    public static void init(Context context) {
        // A different application context drops unsaved values; a re-init with the same one keeps
        // them, e.g. a pending brightness of 80 still wins over a stored 50.
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            pending.clear();
        }
        prefs = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
        values.clear();
        values.putAll(prefs.getAll());
        // Pending values go in last, so unsaved changes override what was read from the file.
        values.putAll(pending);
    }

    public static boolean isInitialized() {
        return prefs != null;
    }

    /** 保存全部设置 */
    public static void commit() {
        // Cleared first, so keys removed from the map, such as pid after resetSession, are also
        // deleted from the file.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // Booleans, integers and longs keep their type; any other non-null value is written as
            // its toString() text and reads back as a String after the next init; null values are
            // skipped.
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v != null) {
                editor.putString(e.getKey(), v.toString());
            }
        }
        // Editor.commit() writes synchronously, so the caller waits until the file is written.
        editor.commit();
        pending.clear();
    }

    public static void save() {
        commit();
    }

    private static void put(String key, Object value) {
        values.put(key, value);
        pending.put(key, value);
    }

    /**
     * Unchecked cast: the stored value's type must match the default's type, e.g. an int key read
     * with a boolean default fails with ClassCastException at the caller. A missing key or a null
     * value yields the default.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(String key, T defaultValue) {
        Object v = values.get(key);
        return v == null ? defaultValue : (T) v;
    }

    public static String getFontName() {
        return get("fontName", "");
    }

    public static int getTtsVoiceType() {
        return get("ttsVoiceType", 0);
    }

    public static void setTtsVoiceType(int type) {
        put("ttsVoiceType", type);
    }

    public static int getBrightness() {
        return get("brightness", 0);
    }

    public static void setBrightness(int brightness) {
        put("brightness", brightness);
    }

    public static boolean isFirstInReader() {
        return get("firstInReader", true);
    }

    public static void setFirstInReader(boolean firstInReader) {
        put("firstInReader", firstInReader);
    }

    public static boolean isAutoBright() {
        return get("autoBright", true);
    }

    public static void setAutoBright(boolean autoBright) {
        put("autoBright", autoBright);
    }

    /** 服务器地址，如 http://127.0.0.1:{端口}/，请求名接在后面 */
    public static String getServerUrl() {
        return get("serverUrl", "");
    }

    public static void setServerUrl(String url) {
        put("serverUrl", url);
    }

    public static boolean isNightMode() {
        return get("nightMode", false);
    }

    public static void setNightMode(boolean nightMode) {
        put("nightMode", nightMode);
    }

    public static boolean isEyeProtectionOn() {
        return get("eyeProtection", false);
    }

    public static void setEyeProtectionOn(boolean on) {
        put("eyeProtection", on);
    }

    /** 渠道号：安装包带的渠道信息，没有时为 null */
    public static void setChannelInfo(String channelId) {
        // A null channel leaves any earlier value as it was, unlike setChannelId, which stores the
        // null.
        if (channelId != null) {
            put("channelId", channelId);
        }
    }

    public static String getChannelId() {
        return get("channelId", null);
    }

    public static void setChannelId(String channelId) {
        put("channelId", channelId);
    }

    /** 用户在设置页改的项，另存一份，由 SettingsHelper 读写 */
    static final String[] SETTING_KEYS = { "nightMode", "eyeProtection", "fontSize", "brightness", "autoBright",
            "pauseDownloadOnExit" };

    public static void setSettings(Map<String, ?> settings) {
        // Only keys listed in SETTING_KEYS are copied and null entries are skipped, so any other
        // key in the map is ignored.
        for (String key : SETTING_KEYS) {
            if (settings.get(key) != null) {
                put(key, settings.get(key));
            }
        }
    }

    public static Map<String, Object> getSettings() {
        // Builds a new map holding only the SETTING_KEYS that currently have values; changing it
        // does not touch the store.
        Map<String, Object> settings = new HashMap<String, Object>();
        for (String key : SETTING_KEYS) {
            if (values.get(key) != null) {
                settings.put(key, values.get(key));
            }
        }
        return settings;
    }

    /** 欢迎页已显示的次数 */
    public static int getWelcomeShowCount() {
        return get("welcomeShowCount", 0);
    }

    public static void setWelcomeShowCount(int count) {
        put("welcomeShowCount", count);
    }

    /** 不显示服务器下发的启动图 */
    public static boolean isLoginPageHidden() {
        return get("loginPageHidden", false);
    }

    public static void setLoginPageId(String id) {
        put("loginPageId", id);
    }

    /** 没有启动图时恢复默认启动页 */
    public static void resetLoginPage() {
        // Only clears the hidden flag; loginPageId stays as it was.
        put("loginPageHidden", false);
    }

    /** 上次运行（并看过新功能页）的版本 */
    public static String getLastVersion() {
        return get("lastVersion", null);
    }

    public static void setLastVersion(String version) {
        put("lastVersion", version);
    }

    /** 新版本启动后待做一次版本检查 */
    public static boolean isVersionPromptPending() {
        return get("versionPromptPending", false);
    }

    public static void setVersionPromptPending(boolean pending) {
        put("versionPromptPending", pending);
    }

    public static void setUpdateCount(String count) {
        put("updateCount", count);
    }

    public static void setShowTips(boolean show) {
        put("showTips", show);
    }

    public static void setShowNewFeature(boolean show) {
        put("showNewFeature", show);
    }

    public static int getFontSize() {
        return get("fontSize", 0);
    }

    public static void setFontSize(int size) {
        put("fontSize", size);
    }

    public static boolean isShortcutCreated() {
        return get("shortcutCreated", false);
    }

    public static void setShortcutCreated() {
        put("shortcutCreated", true);
    }

    /** 书架上的唤醒引导：是否还要显示、是否已显示过 */
    public static boolean isGuideEnabled() {
        return get("guideEnabled", true);
    }

    public static void setGuideEnabled(boolean enabled) {
        put("guideEnabled", enabled);
    }

    public static boolean isGuideShown() {
        return get("guideShown", false);
    }

    public static void setGuideShown(boolean shown) {
        put("guideShown", shown);
    }

    public static String getLastLaunchDay() {
        return get("lastLaunchDay", null);
    }

    public static void setLastLaunchDay(String day) {
        put("lastLaunchDay", day);
    }

    public static boolean isFirstLaunchOfDay() {
        return get("firstLaunchOfDay", false);
    }

    /** 退出时暂停下载 */
    public static boolean isPauseDownloadOnExit() {
        return get("pauseDownloadOnExit", true);
    }

    public static void setPauseDownloadOnExit(boolean pause) {
        put("pauseDownloadOnExit", pause);
    }

    public static String getPushClientId() {
        return get("pushClientId", null);
    }

    public static void setShelfCategory(String category) {
        put("shelfCategory", category);
    }

    public static void setExited(boolean exited) {
        put("exited", exited);
    }

    /** 清除本次运行的记录（进程号） */
    public static void resetSession() {
        // Removed from both maps, so the next commit, which clears the file first, drops pid from
        // storage as well.
        values.remove("pid");
        pending.remove("pid");
    }

    public static void setPid(int pid) {
        put("pid", pid);
    }

    public static void setStatusBarHeight(int height) {
        put("statusBarHeight", height);
    }

    /** 是否还要删除旧的 .cfg 文件（只做一次） */
    public static boolean shouldCleanCfgFiles() {
        // Defaults to true, so cleaning keeps running until markCfgFilesCleaned stores false and
        // that is committed.
        return get("cleanCfgFiles", true);
    }

    public static void markCfgFilesCleaned() {
        put("cleanCfgFiles", false);
    }

    public static void setScreenOffTimeout(int timeout) {
        put("screenOffTimeout", timeout);
    }

    /** 听书一章播完后是否自动播放下一章（调用处的 isAutoPlayEnabled 即本方法） */
    public static boolean isAutoPlayNext() {
        return get("autoPlayNext", true);
    }
}
