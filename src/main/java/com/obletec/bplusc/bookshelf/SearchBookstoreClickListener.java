/*
 * Sends the user from the search popup to the bookstore. It hides the soft keyboard, asks
 * PageRouter to navigate with route code 6, then dismisses the popup.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchBookstoreClickListener implements View.OnClickListener {
    final LocalSearchPopup popup;

    SearchBookstoreClickListener(LocalSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        ((InputMethodManager) this.popup.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.popup.searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Intent intent = new Intent(this.popup.context, LocalMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PageRouter.getInstance().navigate(null, 6);
        // Dismiss has to come last, since it nulls searchInput and context, which the keyboard
        // step above reads.
        this.popup.dismiss();
    }
}
