/*
 * Touch handler for the comment input box.
 */
package com.obletec.bplusc.reader.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 输入框的触摸：记下按下的位置，并让上层不截走拖动，多行内容在框内滚动
 */
final class EditTouchListener implements View.OnTouchListener {
    final CommentIssue activity;

    EditTouchListener(CommentIssue activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.offsetX = event.getX();
            activity.offsetY = event.getY();
            // Only on the down event. Returning false still lets the input box handle the event
            // itself, for the cursor and its own scrolling.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
