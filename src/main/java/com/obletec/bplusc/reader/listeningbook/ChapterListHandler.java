/*
 * Handler that passes each message to handleChapterInfoResponse, with arg1 as a decimal string and
 * obj unchanged, on the thread of its looper.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * 要下载的一章的章节信息回复
 */
final class ChapterListHandler extends Handler {
    private final ListeningChapterListWithOneIconTextBlock block;

    ChapterListHandler(ListeningChapterListWithOneIconTextBlock block) {
        this.block = block;
    }

    @Override
    public void handleMessage(Message msg) {
        ListeningChapterListWithOneIconTextBlock.handleChapterInfoResponse(block, String.valueOf(msg.arg1), msg.obj);
    }
}
