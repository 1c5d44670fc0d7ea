/*
 * Part of the stand-in for the app's server (see StubServer): the listening books (chapter lists,
 * chapter info with a stream per bitrate, the audio files served with HTTP Range, content info),
 * favourites, promotions, and the billing stand-in for ordering paid chapters. The billing
 * stand-in answers unpaid (7086) unless a test's own call sets the user as paid (setPaid).
 */
package com.obletec.bplusc.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 听书：
 * getChapterInfo（contentId、chapterId）→ ChapterInfo（前后章节、朗读者、audioUrl 和各码率的 Stream），
 * 付费章节未订购时为 2016 和要订购的 Product；
 * subscribeContent（需登录；contentId、chapterId、productId）：计费替身，用户被 setPaid 设为已付费时订购成功并回复
 * ChapterInfo，否则 7086；
 * getContentInfo（contentId）→ ContentInfo（有封面时给 imageUrl，图片在 {服务器地址}image/{书}.png）；getChapterList（contentId、start、count）→ 分卷的章节和 totalCount；
 * addFavorite（需登录；contentID）；getPromotion（catalogId，头 x-obletec-msisdn）→ Promotion。
 * 音频文件在 {服务器地址}audio/{书}/{章}/{码率}，支持 Range: bytes=a-b（206 和 Content-Range）。
 */
public class ListeningRequests implements StubRequests {
    /** 一章：所在卷、名称、是否付费、各码率的音频内容（按加入的次序） */
    public static final class Chapter {
        public String id;
        public String name;
        public String volume;
        public boolean paid;
        public final Map<Integer, byte[]> audio = new LinkedHashMap<Integer, byte[]>();
    }

    /** 一本听书 */
    public static final class Book {
        public String id;
        public String name;
        public String author;
        public String voiceName = "voice";
        public String price = "200";
        /** 封面图片，没有时书籍信息不给图片地址 */
        public byte[] image;
        public final List<Chapter> chapters = new ArrayList<Chapter>();
    }

    public final Map<String, Book> books = new LinkedHashMap<String, Book>();

    /** 已付费的用户（计费替身据此答应订购） */
    private final Set<String> paidUsers = new HashSet<String>();

    /** 用户订购了的书 */
    private final Map<String, Set<String>> ordered = new HashMap<String, Set<String>>();

    /** 用户收藏的书 */
    public final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();

    /** 目录的促销说明 */
    public final Map<String, String> promotions = new HashMap<String, String>();

    /** 查询促销的手机号及次数 */
    public final Map<String, Integer> promotionQueries = new HashMap<String, Integer>();

    private StubServer server;

    public synchronized Book addBook(String contentId, String name, String author) {
        Book book = new Book();
        book.id = contentId;
        book.name = name;
        book.author = author;
        books.put(contentId, book);
        return book;
    }

    /** 加一章，audio 依次为各码率的音频内容：rates[i] 对应 audio[i] */
    public synchronized Chapter addChapter(String contentId, String volume, String chapterId, String name, boolean paid,
            int[] rates, byte[]... audio) {
        Chapter chapter = new Chapter();
        chapter.id = chapterId;
        chapter.name = name;
        chapter.volume = volume;
        chapter.paid = paid;
        for (int i = 0; i < rates.length; i++) {
            chapter.audio.put(rates[i], audio[i]);
        }
        books.get(contentId).chapters.add(chapter);
        return chapter;
    }

    /** 测试自己的调用：把用户设为已付费 */
    public synchronized void setPaid(String userName) {
        paidUsers.add(userName);
    }

    /** 计费替身：用户是否已付费 */
    public synchronized boolean isPaid(String userName) {
        return paidUsers.contains(userName);
    }

    /** 音频文件的地址 */
    public String audioUrl(String contentId, String chapterId, int rate) {
        return server.getUrl() + "audio/" + contentId + "/" + chapterId + "/" + rate;
    }

    private Chapter chapter(String contentId, String chapterId) {
        Book book = books.get(contentId);
        if (book != null) {
            for (Chapter c : book.chapters) {
                if (c.id.equals(chapterId)) {
                    return c;
                }
            }
        }
        return null;
    }

    private boolean hasOrdered(StubUser user, String contentId) {
        return user != null && ordered.containsKey(user.name) && ordered.get(user.name).contains(contentId);
    }

