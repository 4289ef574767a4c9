/*
 * Prints the top or bottom edge of the box around formatted log output at debug level under the
 * given tag, and tests lines for blankness.
 */
package com.melsatix.ad.plugin.log;

import android.util.Log;

/**
 * The box drawn around JSON and XML log output.
 */
public class LogBorder {

    public static void printBorder(String tag, boolean isTop) {
        if (isTop) {
            Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════");
        } else {
            Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════");
        }
    }

    /**
     * True for a line of only whitespace, so empty lines inside the box are skipped.
     */
    public static boolean isBlank(String line) {
        // A null line counts as blank, so callers need no separate null test.
        return line == null || line.trim().length() == 0;
    }
}
