/*
 * Holds the strings both sides of the page bridge agree on, plus a helper that runs an asset
 * script inside a WebView. BridgeWebView builds its fetch and dispatch scripts from these
 * constants and splits returned addresses against RETURN_DATA.
 */
package com.melsatix.ad.plugin.jsbridge;

import android.webkit.WebView;

import com.melsatix.ad.plugin.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app side of the page bridge: the addresses a page loads to reach the app, and the scripts
 * the app runs in the page (WebViewJavascriptBridge.js in the assets defines the page side).
 */
public class BridgeUtil {

    /** A page loads this, then the name of the function answering and the data, to hand data back. */
    public static final String RETURN_DATA = "yy://return/";

    /** The page function that hands over the messages the page has queued. */
    public static final String FETCH_QUEUE = "_fetchQueue";

    /**
     * The page does not return its queue as the script's value; it hands the queue back by loading
     * a RETURN_DATA address, which is why evaluateJavascript is given no callback.
     */
    public static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge." + FETCH_QUEUE + "();";

    /** Filled with a message as JSON. */
    public static final String JS_HANDLE_MESSAGE = "WebViewJavascriptBridge._handleMessageFromNative(%s);";

    /**
     * Runs a script from the assets in the page the view shows.
     *
     * @param path the script's path in the assets
     */
    public static void webViewLoadLocalJs(WebView view, String path) {
        // An asset that cannot be opened or read is logged and skipped, so the page simply runs
        // without that script.
        try {
            InputStream in = view.getContext().getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole file is buffered because evaluateJavascript needs the script as one
                // string. Decoding as UTF-8 happens only at the end, so a multi-byte character
                // split across two 4096-byte reads stays intact.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                view.evaluateJavascript(out.toString("UTF-8"), null);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error("BRIDGEVIEW_LOG", "cannot read " + path, e);
        }
    }
}
