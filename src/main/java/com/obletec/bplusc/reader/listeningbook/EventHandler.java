/*
 * Turns StreamingMediaPlayer's numeric event codes into toasts. For the fatal codes it also ends
 * the listening activity. Each message's what field is the code, and it is logged before being
 * dispatched.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.util.Logger;

/**
 * 在线播放出错（StreamingMediaPlayer.reportException 等发来的代码）：1 连接失败、6 没有网络、8 播放器出错
 * 时提示网络错误并结束收听；3 空间不足、4 缓存文件打不开时提示后结束收听；2 缓冲中断线、7 断网时跳转只提示；
 * 5 文件不能播放时播放器已重新开始下载，只记日志
 */
final class EventHandler extends Handler {
    private final StreamingMediaPlayer player;

    EventHandler(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug("StreamingMediaPlayer", "event " + msg.what);
        switch (msg.what) {
        // Code 2 also marks the player as disconnected before the hint is shown.
        case 2:
            StreamingMediaPlayer.setNetworkDisconnected(player);
            toast(R.string.network_error_hint);
            break;
        case 7:
            toast(R.string.network_error_hint);
            break;
        // Storage failures end listening like connection failures do, but with a storage message.
        case 3:
        case 4:
            toast(R.string.listening_storage_error);
            StreamingMediaPlayer.finishListeningbookActivity(player);
            break;
        case 1:
        case 6:
        case 8:
            toast(R.string.network_error_hint);
            StreamingMediaPlayer.finishListeningbookActivity(player);
            break;
        // Any other code, 5 included, is only logged.
        default:
            break;
        }
    }

    private void toast(int resId) {
        // A toast needs a context, so without one the hint is skipped.
        if (player.getContext() != null) {
            Toast.makeText(player.getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
