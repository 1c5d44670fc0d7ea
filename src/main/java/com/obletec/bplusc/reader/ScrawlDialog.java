/*
 * A full-window dialog holding one centred text view that shows either the bookshelf guide or the
 * wake-up guide. Any tap on the text closes the dialog through dismissDialog.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 盖在界面上的操作引导（type "2" 为书架的引导，"3" 为唤醒引导），点一下关闭
 */
public class ScrawlDialog extends Dialog implements View.OnClickListener
{
    public ScrawlDialog(Context context, String type)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        TextView guide = new TextView(context);
        // "2".equals(type) is null-safe, so null and every type other than "2" fall back to the
        // wake-up guide text.
        guide.setText("2".equals(type) ? R.string.scrawl_bookshelf : R.string.wakeup_guide);
        guide.setTextColor(context.getResources().getColor(R.color.scrawl_text));
        guide.setBackgroundColor(context.getResources().getColor(R.color.scrawl_bg));
        guide.setGravity(android.view.Gravity.CENTER);
        guide.setOnClickListener(this);
        // -1, -1 is MATCH_PARENT for both sides, so the text fills the whole window and a tap
        // anywhere reaches onClick.
        setContentView(guide, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void onClick(View view)
    {
        dismissDialog();
    }

    public void dismissDialog()
    {
        // dismissDialog is public and may be called when the dialog was never shown or is already
        // closed; in that case the check skips dismiss.
        if (isShowing())
        {
            dismiss();
        }
    }
}
