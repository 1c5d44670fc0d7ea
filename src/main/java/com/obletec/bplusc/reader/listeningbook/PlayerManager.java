/*
 * Process-wide singleton for listening state. Every player getter returns one ListeningPlayer, and
 * the class also keeps the service's engine and flags, the application context, and four listener
 * slots. Each listener setter stores the listener. When the listener is non-null and PlayerService
 * is running, the setter also restarts the service with an action so the service can pick the
 * listener up. If init has not run, getContext falls back to the context held by ErrorMessages.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * 听书播放的共享状态。getPlayer() 为当前的一章和它的本地、在线播放器（ListeningPlayer，调用处的
 * getCurrentPlayer、getCurrentPlayItem、getEngine、getPlayerEngine 即它）；player 为播放服务的引擎，
 * 它从 getPlayerEngine() 取章节和播放器来播放。界面的监听者有三个位置：播放界面（setPlaybackViewListener）、
 * 迷你播放条（registerCallback/setPlayerCallback）、书架（setPlaybackListener/addPlaybackListener）；
 * 设置后通知服务（bind_listener）取用。
 */
public final class PlayerManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PlayerManager instance = new PlayerManager();

    /** 播放服务的引擎，服务不在时为 null */
    public PlayerEngine player;

    public boolean serviceStarted;

    /** 是否正在播放（定时关闭时清除） */
    public boolean playing;

    /**
     * getPlayer, getCurrentPlayer, getCurrentPlayItem, getEngine and getPlayerEngine all return
     * this same object. A change made through one name is seen through all of them.
     */
    private final ListeningPlayer engine = new ListeningPlayer();

    private Context context;

    private ErrorMessages errorMessages;

    private PlaybackViewListener playerListener;

    private PlaybackViewListener statusListener;

    private PlaybackViewListener progressListener;

    private PlayerEventListener timerListener;

    private PlayStateInfo sleepTimer;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps only the application context, so a passed-in activity is not retained; passing
        // null clears the stored context.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** init 给出的应用，没有时为 ErrorMessages 的 */
    Context getContext() {
        return context != null ? context : ErrorMessages.getContext();
    }

    public void setErrorMessage(ErrorMessages messages) {
        errorMessages = messages;
    }

    public ListeningPlayer getPlayer() {
        return engine;
    }

    public ListeningPlayer getCurrentPlayer() {
        return engine;
    }

    public ListeningPlayer getCurrentPlayItem() {
        return engine;
    }

    public ListeningPlayer getEngine() {
        return engine;
    }

    public ListeningPlayer getPlayerEngine() {
        return engine;
    }

    /** 以 action 启动播放服务 */
    void startService(String action) {
        getContext().startService(new Intent(getContext(), PlayerService.class).setAction(action));
    }

    /** 设置了监听者、播放服务在运行时，以 action 让服务取用它 */
    private void tellService(Object listener, String action) {
        // A null listener, or a service that is not running, sends nothing, though the caller's
        // field has already changed. Clearing a slot therefore never starts the service.
        if (listener != null && PlayerService.getInstance() != null) {
            startService(action);
        }
    }

    public PlaybackViewListener getPlayerListener() {
        return playerListener;
    }

    public void setPlaybackViewListener(PlaybackViewListener listener) {
        playerListener = listener;
        // Replaces any earlier playing-screen listener; only one is kept per slot.
        tellService(listener, "bind_listener");
    }

    public void setPlayerListener(PlaybackViewListener listener) {
        setPlaybackViewListener(listener);
    }

    public PlaybackViewListener getStatusListener() {
        return statusListener;
    }

    public void registerCallback(PlaybackViewListener listener) {
        statusListener = listener;
        tellService(listener, "bind_listener");
    }

    public void setPlayerCallback(PlaybackViewListener listener) {
        registerCallback(listener);
    }

    public PlaybackViewListener getProgressListener() {
        return progressListener;
    }

    public void setPlaybackListener(PlaybackViewListener listener) {
        progressListener = listener;
        tellService(listener, "bind_listener");
    }

    public void addPlaybackListener(PlaybackViewListener listener) {
        setPlaybackListener(listener);
    }

    public PlayerEventListener getTimerListener() {
        return timerListener;
    }

    /** 定时关闭剩余时间的监听者，设置后通知服务（startclock）取用 */
    public void setTimerListener(PlayerEventListener listener) {
        timerListener = listener;
        // The timer slot sends startclock rather than bind_listener.
        tellService(listener, "startclock");
    }

    public void setSleepTimer(PlayStateInfo timer) {
        sleepTimer = timer;
    }
}
