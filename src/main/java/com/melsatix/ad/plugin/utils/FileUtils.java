/*
 * Lays out the plug-in's folders under one root, ksyun_ad in the cache folder, and writes and
 * removes the text records kept there. Every path is joined onto getPluginCacheDir, so all other
 * methods follow any change of root. The record writers create missing folders themselves, and
 * each clean method removes a whole record folder at once.
 */
package com.melsatix.ad.plugin.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The plug-in's folders and local record files, all under the app's cache folder (the external
 * one when there is one).
 */
public class FileUtils {

    private static final String PLUGIN_DIR = "ksyun_ad";
    private static final String STATIS_DIR = "statis";
    private static final String AUTO_CACHE_DIR = "autocache";

    public static String getPluginCacheDir(Context context) {
        // The external cache is used when getExternalCacheDir returns a folder and the internal
        // one when it returns null, so the root can differ between calls if external storage comes
        // or goes.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return base + File.separator + PLUGIN_DIR;
    }

    /**
     * Where downloaded videos stay once complete.
     */
    public static String getVideoCachePath(Context context) {
        return getPluginCacheDir(context) + File.separator + "video";
    }

    /**
     * Where videos are written while they download.
     */
    public static String getVideoCachePathTemp(Context context) {
        return getPluginCacheDir(context) + File.separator + "video_temp";
    }

    public static String getApkCachePath(Context context) {
        return getPluginCacheDir(context) + File.separator + "apk";
    }

    /**
     * The local record of tracked ad behaviour.
     */
    public static void writeStatisInfo(Context context, String text, boolean append) {
        // behavior.txt and device.txt share the statis folder, which is why
        // cleanStatisAndDeviceInfo removes both records together.
        write(new File(getPluginCacheDir(context) + File.separator + STATIS_DIR, "behavior.txt"), text, append);
    }

    public static void writeDeviceInfo(Context context, String text, boolean append) {
        write(new File(getPluginCacheDir(context) + File.separator + STATIS_DIR, "device.txt"), text, append);
    }

    /**
     * The local record of auto-cache decisions.
     */
    public static void writeAutoCacheInfo(Context context, String text, boolean append) {
        write(new File(getPluginCacheDir(context) + File.separator + AUTO_CACHE_DIR, "autocache.txt"), text, append);
    }

    public static boolean cleanAutoCacheInfo(Context context) {
        // Removes the autocache folder with autocache.txt inside it; this is also true when there
        // was nothing to remove.
        return deleteDir(new File(getPluginCacheDir(context), AUTO_CACHE_DIR));
    }

    public static boolean cleanStatisAndDeviceInfo(Context context) {
        return deleteDir(new File(getPluginCacheDir(context), STATIS_DIR));
    }

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left there.
     */
    public static boolean deleteDir(File file) {
        com.melsatix.ad.plugin.log.FileUtils.deleteRecursive(file);
        // The result comes from checking the path afterwards, not from what deleteRecursive
        // reports, so a path that never existed counts as deleted.
        return !file.exists();
    }

    public static void deleteFileByPath(String path) {
        // Null or empty paths are ignored.
        if (!TextUtils.isEmpty(path)) {
            deleteDir(new File(path));
        }
    }

    public static void deleteExpireVideo(List<String> paths) {
        // Each path is deleted on its own and failures are not reported; the list itself must not
        // be null.
        for (String path : paths) {
            deleteFileByPath(path);
        }
    }

    public static boolean isExistsApk(File apkFile) {
        // A zero-length file counts as absent, so an empty file left behind is not taken as a
        // finished APK.
        return apkFile != null && apkFile.isFile() && apkFile.length() > 0;
    }

    private static void write(File file, String text, boolean append) {
        // Creates the record folder on the first write; the result is not checked, because a
        // folder that could not be made shows up as the IOException below.
        file.getParentFile().mkdirs();
        try {
            // With append false, each write replaces the file; with true, the text is added at its
            // end.
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the file handle even when the write fails.
                out.close();
            }
        } catch (IOException e) {
            // Errors are printed and swallowed, so callers never learn that a record was not
            // written.
            e.printStackTrace();
        }
    }
}
