/*
 * A menu dialog for the error page, built in code as a column of text items. Each item carries its
 * tag as a string, and every item shares one LoadingErrorClickListener.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 出错页的菜单：关闭、推荐好书、意见反馈、帮助、登录，各项的 tag 交给 LoadingErrorClickListener
 */
final class LoadingErrorMenu extends Dialog {
    /**
     * Paired with TITLES by index; both arrays must keep the same length and order.
     */
    private static final int[] TAGS = {0, 2, 3, 5, 32};

    private static final int[] TITLES = {R.string.menu_quit, R.string.recommend_book_title,
        R.string.comment_issue_title2, R.string.help_title, R.string.login_title};

    LoadingErrorMenu(LoadingErrorView errorView) {
        super(errorView.activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout items = new LinearLayout(errorView.activity);
        items.setOrientation(LinearLayout.VERTICAL);
        View.OnClickListener listener = new LoadingErrorClickListener(errorView);
        for (int i = 0; i < TAGS.length; i++) {
            TextView item = new TextView(errorView.activity);
            item.setText(TITLES[i]);
            // setPadding takes pixels, so the spacing does not scale with screen density.
            item.setPadding(24, 16, 24, 16);
            // Stored as a String because the click listener reads the tag back as text.
            item.setTag(String.valueOf(TAGS[i]));
            item.setOnClickListener(listener);
            items.addView(item);
        }
        setContentView(items);
    }

    void close() {
        dismiss();
    }
}
