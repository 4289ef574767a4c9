/*
 * Creates one BridgeWebView in a caller's container, configures it, loads an address or inline
 * HTML, and forwards the host's pause, resume and destroy to it. initWebView must run first:
 * loadUrl, configureSettings and loadHtml-style callers use webView without a check. getUserAgent,
 * resume, pause and destroy do check it for null. loadUrl picks its source by SDK environment, and
 * in environment 0 an address configured in the SDK proxy takes precedence. destroy detaches the
 * view and clears the field, so a repeated destroy does nothing.
 */
package com.melsatix.ad.plugin.ui.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.bean.business.WebViewLoadInfo;
import com.melsatix.ad.plugin.jsbridge.BridgeWebView;
import com.melsatix.ad.plugin.jsbridge.DefaultHandler;
import com.melsatix.ad.plugin.log.Logger;

public class BaseWebViewManager implements WebViewManager {
    private Context context;
    private BridgeWebView webView;

    public String getUserAgent() {
        if (null != webView) {
            return webView.getSettings().getUserAgentString();
        }
        Logger.error("HttpRequest", "getUserAgent  is null");
        // Returns an empty string, not null, before initWebView or after destroy.
        return "";
    }

    /**
     * web view创建并且初始化
     */
    @Override
    public void initWebView(Context context, ViewGroup viewGroup, WebViewLoadInfo loadInfo) {
        // An early return leaves webView null, so the methods that use it without a check must not
        // be called afterwards.
        if (null == context) {
            Logger.error("LANDVIEW", " initAndAddWebView  context is null");
            return;
        }
        this.context = context;
        // Each call builds a new view. A second call adds another WebView to the container, and
        // the manager then refers only to the newer one.
        webView = new BridgeWebView(context, loadInfo);
        webView.setDefaultHandler(new DefaultHandler());
        configureSettings();
        //隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Match-parent in both directions, so the page fills the container.
        RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(webView, webViewLp);
    }


    /**
     * 优先加载SDK配置的地址，未配置时直接加载
     */
    private void loadUrlWithEnv(String url) {
        String newUrl = KsyunAdSdkProxy.getInstance().getWebViewUrl();
        // A non-empty configured address replaces the caller's url completely. The url argument
        // matters only when the configured value is null or empty.
        if (TextUtils.isEmpty(newUrl)) {
            loadUrlDirect(url);
        } else {
            webView.loadUrl(newUrl);
        }
    }

    /**
     * 加载Url，非http地址编码后作为数据加载
     */
    private void loadUrlDirect(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error("BaseWebViewManager", "loadUrlNormal  url is null");
        } else {
            // Any string starting with http, including https, is loaded as an address. Anything
            // else is percent-encoded and shown as page content, e.g. "<p>" becomes "%3Cp%3E".
            if (url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                webView.loadData(encodeUrl(url), "text/html;charset=UTF-8", "");
            }
        }
    }

    /**
     * 加载Url
     *
     * @param url 地址
     */
    @Override
    public void loadUrl(String url) {
        // Environment 0 checks the configured address first. Every other value loads the given url
        // directly.
        if (KsyunAdSdkProxy.getInstance().getSdkEnv() == 0) {
            loadUrlWithEnv(url);
        } else {
            loadUrlDirect(url);
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * 对请求地址进行编码
     */
    public String encodeUrl(String url) {
        // Letters, digits and . - * _ pass through. Every other character becomes %XX per byte in
        // upper-case hex, a surrogate pair taken whole, so a space gives %20 and, with UTF-8
        // bytes, é gives %C3%A9. A null url throws.
        StringBuilder stringBuilder = new StringBuilder(url.length() + 16);
        for (int index = 0; index < url.length(); index++) {
            char uc = url.charAt(index);
            if ((uc >= 'a' && uc <= 'z') || (uc >= 'A' && uc <= 'Z')
                    || (uc >= '0' && uc <= '9') || (".-*_".indexOf(uc) > -1)) {
                stringBuilder.append(uc);
            } else {
                String character = new String(Character.toChars(url.codePointAt(index)));
                // Skips the low surrogate of a pair so it is not encoded twice. For a character
                // with no surrogate pair the length is 1 and index is unchanged.
                index += character.length() - 1;
                byte b[] = character.getBytes();
                for (int j = 0; j < b.length; j++) {
                    stringBuilder.append('%');
                    // Emits the high nibble, then the low one. Masking before the shift avoids
                    // sign extension of negative bytes, e.g. byte 0xC3 gives 'C' then '3'.
                    stringBuilder.append("0123456789ABCDEF".charAt((b[j] & 0xF0) >> 4));
                    stringBuilder.append("0123456789ABCDEF".charAt(b[j] & 0xF));
                }
            }
        }
        return stringBuilder.toString();
    }


    public void configureSettings() {
        WebSettings settings = webView.getSettings();

        // Every load goes to the network rather than the HTTP cache. The app cache and DOM storage
        // set below are still enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置为不加载缓存
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // A wide viewport plus overview mode lets wide pages zoom out to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowFileAccess(true);
        //对于 Android 5.0 以上需要单独设置 WebSetting，以允许将Https和Http混显
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDomStorageEnabled(true);
    }


    /**
     * 触发webview的onresume方法
     */
    @Override
    public void resume() {
        if (null != webView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // After resuming, calls the page's own cssAnimation function through a javascript:
                // URL. pause calls cssAnimationHide as its counterpart.
                webView.onResume();
                //js动画处理
                webView.loadUrl("javascript:cssAnimation()");
            }
        }
    }

    /**
     * 触发webview的onPause方法
     */
    @Override
    public void pause() {
        if (null != webView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
                //js动画处理
                webView.loadUrl("javascript:cssAnimationHide()");
            }
        }
    }

    /**
     * 销毁webview
     */
    @Override
    public void destroy() {
        if (null != webView) {
            // Removed from its parent before destruction, so the container no longer holds a
            // destroyed WebView.
            ViewParent parent = webView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            // The back button and onDestroy both destroy; the second call finds none.
            webView = null;
        }
    }
}
