/*
 * Sends text to Android Log in pieces of at most 4000 characters, routing each piece to the Log
 * method for a numeric priority. Priorities outside 1 to 6 are dropped without output.
 */
package com.melsatix.ad.plugin.log;

import android.util.Log;

public class ChunkedLog {
    // 内容过长时按 4000 字符分段输出
    public static void logChunked(int priority, String tag, String content) {
        int contentLength = content.length();
        int maxLength = 4000;
        // Example: 9000 characters gives chunkCount 2. The loop logs characters 0–3999 and
        // 4000–7999, and the tail logs 8000–8999. When the length is an exact multiple, such as
        // 8000, the tail is an empty string and is still logged.
        int chunkCount = contentLength / maxLength;

        if (chunkCount > 0) {
            int i = 0;
            int start = 0;
            for (; i < chunkCount; i++) {
                logByPriority(priority, tag, content.substring(start, start + maxLength));
                start += maxLength;
            }
            logByPriority(priority, tag, content.substring(start, contentLength));

        } else {
            logByPriority(priority, tag, content);
        }
    }

    // 级别：1 verbose, 2 debug, 3 info, 4 warn, 5 error, 6 assert
    private static void logByPriority(int priority, String tag, String content) {
        switch (priority) {
            case 1:
                Log.v(tag, content);
                break;
            case 2:
                Log.d(tag, content);
                break;
            case 3:
                Log.i(tag, content);
                break;
            case 4:
                Log.w(tag, content);
                break;
            case 5:
                Log.e(tag, content);
                break;
            case 6:
                Log.wtf(tag, content);
                break;
            default:
                break;
        }
    }
}
