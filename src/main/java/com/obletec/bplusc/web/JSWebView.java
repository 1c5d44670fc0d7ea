/*
 * WebView with JavaScript and DOM storage turned on and a plain WebViewClient installed, so links
 * that are followed load in this view instead of an outside browser. A static helper clears the
 * HTTP cache.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.util.StorageUtils;

/**
 * 应用内的网页视图：开启脚本，页面内的链接在本视图中打开
 */
public class JSWebView extends WebView
{
    /** 语音搜索是否已打开，打开期间不再重复启动 */
    public static boolean vs_OpenFlag = false;

    public JSWebView(Context context)
    {
        this(context, null);
    }

    public JSWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /** 清除网页的缓存（整个应用共用一份） */
    public static void clearHTTPCache()
    {
        Context context = StorageUtils.getContext();
        if (context != null)
        {
            // A throwaway view on the app context is enough, because the cache it clears is shared
            // by every WebView in the app. It is destroyed right after, and nothing happens when
            // no context is available.
            WebView view = new WebView(context);
            view.clearCache(true);
            view.destroy();
        }
    }
}
