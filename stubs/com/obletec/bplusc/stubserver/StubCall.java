/*
 * Part of the stand-in for the app's server (see StubServer): one request and its reply.
 */
package com.obletec.bplusc.stubserver;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个请求：请求名、表单参数、头、会话的用户；以及它的回复（返回码和 XxxRsp 中的元素）
 */
public final class StubCall {
    public final String name;

    /** 会话有效时为登录的用户，否则为 null */
    public final StubUser user;

    private final Map<String, List<String>> params = new HashMap<String, List<String>>();

    private final Headers headers;

    String code = "0";

    private final StringBuilder body = new StringBuilder();

    private String json;

    StubCall(String name, String form, Headers headers, StubUser user) throws UnsupportedEncodingException {
        this.name = name;
        this.headers = headers;
        this.user = user;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                if (!params.containsKey(key)) {
                    params.put(key, new ArrayList<String>());
                }
                params.get(key).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** 参数的第一个值，没有时为 null */
    public String param(String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    /** 参数的全部值 */
    public List<String> params(String key) {
        List<String> values = params.get(key);
        return values == null ? new ArrayList<String>() : values;
    }

    public String header(String key) {
        return headers.getFirst(key);
    }

    /** 回复返回码（默认 "0"） */
    public void fail(String resultCode) {
        code = resultCode;
    }

    /** 写入 &lt;tag&gt;value&lt;/tag&gt; */
    public StubCall put(String tag, Object value) {
        return begin(tag).text(String.valueOf(value)).end(tag);
    }

    public StubCall begin(String tag) {
        body.append('<').append(tag).append('>');
        return this;
    }

    public StubCall end(String tag) {
        body.append("</").append(tag).append('>');
        return this;
    }

    private StubCall text(String value) {
        body.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        return this;
    }

    /** 以 JSON 作回复的正文（代替 XML） */
    public void json(String text) {
        json = text;
    }

    String reply() {
        if (json != null) {
            return json;
        }
        String rsp = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Rsp";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><" + rsp + ">" + body + "</" + rsp
                + "></Response>";
    }
}
