/*
 * Keeps the last twenty log lines in a shared list and shows them, joined by newlines, in a text
 * view added as an overlay window. log may run on any thread: it updates the list under its lock
 * and posts the new text to the view's thread. show adds the overlay once and hide removes it.
 * Lines logged while hidden are still kept and appear once show logs its first line.
 */
package com.melsatix.ad.plugin.log.screenlog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsatix.ad.plugin.base.BasePluginService;

import java.util.LinkedList;

/**
 * The on-screen log of a debug build: the latest lines in an overlay over the host's screens.
 */
public class ScreenLog {

    private static final int MAX_LINES = 20;
    private static final LinkedList<String> lines = new LinkedList<>();
    private static WindowManager windowManager;
    private static TextView view;

    public static void log(String line) {
        final String text;
        // The lock covers both the trim and the join, so a concurrent log never renders a
        // half-updated list.
        synchronized (lines) {
            lines.add(line);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
            text = TextUtils.join("\n", lines);
        }
        // view is read once into a local, so a hide between the test and the post cannot turn it
        // null here.
        final TextView target = view;
        if (target != null) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    target.setText(text);
                }
            });
        }
    }

    /**
     * Needs the overlay permission; without it the log stays off screen.
     */
    public static void show(Context context) {
        // A second show while the overlay is up does nothing, so one overlay window exists at a
        // time.
        if (view != null) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextView textView = new TextView(context.getApplicationContext());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // addView throws when the overlay cannot be added; view then stays null, and show can be
        // tried again.
        try {
            windowManager.addView(textView, params);
            view = textView;
            log("screen log on");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no overlay is shown.
     */
    public static void hide(BasePluginService service) {
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }
}
