/*
 * prepare creates the image, cache and config directories under the app folder from StorageUtils.
 * Directories that already exist, or that cannot be made, are passed over without error.
 */
package com.obletec.bplusc.util;

import java.io.File;

/**
 * 启动时建好应用的存储目录（图片、缓存、配置）
 */
public final class StartupHelper
{
    private StartupHelper()
    {
    }

    public static void prepare()
    {
        new File(StorageUtils.getImageDir()).mkdirs();
        new File(StorageUtils.getCachePath()).mkdirs();
        new File(StorageUtils.getCfgDirectory()).mkdirs();
    }
}
