package com.obletec.bplusc.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;

/**
 * 显示一个网页的界面：Intent 的 "URL" 为地址（"right_icon" 为标题栏右侧按钮的种类，
 * TOP_TITLE_ID_BOOKSTORE 为书城按钮；这里的简单形式还不显示它）
 */
public class CommonWebPage extends CMActivity {
    public static final int TOP_TITLE_ID_BOOKSTORE = 1;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        webView = new WebView(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(webView);
        String url = getIntent().getStringExtra("URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
