/*
 * Copies boxed longs into a primitive array in list order, and closes a cursor unless it is null.
 */
package com.melsatix.ad.plugin.utils;

import android.database.Cursor;

import java.util.List;

public class PluginUtil {

    public static long[] toArray(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            // A null element throws NullPointerException when unboxed.
            array[i] = values.get(i);
        }
        return array;
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
