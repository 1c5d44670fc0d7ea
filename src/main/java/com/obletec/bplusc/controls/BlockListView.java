/*
 * A plain ListView subclass with only the XML-inflation constructor and no behavior of its own.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 区块中的列表
 */
public class BlockListView extends ListView {
    public BlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
