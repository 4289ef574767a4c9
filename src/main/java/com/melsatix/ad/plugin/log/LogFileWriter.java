/*
 * Buffers log lines in memory and appends them to a file in the app's external cache "log"
 * directory. write prepends a flag and records the context and the file time. Once the shared
 * buffer exceeds 2048 characters, every append starts a thread running FlushTask. Under lock,
 * FlushTask deletes the oldest entry when the directory holds more than 20, then drains the buffer
 * to the current file.
 */
package com.melsatix.ad.plugin.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LogFileWriter {
	private static String logDir;
	private static File logDirFile;
	private static long logTime;

	private static Context context;

	// log文件list
	private static ArrayList<File> fileList = new ArrayList<File>();

	// 缓冲区
	private static StringBuilder buffer = new StringBuilder();

	private static Object lock = new Object();

	private static class FlushTask implements Runnable {

		@Override
		public void run() {
			synchronized (lock) {
				int count = countFiles(logDirFile);
				if (count > 20) {
					// 删除最老文件
					deleteOldest(logDirFile);
					// 写入缓存
					flushBuffer();
				} else {
					// 写入缓存
					flushBuffer();
				}
			}
		}

	}

	/**
	 * Counts regular files across the tree. Each subdirectory is first counted as one entry by
	 * files.length, then replaced by its own count, which is why one is subtracted. Example: 2
	 * files plus a subdirectory holding 3 files gives 3 + 3 − 1 = 5.
	 */
	public static int countFiles(File currentFile) {
		int count = 0;
		if (currentFile.isDirectory()) {
			File[] files = currentFile.listFiles();
			if (files != null) {
				count+=files.length;
				for(int i = 0;i < files.length;i++) {
					if(files[i].isDirectory()) {
						count+=countFiles(files[i]);
						count--;
					}
				}
			}
		}
		return count;
	}

	/**
	 * The name depends only on logTime, so all writes sharing one logTime append to the same file.
	 */
	private static String fileName(long currentTime) {
		return "KsyLog-" + formatTime(currentTime) + ".log";
	}

	private static String formatTime(long currentTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(currentTime);
	}

	private static String resolveLogDir(Context context) {
		File cacheDir = context.getExternalCacheDir();
		// An empty result means there is no external cache directory, and flushBuffer then skips
		// writing.
		String file = cacheDir == null ? "" : cacheDir + File.separator + "log";
		if (StringUtils.isEmpty(file)) {
			file = "";
		}
		return file;
	}

	/**
	 * Copies the entries into the shared fileList, sorts them oldest-first by modification time,
	 * deletes only the first one, and clears the list for the next call.
	 */
	private static void deleteOldest(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				fileList.add(files[i]);
			}
			int size = files.length;
			Collections.sort(fileList, new FileModifiedComparator());
			if (size > 0) {
				fileList.get(0).delete();
			}
			fileList.clear();
		}
	}

	public static void startFlush() {
		FlushTask task = new FlushTask();
		Thread thread = new Thread(task);
		thread.start();
	}

	private static void flushBuffer() {
		String result;
		// The buffer is copied and emptied under its own monitor, so appends can continue while
		// the copied text goes to disk.
		synchronized (buffer) {
			result = buffer.toString();
			buffer.delete(0, buffer.length());
		}

		String logDir = resolveLogDir(context);
		if (StringUtils.isEmpty(logDir)) {
			Logger.debug("---> MediaUtil.getLogDir() is empty");
		} else {
			String logFile = currentLogPath();
			File fileWrite = new File(logFile);

			if (!fileWrite.exists()) {
				FileUtils.ensureFile(logFile);
			}
			try (FileOutputStream fileOutputStream = new FileOutputStream(
					fileWrite, true)) {
				fileOutputStream.write(result.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static String currentLogPath() {
		return resolveLogDir(context) + File.separator + fileName(logTime);
	}

	private static void appendBuffer(Context context, String flag, String value,
									 long currentTime) {
		value += "\n";
		value = flag + " " + value;
		logTime = currentTime;
		LogFileWriter.context = context;
		logDir = resolveLogDir(context);
		logDirFile = new File(logDir);
		synchronized (buffer) {
			buffer.append(value);
			if (buffer.length() > 2048) {
				startFlush();
			}
		}
	}

	public static void write(Context context, String flag, String value,
							 long currentTime) {
		try {
			appendBuffer(context, flag, value, currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class FileModifiedComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareLastModified((File) obj1, (File) obj2);
		}

		public int compareLastModified(File obj1, File obj2) {
			long value;
			value = obj1.lastModified() - obj2.lastModified();
			if (value < 0) {
				return -1;
			} else {
				return 1;
			}
		}
	}

}
