/*
 * Shows the owner's pressedMask while the member entry is pressed, and hides it when the touch
 * ends or is cancelled.
 */
package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/** 触摸事件*/
final class MemberTouchListener implements View.OnTouchListener
{
    final BookshelfHeaderMemberEntry owner;
    MemberTouchListener(BookshelfHeaderMemberEntry owner)
    {
        super();
        this.owner = owner;
    }

    /** 按下时显示按压效果，抬起或取消时隐藏 */
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Up and cancel both hide the mask so it does not stay shown.
        if(MotionEvent.ACTION_DOWN == event.getAction())
        {
            // Down shows the mask; without the separate up and cancel checks below it would stay
            // visible after the finger leaves.
            owner.pressedMask.setVisibility(View.VISIBLE);
        }
        if(MotionEvent.ACTION_UP == event.getAction())
        {
            owner.pressedMask.setVisibility(View.GONE);
        }
        if(MotionEvent.ACTION_CANCEL == event.getAction())
        {
            owner.pressedMask.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
