/*
 * Wraps request building so callers pass only a URL, a body or a path. Each method builds
 * NetWorkParams, adds the shared User-Agent header, chooses the JSON or BYTE callback type and
 * hands off to NetWorkApi. JSON methods send a GET or a POST with a serialized body, while
 * download and getStreamed ask for raw bytes. Only download also reports progress.
 */
package com.melsatix.ad.plugin.network;

import android.text.TextUtils;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.bean.NetWorkParams;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.utils.JsonUtils;

import java.util.HashMap;

/**
 * 对请求方法进行封装，外部可直接调用，更省事，提高可用性
 */
public class HttpRequestHelper {


    /**
     * Copies the User-Agent from GlobalInfo into the params' existing header map, and only when it
     * is non-empty. Because it writes into getHeaders(), it must run after any setHeaders call, or
     * the replaced map would drop the header.
     */
    public static void addUserAgent(NetWorkParams params) {

        String userAgent = GlobalInfo.getInstance().getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            params.getHeaders().put("User-Agent", userAgent);
        }
    }


    /**
     * 发送get请求
     *
     * @param url      请求的完整URL,包括参数
     * @param callback 请求回调接口
     */
    public static void get(String url, final ResponseListener callback) {
        NetWorkParams params = new NetWorkParams(url);
        addUserAgent(params);
        params.setCallbackType(NetWorkParams.JSON);
        NetWorkApi.request(params, callback);
    }


    /**
     * 发送post请求
     *
     * @param url      请求的完整URL,包括参数
     * @param jsonBean 请求参数对象，将直接被转为json字符串
     * @param callback 请求回调接口
     */
    public static void postJson(String url, Object jsonBean, final ResponseListener callback) {
        // A null bean is only logged, so no request is made and the callback is never invoked.
        if (jsonBean == null) {
            Logger.error("HttpRequest", "post request jsonBean is  null");
        } else {
            NetWorkParams params = new NetWorkParams(url, NetWorkParams.METHOD_POST);
            addUserAgent(params);
            params.setCallbackType(NetWorkParams.JSON);
            String json = JsonUtils.toJson(jsonBean);
            Logger.debug("HttpRequest_2", "post request jsonBean =" + json);
            // getBytes() uses the platform default charset, which on Android is UTF-8.
            params.setBody(json.getBytes());
            NetWorkApi.request(params, callback);
        }
    }

    public static void download(String url, String downLoadPath, final ResponseListener callback, ProgressListener progressListener) {
        // TextUtils.isEmpty is true for both null and "", so either is logged and the callback
        // never fires.
        if (TextUtils.isEmpty(downLoadPath)) {
            Logger.error("HttpRequest", "get request downLoadPath is  empty");
        } else {
            Logger.debug("HttpRequest_2", "get request =" + downLoadPath);
            NetWorkParams params = new NetWorkParams(url);
            addUserAgent(params);
            params.setDownloadPath(downLoadPath);
            params.setCallbackType(NetWorkParams.BYTE);
            NetWorkApi.requestWithProgress(params, callback, progressListener);
        }
    }

    public static void postBytes(String url, byte[] bytes, ResponseListener callback) {
        NetWorkParams params = new NetWorkParams(url, NetWorkParams.METHOD_POST);
        HashMap<String, String> headers = new HashMap<>();
        // The new header map is installed before addUserAgent so that the User-Agent lands in it.
        // This method only labels the body's encoding and does not compress the bytes itself.
        headers.put("Content-Encoding","gzip,deflate");
        params.setHeaders(headers);
        addUserAgent(params);
        params.setCallbackType(NetWorkParams.JSON);
        params.setBody(bytes);
        NetWorkApi.request(params, callback);
    }


    public static void getStreamed(String url, final ResponseListener callback) {
        NetWorkParams params = new NetWorkParams(url);
        addUserAgent(params);
        params.setCallbackType(NetWorkParams.BYTE);
        NetWorkApi.request(params, callback);
    }

}
