package com.melsatix.ad.plugin.ui.rewardvideo.view;

import com.melsatix.ad.plugin.ui.webview.BaseWebViewManager;

/**
 * Adds nothing of its own and inherits all WebView setup and loading from BaseWebViewManager.
 */
public class RewardVideoWebView extends BaseWebViewManager {
}
