/*
 * A horizontal row of three evenly weighted bitrate options, created in the order normal, clear,
 * high. Each option is a RelativeLayout holding one padded label. The getters hand the options to
 * the caller to attach clicks. selectBitrate narrows the row to the option that matches the
 * stream, and showAllRates restores all three.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 码率弹层的内容：普通（32）、清晰（64）、高品（128）三项
 */
public class ListeningBookRate extends LinearLayout {
    private final RelativeLayout formalView;

    private final RelativeLayout clearView;

    private final RelativeLayout bigView;

    public ListeningBookRate(ListeningBookActivity activity) {
        super(activity);
        formalView = option(activity, R.string.listen_book_malv_fomal);
        clearView = option(activity, R.string.listen_book_malv_clear);
        bigView = option(activity, R.string.listen_book_malv_big);
    }

    private RelativeLayout option(ListeningBookActivity activity, int label) {
        RelativeLayout view = new RelativeLayout(activity);
        TextView text = new TextView(activity);
        text.setText(label);
        // Padding is in pixels, not density units.
        text.setPadding(24, 24, 24, 24);
        view.addView(text);
        // Width 0 with weight 1 splits the row evenly among the options.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public RelativeLayout getFormalView() {
        return formalView;
    }

    public RelativeLayout getClearView() {
        return clearView;
    }

    public RelativeLayout getBigView() {
        return bigView;
    }

    /** 只有一路码流时只显示它 */
    public void selectBitrate(int bitrate) {
        // A bitrate other than 32, 64 or 128 hides all three options.
        formalView.setVisibility(bitrate == 32 ? View.VISIBLE : View.GONE);
        clearView.setVisibility(bitrate == 64 ? View.VISIBLE : View.GONE);
        bigView.setVisibility(bitrate == 128 ? View.VISIBLE : View.GONE);
    }

    public void showAllRates() {
        formalView.setVisibility(View.VISIBLE);
        clearView.setVisibility(View.VISIBLE);
        bigView.setVisibility(View.VISIBLE);
    }

    public void release() {
        // Detaches the options from the row; the fields still reference them.
        removeAllViews();
    }
}
