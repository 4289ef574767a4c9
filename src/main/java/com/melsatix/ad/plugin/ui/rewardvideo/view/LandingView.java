/*
 * Builds and runs a full-size WebView that shows a landing page inside a given RelativeLayout.
 * init creates the view, binds its clients and settings, and adds it to the layout. loadHtml
 * percent-encodes the HTML through encodeUrl and loads it as data. resume and pause pair the
 * WebView lifecycle calls with page JavaScript that shows or hides a CSS animation, and destroy
 * releases the view. loadHtml, startAnimation and stopAnimation assume init ran with a non-null
 * context.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melsatix.ad.plugin.log.Logger;

/**
 * Handles interactions with the landing page webView(WebView).
 */
public class LandingView {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowFileAccess(true);
    }

    private void bindWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("LANDVIEW",
                         "LandingView onPageFinished: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("LANDVIEW",
                         "LandingView shouldOverrideUrlLoading: " + url);
                // A non-empty URL that does not contain about:blank is loaded in this same view
                // and consumed by returning true; any other URL returns false and gets the
                // WebView's default handling.
                if (!TextUtils.isEmpty(url) && !url.contains("about:blank")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    private void runCssAnimation() {
        // Runs the page's cssAnimation function through a javascript: URL, so the loaded page must
        // define that function.
        webView.loadUrl("javascript:cssAnimation()");
    }
    private void runCssAnimationHide() {
        webView.loadUrl("javascript:cssAnimationHide()");
    }


    public WebView getWebView(){
        return this.webView;
    }

    /**
     * 初始化 WebView object and its WebSettings.
     */
    public void init(Context context, RelativeLayout content) {
        // With a null context only an error is logged and webView stays null; loadHtml and the
        // animation calls then throw NullPointerException.
        if (context == null) {
            Logger.error("LANDVIEW", " initWebView  context is null");
        } else {
            webView = new WebView(context);
            bindWebClients();
            configureSettings();
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            content.addView(webView, lp);
        }
    }
    /**
     * Loads an html page given by the input parameter "html".
     */
    public void loadHtml(String html) {
        // The encoding argument is not base64, so loadData treats the data as percent-encoded.
        // That is why the HTML goes through encodeUrl first.
        webView.loadData(encodeUrl(html), "text/html;charset=UTF-8", "");
    }

    /**
     * Returns the user agent that this class uses on its internal webView.
     */
    public String getUserAgent() {
        // Returns an empty string, after logging an error, when init has not created the view.
        String userAgent = "";
        if (webView != null) {
            userAgent = webView.getSettings().getUserAgentString();
        } else {
            Logger.error("NET_WORK", "getUserAgent  is null");
        }
        return userAgent;
    }

    final String hexDigits = "0123456789ABCDEF";
    /**
     * Keeps ASCII letters, digits and ".-*_". Every other character becomes %XX for each of its
     * bytes in the default charset, a surrogate pair taken whole. For example, "a b" gives
     * "a%20b", and under UTF-8 'é' gives "%C3%A9". A null url throws NullPointerException.
     */
    public String encodeUrl(String url) {
        // The 16 extra chars are only a starting capacity; the builder grows as escapes are added.
        StringBuilder result = new StringBuilder(url.length() + 16);
        for (int i = 0; i < url.length(); ++i) {
            char c = url.charAt(i);
            if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9'
                || ".-*_".indexOf(c) > -1) {
                result.append(c);
            } else {
                String character = new String(Character.toChars(url.codePointAt(i)));
                // Steps over the low surrogate of a pair that was just encoded. For 'é', one char
                // long, i does not move; for a two-char surrogate pair, i moves on by one.
                i += character.length() - 1;
                byte[] bytes = character.getBytes();
                for (int j = 0; j < bytes.length; ++j) {
                    result.append('%');
                    // Bytes are signed, so the byte is masked after it is promoted to int. 0xC3 is
                    // -61: masked with 0xf0 it gives 0xC0, and shifted right by 4 it gives 12,
                    // which is 'C'. Masked with 0xf it gives 3.
                    result.append(hexDigits.charAt((bytes[j] & 0xf0) >> 4));
                    result.append(hexDigits.charAt(bytes[j] & 0xf));
                }
            }
        }
        return result.toString();
    }


    public void resume(){
        // WebView.onResume is only called on Honeycomb or later; on older systems neither the
        // resume nor the animation runs.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
            startAnimation();
        }
    }

    public void startAnimation() {
        runCssAnimation();
    }

    public void pause(){
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
            stopAnimation();
        }
    }

    public void stopAnimation(){
        runCssAnimationHide();
    }

    public void destroy(){
        if (webView != null) {
            // Clears cache and history before destroying the view, then nulls the field. After
            // that, resume, pause, getUserAgent and a second destroy only skip the view or log;
            // loadHtml would throw.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
}
