/*
 * Carries one stream's rate and url as the parser reads them; getBitrate and getRate return the
 * same field, and rate is kept as text.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * 章节的一路音频流：码率（kbit/s，如 "32"）和地址。调用处的 getBitrate 即 getRate
 */
public class ChapterInfoRsp_Stream implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rate;

    /**
     * url has no getter and is read directly.
     */
    public String url;

    public String getRate() {
        return rate;
    }

    public String getBitrate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
