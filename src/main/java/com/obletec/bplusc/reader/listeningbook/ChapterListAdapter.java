/*
 * Adapter over an untyped list of chapter info items. Type-3 items get a name, a download button
 * tagged with their position, and a highlight when they match the block's selectedChapterKey.
 * Other item types show only their name. Download clicks go to the block's shared onClickListener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

import java.util.ArrayList;

/**
 * 章节目录的行：卷名、章节（章节名和下载按钮，正在听的一章着色）、"加载更多"
 */
final class ChapterListAdapter extends BaseAdapter {
    private final ListeningChapterListWithOneIconTextBlock block;

    private final Context context;

    private final ArrayList items;

    ChapterListAdapter(ListeningChapterListWithOneIconTextBlock block, Context context, ArrayList items,
            boolean loadFlag, String recommendId) {
        this.block = block;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterListRsp_ChapterInfo item = (ChapterListRsp_ChapterInfo) items.get(position);
        // Each call inflates a new row; convertView is not reused.
        View row = View.inflate(context, R.layout.listening_chapter_item, null);
        TextView name = (TextView) row.findViewById(R.id.chapter_item_name);
        TextView download = (TextView) row.findViewById(R.id.chapter_item_download);
        name.setText(item.getChapterName());
        // Only type 3 items get a download button; for every other type it is hidden with GONE so
        // it takes no space.
        if (item.getType() == 3) {
            boolean current = item.getChapterId().equals(block.selectedChapterKey);
            // The highlight colour is the resource id stored under "textColor" in the block's
            // title style map, and it is applied only to the current chapter.
            int color = (Integer) ListeningChapterListWithOneIconTextBlock.getTitleStyleResources().get("textColor");
            if (current) {
                name.setTextColor(context.getResources().getColor(color));
            }
            download.setText(item.isDownloaded() ? R.string.listening_chapter_downloaded
                    : R.string.listening_chapter_download);
            // A downloaded chapter shows the downloaded label and its button is disabled, so it
            // cannot be started again.
            download.setEnabled(!item.isDownloaded());
            // The shared listener is told the row through the view tag, which holds the adapter
            // position.
            download.setTag(position);
            download.setOnClickListener(block.onClickListener);
        } else {
            download.setVisibility(View.GONE);
        }
        return row;
    }
}
