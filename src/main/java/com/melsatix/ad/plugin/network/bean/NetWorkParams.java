/*
 * Describes one HTTP request: URL, method, headers, body, content type, timeout, an optional
 * download path and the expected result type. The constructors fill in defaults (GET, a 50-second
 * timeout, an empty header map, no body), and the setters change them before the params are handed
 * to a requester.
 */
package com.melsatix.ad.plugin.network.bean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NetWorkParams {

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;


    // 返回的数据类型: JSON
    public static final int JSON = 0;
    // 返回的数据类型: BYTE
    public static final int BYTE = 1;

    /**
     * No constructor sets this, so it starts at 0, which equals JSON.
     */
    private int callbackType;
    private String mUrl;
    private String mContentType = "application/x-www-form-urlencoded";
    private String mDownloadPath;
    private int mMethod;
    /**
     * 50000 ms, i.e. 50 seconds, applied by both constructors.
     */
    public static final int DEFAULT_TIME_OUT_MS = 50000;//默认超时时间
    private int mTimeOutMs;
    private byte[] mPostParams;


    private Map<String, String> mHeaders;

    public NetWorkParams(String url) {
        this(url, METHOD_GET);
    }

    public NetWorkParams(String url, int method) {
        mUrl = url;
        mMethod = method;
        mTimeOutMs = DEFAULT_TIME_OUT_MS;
        mPostParams = null;
        // Starts as a mutable HashMap, so callers can add headers through getHeaders without
        // calling setHeaders.
        mHeaders = new HashMap<String, String>();
    }


    private String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getContentType() {
        return mContentType;
    }

    public byte[] getBody() {
        return mPostParams;
    }

    public String getBodyContentType() {
        // With the default type this gives "application/x-www-form-urlencoded; charset=UTF-8"; a
        // type set by setContentType gets the same charset suffix.
        return mContentType + "; charset=" + getParamsEncoding();
    }

    public int getCallbackType() {
        return callbackType;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public int getMethod() {
        return mMethod;
    }

    public int getTimeOutMs() {
        return mTimeOutMs;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setBody(byte[] body) {
        this.mPostParams = body;
    }

    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setDownloadPath(String downloadPath) {
        this.mDownloadPath = downloadPath;
    }

    public void setHeaders(Map<String, String> headers) {
        // Replaces the map outright; the map passed in is stored as given.
        this.mHeaders = headers;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    public void setTimeOutMs(int timeOutMs) {
        this.mTimeOutMs = timeOutMs;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public String toString() {
        // Prints the body byte by byte via Arrays.toString, e.g. [104, 105], or null when no body
        // is set.
        return "NetWorkParams{" +
                "mContentType='" + mContentType + '\'' +
                ", callbackType=" + callbackType +
                ", mUrl='" + mUrl + '\'' +
                ", mDownloadPath='" + mDownloadPath + '\'' +
                ", mMethod=" + mMethod +
                ", mTimeOutMs=" + mTimeOutMs +
                ", mPostParams=" + Arrays.toString(mPostParams) +
                ", mHeaders=" + mHeaders +
                '}';
    }
}
