/*
 * Part of the stand-in for the app's server (see StubServer): its users and sign-in sessions.
 */
package com.obletec.bplusc.stubserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用户和登录会话。一个用户只有一个会话（再次登录使旧会话失效），会话过期后失效。
 */
public class StubState {
    /** 按名称的用户 */
    public final Map<String, StubUser> users = new LinkedHashMap<String, StubUser>();

    /** 会话的有效时间 */
    public long sessionLifetime = 30 * 60 * 1000L;

    private final Map<String, Session> sessions = new HashMap<String, Session>();

    private static final class Session {
        StubUser user;

        long expires;
    }

    public synchronized StubUser addUser(String name, String password, String msisdn) {
        StubUser user = new StubUser();
        user.name = name;
        user.password = password;
        user.msisdn = msisdn;
        users.put(name, user);
        return user;
    }

    /** 按名称或手机号查找用户 */
    public synchronized StubUser findUser(String nameOrMsisdn) {
        if (nameOrMsisdn == null) {
            return null;
        }
        for (StubUser user : users.values()) {
            if (nameOrMsisdn.equals(user.name) || nameOrMsisdn.equals(user.msisdn)) {
                return user;
            }
        }
        return null;
    }

    /** 为用户开一个新会话，旧会话失效 */
    public synchronized String openSession(StubUser user) {
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().user == user) {
                it.remove();
            }
        }
        Session session = new Session();
        session.user = user;
        session.expires = System.currentTimeMillis() + sessionLifetime;
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        return token;
    }

    /** 会话的用户，会话无效或已过期时为 null */
    public synchronized StubUser sessionUser(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session == null || session.expires < System.currentTimeMillis() ? null : session.user;
    }

    /** 使所有会话过期 */
    public synchronized void expireSessions() {
        sessions.clear();
    }
}
