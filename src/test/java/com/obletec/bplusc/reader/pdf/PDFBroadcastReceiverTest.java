package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obletec.bplusc.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PDFBroadcastReceiverTest
{
    @Test
    public void pdfSettingsBroadcastIsStoredInAppConfig()
    {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.init(context);
        Intent intent = new Intent("pdf_broadcast_receivercom.briremex.client");
        intent.putExtra("BRIGHTNESS", 120);
        intent.putExtra("FIRSTINREADER", false);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        AppConfig.init(context);
        assertEquals(120, AppConfig.getBrightness());
        assertFalse(AppConfig.isFirstInReader());
        assertEquals(true, AppConfig.isAutoBright());
    }
}
