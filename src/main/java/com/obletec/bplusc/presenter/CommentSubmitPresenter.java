/*
 * Posts a comment or a reply through addComment; the answer arrives as message type 122.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 发表评论或回复：contentID、comment、commentType、srcCommentID（回复的评论）、count、weiboList，需登录
 */
public class CommentSubmitPresenter extends AbsPresenter {
    public static final int TYPE = 122;

    public CommentSubmitPresenter(Handler handler) {
        super(handler, TYPE, "addComment");
    }
}
