/*
 * Routes each log call by numeric level. First, when an app context is set and the tag is among
 * StatisConstants' tags, it stores a statistics entry. Then, if logging is enabled or the level is
 * warn or error, it prints to logcat through ChunkedLog, JsonLog or XmlLog, and, depending on
 * logMode, appends a line through LogFileWriter. init should run first to set the context, tag
 * prefix, mode and the file time. Until then statistics are skipped, and logMode 0 writes no
 * files.
 */
package com.melsatix.ad.plugin.log;

import android.content.Context;
import android.text.TextUtils;

import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.statis.bean.StatisConstants;
import com.melsatix.ad.plugin.statis.bean.StatisLog;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.statis.storage.local.StatisStorage;
import com.melsatix.ad.plugin.utils.HeartBeatManager;
import com.melsatix.ad.plugin.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	private static String tagPrefix;

	private static int logMode;

	private static long logTime;

	private static Context appContext;

	private static boolean useDefaultTag = true;

	/**
	 * Gates only levels below warn; warn and error print even when false.
	 */
	private static boolean enabled = true;

	/**
	 * Gives the level names stored in statistics; verbose, json, xml and unknown levels become
	 * Debug.
	 */
	private static String levelName(int level) {
		String levelName;
		switch (level) {
			case 2:
				levelName = "Debug";
				break;
			case 3:
				levelName = "Info";
				break;
			case 4:
				levelName = "Warn";
				break;
			case 5:
				levelName = "Error";
				break;
			default:
				levelName = "Debug";
		}
		return levelName;
	}

	/**
	 * When inMillis is false, the value is taken as seconds. For example, 1500 becomes
	 * 1,500,000 ms.
	 */
	public static String formatTimestamp(long millis, boolean inMillis) {
		Date date;
		if (inMillis) {
			 date = new Date(millis);
		} else {
			 date = new Date(millis * 1000);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return format.format(date);
	}

	/**
	 * No argument gives an empty message, one gives its text. Two or more arguments each get their
	 * own "Param[i] = value" line.
	 */
	private static String formatParams(Object... args) {
		String msg = "";

		// Example: arguments ("a", null) give "\nParam[0] = a\nParam[1] = null\n".
		if (args.length > 1) {
			StringBuilder sb = new StringBuilder();
			sb.append('\n');
			for (int i = 0; i < args.length; ++i) {
				Object p = args[i];
				if (p == null) {
					sb.append("Param").append('[').append(i).append(']')
							.append(' ').append('=').append(' ').append("null")
							.append('\n');
				} else {
					sb.append("Param").append('[').append(i).append(']')
							.append(' ').append('=').append(' ')
							.append(p.toString()).append('\n');
				}
			}
			msg = sb.toString();
		} else if (args.length == 1) {
			Object first = args[0];
			if (first == null) {
				msg = "null";
			} else {
				msg = first.toString();
			}
		}
		return msg;
	}

	/**
	 * Only OutOfMemoryError is caught; any other exception from building or saving the entry
	 * reaches the logging caller.
	 */
	private static void reportSafely(int level, String tag, Object... paras) {
		if (appContext != null) {
			try {
				reportStatis(level, tag, paras);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * logTime is passed to every file write and fixes the file name, so reusing a value keeps
	 * appending to one file.
	 */
	public static void init(Context context, boolean shouldLog, String tag, int mode, long logTime) {
		appContext = context;
		enabled = shouldLog;
		tagPrefix = tag;
		useDefaultTag = TextUtils.isEmpty(tagPrefix);
		Logger.logTime = logTime;
		Logger.logMode = mode;
	}

	public static void debug(Object msg) {
		// Wrapping msg in a one-element array logs an array or null message as a single value
		// instead of spreading it as varargs.
		logInternal(2, null, new Object[]{msg});
	}

	public static void debug(String tag, Object... msg) {
		logInternal(2, tag, msg);
	}

	/**
	 * Only tags listed in StatisConstants are stored, with paras[0] as the content, empty when there
	 * is none. paras[0] must not be null for those tags.
	 */
	private static void reportStatis(int level, String tag, Object[] paras) {
		if(!TextUtils.isEmpty(tag) && StatisConstants.getStatisTags().contains(tag)) {
			StatisLog statisLog = new StatisLog();
			statisLog.app_id = GlobalInfo.getInstance().getApp().getApp_id();
			statisLog.device_id = GlobalInfo.getInstance().getDevice().getUdid();
			statisLog.level = levelName(level);
			statisLog.timestamp = HeartBeatManager.getInstance().getServerTime();
			statisLog.event_type = tag;
			statisLog.content = paras.length == 0 ? "" : paras[0].toString();
			StatisCache statisCache = new StatisCache();
			statisCache.setContent(JsonUtils.toJson(statisLog));
			StatisStorage.getInstance(appContext).save(statisCache);
		}
	}

	public static void error(Object msg) {
		logInternal(5, null, new Object[]{msg});
	}

	public static void info(String tag, Object... msg) {
		logInternal(3, tag, msg);
	}

	// 级别：1 verbose, 2 debug, 3 info, 4 warn, 5 error, 7 json, 8 xml
	// logMode 为 1 时全部写文件，为 3 时只写 debug 到 error
	private static void logInternal(int level, String tag, Object... paras) {
		reportSafely(level, tag, paras);
		// The statistics step above has already run, whether or not anything prints here.
		if ((level == 5 || level == 4 || enabled)) {
			// Depth 5 relies on the chain from the public method to logInternal to callerInfo;
			// adding another method to that chain shifts which frame is reported.
			String[] result = callerInfo(5, tag, paras);
			String className = result[0];
			String content = result[1];
			String location = result[2];
			String currentTime = formatTimestamp(System.currentTimeMillis(), true);

			StringBuffer sb = new StringBuffer();
			sb.append(currentTime).append(" ").append(className).append(": ")
					.append(location).append(" >> ").append(content);

			switch (level) {
				case 3:
					// Logcat gets location and content without a timestamp, while the file lines
					// built in sb add the time and tag.
					ChunkedLog.logChunked(level, className, location + content);
					if (logMode == 1
							|| logMode == 3) {
						LogFileWriter.write(appContext, "I", sb.toString(),
								logTime);
					}
					break;
				case 2:
					ChunkedLog.logChunked(level, className, location + content);
					if (logMode == 1
							|| logMode == 3) {
						// Debug file lines leave out the timestamp and tag that the other levels
						// take from sb.
						LogFileWriter.write(appContext, "D", location + " >> "
								+ content, logTime);
					}
					break;
				case 1:
					ChunkedLog.logChunked(level, className, location + content);
					if (logMode == 1) {
						LogFileWriter.write(appContext, "V", sb.toString(),
								logTime);
					}
					break;
				case 4:
					ChunkedLog.logChunked(level, className, location + content);
					if (logMode == 1
							|| logMode == 3) {
						LogFileWriter.write(appContext, "W", sb.toString(),
								logTime);
					}
					break;
				case 5:
					ChunkedLog.logChunked(level, className, location + content);
					if (logMode == 1
							|| logMode == 3) {
						LogFileWriter.write(appContext, "E", sb.toString(),
								logTime);
					}
					break;
				case 7:
					// For JSON and XML the location becomes the header printed above the formatted
					// content.
					JsonLog.printJson(className, content, location);
					if (logMode == 1) {
						LogFileWriter.write(appContext, "JSON", sb.toString(),
								logTime);
					}
					break;
				case 8:
					XmlLog.printXml(className, content, location);
					if (logMode == 1) {
						LogFileWriter
								.write(appContext, "XML", sb.toString(), logTime);
					}
					break;
				default:
					break;
			}
		}
	}

	public static void warn(String tag, Object... msg) {
		logInternal(4, tag, msg);
	}

	public static void error(String tag, Object... msg) {
		logInternal(5, tag, msg);
	}

	/**
	 * Returns tag, content and location in that order.
	 */
	private static String[] callerInfo(int stackDepth, String tag,
									   Object... paras) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[stackDepth];
		String fileName = caller.getClassName();

		// Example: com.a.b.Foo$Bar becomes Foo$Bar.java, and the $ split then gives Foo.java, the
		// file of the outer class.
		String[] callerClazzName = fileName.split("\\.");
		if (callerClazzName.length > 0) {
			callerClazzName[callerClazzName.length - 1] = callerClazzName[callerClazzName.length - 1] + ".java";
			fileName = callerClazzName[callerClazzName.length - 1];
		}
		if (fileName.contains("$")) {
			callerClazzName = fileName.split("\\$");
			fileName = callerClazzName[0] + ".java";
		}

		String method = caller.getMethodName();
		int lineNumber = caller.getLineNumber();
		// StackTraceElement reports negative numbers when line information is unavailable or the
		// frame is native; these print as 0.
		if (lineNumber < 0) {
			lineNumber = 0;
		}

		if (tag == null) {
			tag = "";
		}

		// Example: with no prefix, an empty tag becomes KsyLog and a non-empty tag is kept. With
		// prefix P, tag x becomes P_x and an empty tag becomes just P.
		if (useDefaultTag && TextUtils.isEmpty(tag)) {// 如果标记为空，并使用默认标记
			tag = "KsyLog";
		} else if (!useDefaultTag) {
			tag = tagPrefix + (TextUtils.isEmpty(tag) ? "" : "_" + tag);
		}

		String[] result = new String[3];
		result[0] = tag;
		result[1] = paras == null ? "Log with null object" : formatParams(paras);
		result[2] = "[ (" + fileName + ":" + lineNumber + ")#" + method + " ] ";

		return result;
	}

}
