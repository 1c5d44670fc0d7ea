/*
 * Retries a failed chapter request after the user answers the ErrorDialog opened by
 * PlayerRequestHandler.onRequestError.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback;

final class ErrorResendListener implements LoginCallback {

    private final Track chapter;
    private final int errorCode;
    final PlayerRequestHandler owner;
    ErrorResendListener(PlayerRequestHandler playerRequestHandler, int errorCode, Track chapter)
    {
        owner = playerRequestHandler;
        this.errorCode = errorCode;
        this.chapter = chapter;
    }
    
    
    public void resendRequest(boolean resend)
    {
        // The error code picks the retry: 2 requests the chapter info again, 9 repeats the
        // remaining-content fetch with the service's product info, and other codes or a declined
        // retry send nothing.
        if(!resend)
        {
        }
        else
        {
            switch (errorCode)
            {
            case 2:
            {
            	ListeningBookManager.getInstance().requestChapterInfo(chapter, chapter.getChapterId());
            	break;
            }
            case 9:
            {
            	ListeningBookManager.getInstance().requestFetchRemaining(owner.mPlayerService.productInfo, chapter, chapter.getChapterId());
            	break;
            }
            }
        }
    }
}
