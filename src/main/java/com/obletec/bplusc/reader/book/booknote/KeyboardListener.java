/*
 * Receives true when the keyboard appears and false when it hides.
 */
package com.obletec.bplusc.reader.book.booknote;

/**
 * 软键盘显示或隐藏时的回调
 */
public interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean shown);
}
