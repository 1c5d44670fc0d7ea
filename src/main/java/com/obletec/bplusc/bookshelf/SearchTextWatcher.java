/*
 * Reacts to each edit of the popup's search field. An empty field hides the results area, shows
 * the voice button and clears keyword. Any other text shows the results, stores the text as
 * keyword, runs LocalSearchPopup.refreshData and swaps the voice button for the clear button.
 * Before searching, it restores the default layout if the previous search had switched to the
 * scrolling one.
 */
package com.obletec.bplusc.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.briremex.client.R;
import com.obletec.bplusc.util.CodeParser;

final class SearchTextWatcher implements TextWatcher {
    final LocalSearchPopup popup;

    SearchTextWatcher(LocalSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        RelativeLayout.LayoutParams localSearchLayoutParam;
        if (CodeParser.isEmpty(this.popup.searchInput.getText().toString())) {
            this.popup.localSearchLayout.setVisibility(View.GONE);
            this.popup.voiceButton.setVisibility(View.VISIBLE);
            this.popup.cleanButton.setVisibility(View.GONE);
            this.popup.keyword = "";
        } else {
            // Undoes the scrolling layout set in refreshData, so the button sits centred under the
            // content.
            if (this.popup.resultsScrollable) {
                localSearchLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                localSearchLayoutParam.topMargin = (int) this.popup.context.getResources().getDimension(
                        R.dimen.search_result_margin_top);
                this.popup.searchContentLayout.setLayoutParams(localSearchLayoutParam);
                localSearchLayoutParam = new RelativeLayout.LayoutParams((int) this.popup.context.getResources()
                        .getDimension(R.dimen.goto_bookstore_button_width_new), (int) this.popup.context
                        .getResources().getDimension(R.dimen.goto_bookstore_button_height));
                // The button goes back under the content, centred, with the non-_new top margin.
                // If the new search still has more than six matches, refreshData sets the
                // scrolling layout again straight afterwards.
                localSearchLayoutParam.addRule(RelativeLayout.BELOW, R.id.search_content_layout);
                localSearchLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                localSearchLayoutParam.topMargin = (int) this.popup.context.getResources().getDimension(
                        R.dimen.goto_bookstore_button_margin_top);
                this.popup.gotoBookstoreButton.setLayoutParams(localSearchLayoutParam);
                // Clearing the flag means the restore runs only once after each switch to the
                // scrolling layout.
                this.popup.resultsScrollable = false;
            }
            this.popup.localSearchLayout.setVisibility(View.VISIBLE);
            // keyword must be set before refreshData, which filters on it. Example: typing "ab"
            // after "a" had eight matches first restores the layout, then refreshData finds, say,
            // two books and keeps the default layout.
            this.popup.keyword = this.popup.searchInput.getText().toString();
            LocalSearchPopup.refreshData(this.popup);
            this.popup.voiceButton.setVisibility(View.GONE);
            this.popup.cleanButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
