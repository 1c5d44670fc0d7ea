/*
 * Static helpers for a book's cover: one fixed drawable as the fallback, and the local path of the
 * downloaded small cover.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.drawable.Drawable;

import com.briremex.client.R;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;

/**
 * 书的封面：没有封面图片时的默认封面，书的小封面（smallLogo）在图片目录中的文件
 */
final class BookCovers
{
    private BookCovers()
    {
    }

    static Drawable getDefaultCover(String contentType, String contentName)
    {
        return ButtonDrawables.getDrawable(R.drawable.shelf_default_cover);
    }

    /** 小封面已下载时为它的路径，否则为 null */
    static String getCoverPath(DownloadData book)
    {
        String name = StorageUtils.getFileName(book.smallLogo);
        // Without a file name derived from smallLogo there is no file to look for.
        if (name == null)
        {
            return null;
        }
        String path = StorageUtils.getImageDir() + name;
        // File.length() is 0 both for a missing file and for an empty one, so either case gives
        // null.
        return new File(path).length() > 0 ? path : null;
    }
}
