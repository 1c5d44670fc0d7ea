/*
 * LoginAction that builds a one-off ChapterInfoPresenter to fetch the block's current book and
 * chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;

/**
 * 登录后取要下载的一章的章节信息，回复交给 ChapterListHandler
 */
final class LoginStateListener extends LoginAction {
    private final ListeningChapterListWithOneIconTextBlock block;

    LoginStateListener(ListeningChapterListWithOneIconTextBlock block) {
        this.block = block;
    }

    @Override
    public void execute() {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", block.contentId);
        // block.chapterId was set by the click that started the login, so it names that chapter.
        bundle.putString("chapterId", block.chapterId);
        new ChapterInfoPresenter(new ChapterListHandler(block)).sendRequest(bundle);
    }
}
