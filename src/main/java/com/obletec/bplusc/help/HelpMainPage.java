/*
 * Shows the help screen: a layout with a title bar, whose content frame receives one padded
 * TextView holding the help text.
 */
package com.obletec.bplusc.help;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 帮助页：标题栏和帮助说明
 */
public class HelpMainPage extends CMActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content is set, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(R.string.help_title);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.help_text);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(text);
    }
}
