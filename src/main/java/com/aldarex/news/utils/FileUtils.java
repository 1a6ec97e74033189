/*
 * Static helpers for choosing a cache directory and making sure a file exists. Neither keeps
 * state; createFile reports failure through its return value instead of throwing.
 */
package com.aldarex.news.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The app's external cache folder when external storage is mounted, else its internal cache.
     */
    public static String createRootPath(Context context) {
        // getExternalCacheDir can return null even with storage mounted, so the null check below
        // also covers that case.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        return (dir == null ? context.getCacheDir() : dir).getAbsolutePath();
    }

    /**
     * Creates the file and its folders if missing; false when it cannot be created.
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            // The mkdirs result is not checked; if it fails, createNewFile throws IOException and
            // the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file returns true without being touched; the file is created only when
            // absent.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
