/*
 * A frame layout that inflates listening_book_reader into itself when it is built. release removes
 * every child view, which drops the inflated tree.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.widget.FrameLayout;

import com.briremex.client.R;

/**
 * 听书播放界面的视图（布局 listening_book_reader）
 */
public class ListeningBookReaderView extends FrameLayout {
    public ListeningBookReaderView(Activity activity) {
        super(activity);
        inflate(activity, R.layout.listening_book_reader, this);
    }

    public void release() {
        removeAllViews();
    }
}
