/*
 * Lazily created single holder for the shelf visit count. The count is a public field with no
 * locking, read and written directly by callers.
 */
package com.obletec.bplusc.login;

/**
 * 书架被访问的次数（上次清零以来），登录时由服务器给出，离开偷书页面时清零
 */
public final class VisitCountManager {
    private static VisitCountManager instance;

    public int visitCount;

    private VisitCountManager() {
    }

    public static synchronized VisitCountManager getInstance() {
        if (instance == null) {
            instance = new VisitCountManager();
        }
        return instance;
    }
}
