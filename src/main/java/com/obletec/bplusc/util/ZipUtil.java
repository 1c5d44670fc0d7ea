/*
 * unzip streams each entry of a zip file into destDir through one 4 KB buffer and creates
 * directories as they appear. It returns true once the last entry is done. On any IOException it
 * logs the error and returns false, and files already written stay in place.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 文件
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    /**
     * 把 zipPath 解压到目录 destDir
     *
     * @param overwrite 为 true 时覆盖已有的文件，否则保留它们
     * @return 是否成功
     */
    public static boolean unzip(String zipPath, String destDir, boolean overwrite) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[4096];
            // getNextEntry closes the previous entry and moves to the next one's data, so the
            // inner loop reads only the current entry.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(destDir, entry.getName());
                // A directory entry only creates the folder. When overwrite is false and the file
                // exists, the entry is skipped, and getNextEntry passes over its unread data.
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (overwrite || !file.exists()) {
                    // A file entry can come before its directory entry, so its parent directories
                    // are created here too.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // read returns -1 at the end of the current entry, so n > 0 ends the loop
                        // there.
                        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // The output is closed even when a write fails, before the exception
                        // reaches the outer catch.
                        out.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.error("ZipUtil", "unzip " + zipPath + ": " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error("ZipUtil", "close " + zipPath + ": " + e);
                }
            }
        }
    }
}
