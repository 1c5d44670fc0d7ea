/*
 * prepareFile creates any missing parent directories of path. A bare file name with no parent does
 * nothing, and a failed mkdirs is not reported.
 */
package com.obletec.bplusc.util;

import java.io.File;

/**
 * 文件的准备
 */
public final class FileHelper {
    private FileHelper() {
    }

    /** 建好文件所在的目录 */
    public static void prepareFile(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
