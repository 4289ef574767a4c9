/*
 * Carries a typed body with its status code, headers and a not-modified flag; the shorter
 * constructors assume status 200 and not-modified false.
 */
package com.melsatix.ad.plugin.network.bean;

import java.util.Collections;
import java.util.Map;

/**
 * @Description: 用于分发的数据实体类
 */
public class Response<T> {

    /**
     * The body has no setter, so it is fixed once constructed.
     */
    private T mData;
    private Map<String, String> mHeaders;
    private boolean mNotModified;

    /**
     * 响应返回码
     */
    private int mStatusCode;

    public Response(int statusCode, T result, Map<String, String> headers, boolean notModified) {
        mStatusCode = statusCode;
        mData = result;
        mHeaders = headers;
        mNotModified = notModified;
    }

    public Response(T result) {
        // Headers default to Collections.emptyMap(), which is immutable, so adding to getHeaders()
        // on such a response throws UnsupportedOperationException.
        this(200, result, Collections.<String, String>emptyMap(), false);
    }

    public Response(T result, Map<String, String> headers) {
        this(200, result, headers, false);
    }

    public T getBody() {
        return mData;
    }

    public int getCode() {
        return mStatusCode;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public void setHeaders(Map<String, String> headers) {

        this.mHeaders = headers;
    }

    public void setNotModified(boolean notModified) {
        mNotModified = notModified;
    }

    public boolean isNotModified() {
        return mNotModified;
    }

}
