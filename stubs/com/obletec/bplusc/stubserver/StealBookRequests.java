/*
 * Part of the stand-in for the app's server (see StubServer): the steal-book requests. It keeps the
 * readers' positions, shelves (public or not), visits, follows and steal counts, and answers the
 * nearby search, the visitor list, the shelves and the steals from that state.
 */
package com.obletec.bplusc.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 偷书（都需要登录）：
 * searchUserByLBS（头 x-obletec-msisdn，latitude、longitude、start 从 1 起、count）记下本人的位置，
 * 回复其他有位置的用户 UserList.User（msisdn、nickName、gender、distance 米、bookName 书架上第一本书）；
 * resetVisit 把本人的访问次数清零；其余以 JSON 回复：
 * getGuestList（userId、page，每页 10 个，最近的在前）→ guestList；
 * getOthersBookShelf（msisdn）记下一次访问 → 书架（不公开时没有 bookList）；
 * getStealBookDetail（contentId、msisdn）→ 详情，没有这本书时 resultCode 29085；
 * stealBook（contentId、userId、msisdn）→ resultCode：29080 偷到，29081 以前偷到过，29082 不能偷，
 * 29083 次数用完，29084 书架不公开，29085 没有这本书；
 * attention（userId）→ 关注或取消关注（已关注时）书架的主人，用户不存在时 resultCode 1001。
 */
public class StealBookRequests implements StubRequests {
    /** 书架上的一本书 */
    public static final class Book {
        public String contentId;
        public String productId;
        public String name;
        public String author = "";
        public String description = "";
        public String coverUrl = "";
        public boolean stealable = true;
        public int stolenTimes;
        public int stealableChapters = 3;
    }

    /** 一位读者：位置、昵称、性别、书架、关注的人、今天还能偷的次数、访客（最近的在前） */
    public static final class Reader {
        public final StubUser user;
        public String nickName = "";
        public String gender = "-1";
        public Double latitude;
        public Double longitude;
        public boolean shelfVisible = true;
        public final List<Book> books = new ArrayList<Book>();
        public String recentRead = "";
        public String recentReadUrl = "";
        public int stealTimes = 3;
        public final Set<StubUser> follows = new HashSet<StubUser>();
        public final Set<String> stolen = new HashSet<String>();
        public final List<StubUser> visitors = new ArrayList<StubUser>();
        public final Map<StubUser, String> visitTimes = new LinkedHashMap<StubUser, String>();

        Reader(StubUser user) {
            this.user = user;
        }
    }

    /** 每位用户的读者信息 */
    public final Map<StubUser, Reader> readers = new LinkedHashMap<StubUser, Reader>();

    /** 收到的搜索的 start 参数，按顺序 */
    public final List<String> searchStarts = new ArrayList<String>();

    public synchronized Reader reader(StubUser user) {
        Reader reader = readers.get(user);
        if (reader == null) {
            reader = new Reader(user);
            readers.put(user, reader);
        }
        return reader;
    }

