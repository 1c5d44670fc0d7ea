/*
 * Activity that shows the keyword extra as its title and loads the URL extra in a JSWebView
 * filling the content area; without a URL the view stays blank.
 */
package com.obletec.bplusc.websearch;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.web.JSWebView;

/**
 * 搜索结果页：标题为关键字（extra "Keyword"），加载搜索地址（extra "URL"）
 */
public class WebSearchResultPage extends CMActivity
{
    JSWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(getIntent().getStringExtra("Keyword"));
        webView = new JSWebView(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(webView, -1, -1);
        String url = getIntent().getStringExtra("URL");
        if (url != null)
        {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
