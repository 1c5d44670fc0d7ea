/*
 * Loads the chapter list for the book, picks a start chapter, and reads that chapter file as
 * UTF-8. It then repeatedly lays pages out from a running character offset, filling the parallel
 * pages and offsets lists. showPage moves between pages and crosses chapter boundaries by calling
 * open on the neighbouring chapter. onPause saves the chapter, the start offset of the current
 * page, and a percentage. A static instance field tracks the live activity.
 */
package com.obletec.bplusc.reader.book;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.render.block.container.PageEntryImpl;
import com.neusoft.render.element.LayoutElement;
import com.neusoft.render.element.SourceSegment;
import com.neusoft.render.element.TextSplitter;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.BookmarkRecord;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍阅读界面：打开 CONTENT_ID_TAG 这本书下载好的第一章（有阅读记录时为记录的那一章；没有下载完成的章时
 * 打开 extra PATH，再没有时按 CHAPTER_ID_TAG 取下载记录），由 com.neusoft 的排版把它排成一页页，点屏幕右半边
 * 翻到下一页、左半边翻到上一页，翻过一章的首末页到上一章、下一章。离开时记下阅读的章和进度，关闭时
 * 以结果码 1 返回书架。同一时间只开一个阅读器：打开听书时由 exit 关闭
 */
