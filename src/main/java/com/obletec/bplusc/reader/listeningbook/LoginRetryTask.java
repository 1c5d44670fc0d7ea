package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginAction;

final class LoginRetryTask extends LoginAction
{
    private final Track chapter;

    private final String chapterId;

    final PlayerRequestHandler owner;

    /**
     * Constructs an instance of this class.
     * 
     * @param playerRequestHandler
     *            The owning request handler
     * @param track
     *            Chapter to request
     * @param chapterId
     *            Id of the chapter to request
     */
    LoginRetryTask(PlayerRequestHandler playerRequestHandler, Track track,
            String chapterId)
    {
        owner = playerRequestHandler;
        chapter = track;
        this.chapterId = chapterId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.login.LoginAction#execute()
     */
    @Override
    public void execute()
    {
        // Runs after the login check. It requests chapter info for the track and id captured when
        // the chapter was selected, and cancelling does nothing.
        ListeningBookManager.getInstance().requestChapterInfo(chapter,chapterId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.login.LoginAction#onCancel()
     */
    @Override
    public void onCancel()
    {
    }
}