    private void putChapterInfo(StubCall call, Book book, Chapter chapter) {
        int index = book.chapters.indexOf(chapter);
        call.begin("ChapterInfo").put("contentId", book.id).put("chapterId", chapter.id)
                .put("chapterName", chapter.name).put("authorName", book.author).put("voiceName", book.voiceName)
                .put("voiceId", book.id + "-voice").put("orderNum", index + 1);
        if (index > 0) {
            call.put("prevChapterId", book.chapters.get(index - 1).id);
        }
        if (index < book.chapters.size() - 1) {
            call.put("nextChapterId", book.chapters.get(index + 1).id);
        }
        boolean first = true;
        for (Integer rate : chapter.audio.keySet()) {
            String url = audioUrl(book.id, chapter.id, rate);
            if (first) {
                call.put("audioUrl", url);
                first = false;
            }
            call.begin("Stream").put("rate", rate).put("url", url).end("Stream");
        }
        call.end("ChapterInfo");
    }

    @Override
    public void register(final StubServer server) {
        this.server = server;
        server.on("getChapterInfo", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                String contentId = call.param("contentId");
                Chapter chapter = chapter(contentId, call.param("chapterId"));
                Book book = books.get(contentId);
                if (chapter == null) {
                    call.fail("2001");
                } else if (chapter.paid && !hasOrdered(call.user, contentId)) {
                    call.fail("2016");
                    call.begin("Product").put("productId", "P" + contentId).put("productType", "1")
                            .put("productCategory", "1").put("catalogId", "5").put("promotionType", "1")
                            .put("name", book.name).put("price", book.price).end("Product");
                } else {
                    putChapterInfo(call, book, chapter);
                }
            }
        });
        server.on("subscribeContent", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                String contentId = call.param("contentId");
                Chapter chapter = chapter(contentId, call.param("chapterId"));
                if (!paidUsers.contains(call.user.name)) {
                    call.fail("7086");
                } else if (chapter == null) {
                    call.fail("2001");
                } else {
                    if (!ordered.containsKey(call.user.name)) {
                        ordered.put(call.user.name, new HashSet<String>());
                    }
                    ordered.get(call.user.name).add(contentId);
                    putChapterInfo(call, books.get(contentId), chapter);
                }
            }
        });
        server.on("getContentInfo", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                Book book = books.get(call.param("contentId"));
                if (book == null) {
                    call.fail("2001");
                } else {
                    call.begin("ContentInfo").put("name", book.name).put("author", book.author);
                    if (book.image != null) {
                        call.put("imageUrl", server.getUrl() + "image/" + book.id + ".png");
                    }
                    call.end("ContentInfo");
                }
            }
        });
        server.on("getChapterList", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                Book book = books.get(call.param("contentId"));
                if (book == null) {
                    call.fail("2001");
                    return;
                }
                int start = Integer.parseInt(call.param("start"));
                int end = Math.min(book.chapters.size(), start + Integer.parseInt(call.param("count")));
                call.put("totalCount", book.chapters.size());
                String volume = null;
                for (int i = start; i < end; i++) {
                    Chapter c = book.chapters.get(i);
                    if (i == start || !String.valueOf(c.volume).equals(String.valueOf(volume))) {
                        if (i > start) {
                            call.end("Volume");
                        }
                        call.begin("Volume");
                        if (c.volume != null) {
                            call.put("name", c.volume);
                        }
                        volume = c.volume;
                    }
                    call.begin("Chapter").put("chapterId", c.id).put("chapterName", c.name).end("Chapter");
                }
                if (end > start) {
                    call.end("Volume");
                }
            }
        });
        server.on("addFavorite", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                if (!favourites.containsKey(call.user.name)) {
                    favourites.put(call.user.name, new HashSet<String>());
                }
                favourites.get(call.user.name).add(call.param("contentID"));
            }
        });
        server.on("getPromotion", false, new StubAction() {
            @Override
            public void handle(StubCall call) {
                String msisdn = String.valueOf(call.header("x-obletec-msisdn"));
                Integer n = promotionQueries.get(msisdn);
                promotionQueries.put(msisdn, n == null ? 1 : n + 1);
                String promotion = promotions.get(call.param("catalogId"));
                if (promotion != null) {
                    call.begin("Promotion").put("description", promotion).end("Promotion");
                }
            }
        });
        server.serve("/image/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/image/".length());
                Book book = books.get(name.replace(".png", ""));
                StubServer.sendFile(exchange, book == null ? null : book.image, null);
            }
        });
        server.serve("/audio/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sendAudio(exchange);
            }
        });
    }

    private void sendAudio(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] audio;
        synchronized (this) {
            Chapter chapter = parts.length == 5 ? chapter(parts[2], parts[3]) : null;
            audio = chapter == null ? null : chapter.audio.get(Integer.valueOf(parts[4]));
        }
        StubServer.sendFile(exchange, audio, exchange.getRequestHeaders().getFirst("Range"));
    }
}
