/*
 * Moves downloaded video files into a size-bounded DiskLruCache and answers whether a video is
 * already there. The key is the last path segment of a URL or path, so addCache, isCached and
 * cacheVideo all use the same name for the same video. addCache copies the file through an editor,
 * commits, then deletes the source. pause flushes the cache, and syncRecordAndClose flushes and
 * then closes it. isCached checks for a file on disk directly.
 */
package com.melsatix.ad.plugin.cache;

import android.content.Context;
import android.text.TextUtils;

import com.melsatix.ad.plugin.cache.disklrucache.DiskLruCache;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Singleton around one DiskLruCache in the video cache directory. init must run first, or the
 * other calls log and return.
 */
public class AutoCacheManager {
    public static final String TAG = "ResCacheManager";
    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly built instance.
     */
    private static volatile AutoCacheManager mInstance = null;
    /**
     * Null until an open succeeds; addCache, pause and closeDiskCache return early while it is
     * null.
     */
    private DiskLruCache mDiskLruCache;
    /**
     * isCached passes this to getVideoCachePath without a null check, so init must come first
     * there too.
     */
    private Context mContext;
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
     */
    private static final int DEFAULT_MAX_DISK_SIZE = 500 * 1024 * 1024;


    private AutoCacheManager() {

    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from building two instances.
     */
    public static AutoCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (AutoCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new AutoCacheManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Calling init again opens a fresh cache and replaces the stored reference.
     */
    public void init(Context context) {
        mContext = context;
        createDiskCache();
    }

    private void createDiskCache() {
        if (mContext == null) {
            Logger.error(TAG, "please init context first!");
            return;
        }
        try {
            String cacheDir = FileUtils.getVideoCachePath(mContext);
            File file = new File(cacheDir);

            // The value count of 1 matches newOutputStream(0) in addCache. The version argument
            // comes from getSdkVersion, which gives 410.
            mDiskLruCache = DiskLruCache.open(file, getSdkVersion(), 1, DEFAULT_MAX_DISK_SIZE);
        } catch (Exception e) {
            // A failed open leaves mDiskLruCache as it was before.
            e.printStackTrace();
        }

    }

    /**
     * Returns quietly on an empty path or key, or before init; in each of these cases nothing is
     * written and the source file stays.
     */
    public void addCache(String oldPath, String key) {
        if (TextUtils.isEmpty(oldPath)) {
            Logger.error(TAG, "addCache oldPath is null");
            return;
        }


        if (TextUtils.isEmpty(key)) {
            Logger.error(TAG, "addCache key is null");
            return;
        }

        if (mDiskLruCache == null) {
            Logger.error(TAG, "please init context first!");
            return;
        }

        // Example: the key "dir/sub/c.mp4" becomes "c.mp4", so two URLs ending in the same name
        // share one entry.
        key = getVideoNameFromUrl(key);
        OutputStream outputStream;

        try {
            DiskLruCache.Editor edit = mDiskLruCache.edit(key);
            outputStream = edit.newOutputStream(0);
            // Commit only after a full copy; otherwise abort, so no partial entry stays in the
            // cache.
            boolean copied = copyFile(oldPath, outputStream);
            if (copied) { // 获取到outputStream 进行写入缓存并且提交
                edit.commit();
                // The source file is deleted only after a commit. On abort or an exception it is
                // kept.
                cleanTempFile(oldPath);
            } else {
                edit.abort();
            }
        } catch (Exception e) {
            Logger.error(TAG, "exception = " + e.getMessage());
            e.printStackTrace();
        }


    }

    public void pause() {
        if (mDiskLruCache == null) {
            Logger.error(TAG, "please init context first!");
            return;
        }

        try {
            // Flushing keeps the cache open for further use; only closeDiskCache ends it.
            mDiskLruCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mDiskLruCache still holds the closed instance afterwards. Call init again before
     * reusing this manager.
     */
    public void closeDiskCache() {
        if (mDiskLruCache == null) {
            Logger.error(TAG, "please init context first!");
            return;
        }

        try {
            mDiskLruCache.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flush must come before close, so pending records are written first.
     */
    public void syncRecordAndClose() {
        pause();
        closeDiskCache();
    }

    private void cleanTempFile(String oldPath) {
        File tmp = new File(oldPath);
        FileUtils.deleteDir(tmp);
    }

    /**
     * split drops trailing empty strings, so "a/b/" gives "b". A key without "/" is returned
     * unchanged.
     */
    private String getVideoNameFromUrl(String key) {
        String[] splits = key.split("/");

        return splits[splits.length - 1];
    }

    // 外部快速判断是否已经缓存
    public boolean isCached(String key) {
        boolean flag = false;
        // An empty key returns false without touching the disk.
        if (TextUtils.isEmpty(key)) {
            Logger.error(TAG, "addCache key is null");
            return flag;
        }
        key = getVideoNameFromUrl(key);

        // The path is the cache directory plus the stripped name, for example <cacheDir>/c.mp4.
        String videoCachePath = FileUtils.getVideoCachePath(mContext);
        String cachedVideoPath = videoCachePath + File.separator + key;
        flag = new File(cachedVideoPath).exists();

        return flag;
    }

    /**
     * The snapshot from get is discarded. There is no null check here, so a missing cache surfaces
     * as a caught exception.
     */
    public void cacheVideo(String key) {

        if (TextUtils.isEmpty(key)) {
            Logger.error(TAG, "addCache key is null");
            return;
        }

        key = getVideoNameFromUrl(key);
        try {
            mDiskLruCache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true only once every byte is written and flushed. Closing out also closes the
     * editor's stream, which addCache relies on before it commits.
     */
    private boolean copyFile(String oldPath, OutputStream outputStream) {
        boolean copy = false;

        FileInputStream input = null;
        BufferedOutputStream out = null;
        try {
            // A missing source returns false, which makes addCache abort the edit.
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                return copy;
            }
            input = new FileInputStream(oldPath);
            // The wrapper adds a buffer over the editor's stream; the flush below pushes its last
            // bytes through.
            out = new BufferedOutputStream(outputStream);
            int len = -1;
            // The buffer is 100 KiB, or 102,400 bytes.
            byte[] buff = new byte[1024 * 100];//100k 的缓存
            // Example: a 250,000-byte file is read as 102,400, 102,400 and 45,200 bytes, and then
            // read returns -1.
            while ((len = input.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            // Set only after the loop and the flush finish; any exception before that leaves it
            // false.
            copy = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    // Both closes sit in one try, so if closing input throws, out is not closed.
                    input.close();
                }
                if (out != null) {
                    out.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copy;
    }

    /**
     * "4.1.0" gives 4*100 + 1*10 + 0 = 410. Parts above 9 overlap: "4.10.0" and "5.0.0" both give
     * 500. On a parse error the partial sum is returned.
     */
    private int getSdkVersion() {
        int version = 0;
        // The string is fixed here, so every call computes the same number.
        String sdkVersion = "4.1.0";
        try {
            if (!TextUtils.isEmpty(sdkVersion)) {
                String[] splits = sdkVersion.split("\\.");
                if (splits != null) {
                    // Each part is weighted by its place, as hundreds, tens and ones; parts past
                    // the third are ignored.
                    if (splits.length >= 1)
                        version += Integer.valueOf(splits[0]) * 100;

                    if (splits.length >= 2)
                        version += Integer.valueOf(splits[1]) * 10;

                    if (splits.length >= 3)
                        version += Integer.valueOf(splits[2]) * 1;
                }
            }


        } catch (Exception e) {
            Logger.error(TAG, "getAppVersion exception = " + e.getMessage());
            e.printStackTrace();
        }
        return version;
    }
}
