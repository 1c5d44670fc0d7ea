package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;

/**
 * 本地书阅读界面。同一时间只开一个阅读器：打开听书时由 exit 关闭
 */
public class LocalBookReader extends CMActivity {
    private static LocalBookReader instance;

    /** 打开着的界面，没有时为 null */
    public static LocalBookReader getInstance() {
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
