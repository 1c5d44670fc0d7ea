/*
 * Closes the search popup on tap. LocalSearchPopup.dismiss also drops the popup's view and data
 * references.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

final class SearchDismissListener implements View.OnClickListener {
    final LocalSearchPopup popup;

    SearchDismissListener(LocalSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        this.popup.dismiss();
    }
}
