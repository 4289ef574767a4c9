/*
 * Buffers log lines in memory and appends them in batches to timestamp-named files in a "log"
 * folder under the app's external cache directory. saveLog records the context, the time and the
 * directory on each call, then calls flushLog once the buffer passes 2048 characters. flushLog
 * starts a new LogWriter thread each time. Writers are serialized on mutex: each first deletes the
 * oldest entry when the folder holds more than 20, then drains the buffer into the file named from
 * the latest saved time. flushLog and onDestroy do nothing until appendInfo has been called at
 * least once, because mContext is set only there.
 */
package com.melsatix.ad.plugin.log;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Description：写日志文件的类
 */
public class FileLog {

    private static final int LOG_MAX_LEN = 2 * 1024;
    private static final int LOG_MAX_MEM = LOG_MAX_LEN * 8;
    /**
     * 定义最大的文件数
     */
    private static final int FILE_NUM_MAX = 20;
    private static final String FILE_PREFIX = "KsyLog-";
    private static final String FILE_FORMAT = ".log";
    /**
     * 定义的大小 4M
     */
    private static final long LOG_FILE_LEN = 4 * 1024 * 1024;
    /**
     * Shared by callers and writer threads, and guarded by its own monitor.
     */
    private static StringBuilder mStringBuilder = new StringBuilder();
    private static Object mutex = new Object();
    /**
     * Scratch list reused by getFileCrateTime and emptied after each use.
     */
    private static ArrayList<File> fileList = new ArrayList<>();
    private static String filePath;
    private static Context mContext;
    private static File logFileTemp;
    /**
     * The timestamp of the most recently saved entry, so a whole batch lands in the file named
     * after whichever entry came last before the writer ran.
     */
    private static long time;

    public static void appendInfo(Context context, String level, String info, long appendTime) {
        try {
            // Exceptions are swallowed so that logging never throws into the caller.
            saveLog(context, level, info, appendTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveLog(Context context, String level, String info, long appendTime) {
        String log = level + " " + info + "\n";
        time = appendTime;
        mContext = context;
        filePath = getLogCachePath(context);
        logFileTemp = new File(filePath);
        synchronized (mStringBuilder) {
            mStringBuilder.append(log);
            // For example, 2040 buffered characters plus a 20-character line make 2060, which is
            // more than 2048 and triggers a flush; the flush only starts a thread, so more lines
            // may be appended before it drains the buffer.
            if (mStringBuilder.length() > LOG_MAX_LEN)
                flushLog();
        }
    }

    public static void onDestroy() {
        flushLog();
    }

    public static void flushLog() {
        // Before the first saved entry there is no context or directory, and nothing to write.
        if (mContext == null) {
            return;
        }
        LogWriter logWriter = new LogWriter();
        Thread thread = new Thread(logWriter);
        thread.start();
    }


    public static String getLogFilePath() {
        return getLogCachePath(mContext) + File.separator + getFileName(time);
    }

    /**
     * 写文件的操作
     */
    private static void writeLog2File() {
        String log;
        // The buffer is copied and emptied under the lock, so callers can keep appending while the
        // file I/O runs outside it.
        synchronized (mStringBuilder) {
            log = mStringBuilder.toString();
            int len = mStringBuilder.length();
            mStringBuilder.delete(0, len);
        }
        String dirPath = getLogCachePath(mContext);
        // By this point the buffer has already been emptied, so when no directory is available the
        // drained text is dropped.
        if (StringsHelper.isEmpty(dirPath)) {
            KsyLog.d("---> MediaUtil.getLogDir() is empty");
            return;
        }
        String filePath = getLogFilePath();
        File logFile = new File(filePath);
        if (!logFile.exists()) {
            FileUtil.create(filePath);
        }
        // Opened in append mode, so successive batches for the same second accumulate in one file;
        // the text is encoded with the platform default charset.
        try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
            fos.write(log.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到文件的数量
     *
     * @param f
     */
    public static int getlist(File f) {
        int count = 0;
        if (f.isDirectory()) {
            File[] t = f.listFiles();
            if (t != null) {
                count = t.length;
                for (int i = 0; i < t.length; i++) {
                    if (t[i].isDirectory()) {
                        // A subdirectory is counted by its contents instead of by itself. A folder
                        // with 3 files and one subfolder holding 2 files gives 4 + (2 − 1) = 5.
                        count += getlist(t[i]) - 1;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 不使用
     * @param logFile
     */
    private static void cutLogFile(File logFile) {

        RandomAccessFile logFIleReader = null;
        BufferedOutputStream tempLogStream = null;
        try {
            String logDir = MediaUtil.getDir();
            if (StringsHelper.isEmpty(logDir)) {
                return;
            }

            String tempLogNamePath = logDir + File.separator + "temp.log";
            // Any leftover temp.log is removed first so the copy starts from an empty file.
            FileUtil.delete(tempLogNamePath);
            File tempLogFile = FileUtil.create(tempLogNamePath);
            if (tempLogFile == null) {
                return;
            }
            tempLogStream = new BufferedOutputStream(new FileOutputStream(tempLogFile));
            logFIleReader = new RandomAccessFile(logFile, "r");
            // Skips the first 2 MiB and copies the rest to temp.log, which then replaces the
            // original, so only the tail of the log is kept.
            logFIleReader.seek(LOG_FILE_LEN / 2);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = logFIleReader.read(buff)) != -1) {
                tempLogStream.write(buff, 0, len);
            }
            logFile.delete();
            tempLogFile.renameTo(logFile);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (tempLogStream != null) {
                    tempLogStream.close();
                }
                if (logFIleReader != null) {
                    logFIleReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 以时间为名称
     *
     * @return
     */
    private static String getFileName(long time) {
        return FILE_PREFIX + getDate(time) + FILE_FORMAT;
    }

    private static String getDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeR = sdf.format(time);
        return timeR;
    }

    private static String getFilePath() {
        String logDir = MediaUtil.getDir();
        if (StringsHelper.isEmpty(logDir)) {
            logDir = "";
        }
        return logDir;
    }

    /**
     * 日志的存储
     *
     * @return
     */
    private static String getLogCachePath(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and an empty path
        // is returned in that case.
        File cacheDir = context.getExternalCacheDir();
        String filePath = cacheDir == null ? "" : cacheDir + File.separator + "log";
        if (StringsHelper.isEmpty(filePath)) {
            filePath = "";
        }
        return filePath;
    }


    /**
     * 删除path目录下最后修改时间最早的文件
     *
     * @param path
     */
    private static void getFileCrateTime(File path) {
        if (path != null) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    fileList.add(file);
                }

                // Sorted by lastModified ascending, so index 0 is the oldest entry.
                Collections.sort(fileList, new FileComparator());
                if (files.length > 0) {
                    File file = fileList.get(0);
                    // Only one entry is removed per call, so a folder of 23 files shrinks by one
                    // on each flush.
                    file.delete();
                }
                fileList.clear();
            }

        }
    }

    public static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File arg0, File arg1) {
            if (arg0.lastModified() < arg1.lastModified()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private static class LogWriter implements Runnable {

        @Override
        public void run() {
            synchronized (mutex) {
                // logFileTemp holds the log directory set by saveLog; a count of 21 or more
                // triggers pruning before the write.
                int logNum = getlist(logFileTemp);
                if (logNum > FILE_NUM_MAX) {
                    //删除最早的文件
                    getFileCrateTime(logFileTemp);
                    writeLog2File();
                } else {
                    writeLog2File();
                }

            }
        }
    }
}
