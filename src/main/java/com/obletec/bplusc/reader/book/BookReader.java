package com.obletec.bplusc.reader.book;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;

/**
 * 书籍阅读界面。同一时间只开一个阅读器：打开听书时由 exit 关闭
 */
public class BookReader extends CMActivity {
    private static BookReader instance;

    /** 打开着的界面，没有时为 null */
    public static BookReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /** 关闭阅读器 */
    public void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
