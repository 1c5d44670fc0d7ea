/*
 * Reports an analytics event named content_ followed by the type and labelled contentId:chapterId;
 * a null id appears as the text null.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.StorageUtils;

/**
 * 统计打开（或加入书架）的内容：类型、内容和章节
 */
public final class ActivityContentTracker
{
    private ActivityContentTracker()
    {
    }

    public static void record(String type, String contentId, String chapterId)
    {
        Analytics.onEvent(StorageUtils.getContext(), "content_" + type, contentId + ":" + chapterId);
    }
}
