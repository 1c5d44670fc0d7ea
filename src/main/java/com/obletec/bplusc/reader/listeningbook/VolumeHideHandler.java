/*
 * Handler that hides the activity's volume bar and turns ViewPager paging back on for every
 * message, whatever its what value.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 调节音量结束后隐藏音量条（消息 0），并恢复翻页
 */
final class VolumeHideHandler extends Handler {
    private final ListeningBookActivity activity;

    VolumeHideHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // These null checks make a message that arrives before the views exist do nothing rather
        // than throw.
        if (activity.voiceBar != null) {
            activity.voiceBar.setVisibility(View.INVISIBLE);
        }
        if (activity.viewPager != null) {
            activity.viewPager.setPagingEnabled(true);
        }
    }
}
