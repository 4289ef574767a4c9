/*
 * Logs each page message with its handler name and data, and answers null, which BridgeWebView
 * still sends back when the page gave a callbackId.
 */
package com.melsatix.ad.plugin.jsbridge;

import com.melsatix.ad.plugin.log.Logger;

/**
 * Takes the messages a page sends over the bridge. The app registers no handler of its own, so
 * every message comes here: it is logged, and answered with no data so that a page callback
 * waiting for the answer still runs.
 */
public class DefaultHandler {

    /**
     * @param handlerName the handler the page named, or null
     * @param data        the page's data
     * @return the answer for the page
     */
    public String handle(String handlerName, String data) {
        Logger.info("BRIDGEVIEW_LOG", "page message, handler = " + handlerName + ", data = " + data);
        return null;
    }
}
