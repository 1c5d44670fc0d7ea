/*
 * Input field with a one-call setup: it runs the parent's two-argument setup with false, then
 * installs focus and editor-action listeners.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 注册、找回密码表单中带清除按钮的输入框，另外接受焦点和输入法动作的监听
 */
public class RegisterEditTextWithDel extends EditTextWithDel
{
    public RegisterEditTextWithDel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @param watcher 另外监听输入，可为 null
     * @param focusListener 焦点变化的监听，可为 null
     * @param actionListener 输入法动作（下一项、完成）的监听，可为 null
     */
    public void setup(TextWatcher watcher, OnFocusChangeListener focusListener,
            TextView.OnEditorActionListener actionListener)
    {
        setup(watcher, false);
        // Null listeners are passed straight on, which leaves the field with no focus or action
        // handling.
        setOnFocusChangeListener(focusListener);
        setOnEditorActionListener(actionListener);
    }
}
