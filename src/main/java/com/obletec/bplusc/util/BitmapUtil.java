/*
 * Decodes resource or file images through BitmapFactory with a sample size, so large images load
 * at reduced resolution. decodeResource gets its resources from StorageUtils.getContext, so a
 * context must be available before it is called.
 */
package com.obletec.bplusc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按采样率解码图片，采样率 2 时宽高各缩小一半
 */
public final class BitmapUtil
{
    private BitmapUtil()
    {
    }

    /**
     * @param scaled 是否按屏幕密度缩放
     */
    public static Bitmap decodeResource(int resId, int sampleSize, boolean scaled)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side is divided by the sample size, so 4 applied to a 1200×800 image gives 300×200.
        options.inSampleSize = sampleSize;
        options.inScaled = scaled;
        return BitmapFactory.decodeResource(StorageUtils.getContext().getResources(), resId, options);
    }

    public static Bitmap decodeFile(String path, int sampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
