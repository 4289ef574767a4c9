package com.melsatix.ad.plugin.jsbridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatix.ad.plugin.bean.business.WebViewLoadInfo;
import com.melsatix.ad.plugin.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * @description: 重写 extends WebViewClient
 */
public class BridgeWebViewClient extends WebViewClient {

    public static final String TAG = "BridgeWebViewClient";

    private BridgeWebView webView;
    public WebViewLoadInfo mLoadInfo;

    public BridgeWebViewClient(BridgeWebView webView, WebViewLoadInfo loadInfo) {
        this.webView = webView;
        this.mLoadInfo = loadInfo;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return dealURLWhenOverride(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The URL is taken from the request and run through the same routing as the String
        // overload, so both callbacks behave the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android N 版本
            String url = request.getUrl().toString();
            return dealURLWhenOverride(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * 处理需要拦截的url
     *
     * @param view
     * @param url
     * @return
     */
    private boolean dealURLWhenOverride(WebView view, String url) {
        boolean isStopOperation = true;
        if (url.startsWith(BridgeUtil.RETURN_DATA)) {//如果是返回数据
            try {
                // If decoding fails, the raw URL is still passed on undecoded.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webView.handlerReturnData(url);
        } else if (url.startsWith("yy://")) {
            webView.flushMessageQueue();
        } else {
            isStopOperation = overrideUrlLoading(view, url);
        }
        return isStopOperation;
    }

    private boolean overrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView handle empty and about:blank URLs itself.
        if (TextUtils.isEmpty(url) || url.contains("about:blank")) return false;
        if (callPhone(view, url)){
            return true;
        }
        if (isDeepLink(view,url)){
            return true;
        }
        // The URL is loaded explicitly and true is returned, so the default navigation is
        // cancelled and the page stays in this view.
        view.loadUrl(url);
        return true;

    }

    private boolean callPhone(WebView view, String url) {
        boolean isStopLoadUrl = false;
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(intent);
            isStopLoadUrl = true;
        }
        return isStopLoadUrl;
    }

    /**
     * 是否是deep link，是的话，就交给能处理它的应用打开
     * @return true 是deep link，并且已经处理
     */
    private boolean isDeepLink(WebView view, String url) {
        if (!url.startsWith("http")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Clearing the component and the selector means the intent resolves only by its
                // action, data and categories, never by an explicit target written in the URI.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }

                //没有能处理的应用时重新加载点击链接
                ResolveInfo resolveInfo = view.getContext().getPackageManager()
                        .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, and if
                // none match, the click URL is reloaded instead.
                if(resolveInfo != null){
                    view.getContext().startActivity(intent);
                }else{
                    reLoadWebView(view);
                }
                // True is returned whether or not an app was found, so the WebView never tries to
                // load the non-http URL itself.
                return true;
            } catch (Exception e) {
                // A parse failure or a failing startActivity also falls back to reloading the
                // click URL.
                e.printStackTrace();
                reLoadWebView(view);
                return true;
            }
        }
        return false;
    }

    /**
     * 复用链接来加载url
     * @param view
     */
    private void reLoadWebView(WebView view){
        // The view is reloaded only when both mLoadInfo and its click_Url are present; otherwise
        // the view is left as it is.
        if(mLoadInfo != null){
            if(mLoadInfo.click_Url != null){
                view.loadUrl(mLoadInfo.click_Url);
            }else{
                Logger.debug("BRIDGEVIEW_LOG","click_Url == null");
            }

        }else{
            Logger.debug("BRIDGEVIEW_LOG","mLoadInfo == null");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.debug("BRIDGEVIEW_LOG","onPageStarted");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.debug("BRIDGEVIEW_LOG","onPageFinished");
        // The bridge script is injected on every page finish, before the startup messages are
        // dispatched.
        BridgeUtil.webViewLoadLocalJs(view, "WebViewJavascriptBridge.js");
        if (webView.getStartupMessage() != null) {
            for (Message m : webView.getStartupMessage()) {
                webView.dispatchMessage(m);
            }
            // Setting the list to null makes the startup messages go out only on the first
            // finished page that finds them.
            webView.setStartupMessage(null);
        }
    }


}
