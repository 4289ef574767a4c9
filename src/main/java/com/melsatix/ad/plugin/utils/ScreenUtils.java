/*
 * Caches the screen's two sides in static fields on first use and converts dp to pixels with the
 * current density.
 */
package com.melsatix.ad.plugin.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion. The size is kept as the screen is held upright: width the
 * shorter side, height the longer; callers swap the two for landscape.
 */
public class ScreenUtils {

    private static int sScreenWidth;

    private static int sScreenHeight;

    /**
     * Reads and keeps the screen size.
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // min and max give the same pair however the device is held: 1920x1080 and 1080x1920 both
        // store 1080 and 1920.
        sScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        sScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The shorter side of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        // Zero means unread, so a zero reading is read again on each call.
        if (sScreenWidth == 0) {
            initScreenSize(context);
        }
        return sScreenWidth;
    }

    /**
     * The longer side of the screen in pixels.
     */
    public static int getScreenHeight(Context context) {
        if (sScreenHeight == 0) {
            initScreenSize(context);
        }
        return sScreenHeight;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 3 dp at density 1.5 is
        // 4.5 + 0.5, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
