/*
 * Pauses audiobook playback when audio output leaves the headset, reacting to two broadcasts:
 * headset plug changes and the system's becoming-noisy signal. Both paths do nothing without a
 * current track. They pause only while playing and while the ListenerRegistry for the application
 * context is enabled. Only the becoming-noisy path also redraws the notification with the play
 * image.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.briremex.client.R;

// 广播接收器
final class NoisyHeadsetReceiver extends BroadcastReceiver {
    final PlayerService service;

    NoisyHeadsetReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equalsIgnoreCase(intent.getAction())) {
            boolean headsetPlugged = false;
            // 有声读物播放器是空的时候直接过
            if (PlayerService.getPlayer().getCurrentTrack() != null) {
                // The state extra is 0 when unplugged and nonzero when plugged; the default of -1,
                // used when the extra is absent, makes the intent be ignored.
                int stateInt = intent.getIntExtra("state", -1);
                if (stateInt != -1) {
                    if (stateInt == 0) {
                        headsetPlugged = false;
                    } else {
                        headsetPlugged = true;
                    }

                    // Plugging a headset in never resumes playback.
                    if (!headsetPlugged &&
                    		PlayerService.getPlayer().isPlaying() && 
                    		ListenerRegistry.forContext(this.service.getApplicationContext()).isEnabled()) {
                        PlayerService.getPlayer().pause();
                    }
                }
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equalsIgnoreCase(intent.getAction())) {
            if (PlayerService.getPlayer().getCurrentTrack() != null && PlayerService.getPlayer().isPlaying() && ListenerRegistry.forContext(this.service.getApplicationContext()).isEnabled()) {
            	PlayerService.getPlayer().pause();
                if (this.service.notificationView != null) {
                    this.service.notification.contentView = this.service.notificationView;
                    this.service.notificationView.setImageViewResource(R.id.status_bar_play, R.drawable.listenbook_play_notification);
                    this.service.showNotification();
                }
            }
        }
    }
}
