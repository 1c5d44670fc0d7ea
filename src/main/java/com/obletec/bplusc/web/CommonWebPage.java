/*
 * Activity that fills its content area with a JSWebView, copies each page title into the title bar
 * and loads the URL extra once, at creation. Back steps through the web history before closing the
 * page. The bookstore button, shown only when the caller asks for it, returns to the main screen
 * and finishes this page.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 打开一个网页（extra "URL"），标题栏显示网页标题；extra "right_icon" 为 TOP_TITLE_ID_BOOKSTORE 时
 * 标题栏右侧显示书城按钮
 */
public class CommonWebPage extends CMActivity
{
    public static final int TOP_TITLE_ID_BOOKSTORE = 1;

    JSWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        webView = new JSWebView(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(webView, -1, -1);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                setTitleBarText(title);
            }
        });
        // A missing extra reads as 0, so the bookstore button stays hidden unless the caller
        // passes TOP_TITLE_ID_BOOKSTORE.
        if (getIntent().getIntExtra("right_icon", 0) == TOP_TITLE_ID_BOOKSTORE)
        {
            setTitleBarBookStoreVisibility(View.VISIBLE);
        }
        String url = getIntent().getStringExtra("URL");
        // Without a URL the web view stays blank.
        if (url != null)
        {
            webView.loadUrl(url);
        }
    }

    /** 网页有上一页时回到上一页，否则关闭 */
    @Override
    public void onBackClickListener()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
    }

    /** 回到主界面的书城（漫画）页 */
    @Override
    public void onBookStoreClickListener()
    {
        Intent intent = new Intent();
        intent.setClassName(this, "com.obletec.bplusc.bookshelf.LocalMainActivity");
        intent.putExtra("from_sms_wakeup", true);
        intent.putExtra("return_bookstore", true);
        // Reorder-to-front brings an existing instance of the main activity forward instead of
        // starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        webView.destroy();
        super.onDestroy();
    }
}
