/*
 * Handles a tap on the VIP float view. It sends 0 to the event handler when the view is collapsed,
 * or 3 when it is expanded. It then dismisses the view, which also sends 1. Errors during
 * dismissal are only printed.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

final class FloatViewClickListener
    implements View.OnClickListener
{
    final VipFloatView owner;

    FloatViewClickListener(VipFloatView owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        if (!this.owner.expanded)
            this.owner.eventHandler.sendEmptyMessage(0);
        else
            this.owner.eventHandler.sendEmptyMessage(3);
        try
        {
            this.owner.dismiss();
            this.owner.view = null;
            finalize();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }
}
