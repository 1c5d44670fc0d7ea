/*
 * Tab page built around a JSWebView. A custom WebViewClient shows or hides the host's error view
 * for each load, an optional horizontal progress bar follows load progress, and a login prompt,
 * built on first use, can replace the web view. The last URL given is kept so refresh reloads it.
 * clear, also run by onDestroy, stops and destroys the web view and nulls the child fields, after
 * which loadUrl, stopLoading and scrollTo do nothing.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.login.LoginPage;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractView;

/**
 * 主界面中的网页标签页（书城、个人中心、漫画页中的网页）。未登录时个人中心显示登录提示，
 * 登录界面以请求码 321 打开，返回后主界面重新加载个人中心。
 */
public final class MainWebPage extends SuperAbstractView
{
    /** 登录界面的请求码，主界面据此重新加载个人中心 */
    public static final int REQUEST_LOGIN = 321;

    private JSWebView webView;

    private ProgressBar progressBar;

    private LinearLayout unloginView;

    private String url;

    /**
     * @param url 页面地址，可为 null（之后由 loadUrl 给出）
     * @param hasProgressBar 加载时是否显示进度条
     * @param loadNow 是否立即加载 url，否则在标签被选中时加载
     */
    public MainWebPage(SuperAbstractActivity activity, String url, boolean hasProgressBar, boolean loadNow)
    {
        super(activity, activity);
        this.url = url;
        webView = new JSWebView(activity);
        addView(webView, new FrameLayout.LayoutParams(-1, -1));
        // 网页加载失败时显示出错页，加载成功后隐藏
        webView.setWebViewClient(new WebViewClient()
        {
            // Records whether the current load has failed; it is shared by the three callbacks
            // below.
            private boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Reset at each page start, so an error on an earlier load does not keep the error
                // view up.
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                failed = true;
                showErrorView();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // onPageFinished still fires after a failed load, so the flag stops it from hiding
                // the error view that onReceivedError just showed.
                if (!failed)
                {
                    hideErrorView();
                }
            }
        });
        if (hasProgressBar)
        {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setVisibility(View.GONE);
            // Height -2 is WRAP_CONTENT, and the bar is pinned to the top edge.
            addView(progressBar, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
            webView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    // clear nulls the bar, so progress reported after that is ignored.
                    if (progressBar != null)
                    {
                        progressBar.setProgress(progress);
                        // The bar shows while progress is below 100. For example, 60 draws it at
                        // 60 and 100 hides it.
                        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
        // With loadNow false or no URL, nothing loads until loadUrl or refresh is called.
        if (loadNow && url != null)
        {
            loadUrl(url, true);
        }
    }

    /**
     * @param showProgress 加载时显示进度条
     */
    public void loadUrl(String url, boolean showProgress)
    {
        // Does nothing once clear has run or for a null URL; otherwise the URL is remembered for
        // refresh.
        if (webView == null || url == null)
        {
            return;
        }
        this.url = url;
        if (showProgress)
        {
            showProgressBar();
        }
        webView.loadUrl(url);
    }

    public void showProgressBar()
    {
        if (progressBar != null)
        {
            // Resets to 0 so a new load does not start from where the previous one stopped.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh()
    {
        // Reloads with the progress bar. If no URL was ever given, loadUrl returns without doing
        // anything.
        loadUrl(url, true);
    }

    public void stopLoading()
    {
        if (webView != null)
        {
            webView.stopLoading();
        }
    }

    @Override
    public void scrollTo(int x, int y)
    {
        if (webView != null)
        {
            webView.scrollTo(x, y);
        }
    }

    /** 显示个人中心网页 */
    public void setPersonalView()
    {
        if (unloginView != null)
        {
            unloginView.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
    }

    /** 未登录：显示登录提示和登录按钮 */
    public void setUnloginView()
    {
        // Built only on the first call and then reused; later calls only swap visibility.
        if (unloginView == null)
        {
            unloginView = new LinearLayout(getContext());
            unloginView.setOrientation(LinearLayout.VERTICAL);
            unloginView.setGravity(Gravity.CENTER);
            unloginView.setBackgroundColor(getResources().getColor(R.color.main_page_bg));
            TextView hint = new TextView(getContext());
            hint.setText(R.string.personal_unlogin_hint);
            unloginView.addView(hint);
            Button login = new Button(getContext());
            login.setText(R.string.personal_login);
            login.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The login screen is started from mParent with REQUEST_LOGIN, so the result
                    // is delivered to that activity.
                    mParent.startActivityForResult(new Intent(mParent, LoginPage.class), REQUEST_LOGIN);
                }
            });
            unloginView.addView(login);
            addView(unloginView, new FrameLayout.LayoutParams(-1, -1));
        }
        webView.setVisibility(View.GONE);
        unloginView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        clear();
    }

    @Override
    public void clear()
    {
        if (webView != null)
        {
            // Loading is stopped before destroy. Nulling the field makes every later call skip the
            // web view.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        progressBar = null;
        unloginView = null;
        super.clear();
    }
}
