/*
 * ComicReader subclass that changes only how a downloaded issue is looked up: with a null chapter
 * id it asks BookDatabase by content id alone, and otherwise it uses ComicReader's lookup.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.comic.ComicReader;

/**
 * 杂志阅读：下载好的一期杂志是一组页面图片，与漫画相同地显示
 */
public class MagazineReader extends ComicReader
{
    /** 没有给出章时（如通知的深链接）只按内容编号找下载的这一期 */
    @Override
    protected DownloadData download(String contentId, String chapterId)
    {
        return chapterId == null ? BookDatabase.getInstance().getDownloadData(contentId) : super.download(contentId, chapterId);
    }
}
