/*
 * Answers the retry dialog that PlayerRequestHandler.onSubscribeResult shows for a failed
 * subscription.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.login.LoginCallback;

final class SubscribeResendListener implements LoginCallback
{

    private final Track chapter;
    final PlayerRequestHandler owner;
    SubscribeResendListener(PlayerRequestHandler playerRequestHandler, Track track)
    {
        owner = playerRequestHandler;
        chapter = track;
    }
    
    @Override
    public void resendRequest(boolean resend)
    {
        // Declining shows the network error toast; accepting requests the chapter info again using
        // the chapter's own id.
        if (!resend)
        {
            Toast.makeText(owner.mPlayerService.context, owner.mPlayerService.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
        else
        {
            ListeningBookManager.getInstance().requestChapterInfo(chapter, chapter.getChapterId());
        }
    }
}
