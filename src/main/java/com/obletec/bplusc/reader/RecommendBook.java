/*
 * Activity that shows a title bar and one padded text view inside activity_content. It reads
 * recommend_style from the intent but nothing shown here uses it after that.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 推荐好书页：标题栏和说明；recommend_style 为推荐的方式（出错页菜单打开时为 1）
 */
public class RecommendBook extends CMActivity
{
    int recommendStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title window feature has to be requested before any content is set, so it comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the launching intent carries no recommend_style extra.
        recommendStyle = getIntent().getIntExtra("recommend_style", 0);
        setContentView(R.layout.single_title);
        setTitleBarText(R.string.recommend_book_title);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.recommend_book_text);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(text);
    }
}