public class BookReader extends CMActivity implements View.OnTouchListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so
     * getInstance returns the latest reader.
     */
    private static BookReader instance;

    /** 各页的文字 */
    final List<String> pages = new ArrayList<String>();

    /** 各页在本章中的起点 */
    private final List<Integer> offsets = new ArrayList<Integer>();

    /**
     * Index into pages of the page on screen; it also selects the entry in offsets that onPause
     * saves.
     */
    int current;

    private TextView pageView;

    private String bookName;

    /** 这本书下载完成的各章，按章节号、下载先后；没有时只是要打开的那个文件 */
    private List<DownloadData> chapters;

    /** 显示着的章在 chapters 中的位置 */
    private int chapter;

    /** 打开着的界面，没有时为 null */
    public static BookReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.single_title);
        bookName = getIntent().getStringExtra("BOOKNAME_TAG");
        pageView = new TextView(this);
        // 16dp of padding on every side. For example, density 3 gives 48 px. open reads the top
        // padding back when it computes the page size.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        pageView.setPadding(padding, padding, padding, padding);
        // A configured font size of 0 or less means none is set, so 19 is used instead.
        pageView.setTextSize(AppConfig.getFontSize() > 0 ? AppConfig.getFontSize() : 19);
        // 行高与排版的相同（字体的行距，不加留白、不按后备字体加高），页上排下的行都显示得出
        pageView.setIncludeFontPadding(false);
        pageView.setFallbackLineSpacing(false);
        pageView.setOnTouchListener(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(pageView);
        String contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        // Only rows whose type is the DOWNLOAD_FINISH ordinal count. Ordering by chapter_num and
        // then _id sets the order of the previous and next chapters in showPage.
        chapters = contentId == null ? new ArrayList<DownloadData>() : BookDatabase.getInstance().query(
            "content_id = ? and type = ?", new String[] {contentId, String.valueOf(DownloadState.DOWNLOAD_FINISH.ordinal())},
            "chapter_num, _id");
        // With no finished downloads, the reader builds a single entry from the intent extras. If
        // PATH is missing, it looks up the download row for CHAPTER_ID_TAG, and the path may still
        // end up null.
        if (chapters.isEmpty()) {
            DownloadData data = new DownloadData();
            data.filePath = getIntent().getStringExtra("PATH");
            data.chapterId = getIntent().getStringExtra("CHAPTER_ID_TAG");
            data.chapterName = getIntent().getStringExtra("CHAPTER_NAME_TAG");
            if (data.filePath == null) {
                DownloadData row = BookDatabase.getInstance().queryDownload(contentId, data.chapterId);
                data.filePath = row != null ? row.filePath : null;
            }
            chapters.add(data);
        }
        BookmarkRecord record = contentId == null ? null : ReadRecordStore.getInstance().getBookmark(contentId);
        // Scans every chapter, so if several share the bookmarked chapterId the last match wins.
        // With no record or no match, chapter keeps its default of 0.
        for (int i = 0; record != null && record.chapterId != null && i < chapters.size(); i++) {
            if (record.chapterId.equals(chapters.get(i).chapterId)) {
                chapter = i;
            }
        }
        // If the start chapter cannot be read, the reader shows a not-downloaded message and
        // leaves pages empty, which also stops onPause from saving a record.
        if (!open(chapter)) {
            pageView.setText(R.string.reader_not_downloaded);
            setTitleBarText(bookName);
            return;
        }
        showPage(0);
    }

    /** 读出第 index 个下载的章并排成页；读不出时不变，返回 false */
    private boolean open(int index) {
        String path = chapters.get(index).filePath;
        String text;
        try {
            // A null path and any read error both end up as a null text, so open reports false and
            // leaves the current pages untouched.
            text = path == null ? null : new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            text = null;
        }
        if (text == null) {
            return false;
        }
        // chapter and the page lists change only once the text has been read, which keeps the old
        // chapter on screen when a neighbour fails to open.
        chapter = index;
        pages.clear();
        offsets.clear();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int padding = pageView.getPaddingTop();
        // The page area is the screen minus the padding on both sides, and the height also loses
        // 48dp. For example, a 1080x1920 screen at density 3 with 48 px padding gives 1080-96=984
        // wide and 1920-144-96=1680 high.
        layOut(text, dm.widthPixels - 2 * padding, dm.heightPixels - (int) (48 * dm.density) - 2 * padding,
            pageView.getTextSize());
        return true;
    }

    /** 用 com.neusoft 的排版把一章排成 width x height 的页 */
    private void layOut(String chapter, float width, float height, float textSize) {
        // The chapter is split into layout elements once. Each page pass below lays out the same
        // list again, starting from a new offset.
        List elements = TextSplitter.split(new SourceSegment(chapter, true, true), true);
        int start = 0;
        while (start < chapter.length()) {
            LayoutContext context = new LayoutContext();
            context.setParameter(Parameter.LAYOUT_WIDTH, width);
            context.setParameter(Parameter.LAYOUT_HEIGHT, height);
            context.getPaint().setTextSize(textSize);
            PageEntryImpl page = new PageEntryImpl(new LayoutInfoImpl(null), context);
            // Tells the page where in the chapter text it starts, so that only elements from start
            // onward fill this page.
            page.setOffset(start);
            page.setLayoutOrder(true);
            for (Object o : elements) {
                LayoutElement element = (LayoutElement) o;
                LayoutInfo info = new LayoutInfoImpl(page);
                if (element.setLayoutInformation(page, info, context)) {
                    element.layoutStage1(page, info, LayoutStage.STAGE1, context);
                }
            }
            page.layoutStage2(page, page.getLayoutInfo(), context);
            // A page that takes no characters would repeat forever, so layout stops there even if
            // text remains.
            if (page.getContentLength() == 0) {
                break;
            }
            offsets.add(page.getOffset());
            pages.add(page.getPageText());
            // The next page starts right after this page's content. For example, offset 0 with
            // length 812 makes the next page start at 812.
            start = page.getOffset() + page.getContentLength();
        }
    }

    /** 翻过一章的末页到下一个下载的章的首页，翻过首页到上一章的末页 */
    void showPage(int index) {
        // Asking for page -1 opens the previous chapter and jumps to its last page; asking for
        // pages.size() opens the next chapter at page 0. If open fails, pages keeps the old
        // chapter and the range check below ignores the request.
        if (index < 0 && chapter > 0 && open(chapter - 1)) {
            index = pages.size() - 1;
        } else if (index >= pages.size() && chapter + 1 < chapters.size() && open(chapter + 1)) {
            index = 0;
        }
        if (index < 0 || index >= pages.size()) {
            return;
        }
        current = index;
        pageView.setText(pages.get(index));
        setTitleBarText(bookName + " " + (index + 1) + "/" + pages.size());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A lift on the right half of the view moves forward one page and a lift on the left
            // half moves back. Returning true consumes the event.
            showPage(event.getX() > view.getWidth() / 2f ? current + 1 : current - 1);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        String contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        if (contentId != null && !pages.isEmpty()) {
            // Saves the current page's start offset and a progress value of
            // (current+1)/pages.size(). For example, page index 4 of 10 is saved as "50.0%".
            ReadRecordStore.getInstance().saveRecord(contentId, bookName, 1, chapters.get(chapter).chapterId,
                chapters.get(chapter).chapterName, null, getIntent().getStringExtra("BIG_LOGO_TAG"),
                offsets.get(current), String.format(java.util.Locale.US, "%.1f%%", 100f * (current + 1) / pages.size()), null, null);
        }
    }

    /** 关闭阅读器 */
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        // Every way the reader closes, including exit, returns result code 1 to the caller.
        setResult(1);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A newer reader may already have replaced instance, so it is cleared only when it still
        // refers to this activity.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
