/*
 * Broadcast receiver tied to one PlayerService; onReceive ignores its Context argument and hands
 * that service, together with the intent, to PlayerService.handleFocusAction.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every received intent is passed unchanged to PlayerService.handleFocusAction.
 */
final class PlayerIntentReceiver extends BroadcastReceiver { // 有声读物服务的广播接收器
    final PlayerService service;

    PlayerIntentReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PlayerService.handleFocusAction(this.service, intent);
    }
}
