/*
 * Updates a MiniPlayerView from player broadcasts, choosing a branch by intent action. One action
 * refreshes the state and shows the player, and one syncs the button and animation to isPlaying.
 * One switches to playing without checking, two completion actions reset the position and bar to
 * zero, and the last is accepted and ignored.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briremex.client.R;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.Logger;

final class PlayerStateReceiver extends BroadcastReceiver {
	final MiniPlayerView playerView;

	PlayerStateReceiver(MiniPlayerView playerView) {
		this.playerView = playerView;
	}

	public final void onReceive(Context context, Intent intent) {
		Logger.e("MINI_PLAYER_VIEW", "into BroadcastReceiver, action = " + intent.getAction());
		String action = intent.getAction();
		if ("action_update_playinfo_b+ccom.briremex.client"
				.equals(action)) {
			// 播放器活动状态有改变
			playerView.refreshPlayState();
			// Only this branch makes the player visible and sets the static isVisible flag.
			playerView.contentView.setVisibility(View.VISIBLE);
			MiniPlayerView.isVisible = true;
		} else if (action
				.equals("com.briremex.client.listeningbook.playerstopseek")) {
			// The state is read from the play item here, whereas the begin-play branch below
			// assumes playback.
			if (MiniPlayerView.getCurrentPlayItem().isPlaying()) {
				playerView.startPlayAnimation();
				playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
						.getDrawable(R.drawable.listenbook_pause_notification));
			} else {
				playerView.stopPlayAnimation();
				playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
						.getDrawable(R.drawable.listenbook_play_notification));
			}
		} else if (action.equals("com.briremex.client.listeningbook.beginplay")) {
			// 开始播放
			playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
					.getDrawable(R.drawable.listenbook_pause_notification));
			playerView.startPlayAnimation();
		} else if (action
				.equals("com.briremex.client.listeningbook.servicepalyedcomplete")) {
			// 一首歌播放完毕
			playerView.progressPosition = 0;
			// Both completion branches do the same reset and differ only in their action.
			playerView.stopPlayAnimation();
			playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
					.getDrawable(R.drawable.listenbook_play_notification));
			playerView.progressBar.setProgress(0);
		} else if (action.equals("com.briremex.client.listeningbook.palyedcomplete")) {
			// 播放完毕
			playerView.progressPosition = 0;
			playerView.stopPlayAnimation();
			playerView.playPauseButton.setBackgroundDrawable(ButtonDrawables
					.getDrawable(R.drawable.listenbook_play_notification));
			playerView.progressBar.setProgress(0);
		} else if (action.equals("WEB_VIEW_REFRESH_ACTIONcom.briremex.client")) {
		}
	}
}
