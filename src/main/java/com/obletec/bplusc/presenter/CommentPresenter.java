/*
 * Fetches the comments for one book through getCommentList as message type 123, returning the
 * parsed reply.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 一本书的评论：contentID；回复 CommentList 下的各 Comment（commentId、userName、content、commentType、srcCommentId）
 */
public class CommentPresenter extends AbsPresenter {
    public static final int TYPE = 123;

    public CommentPresenter(Handler handler) {
        super(handler, TYPE, "getCommentList");
    }
}
