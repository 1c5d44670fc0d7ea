/*
 * Starts voice search from the popup's voice button. The static JSWebView.vs_OpenFlag blocks
 * further starts while it stays true.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.web.JSWebView;

final class VoiceSearchClickListener implements View.OnClickListener {
    final LocalSearchPopup popup;

    VoiceSearchClickListener(LocalSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        if (!JSWebView.vs_OpenFlag) {
            JSWebView.vs_OpenFlag = true;
            this.popup.voiceSearch.startListening();
        }
    }
}
