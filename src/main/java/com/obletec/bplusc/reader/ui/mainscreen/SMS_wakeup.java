package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry for wake-ups from outside (a text message link, a share page, a download notice): it hands
 * the intent that woke the app to the main screen under "SMS_wakeupintent", with "SMS" set, and
 * closes. While the main screen handles it, isWakingUp() is true.
 */
public class SMS_wakeup extends Activity {
    private static boolean wakingUp;

    public static boolean isWakingUp() {
        return wakingUp;
    }

    /** The main screen has dealt with the wake-up. */
    public static void finishWakeup() {
        wakingUp = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wakingUp = true;
        Intent intent = new Intent();
        intent.setClassName(this, "com.obletec.bplusc.bookshelf.LocalMainActivity");
        intent.putExtra("SMS", true);
        intent.putExtra("SMS_wakeupintent", getIntent());
        intent.putExtra("IS_FROM_DOWNLOAD", getIntent().getBooleanExtra("IS_FROM_DOWNLOAD", false));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
