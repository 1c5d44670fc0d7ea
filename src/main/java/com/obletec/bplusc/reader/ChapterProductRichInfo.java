/*
 * Shows a paid chapter's product and lets the user order it. Tapping order runs order through a
 * login check. order sends the subscription through a DetailPresenter, whose main-thread handler
 * passes the status in arg1 and the object to onOrdered. Every outcome goes to
 * ListeningBookManager, and status "0" closes the screen. The static instance and productInfo let
 * other code reach the open screen and the last product.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DetailPresenter;
import com.obletec.bplusc.presenter.SubscribeSource;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;

/**
 * 订购付费章节的界面：显示产品（CONTENT_PRODUCT_INFO）和价格；按订购（需登录）向计费发送订购请求，
 * 结果交给听书的 ListeningBookManager（订购结果，类型 11）；成功时以结果码 2 和 PRODUCT_PRICE 关闭
 */
public class ChapterProductRichInfo extends CMActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this screen.
     */
    private static ChapterProductRichInfo instance;

    /**
     * Static, so it outlives this screen and keeps the product of the most recently created one.
     */
    private static ContentProductInfo productInfo;

    private DetailPresenter presenter;

    /** 打开着的订购界面，没有时为 null */
    public static ChapterProductRichInfo getInstance() {
        return instance;
    }

    /** 最近一次订购界面的产品 */
    public static ContentProductInfo getProductInfo() {
        return productInfo;
    }

    public String getProductName() {
        return productInfo == null ? null : productInfo.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        productInfo = (ContentProductInfo) getIntent().getSerializableExtra("CONTENT_PRODUCT_INFO");
        setContentView(R.layout.chapter_product_info);
        ((TextView) findViewById(R.id.product_name)).setText(getProductName());
        ((TextView) findViewById(R.id.product_price)).setText(productInfo == null ? null : productInfo.price);
        findViewById(R.id.product_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is wrapped in a LoginAction for LoginHelper.checkLogin, because
                // ordering needs a login.
                LoginHelper.checkLogin(ChapterProductRichInfo.this, new LoginAction() {
                    @Override
                    public void execute() {
                        order();
                    }
                });
            }
        });
        findViewById(R.id.product_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    final void order() {
        // A repeated order releases the previous presenter before a new one is created.
        if (presenter != null) {
            presenter.release();
        }
        // The handler is bound to the main looper, so onOrdered runs on the UI thread, where
        // setResult and finish are called.
        presenter = new DetailPresenter(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onOrdered(String.valueOf(msg.arg1), msg.obj);
            }
        });
        presenter.requestSource = SubscribeSource.LISTENING_BOOK;
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // The extra is read through the intent's extras and turned into text with String.valueOf,
        // whatever its type.
        bundle.putString("fetchRemaining", String.valueOf(intent.getExtras().get("CHAPTER_FETCHREMAINING_TAG")));
        bundle.putString("productId", productInfo.getProductId());
        bundle.putString("contentId", intent.getStringExtra("CONTENT_ID_TAG"));
        bundle.putString("chapterId", intent.getStringExtra("CHAPTER_ID_TAG"));
        bundle.putString("catalogId", productInfo.getCatalogId());
        presenter.sendRequest(bundle);
    }

    private void onOrdered(String status, Object result) {
        // 11 is passed as the kind of result, an order; the manager receives failures as well as
        // successes.
        ListeningBookManager.getInstance().handleResult(status, 11, result);
        if ("0".equals(status)) {
            // Result code 2 with the product price tells the calling screen the order went
            // through.
            setResult(2, new Intent().putExtra("PRODUCT_PRICE", productInfo.price));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        // A newer screen may already have replaced instance; clearing only this screen's own
        // reference leaves that newer one in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
