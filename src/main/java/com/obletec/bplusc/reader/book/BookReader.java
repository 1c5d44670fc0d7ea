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
import com.obletec.bplusc.database.model.DownloadData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍阅读界面：打开下载好的一章（extra PATH，没有时按 CONTENT_ID_TAG、CHAPTER_ID_TAG 取下载记录），由
 * com.neusoft 的排版把它排成一页页，点屏幕右半边翻到下一页、左半边翻到上一页。离开时记下阅读进度，关闭时
 * 以结果码 1 返回书架。同一时间只开一个阅读器：打开听书时由 exit 关闭
 */
public class BookReader extends CMActivity implements View.OnTouchListener {
    private static BookReader instance;

    /** 各页的文字 */
    final List<String> pages = new ArrayList<String>();

    /** 各页在本章中的起点 */
    private final List<Integer> offsets = new ArrayList<Integer>();

    int current;

    private TextView pageView;

    private String bookName;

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
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int padding = (int) (16 * dm.density);
        pageView.setPadding(padding, padding, padding, padding);
        pageView.setTextSize(AppConfig.getFontSize() > 0 ? AppConfig.getFontSize() : 19);
        pageView.setOnTouchListener(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(pageView);
        String path = getIntent().getStringExtra("PATH");
        if (path == null) {
            DownloadData data = BookDatabase.getInstance().queryDownload(getIntent().getStringExtra("CONTENT_ID_TAG"),
                getIntent().getStringExtra("CHAPTER_ID_TAG"));
            path = data != null ? data.filePath : null;
        }
        String chapter = null;
        try {
            chapter = path == null ? null : new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            chapter = null;
        }
        if (chapter == null) {
            pageView.setText(R.string.reader_not_downloaded);
            setTitleBarText(bookName);
            return;
        }
        layOut(chapter, dm.widthPixels - 2 * padding, dm.heightPixels - (int) (48 * dm.density) - 2 * padding,
            pageView.getTextSize());
        showPage(0);
    }

    /** 用 com.neusoft 的排版把一章排成 width x height 的页 */
    private void layOut(String chapter, float width, float height, float textSize) {
        List elements = TextSplitter.split(new SourceSegment(chapter, true, true), true);
        int start = 0;
        while (start < chapter.length()) {
            LayoutContext context = new LayoutContext();
            context.setParameter(Parameter.LAYOUT_WIDTH, width);
            context.setParameter(Parameter.LAYOUT_HEIGHT, height);
            context.getPaint().setTextSize(textSize);
            PageEntryImpl page = new PageEntryImpl(new LayoutInfoImpl(null), context);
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
            if (page.getContentLength() == 0) {
                break;
            }
            offsets.add(page.getOffset());
            pages.add(page.getText2());
            start = page.getOffset() + page.getContentLength();
        }
    }

    void showPage(int index) {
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
            showPage(event.getX() > view.getWidth() / 2f ? current + 1 : current - 1);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        String contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        if (contentId != null && !pages.isEmpty()) {
            ReadRecordStore.getInstance().saveRecord(contentId, bookName, 1, getIntent().getStringExtra("CHAPTER_ID_TAG"),
                getIntent().getStringExtra("CHAPTER_NAME_TAG"), null, getIntent().getStringExtra("BIG_LOGO_TAG"),
                offsets.get(current), String.format(java.util.Locale.US, "%.1f%%", 100f * (current + 1) / pages.size()), null, null);
        }
    }

    /** 关闭阅读器 */
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        setResult(1);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
