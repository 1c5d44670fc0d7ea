/*
 * Refreshes the bookshelf header's member display when the member-update broadcast arrives. It
 * reloads the owner's personal info, then shows the VIP or the normal member view according to its
 * VIP flag.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.Logger;

/** 监听相关广播 */
final class MemberUpdateReceiver extends BroadcastReceiver
{
    final BookshelfHeaderMemberEntry owner;
    MemberUpdateReceiver(BookshelfHeaderMemberEntry owner)
    {
    	super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.debug("xr", "[BookshelfHeaderMemberEntry] receiver");
        String action = intent.getAction();
        // Any other action is ignored.
        if("action_local_member_updatecom.briremex.client".equals(action))
        {
            // Personal info is reloaded first, since the VIP flag is read from the fresh value
            // right after.
            owner.loadPersonalInfo();
            if(owner.personalInfo == null)
            {
                Logger.debug("xr", "[BookshelfHeaderMemberEntry] receiver personalInfo == null !!!");
            } else
            {
                Logger.debug("xr", "[BookshelfHeaderMemberEntry] receiver mIsVipConsume = " + owner.personalInfo.mIsVipConsume);
                // Only the exact string "1" shows the VIP view; any other value, null included,
                // shows the normal member view.
                if("1".equals(owner.personalInfo.mIsVipConsume))
                {
                    owner.showVipMember();
                } else
                {
                    owner.showNormalMember();
                }
            }
        }
    }
}
