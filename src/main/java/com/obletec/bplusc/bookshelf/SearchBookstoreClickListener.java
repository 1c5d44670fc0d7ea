package com.obletec.bplusc.bookshelf;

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
        ((InputMethodManager) this.popup.context.getSystemService("input_method")).hideSoftInputFromWindow(
                this.popup.searchInput.getWindowToken(), 2);
        Intent intent = new Intent(this.popup.context, LocalMainActivity.class);
        // 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT.
        intent.addFlags(131072);
        PageRouter.getInstance().navigate(null, 6);
        this.popup.dismiss();
    }
}
