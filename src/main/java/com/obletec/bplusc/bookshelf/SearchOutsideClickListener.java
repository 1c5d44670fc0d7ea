/*
 * Closes the popup when the shadow below the search bar is tapped, but only while the results area
 * is hidden, as it is after the field is emptied.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

final class SearchOutsideClickListener implements View.OnClickListener {
    final LocalSearchPopup popup;

    SearchOutsideClickListener(LocalSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        if (this.popup.localSearchLayout != null && this.popup.localSearchLayout.getVisibility() == View.GONE) {
            this.popup.dismiss();
        }
    }
}
