package com.obletec.bplusc.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用设置：初始化时读入，修改后由 commit/save 保存
 */
public final class AppConfig {

    private static SharedPreferences prefs;

    private static final Map<String, Object> values = new HashMap<String, Object>();

    private AppConfig() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
        values.clear();
        values.putAll(prefs.getAll());
    }

    public static boolean isInitialized() {
        return prefs != null;
    }

    /** 保存全部设置 */
    public static void commit() {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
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
        editor.commit();
    }

    public static void save() {
        commit();
    }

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

    public static int getBrightness() {
        return get("brightness", 0);
    }

    public static void setBrightness(int brightness) {
        values.put("brightness", brightness);
    }

    public static boolean isFirstInReader() {
        return get("firstInReader", true);
    }

    public static void setFirstInReader(boolean firstInReader) {
        values.put("firstInReader", firstInReader);
    }

    public static boolean isAutoBright() {
        return get("autoBright", true);
    }

    public static void setAutoBright(boolean autoBright) {
        values.put("autoBright", autoBright);
    }

    /** 服务器地址，如 http://127.0.0.1:{端口}/，请求名接在后面 */
    public static String getServerUrl() {
        return get("serverUrl", "");
    }

    public static void setServerUrl(String url) {
        values.put("serverUrl", url);
    }

    public static boolean isNightMode() {
        return get("nightMode", false);
    }

    public static void setNightMode(boolean nightMode) {
        values.put("nightMode", nightMode);
    }

    public static boolean isEyeProtectionOn() {
        return get("eyeProtection", false);
    }

    public static void setEyeProtectionOn(boolean on) {
        values.put("eyeProtection", on);
    }

    /** 听书一章播完后是否自动播放下一章（调用处的 isAutoPlayEnabled 即本方法） */
    public static boolean isAutoPlayNext() {
        return get("autoPlayNext", true);
    }
}
