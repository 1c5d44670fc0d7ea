/*
 * Static helper that returns a url containing :// unchanged, and otherwise drops one leading slash
 * and appends the rest to AppConfig's server url, so /a/b becomes the server url followed by a/b.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.config.AppConfig;

/**
 * 网页地址：服务器给的相对地址接在服务器地址后面，完整的地址不变
 */
public final class WebUrlBuilder {
    private WebUrlBuilder() {
    }

    /**
     * @param type 打开网页的界面（3 为听书）
     */
    public static String buildUrl(int type, String url) {
        return url.contains("://") ? url : AppConfig.getServerUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }
}
