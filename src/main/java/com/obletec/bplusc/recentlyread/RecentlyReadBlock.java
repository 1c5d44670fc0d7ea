/*
 * Shows the name and chapter of the first record from ReadRecordManager in a header block and
 * reopens that book in the reader when tapped. onFinishInflate finds the text view and calls
 * refresh, which sets latest. onClick reads the same latest field, so a tap does something only
 * after refresh has found a record.
 */
package com.obletec.bplusc.recentlyread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.ReadRecordManager;
import com.obletec.bplusc.bookshelf.ShelfDataManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.util.CodeParser;

import java.util.List;

/**
 * 书架头部的“最近阅读”：最近读的一本书和章节，点开继续阅读（请求码 37，返回时书架刷新本块）
 */
public final class RecentlyReadBlock extends LinearLayout implements View.OnClickListener
{
    private TextView text;

    /**
     * Record currently shown, or null when there are no records, which also hides the block.
     */
    private DownloadData latest;

    public RecentlyReadBlock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.recently_read_text);
        setOnClickListener(this);
        refresh();
    }

    public void refresh()
    {
        List<DownloadData> records = ReadRecordManager.getInstance(getContext()).getRecords(false);
        // Only the first entry of the list is used; an empty list gives null and the block is set
        // to GONE.
        latest = records.isEmpty() ? null : records.get(0);
        setVisibility(latest == null ? View.GONE : View.VISIBLE);
        if (latest != null)
        {
            // A null or empty chapter name adds nothing, so book "X" with chapter "Ch 3" fills the
            // recently_read format with "X Ch 3", and without a chapter with just "X".
            String chapter = CodeParser.isEmpty(latest.chapterName) ? "" : " " + latest.chapterName;
            text.setText(getContext().getString(R.string.recently_read, latest.contentName + chapter));
        }
    }

    @Override
    public void onClick(View view)
    {
        // startActivityForResult needs an Activity, so a tap does nothing when the view was
        // inflated with any other kind of context.
        if (latest == null || !(getContext() instanceof Activity))
        {
            return;
        }
        BookshelfItem item = new BookshelfItem();
        item.book = latest;
        item.status = 1;
        Intent intent = ShelfDataManager.readerIntent(getContext(), item);
        ((Activity) getContext()).startActivityForResult(intent, 37);
    }
}
