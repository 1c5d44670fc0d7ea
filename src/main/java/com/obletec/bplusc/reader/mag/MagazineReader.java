package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.comic.ComicReader;

/**
 * 杂志阅读：下载好的一期杂志是一组页面图片，与漫画相同地显示
 */
public class MagazineReader extends ComicReader
{
}
