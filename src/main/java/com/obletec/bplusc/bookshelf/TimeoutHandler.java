/*
 * Ends the VIP float view when VipFloatView's delayed timeout message arrives: any message
 * dismisses the view and clears its view reference, and errors are only printed.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler
{
    final VipFloatView owner;

    TimeoutHandler(VipFloatView owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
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
