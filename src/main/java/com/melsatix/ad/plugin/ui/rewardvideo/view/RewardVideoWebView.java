package com.melsatix.ad.plugin.ui.rewardvideo.view;

import com.melsatix.ad.plugin.ui.webview.BaseWebViewManager;

/**
 * Inherits all WebView setup and loading from BaseWebViewManager, and adds loading the ad's own
 * HTML text for the landing page.
 */
public class RewardVideoWebView extends BaseWebViewManager {

    /**
     * Shows the given HTML text (not an address) in the WebView made by initWebView.
     */
    public void loadHtml(String html) {
        getWebView().loadData(encodeUrl(html), "text/html;charset=UTF-8", "");
    }
}
