/*
 * Lays out menu items from three parallel arrays into rows of four text views, tags each item with
 * its number as a string, and forwards item clicks to one listener. The caller adds the view to a
 * window and passes that WindowManager through setWindowManager so dismiss can remove it.
 * Attaching sets isShowing and takes focus, so a menu or back key press reaches dispatchKeyEvent
 * and closes the menu.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按菜单键弹出的菜单：每行四项，图标在上文字在下，项目的 tag 为它的标签。由调用者加到
 * WindowManager 上；菜单键或返回键关闭它
 */
public class FloatingMenuView extends LinearLayout implements View.OnClickListener
{
    private static final int COLUMNS = 4;

    /** 是否显示在窗口上 */
    public boolean isShowing;

    private final List<View> items = new ArrayList<View>();

    private WindowManager windowManager;

    private View.OnClickListener itemClickListener;

    /**
     * icons and titles must be at least as long as tags, or the loop throws. A new row starts at
     * indices 0, 4 and 8, so ten tags give rows of 4, 4 and 2.
     */
    public FloatingMenuView(Context context, int[] icons, int[] titles, int[] tags)
    {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.floating_menu_bg));
        setFocusableInTouchMode(true);
        LinearLayout row = null;
        for (int i = 0; i < tags.length; i++)
        {
            if (i % COLUMNS == 0)
            {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView item = new TextView(context);
            item.setText(titles[i]);
            item.setTextColor(getResources().getColor(R.color.floating_menu_text));
            item.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 12, 0, 12);
            item.setBackgroundResource(R.drawable.floating_menu_item_bg);
            item.setTag(String.valueOf(tags[i]));
            item.setOnClickListener(this);
            // Zero width with weight 1 splits a row evenly among its items, so a last row of two
            // items gives each half the width.
            row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items.add(item);
        }
    }

    public void setWindowManager(WindowManager windowManager)
    {
        this.windowManager = windowManager;
    }

    public void setOnItemClickListener(View.OnClickListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * The index counts items in construction order across all rows. GONE takes the item out of
     * layout, so the other items in its row widen to fill the gap.
     */
    public void showItem(int index)
    {
        items.get(index).setVisibility(VISIBLE);
    }

    public void hideItem(int index)
    {
        items.get(index).setVisibility(GONE);
    }

    @Override
    public void onClick(View view)
    {
        if (itemClickListener != null)
        {
            itemClickListener.onClick(view);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        isShowing = true;
        // Taking focus here, with focusable-in-touch-mode set in the constructor, is what lets the
        // key events below reach this view.
        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        isShowing = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int key = event.getKeyCode();
        // Only the down press of menu or back closes the menu; every other key goes through normal
        // dispatch.
        if ((key == KeyEvent.KEYCODE_MENU || key == KeyEvent.KEYCODE_BACK)
            && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** 从窗口上移除 */
    public void dismiss()
    {
        // A null parent means the view is not on a window, so there is nothing to remove;
        // isShowing is cleared either way.
        if (windowManager != null && getParent() != null)
        {
            windowManager.removeView(this);
        }
        isShowing = false;
    }

    public void release()
    {
        // The view is dismissed before the listener is dropped, so no click can arrive after
        // release.
        dismiss();
        itemClickListener = null;
    }
}
