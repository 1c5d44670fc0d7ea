/*
 * Root layout of the steal-book screen, holding its activity, plus a helper that switches a view
 * to a software drawing layer.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * StealBookActivity的主布局
 */
final class StealBookLayout extends RelativeLayout {
    final StealBookActivity activity;

    // 默认修饰符，外部类和匿名内部类可访问并使用
    StealBookLayout(final StealBookActivity activity, final Context context) {
	super(context);
	this.activity = activity;
    }

    // 使用软件绘制层
    static void setSoftwareLayerType(View view) {
	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
