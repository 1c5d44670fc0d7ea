/*
 * Toggles eye protection on each tap, choosing the direction from the stored AppConfig flag. Each
 * branch switches the reader theme, saves the new flag, swaps the button image to match the new
 * state and shows a short toast.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;

final class EyeProtectionToggleListener implements View.OnClickListener {
    final LocalMainActivity activity;

    EyeProtectionToggleListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (AppConfig.isEyeProtectionOn()) {
            ReaderThemeManager.getInstance().closeEyeProtection();
            AppConfig.setEyeProtectionOn(false);
            this.activity.eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_close);
            Toast.makeText(this.activity.appContext, R.string.eye_protection_close, Toast.LENGTH_SHORT).show();
            // This early return keeps the switch-off branch from falling through into the
            // switch-on code below.
            return;
        }
        ReaderThemeManager.getInstance().openEyeProtection();
        AppConfig.setEyeProtectionOn(true);
        this.activity.eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_open);
        Toast.makeText(this.activity.appContext, R.string.eye_protection_open, Toast.LENGTH_SHORT).show();
    }
}
