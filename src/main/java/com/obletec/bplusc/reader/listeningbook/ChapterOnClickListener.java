/*
 * Handles a chapter's download button. The button's tag is its row index into the block's
 * chapterItems; the chosen chapter's id and name are stored on the block, then the login check
 * runs the block's loginListener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

/**
 * 目录中一章的下载按钮（tag 为行号）：登录后取章节信息再下载
 */
final class ChapterOnClickListener implements View.OnClickListener {
    private final ListeningChapterListWithOneIconTextBlock block;

    ChapterOnClickListener(ListeningChapterListWithOneIconTextBlock block) {
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer position, or the cast fails.
        ChapterListRsp_ChapterInfo item = (ChapterListRsp_ChapterInfo) block.chapterItems.get((Integer) v.getTag());
        block.chapterId = item.getChapterId();
        block.chapterName = item.getChapterName();
        // The login callback reads the id and name stored above, so they must be set before this
        // call.
        LoginHelper.checkLogin(block.context, block.loginListener);
    }
}
