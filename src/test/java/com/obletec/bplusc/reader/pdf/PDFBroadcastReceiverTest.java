/*
 * Checks that the PDF settings broadcast stores brightness and the first-in-reader flag even when
 * AppConfig holds no loaded preferences. It also checks that a font size stored earlier survives.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obletec.bplusc.config.AppConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PDFBroadcastReceiverTest
{
    @Test
    public void pdfSettingsBroadcastIsStoredInAFreshProcess() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.init(context);
        AppConfig.setFontSize(22);
        AppConfig.commit();
        // a fresh process: nothing has read the settings yet
        Field prefs = AppConfig.class.getDeclaredField("prefs");
        // prefs is static, since it is set on null, so the receiver meets AppConfig with no
        // preferences loaded and must manage on its own.
        prefs.setAccessible(true);
        prefs.set(null, null);
        Intent intent = new Intent("pdf_broadcast_receivercom.briremex.client");
        intent.putExtra("BRIGHTNESS", 120);
        intent.putExtra("FIRSTINREADER", false);
        context.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast. The following init reloads from storage,
        // where font size 22 must still be found.
        shadowOf(Looper.getMainLooper()).idle();

        AppConfig.init(context);
        assertEquals(120, AppConfig.getBrightness());
        assertFalse(AppConfig.isFirstInReader());
        assertEquals(true, AppConfig.isAutoBright());
        assertEquals(22, AppConfig.getFontSize());
    }
}
