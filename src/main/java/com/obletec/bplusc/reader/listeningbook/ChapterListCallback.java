/*
 * Callback fired when the chapter list asks for its next batch.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 章节目录的"加载更多"
 */
public interface ChapterListCallback {
    void onLoadMore();
}
