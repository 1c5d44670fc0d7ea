/*
 * Shows one audiobook's chapter catalogue, fetched page by page through ChapterListPresenter. The
 * presenter's Handler passes each reply to onChapterList. loadChapters must come first: it stores
 * the request intent, resets the paging offset and registers a download-status receiver. After
 * that, onLoadMore asks for the next page starting at loaded. Each reply adds its chapter count to
 * loaded and is bound into the list block along with book details read from the saved intent, and
 * release stops the presenter and unregisters the receiver.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 一本听书的章节目录：按页向服务器取章节（每页 PAGE_SIZE 章），显示在 ListeningChapterListWithOneIconTextBlock
 * 中，"加载更多"取下一页。context 须是 PlaybackListener（如播放界面），选中的章节交给它播放。
 */
public class ChapterListView extends FrameLayout implements ChapterListCallback {
    /**
     * Chapters asked for per request, sent as the count of every page.
     */
    static final int PAGE_SIZE = 20;

    private final ListeningChapterListWithOneIconTextBlock block;

    private final ChapterListPresenter presenter;

    /**
     * Intent from the last loadChapters. It is null until then, and again after setContentId sees
     * another book, which turns onLoadMore into a no-op.
     */
    private Intent request;

    private String contentId;

    private String chapterId;

    /**
     * Chapters received so far for this book, used as the start offset of the next request; for
     * example, after two full pages it is 40.
     */
    private int loaded;

    /** 这本书的章节下载状态变化时刷新那一行；loadChapters 到 release 之间登记 */
    private BroadcastReceiver downloadReceiver;

    public ChapterListView(Context context) {
        super(context);
        // Inflated without a parent and added as the only child, so the layout's root must be the
        // list block for the cast to hold.
        block = (ListeningChapterListWithOneIconTextBlock) inflate(context, R.layout.listening_chapter_list, null);
        addView(block);
        // Registers this view as the block's callback, so the block's load-more row reaches
        // onLoadMore.
        block.setChapterListener(this);
        // The Handler is bound to the Looper of the thread building the view, so onChapterList
        // runs there and may touch the views.
        presenter = new ChapterListPresenter(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 is read as the result code, where 0 means success, and obj as the reply to
                // parse.
                onChapterList(msg.arg1, (BookmarkResult) msg.obj);
            }
        });
    }

    /** 取 intent（CONTENT_ID_TAG、BOOK_NAME_TAG、CHAPTER_ID_TAG 等）所指的书的第一页目录 */
    public void loadChapters(Intent intent) {
        request = intent;
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        // Resetting to 0 makes the first reply replace the list, since onChapterList passes more
        // as false while loaded is 0.
        loaded = 0;
        // The receiver is registered once per view and reused for later books; it compares against
        // the current contentId field on every broadcast.
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent broadcast) {
                    String changed = broadcast.getStringExtra("chapterId");
                    // Broadcasts for other books or without a chapter id are ignored.
                    if (changed != null && contentId != null && contentId.equals(broadcast.getStringExtra("contentId"))) {
                        block.updateChapterStatus(changed);
                    }
                }
            };
            getContext().registerReceiver(downloadReceiver, new IntentFilter("refresh_bookshelf_broadcast"));
        }
        requestPage();
    }

    @Override
    public void onLoadMore() {
        // Without a loaded request there is no book to page through.
        if (request != null) {
            requestPage();
        }
    }

    private void requestPage() {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("start", loaded);
        bundle.putInt("count", PAGE_SIZE);
        presenter.sendRequest(bundle);
    }

    private void onChapterList(int code, BookmarkResult result) {
        // A non-zero code or a reply that does not parse shows the message for that code and
        // leaves loaded unchanged, so the next load-more asks for the same page.
        ChapterListRsp rsp = code == 0 ? ChapterListRsp.parse(result, contentId) : null;
        if (rsp == null) {
            Toast.makeText(getContext(), ErrorMessages.getMessage(String.valueOf(code)), Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken before loaded grows: true means this page is appended to earlier ones.
        boolean more = loaded > 0;
        loaded += rsp.getChapterCount();
        // The has-more flag is loaded < totalCount. With 45 chapters, loaded is 40 after two pages
        // of 20, so more is offered; after a last page of 5 it is 45 and the flag is false.
        // isonline defaults to true, so a missing extra passes false for the negated flag.
        block.bindChapterList(rsp, request.getStringExtra("BOOK_NAME_TAG"), contentId,
                request.getBooleanExtra("DOWNLOAD_FLAG", false), request.getStringExtra("CONTENT_TYPE_TAG"),
                request.getStringExtra("BIG_LOGO_TAG"), !request.getBooleanExtra("isonline", true),
                request.getStringExtra("PAGE_ID_TAG"), request.getStringExtra("BLOCK_ID_TAG"), null,
                loaded < rsp.totalCount, more);
        // The playing chapter is marked again after every page is bound.
        block.setSelectedChapter(chapterId);
    }

    /** 标出正在听的一章 */
    public void setChapterId(String id) {
        chapterId = id;
        block.setSelectedChapter(id);
    }

    /** 换了书时原来的目录不再显示 */
    public void setContentId(String id) {
        // Dropping the request stops further paging for the old book; contentId itself keeps its
        // value until the next loadChapters.
        if (contentId != null && !contentId.equals(id)) {
            request = null;
        }
    }

    public void release() {
        presenter.release();
        // Clearing the field keeps a second release from unregistering twice and lets a later
        // loadChapters register again.
        if (downloadReceiver != null) {
            getContext().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }
}
