/*
 * Contract for a landing-page screen. initWebView first creates the view in a container, then
 * loadUrl and getWebView act on it, resume and pause follow the host, and destroy ends it.
 */
package com.melsatix.ad.plugin.ui.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melsatix.ad.plugin.bean.business.WebViewLoadInfo;

/**
 * WebView管理类
 */
public interface WebViewManager {
    //添加webview
    void initWebView(Context context, ViewGroup viewGroup, WebViewLoadInfo loadInfo);

    //加载url
    void loadUrl(String url);

    //获取webview
    WebView getWebView();

    void resume();

    void pause();
    //销毁webview
    void destroy();
}
