/*
 * Activity that only tracks its live instance in a static field, read through Instance().
 * onDestroy clears the field only while it still refers to this object, so a newer screen stays
 * registered.
 */
package com.obletec.bplusc.reader.playmedia;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;

/**
 * 视频播放界面。打开听书时关闭它
 */
public class PEPlayerActivity extends CMActivity {
    private static PEPlayerActivity instance;

    /** 打开着的界面，没有时为 null */
    public static PEPlayerActivity Instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
