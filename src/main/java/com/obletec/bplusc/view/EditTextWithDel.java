/*
 * EditText that shows the system delete icon as its right compound drawable while it has focus and
 * contains text. setup loads the icon and adds an optional watcher and password masking.
 * onTextChanged and onFocusChanged both call updateDelIcon, and onTouchEvent clears the text when
 * a release lands on the icon.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：setup 之后，有文字且获得焦点时右侧显示清除图标，点击图标清空输入
 */
public class EditTextWithDel extends EditText
{
    private Drawable delIcon;

    public EditTextWithDel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @param watcher 另外监听输入，可为 null
     * @param password 为 true 时按密码显示
     */
    @SuppressWarnings("deprecation")
    public void setup(TextWatcher watcher, boolean password)
    {
        delIcon = getResources().getDrawable(android.R.drawable.ic_delete);
        // Drawables given to setCompoundDrawables need bounds to be drawn, so the icon's intrinsic
        // size is used.
        delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth(), delIcon.getIntrinsicHeight());
        if (watcher != null)
        {
            addTextChangedListener(watcher);
        }
        if (password)
        {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        updateDelIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateDelIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Drawable shown = getCompoundDrawables()[2];
        // A release whose x falls within the icon's width of the right padding edge counts as a
        // tap on the icon. With a width of 400, right padding of 10 and an icon of 48, that means
        // x > 342. Returning true consumes the event, so the normal touch handling does not run.
        if (shown != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - shown.getBounds().width())
        {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateDelIcon()
    {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one. Before setup,
        // delIcon is null, so the right slot stays empty.
        setCompoundDrawables(drawables[0], drawables[1], isFocused() && length() > 0 ? delIcon : null,
                drawables[3]);
    }
}
