/*
 * Shelf-top banner view that keeps one decoded banner bitmap in a static field shared by every
 * instance, so later inflations reuse it until clearCache drops it. expand and collapse only
 * switch the banner image's visibility and the flag that isHeaderShowing returns. Height limits in
 * pixels and isListAtTop are exposed for the code that resizes the view.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briremex.client.R;
import com.obletec.bplusc.util.BitmapUtil;

/**
 * 书架顶部的广告位，拖动书架可在收起（只剩标题条）和展开之间改变高度。没有广告服务，展开时显示应用自带的
 * 横幅图片（缓存在内存中，退出时 clearCache 清除）。
 */
public final class LocalAdvertiseView extends LinearLayout
{
    private static Bitmap cachedBanner;

    private ImageView banner;

    private boolean expanded = true;

    /** 书架的书目列表，判断它是否在顶部 */
    AbsListView listView;

    public LocalAdvertiseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        banner = (ImageView) findViewById(R.id.advertise_banner);
        refresh();
    }

    public void refresh()
    {
        if (cachedBanner == null)
        {
            cachedBanner = BitmapUtil.decodeResource(R.drawable.local_advertise_banner, 1, true);
        }
        banner.setImageBitmap(cachedBanner);
    }

    public static void clearCache()
    {
        cachedBanner = null;
    }

    private int dp(int value)
    {
        // Converts dp to pixels and truncates; at density 2.0, 36 dp gives 72 px and 120 dp gives
        // 240 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public int getMinHeight()
    {
        return dp(36);
    }

    public int getMaxHeight()
    {
        return dp(120);
    }

    /** 书目在顶部时可以拉得更高 */
    public int getTopMaxHeight()
    {
        return dp(160);
    }

    public boolean isListAtTop()
    {
        // Counts as at top when there is no list yet, the list has no rows, or its first row
        // starts at or below the top edge; a partly scrolled first row has a negative top and
        // fails.
        return listView == null || listView.getChildCount() == 0
            || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
    }

    public boolean isHeaderShowing()
    {
        return expanded;
    }

    public void expand()
    {
        expanded = true;
        banner.setVisibility(View.VISIBLE);
    }

    public void collapse()
    {
        expanded = false;
        banner.setVisibility(View.GONE);
    }

    /**
     * Clears the image and the list reference but keeps cachedBanner, so a later refresh shows the
     * banner again without decoding it.
     */
    public void release()
    {
        banner.setImageBitmap(null);
        listView = null;
    }
}
