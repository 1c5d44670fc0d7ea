/*
 * Part of the stand-in for the app's server (see StubServer): feedback and book comments.
 */
package com.obletec.bplusc.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈和评论，发出的均需登录：submitFeedback（content）；addComment（contentID、comment、
 * commentType、srcCommentID）；addPhyBookComment（纸书，contentID、content）；getCommentList（contentID）
 * → CommentList 下该书的各 Comment
 */
public class CommentRequests implements StubRequests {
    /** 服务器上的一条反馈或评论 */
    public static class Comment {
        public String id;
        public String user;
        /** 反馈时为 null */
        public String contentId;
        public String content;
        /** 纸书评论为 "phy" */
        public String commentType;
        public String srcCommentId;
    }

    public final List<Comment> feedbacks = new ArrayList<Comment>();

    public final List<Comment> comments = new ArrayList<Comment>();

    private int nextId = 1;

    @Override
    public void register(StubServer server) {
        server.on("submitFeedback", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                keep(feedbacks, call, null, call.param("content"), null);
            }
        });
        server.on("addComment", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                keep(comments, call, call.param("contentID"), call.param("comment"), call.param("commentType"));
            }
        });
        server.on("addPhyBookComment", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                keep(comments, call, call.param("contentID"), call.param("content"), "phy");
            }
        });
        server.on("getCommentList", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                list(call);
            }
        });
    }

    private synchronized void keep(List<Comment> into, StubCall call, String contentId, String content,
            String type) {
        Comment c = new Comment();
        c.id = "c" + nextId++;
        c.user = call.user.name;
        c.contentId = contentId;
        c.content = content;
        c.commentType = type;
        c.srcCommentId = call.param("srcCommentID");
        into.add(c);
        call.put("commentId", c.id);
    }

    private synchronized void list(StubCall call) {
        call.begin("CommentList");
        for (Comment c : comments) {
            if (c.contentId.equals(call.param("contentID"))) {
                call.begin("Comment").put("commentId", c.id).put("userName", c.user).put("content", c.content)
                        .put("commentType", c.commentType);
                if (c.srcCommentId != null) {
                    call.put("srcCommentId", c.srcCommentId);
                }
                call.end("Comment");
            }
        }
        call.end("CommentList");
    }
}
