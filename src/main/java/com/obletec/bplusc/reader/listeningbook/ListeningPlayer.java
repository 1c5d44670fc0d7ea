/*
 * Keeps the track and both players as plain fields, each alias pair sharing one field, so a value
 * set under any name is seen under all. Transport calls are forwarded to the engine in
 * PlayerManager.player. createLocalPlayer and createStreamingPlayer assign a new player directly,
 * without the stop and release that the setters perform on null.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

/**
 * 当前的一章和它的播放器（本地文件的 ChapterEventListener，在线的 StreamingMediaPlayer）。播放、暂停、
 * 停止和跳转交给播放服务的引擎（PlayerManager.player），它从这里取章节和播放器；服务还没有启动时，
 * 播放、上一章、下一章以 play、prev、next 启动服务。调用处对同一个值用的
 * 名字：getTrack/getCurrentTrack 即 getChapterInfo，getStreamingPlayer 即 getOnlinePlayer。
 * 给播放器设为 null 时停止并释放原来的播放器。
 */
public final class ListeningPlayer implements PlayerEngine {
    private Track track;

    private ChapterEventListener localPlayer;

    private StreamingMediaPlayer onlinePlayer;

    /**
     * Read on every call, so an engine that appears or goes away later is picked up without
     * rebinding.
     */
    private static PlayerEngine service() {
        return PlayerManager.getInstance().player;
    }

    @Override
    public Track getChapterInfo() {
        return track;
    }

    @Override
    public void setChapterInfo(Track track) {
        this.track = track;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public Track getCurrentTrack() {
        return track;
    }

    public void setCurrentTrack(Track track) {
        this.track = track;
    }

    @Override
    public ChapterEventListener getLocalPlayer() {
        return localPlayer;
    }

    @Override
    public void setLocalPlayer(ChapterEventListener player) {
        // Only a null argument stops and releases the old player; a non-null one simply replaces
        // the reference.
        if (player == null && localPlayer != null) {
            localPlayer.stop();
            localPlayer.release();
        }
        localPlayer = player;
    }

    @Override
    public StreamingMediaPlayer getOnlinePlayer() {
        return onlinePlayer;
    }

    @Override
    public void setOnlinePlayer(StreamingMediaPlayer player) {
        if (player == null && onlinePlayer != null) {
            // The streaming player is reset rather than stopped before release.
            onlinePlayer.reset();
            onlinePlayer.release();
        }
        onlinePlayer = player;
    }

    public StreamingMediaPlayer getStreamingPlayer() {
        return onlinePlayer;
    }

    public void setStreamingPlayer(StreamingMediaPlayer player) {
        setOnlinePlayer(player);
    }

    public void createLocalPlayer(Context context) {
        localPlayer = new ChapterEventListener(context);
    }

    public void createStreamingPlayer(Context context) {
        onlinePlayer = new StreamingMediaPlayer(context);
    }

    @Override
    public void play() {
        if (service() != null) {
            service().play();
        } else {
            PlayerManager.getInstance().startService("play");
        }
    }

    @Override
    public void playNext() {
        if (service() != null) {
            service().playNext();
        } else {
            PlayerManager.getInstance().startService("next");
        }
    }

    @Override
    public void playPrevious() {
        if (service() != null) {
            service().playPrevious();
        } else {
            PlayerManager.getInstance().startService("prev");
        }
    }

    @Override
    public void pause() {
        // Pause has no service fallback; isPlaying also reports false while no engine exists.
        if (service() != null) {
            service().pause();
        }
    }

    @Override
    public void stop() {
        if (service() != null) {
            // Without an engine, the players held here are torn down directly through the null
            // setters.
            service().stop();
        } else {
            setOnlinePlayer(null);
            setLocalPlayer(null);
        }
    }

    /** @return 0，没有这一章的播放器时为 -1 */
    @Override
    public int seekTo(int position) {
        return service() != null ? service().seekTo(position) : -1;
    }

    @Override
    public boolean isPlaying() {
        return service() != null && service().isPlaying();
    }

    @Override
    public void setViewListener(PlaybackViewListener viewListener) {
    }

    @Override
    public void attachContext(Context context) {
    }

    @Override
    public void detachContext(Context context) {
    }

    @Override
    public void attachViewListener(PlaybackViewListener viewListener) {
    }

    @Override
    public void detachViewListener(PlaybackViewListener viewListener) {
    }

    /**
     * Leaves the players in place; stop or the null setters tear them down.
     */
    @Override
    public void release() {
    }
}
