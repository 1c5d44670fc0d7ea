/*
 * Phone-state listener that hands call state to the player service. Idle resumes playback, and
 * every other state pauses it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 来电时暂停收听，通话结束后继续（PlayerService.onPhoneRing/onPhoneIdle）
 */
@SuppressWarnings("deprecation")
final class CallStateListener extends PhoneStateListener {
    private final PlayerService service;

    CallStateListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Ringing and off-hook both go to onPhoneRing, so a call in progress also keeps playback
        // paused.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            service.onPhoneIdle();
        } else {
            service.onPhoneRing();
        }
    }
}
