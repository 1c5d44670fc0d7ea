/*
 * Item click listener for the chapter list: the position indexes chapterItems, and the item's type
 * picks the action.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;

/**
 * 目录中点一章：播放它；点"加载更多"：取下一页
 */
final class ChapterRowClickListener implements AdapterView.OnItemClickListener {
    private final ListeningChapterListWithOneIconTextBlock block;

    ChapterRowClickListener(ListeningChapterListWithOneIconTextBlock block) {
        this.block = block;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterListRsp_ChapterInfo item = (ChapterListRsp_ChapterInfo) block.chapterItems.get(position);
        // Type 3 is a chapter row: the block's current id and name are set and the row is selected
        // before openListeningBook starts it.
        if (item.getType() == 3) {
            block.chapterId = item.getChapterId();
            block.chapterName = item.getChapterName();
            block.setSelectedChapter(item.getChapterId());
            block.openListeningBook();
        } else if (item.getType() == 4 && block.listener != null) {
            block.listener.onLoadMore();
        }
    }
}
