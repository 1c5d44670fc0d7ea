/*
 * Part of the stand-in for the app's server (see StubServer): each user's shelf in the cloud.
 */
package com.obletec.bplusc.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端书架，均需登录：syncBookshelf（contentId、bookName、contentType 同序的多个值）把书并入该用户的
 * 云端书架；getCloudBookshelf → BookList.Book（contentId、bookName、contentType、chapterId、bigLogo）
 */
public class CloudShelfRequests implements StubRequests {
    /** 云端书架上的一本书 */
    public static class Book {
        public String contentId;
        public String bookName;
        public String contentType;
        public String chapterId = "";
        public String bigLogo = "";
    }

    /** 用户名 → 云端书架 */
    public final Map<String, List<Book>> shelves = new HashMap<String, List<Book>>();

    public synchronized List<Book> shelfOf(String user) {
        List<Book> shelf = shelves.get(user);
        if (shelf == null) {
            shelf = new ArrayList<Book>();
            shelves.put(user, shelf);
        }
        return shelf;
    }

    @Override
    public void register(StubServer server) {
        server.on("syncBookshelf", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                List<String> ids = call.params("contentId");
                List<String> names = call.params("bookName");
                List<String> types = call.params("contentType");
                List<Book> shelf = shelfOf(call.user.name);
                for (int i = 0; i < ids.size(); i++) {
                    boolean known = false;
                    for (Book b : shelf) {
                        known |= b.contentId.equals(ids.get(i));
                    }
                    if (!known) {
                        Book b = new Book();
                        b.contentId = ids.get(i);
                        b.bookName = names.get(i);
                        b.contentType = types.get(i);
                        shelf.add(b);
                    }
                }
                call.put("count", shelf.size());
            }
        });
        server.on("getCloudBookshelf", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                call.begin("BookList");
                for (Book b : shelfOf(call.user.name)) {
                    call.begin("Book").put("contentId", b.contentId).put("bookName", b.bookName)
                            .put("contentType", b.contentType).put("chapterId", b.chapterId)
                            .put("bigLogo", b.bigLogo).end("Book");
                }
                call.end("BookList");
            }
        });
    }
}
