/*
 * Click handler for the retry button on a page's cancel view.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/**
 * The cancel view's button loads the page again.
 */
final class CancelButtonClickListener implements View.OnClickListener {
    final SuperAbstractView page;

    CancelButtonClickListener(SuperAbstractView page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // The cancel view is hidden before refresh so that it does not stay over the reloaded
        // content.
        page.hideCancelView();
        page.refresh();
    }
}