    @Override
    public void register(final StubServer server) {
        server.on("searchUserByLBS", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                StubUser caller = server.state.findUser(call.header("x-obletec-msisdn"));
                Reader me = reader(caller == null ? call.user : caller);
                me.latitude = Double.valueOf(call.param("latitude"));
                me.longitude = Double.valueOf(call.param("longitude"));
                searchStarts.add(call.param("start"));
                List<Reader> found = new ArrayList<Reader>();
                for (Reader other : readers.values()) {
                    if (other != me && other.latitude != null) {
                        found.add(other);
                    }
                }
                int start = Integer.parseInt(call.param("start"));
                int count = Integer.parseInt(call.param("count"));
                call.put("totalRecordCount", found.size()).begin("UserList");
                for (int i = start - 1; i >= 0 && i < found.size() && i < start - 1 + count; i++) {
                    Reader other = found.get(i);
                    call.begin("User").put("msisdn", other.user.msisdn).put("nickName", other.nickName)
                            .put("gender", other.gender).put("distance", distance(me, other))
                            .put("bookName", other.books.isEmpty() ? "" : other.books.get(0).name).end("User");
                }
                call.end("UserList");
            }
        });
        server.on("resetVisit", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                call.user.visitCount = 0;
            }
        });
        server.on("getGuestList", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                Reader owner = reader(call.user);
                int page = Integer.parseInt(call.param("page"));
                JSONArray guests = new JSONArray();
                for (int i = (page - 1) * 10; i < owner.visitors.size() && i < page * 10; i++) {
                    StubUser guest = owner.visitors.get(i);
                    guests.put(object("nickName", reader(guest).nickName, "userName", guest.name,
                            "phoneNumber", guest.msisdn, "visitTime", owner.visitTimes.get(guest)));
                }
                call.json(object("guestList", guests).toString());
            }
        });
        server.on("getOthersBookShelf", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                StubUser ownerUser = server.state.findUser(call.param("msisdn"));
                if (ownerUser == null) {
                    call.json(object("userId", "", "shelfVisible", "0").toString());
                    return;
                }
                Reader owner = reader(ownerUser);
                if (ownerUser != call.user) {
                    owner.visitors.remove(call.user);
                    owner.visitors.add(0, call.user);
                    owner.visitTimes.put(call.user, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    ownerUser.visitCount++;
                }
                JSONObject shelf = object("userId", ownerUser.name, "shelfVisible", owner.shelfVisible ? "1" : "0",
                        "recentRead", owner.recentRead, "recentReadLink", owner.recentReadUrl,
                        "bookstoreUrl", owner.recentReadUrl,
                        "attentionState", reader(call.user).follows.contains(ownerUser) ? "1" : "0");
                if (owner.shelfVisible) {
                    JSONArray books = new JSONArray();
                    for (Book book : owner.books) {
                        books.put(object("contentId", book.contentId, "contentName", book.name,
                                "authorName", book.author, "bigLogo", book.coverUrl));
                    }
                    put(shelf, "bookList", books);
                }
                call.json(shelf.toString());
            }
        });
        server.on("getStealBookDetail", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                Book book = findBook(server, call);
                if (book == null) {
                    call.json(object("resultCode", "29085", "message", "没有找到这本书").toString());
                    return;
                }
                call.json(object("resultCode", "0", "stealable", book.stealable ? "1" : "0",
                        "contentId", book.contentId, "productId", book.productId,
                        "stolenTimes", String.valueOf(book.stolenTimes), "bookName", book.name,
                        "author", book.author, "description", book.description, "minute", "30",
                        "count", String.valueOf(book.stealableChapters), "coverUrl", book.coverUrl,
                        "stealTimes", String.valueOf(reader(call.user).stealTimes),
                        "stealableChapters", String.valueOf(book.stealableChapters)).toString());
            }
        });
        server.on("stealBook", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                Book book = findBook(server, call);
                Reader thief = reader(call.user);
                String code;
                if (book == null) {
                    code = "29085";
                } else if (!reader(server.state.findUser(call.param("msisdn"))).shelfVisible) {
                    code = "29084";
                } else if (thief.stolen.contains(book.contentId)) {
                    code = "29081";
                } else if (!book.stealable) {
                    code = "29082";
                } else if (thief.stealTimes == 0) {
                    code = "29083";
                } else {
                    code = "29080";
                    thief.stealTimes--;
                    thief.stolen.add(book.contentId);
                    book.stolenTimes++;
                }
                call.json(object("resultCode", code, "message", "-1").toString());
            }
        });
        server.on("attention", true, new StubAction() {
            @Override
            public void handle(StubCall call) {
                StubUser owner = server.state.findUser(call.param("userId"));
                Set<StubUser> follows = reader(call.user).follows;
                if (owner == null) {
                    call.json(object("resultCode", "1001", "message", "").toString());
                    return;
                }
                if (!follows.remove(owner)) {
                    follows.add(owner);
                }
                call.json(object("resultCode", "0", "message", "").toString());
            }
        });
    }

    /** 参数 msisdn 的用户书架上 contentId 的书 */
    Book findBook(StubServer server, StubCall call) {
        StubUser owner = server.state.findUser(call.param("msisdn"));
        if (owner != null) {
            for (Book book : reader(owner).books) {
                if (book.contentId.equals(call.param("contentId"))) {
                    return book;
                }
            }
        }
        return null;
    }

    /** 两位读者之间的距离（米） */
    static long distance(Reader a, Reader b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    static JSONObject object(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
