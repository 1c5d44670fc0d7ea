/*
 * Activity that shows a local text file in a scrollable TextView inside the single_title layout.
 * It keeps a static reference to its live instance so that other screens can find it and close it.
 * onCreate builds the view first and reads the whole file only when the intent asks for local-file
 * mode and supplies a path.
 */
package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * 本地书阅读界面：以 KEY_OPEN_MODE 为 MODE_LOCAL_FILE 打开 KEY_FILE_PATH 的文本文件（UTF-8，不是时按 GBK）。
 * 同一时间只开一个阅读器：打开听书时由 exit 关闭
 */
public class LocalBookReader extends CMActivity {
    public static final String KEY_OPEN_MODE = "open_mode";

    public static final int MODE_LOCAL_FILE = 1;

    public static final String KEY_FILE_PATH = "file_path";

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still refers to this object.
     */
    private static LocalBookReader instance;

    TextView textView;

    /** 打开着的界面，没有时为 null */
    public static LocalBookReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.single_title);
        textView = new TextView(this);
        textView.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(textView);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(scroll);
        String path = getIntent().getStringExtra(KEY_FILE_PATH);
        // Any other mode, or a missing path, leaves the text view empty and the title unchanged.
        if (getIntent().getIntExtra(KEY_OPEN_MODE, 0) != MODE_LOCAL_FILE || path == null) {
            return;
        }
        File file = new File(path);
        setTitleBarText(file.getName());
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String text = new String(bytes, "UTF-8");
            // The String constructor replaces malformed UTF-8 bytes with U+FFFD, so finding one
            // means the same bytes are decoded again as GBK.
            if (text.indexOf('\uFFFD') >= 0) {
                text = new String(bytes, Charset.forName("GBK"));
            }
            textView.setText(text);
        } catch (IOException e) {
            textView.setText(R.string.reader_not_downloaded);
        }
    }

    /** 关闭阅读器 */
    public void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer reader may already have replaced instance; clearing only our own reference keeps
        // that newer one reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
