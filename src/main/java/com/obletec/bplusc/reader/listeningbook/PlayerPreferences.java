/*
 * Static wrapper around the listening_player preferences. init opens them along with one shared
 * editor. Each setter stages a value on that editor, and nothing is saved until commit. Getters
 * read the committed values, falling back to null, 0 or online by default. init must run before
 * any other call, or prefs and editor are null. Several getters are aliases that read the same
 * key.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近收听的一章（保存在 SharedPreferences "listening_player"），由 ListeningBookManager 在切换章节和
 * 保存书签时写入，迷你播放条和书架启动时读出。读处的名字：getBookId 即 getContentId，getBookPageId 即
 * getChapterId，getBookTitle 即 getBookName，isOffline 为 !online，getProgress/getChapterNum 为播放位置
 * （毫秒，setOffset 写入）；setProgress 写的是百分比文字。
 */
public final class PlayerPreferences {
    private static SharedPreferences prefs;

    /**
     * One editor is reused by every setter, so values staged by different callers pile up and are
     * written together by the next commit.
     */
    private static SharedPreferences.Editor editor;

    private PlayerPreferences() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("listening_player", Context.MODE_PRIVATE);
        // Calling init again replaces the editor and drops any values staged on the old one that
        // were never committed.
        editor = prefs.edit();
    }

    public static void commit() {
        // SharedPreferences.Editor.commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void updateTimestamp() {
        // Stamps the current wall-clock milliseconds; like every setter, this needs a commit to be
        // saved.
        editor.putLong("time", System.currentTimeMillis());
    }

    public static void setOnline(boolean online) {
        editor.putBoolean("online", online);
    }

    public static boolean isOffline() {
        // With nothing stored, online defaults to true, so a fresh install reports not offline.
        return !prefs.getBoolean("online", true);
    }

    public static void setContentId(String contentId) {
        editor.putString("contentId", contentId);
    }

    public static String getContentId() {
        // Returns null until a content id has been committed.
        return prefs.getString("contentId", null);
    }

    public static String getBookId() {
        return getContentId();
    }

    public static void setChapterId(String chapterId) {
        editor.putString("chapterId", chapterId);
    }

    public static String getChapterId() {
        return prefs.getString("chapterId", null);
    }

    public static String getBookPageId() {
        return getChapterId();
    }

    public static void setBookName(String bookName) {
        editor.putString("bookName", bookName);
    }

    public static String getBookName() {
        return prefs.getString("bookName", null);
    }

    public static String getBookTitle() {
        return getBookName();
    }

    public static void setChapterName(String chapterName) {
        editor.putString("chapterName", chapterName);
    }

    public static String getChapterName() {
        return prefs.getString("chapterName", null);
    }

    public static void setAuthorName(String authorName) {
        editor.putString("authorName", authorName);
    }

    public static String getAuthorName() {
        return prefs.getString("authorName", null);
    }

    public static void setBigLogo(String bigLogo) {
        editor.putString("bigLogo", bigLogo);
    }

    public static String getBigLogo() {
        return prefs.getString("bigLogo", null);
    }

    public static String getFascicleId() {
        return prefs.getString("fascicleId", null);
    }

    public static String getPlaybackToken() {
        return prefs.getString("playbackToken", null);
    }

    public static String getExtraInfo() {
        return prefs.getString("extraInfo", null);
    }

    public static void setProductId(String productId) {
        editor.putString("productId", productId);
    }

    public static void setVoiceId(String voiceId) {
        editor.putString("voiceId", voiceId);
    }

    public static void setChapterUrl(String chapterUrl) {
        editor.putString("chapterUrl", chapterUrl);
    }

    public static void setImageUrl(String imageUrl) {
        editor.putString("imageUrl", imageUrl);
    }

    /** 播放位置（毫秒） */
    public static void setOffset(float offset) {
        // Stored as a float, so positions above 2^24 ms (about 4.7 hours) lose millisecond
        // precision.
        editor.putFloat("offset", offset);
    }

    public static float getProgress() {
        // Reads the same offset key that setOffset writes, giving 0 when nothing has been saved.
        return prefs.getFloat("offset", 0);
    }

    public static float getChapterNum() {
        return getProgress();
    }

    /** 收听的百分比，如 "25.0%" */
    public static void setProgress(String percent) {
        // Kept as text under its own percent key, independent of the offset position.
        editor.putString("percent", percent);
    }

    public static void setDuration(long duration) {
        editor.putLong("duration", duration);
    }

    public static long getDuration() {
        // Returns 0 when no duration has been saved.
        return prefs.getLong("duration", 0);
    }
}
