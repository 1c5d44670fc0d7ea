package com.obletec.bplusc.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/** 触摸事件*/
final class MemberTouchListener implements View.OnTouchListener
{
    final BookshelfHeaderMemberEntry owner;
    MemberTouchListener(BookshelfHeaderMemberEntry bookshelfheadermemberview)
    {
        super();
        owner = bookshelfheadermemberview;
    }

    /** 按下时显示按压效果，抬起或取消时隐藏 */
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL. Both hide the mask so it does not stay
        // shown.
        if(MotionEvent.ACTION_DOWN == motionevent.getAction())
        {
            owner.pressedMask.setVisibility(View.VISIBLE);
        }
        if(1 == motionevent.getAction())
        {
            owner.pressedMask.setVisibility(View.GONE);
        }
        if(3 == motionevent.getAction())
        {
            owner.pressedMask.setVisibility(View.GONE);
        }
        // Returning false leaves the event to the view, so clicks still work.
        return false;
    }
}
