/*
 * Dispatches notification and player broadcasts for the audiobook PlayerService by comparing the
 * intent action against fixed action strings. Play/pause, previous and next first close any open
 * PEPlayerActivity and then drive the static player. Seek-stop, begin-play and completion actions
 * redraw the notification's play button and call showNotification. Teardown actions leave the
 * foreground, clear the notification view and stop the service's player. The completion actions
 * choose between that teardown and moving to the next chapter, using nextChapterId and the
 * auto-play setting.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.reader.playmedia.PEPlayerActivity;
import com.obletec.bplusc.util.Logger;

final class NotificationActionReceiver extends BroadcastReceiver {
    final PlayerService service;

    NotificationActionReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_notifaction_play_b+ccom.briremex.client".equals(action)) {
            // An open PEPlayerActivity is finished before the notification drives playback;
            // previous and next do the same.
            if (PEPlayerActivity.Instance() != null) {
                PEPlayerActivity.Instance().finish();
            }
            boolean isOnline = PlayerService.getPlayer().getCurrentTrack().isOnline();
            // For an online track without network, the hint is shown and collapseStatusBar is
            // called, but the play/pause toggle below still runs.
            if (isOnline && !NetworkManager.getInstance().isNetworkAvailable()) {
                Toast.makeText(this.service.context, this.service.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                PlayerService.collapseStatusBar(this.service.context);
            }
            // The toggle reads isPlaying when the broadcast arrives: if playing it pauses,
            // otherwise it calls play.
            if (PlayerService.getPlayer().isPlaying()) {
                PlayerService.getPlayer().pause();
            } else {
                PlayerService.getPlayer().play();
            }
        } else if (action.equals("com.briremex.client.listeningbook.playerstopseek")) {
            // Every icon update first points notification.contentView at notificationView, then
            // sets the image and calls showNotification. Here the image mirrors the current state:
            // the pause image while playing, the play image otherwise. With no notificationView
            // nothing is redrawn.
            if (this.service.notificationView != null) {
                this.service.notification.contentView = this.service.notificationView;
                this.service.notificationView.setImageViewResource(R.id.status_bar_play, PlayerService.getPlayer().isPlaying() ? R.drawable.listenbook_pause_notification : R.drawable.listenbook_play_notification);
                this.service.showNotification();
            }
        } else if (action.equals("com.briremex.client.listeningbook.beginplay")) {
            // When playback begins the pause image is always shown, without checking isPlaying.
            if (this.service.notificationView != null) {
                this.service.notification.contentView = this.service.notificationView;
                this.service.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_pause_notification);
                this.service.showNotification();
            }
        } else if (action.equals("WEB_VIEW_REFRESH_ACTIONcom.briremex.client")) {
            // This action only turns the wifi-only setting off in ListeningBookManager.
            ListeningBookManager.getInstance().setWifiOnly(false);
        } else if ("action_notifaction_pre_b+ccom.briremex.client".equals(action)) {
            if (PEPlayerActivity.Instance() != null) {
                PEPlayerActivity.Instance().finish();
            }
            // Previous acts only when prevChapterId is set and is not the literal string "null". Next
            // has no such check.
            if (!(this.service.prevChapterId == null || this.service.prevChapterId.equals("null"))) {
                PlayerService.playPrevChapter(this.service);
                // Previous and next chosen by the user turn auto-bookmarking on, while the
                // automatic advance further down turns it off.
                ListeningBookManager.getInstance().setAutoBookmark(true);
            }
        } else if ("action_notifaction_next_b+ccom.briremex.client".equals(action)) {
            if (PEPlayerActivity.Instance() != null) {
                PEPlayerActivity.Instance().finish();
            }
            PlayerService.playNextChapter(this.service);
            ListeningBookManager.getInstance().setAutoBookmark(true);
        } else if ("action_notifaction_b+ccom.briremex.client".equals(action)) {
            // Collapse, finish-self and exception all tear down the same way: leave the foreground
            // and remove the notification, call clearNotificationView, then stop the player.
            Logger.info("ListenTrace", "colapse");
            this.service.stopForeground(true);
            PlayerService.clearNotificationView(this.service);
            this.service.player.stop();
        } else if ("com.briremex.client.linsteningbook.finishliteningself".equals(action)) {
            Logger.info("ListenTrace", "finishself");
            this.service.stopForeground(true);
            PlayerService.clearNotificationView(this.service);
            this.service.player.stop();
        } else if ("com.briremex.client.listeningbook.EXCEPTION".equals(action)) {
            Logger.info("ListenTrace", "exception");
            this.service.stopForeground(true);
            PlayerService.clearNotificationView(this.service);
            this.service.player.stop();
        } else if (action.equals("com.briremex.client.listeningbook.palyedcomplete")) {
            // Completion always shows the play image first, even when the service then tears down.
            if (this.service.notificationView != null) {
                this.service.notification.contentView = this.service.notificationView;
                this.service.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_play_notification);
                this.service.showNotification();
            }
            // The service stays up after playback completes only when a next chapter id is set.
            if (this.service.nextChapterId == null || this.service.nextChapterId.equals("null")) {
                this.service.stopForeground(true);
                PlayerService.clearNotificationView(this.service);
                this.service.player.stop();
            }
        } else if (action.equals("com.briremex.client.listeningbook.servicepalyedcomplete")) {
            if (this.service.notificationView != null) {
                this.service.notification.contentView = this.service.notificationView;
                this.service.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_play_notification);
                this.service.showNotification();
            }
            // The bookmark is saved with false before either player is released.
            ListeningBookManager.getInstance().saveBookmark(false);
            // The online player is reset and the local player released, and both references on the
            // static player are then set to null.
            if (PlayerService.getPlayer().getOnlinePlayer() != null) {
                PlayerService.getPlayer().getOnlinePlayer().reset();
                PlayerService.getPlayer().setOnlinePlayer(null);
            }
            if (PlayerService.getPlayer().getLocalPlayer() != null) {
                PlayerService.getPlayer().getLocalPlayer().release();
                PlayerService.getPlayer().setLocalPlayer(null);
            }
            // Auto-play with a next chapter id moves on via
            // playNextChapter with autoBookmark off; every other case tears down like collapse.
            this.service.autoPlayNext = AppConfig.isAutoPlayNext();
            if (this.service.autoPlayNext) {
                if (this.service.nextChapterId == null || this.service.nextChapterId.equals("null")) {
                    this.service.stopForeground(true);
                    PlayerService.clearNotificationView(this.service);
                    this.service.player.stop();
                    return;
                }
                ListeningBookManager.getInstance().setAutoBookmark(false);
                PlayerService.playNextChapter(this.service);
                return;
            }
            // With auto-play off, teardown happens whatever nextChapterId holds.
            this.service.stopForeground(true);
            PlayerService.clearNotificationView(this.service);
            this.service.player.stop();
        }
    }
}
