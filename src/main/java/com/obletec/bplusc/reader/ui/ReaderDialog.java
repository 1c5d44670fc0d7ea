/*
 * Builds a dialog in code as a vertical list: title, message, then a positive button that stays
 * hidden until withPositiveButton is called. The with methods return this so calls can be chained.
 * setCustomView puts a view at the top and hides the title and message, while each
 * setNegativeButton call adds one more button at the bottom.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 阅读器的提示框：标题、内容和一个按钮
 */
public class ReaderDialog extends Dialog {
    private final TextView title;

    private final TextView message;

    private final Button positive;

    private final LinearLayout content;

    /**
     * @param type 提示框的种类
     */
    public ReaderDialog(Context context, int type) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        positive = new Button(context);
        content.addView(title);
        content.addView(message);
        content.addView(positive);
        // Hidden by default, so a dialog built without withPositiveButton shows no empty button.
        positive.setVisibility(View.GONE);
        setContentView(content);
    }

    public ReaderDialog withTitle(int resId) {
        title.setText(resId);
        return this;
    }

    public ReaderDialog withMessage(int resId) {
        message.setText(resId);
        return this;
    }

    public ReaderDialog withPositiveButton(int resId, View.OnClickListener listener) {
        positive.setText(resId);
        positive.setOnClickListener(listener);
        positive.setVisibility(View.VISIBLE);
        return this;
    }

    /** 用自定义的视图代替标题和内容 */
    public void setCustomView(View view) {
        title.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        // Index 0 puts the custom view above the hidden title and the buttons.
        content.addView(view, 0);
    }

    public ReaderDialog setNegativeButton(int resId, View.OnClickListener listener) {
        // A new button is made on each call and is always shown. Calling this twice gives two
        // negative buttons after the positive one.
        Button negative = new Button(getContext());
        negative.setText(resId);
        negative.setOnClickListener(listener);
        content.addView(negative);
        return this;
    }

    public void release() {
        // Only dismisses; the views are kept.
        dismiss();
    }
}
