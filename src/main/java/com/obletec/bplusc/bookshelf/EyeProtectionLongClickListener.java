/*
 * Opens the eye protection settings page when the eye protection button is long-pressed, starting
 * it from the activity's appContext.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.settings.EyeProtectionSettingPage;

final class EyeProtectionLongClickListener implements View.OnLongClickListener {
    final LocalMainActivity activity;

    EyeProtectionLongClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The page is started through appContext rather than through the activity object itself.
        this.activity.appContext.startActivity(new Intent(this.activity.appContext, EyeProtectionSettingPage.class));
        // Consumed, so the long press does not also toggle eye protection.
        return true;
    }
}
