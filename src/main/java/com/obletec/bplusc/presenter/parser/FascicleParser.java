/*
 * Wraps one subscribeFascicle reply and turns its Fascicle element into a DownloadFascicle holding
 * the id and the download url.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.database.entity.DownloadFascicle;
import com.obletec.bplusc.presenter.model.BookmarkResult;

/**
 * 订购分册的回复转换为分册（编号和下载地址）
 */
public final class FascicleParser {
    private final BookmarkResult result;

    public FascicleParser(BookmarkResult result) {
        this.result = result;
    }

    public DownloadFascicle parse() {
        // Always returns an object; absent fields, or a cleared result, leave fascicleId and url
        // null. result must be non-null.
        DownloadFascicle fascicle = new DownloadFascicle();
        fascicle.fascicleId = result.getValue("Response.SubscribeFascicleRsp.Fascicle.fascicleId");
        fascicle.url = result.getValue("Response.SubscribeFascicleRsp.Fascicle.url");
        return fascicle;
    }
}
