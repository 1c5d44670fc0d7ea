/*
 * Clear button for the search popup: emptying the field fires SearchTextWatcher, which hides the
 * results area and brings back the voice button.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

final class ClearSearchClickListener implements View.OnClickListener {
    final LocalSearchPopup popup;

    ClearSearchClickListener(LocalSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        this.popup.searchInput.setText("");
        this.popup.keyword = "";
    }
}
