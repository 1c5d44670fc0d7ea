/*
 * Part of the stand-in for the app's server (see StubServer): each user's bookmarks on the server.
 */
package com.obletec.bplusc.stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 书签，均需登录：
 * addBookmark（contentID、chapterID、position、markType、overwrite）→ Bookmark 和该书的 BookmarkList；
 * 同一章节同一位置已有书签为 3124（仍回复那个书签），该书的书签已达 limit 个且未要求覆盖为 3125，
 * 覆盖时删去最早的一个；deleteBookmark（bookmarkId）；deleteBookmarks（bookmarkIds）。
 * 删除不属于该用户的书签为 3126
 */
public class BookmarkRequests implements StubRequests {
    /** 服务器上的一个书签 */
    public static class Bookmark {
        public String id;
        public String user;
        public String contentId;
        public String chapterId;
        public int position;
        public int markType;
    }

    /** 每本书最多的书签数 */
    public int limit = 10;

    public final List<Bookmark> bookmarks = new ArrayList<Bookmark>();

    private int nextId = 1;

    @Override
    public void register(StubServer server) {
        server.on("addBookmark", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                add(call);
            }
        });
        server.on("deleteBookmark", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                delete(call, call.params("bookmarkId"));
            }
        });
        server.on("deleteBookmarks", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                delete(call, call.params("bookmarkIds"));
            }
        });
    }

    private synchronized void add(StubCall call) {
        String contentId = call.param("contentID");
        List<Bookmark> ofBook = new ArrayList<Bookmark>();
        Bookmark found = null;
        int position = Integer.parseInt(call.param("position"));
        for (Bookmark b : bookmarks) {
            if (b.user.equals(call.user.name) && b.contentId.equals(contentId)) {
                ofBook.add(b);
                if (b.chapterId.equals(call.param("chapterID")) && b.position == position) {
                    found = b;
                }
            }
        }
        if (found == null && ofBook.size() >= limit && !"1".equals(call.param("overwrite"))) {
            call.fail("3125");
            return;
        }
        if (found != null) {
            call.fail("3124");
        } else {
            if (ofBook.size() >= limit) {
                bookmarks.remove(ofBook.remove(0));
            }
            found = new Bookmark();
            found.id = "bm" + nextId++;
            found.user = call.user.name;
            found.contentId = contentId;
            found.chapterId = call.param("chapterID");
            found.position = position;
            String markType = call.param("markType");
            found.markType = markType == null ? 0 : Integer.parseInt(markType);
            bookmarks.add(found);
            ofBook.add(found);
        }
        put(call, found);
        call.begin("BookmarkList");
        for (Bookmark b : ofBook) {
            put(call, b);
        }
        call.end("BookmarkList");
    }

    private static void put(StubCall call, Bookmark b) {
        call.begin("Bookmark").put("bookmarkId", b.id).put("contentId", b.contentId)
                .put("chapterId", b.chapterId).put("position", b.position).end("Bookmark");
    }

    private synchronized void delete(StubCall call, List<String> ids) {
        int removed = 0;
        for (Iterator<Bookmark> it = bookmarks.iterator(); it.hasNext();) {
            Bookmark b = it.next();
            if (b.user.equals(call.user.name) && ids.contains(b.id)) {
                it.remove();
                removed++;
            }
        }
        if (removed < ids.size()) {
            call.fail("3126");
        }
    }
}
