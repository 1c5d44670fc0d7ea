/*
 * Applies reader display settings sent by broadcast to AppConfig: it loads AppConfig if needed,
 * copies whichever brightness, first-in-reader and auto-brightness extras the intent carries, then
 * commits once.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.obletec.bplusc.config.AppConfig;

public class PDFBroadcastReceiver extends BroadcastReceiver
{
    private static final String PDF_RECEIVER_NAME = "pdf_broadcast_receiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The defaults 0 and true here never reach AppConfig, because each value is written only
        // when its extra is present.
        int brightness = intent.getIntExtra("BRIGHTNESS", 0);
        boolean isFirstInReader = intent.getBooleanExtra("FIRSTINREADER", true);
        boolean isAutoBright = intent.getBooleanExtra("ISAUTOBRIGHT", true);
        // Only the action "pdf_broadcast_receivercom.briremex.client" is handled; any other
        // action is ignored.
        if (action.equals(PDF_RECEIVER_NAME + "com.briremex.client"))
        {
            // 应用进程未运行时由广播启动，设置尚未读入
            if (!AppConfig.isInitialized())
            {
                AppConfig.init(context);
            }
            // A sender may include any subset of the three extras; absent ones leave the stored
            // setting unchanged.
            if (intent.hasExtra("BRIGHTNESS"))
            {
                AppConfig.setBrightness(brightness);
            }
            if (intent.hasExtra("FIRSTINREADER"))
            {
                AppConfig.setFirstInReader(isFirstInReader);
            }
            if (intent.hasExtra("ISAUTOBRIGHT"))
            {
                AppConfig.setAutoBright(isAutoBright);
            }
            // Store the updated reader settings
            AppConfig.commit();
        }
    }
}
