/*
 * Carries a failed request's URL and a numeric code as a checked exception; the Response-based
 * constructor takes the code from the response's status, while the others leave it 0 unless it is
 * given or set later.
 */
package com.melsatix.ad.plugin.network.bean;

/**
 * @Description: 数据请求错误的bean
 */
public class Error extends Exception {

    private String mRequestUrl;

    /**
     * Defaults to 0 when no code is passed; setErrorCode can overwrite it after construction.
     */
    private long errorCode;

    /**
     * Set only by the Response constructor; every other constructor leaves it null.
     */
    public final Response<byte[]> httpResponse;

    public Error() {
        httpResponse = null;
    }


    public Error(Response<byte[]> response, String requestUrl) {
        httpResponse = response;
        // Copies the status code, e.g. a Response built with status 404 yields getErrorCode() ==
        // 404.
        errorCode = httpResponse.getCode();
        mRequestUrl = requestUrl;

    }

    public Error(String exceptionMessage, long errorCode, String requestUrl) {
        super(exceptionMessage);
        this.httpResponse = null;
        this.errorCode = errorCode;
        mRequestUrl = requestUrl;

    }

    public Error(String exceptionMessage, String requestUrl) {
        super(exceptionMessage);
        this.httpResponse = null;
        mRequestUrl = requestUrl;

    }

    public Error(String exceptionMessage, Throwable reason, String requestUrl) {
        super(exceptionMessage, reason);
        this.httpResponse = null;
        mRequestUrl = requestUrl;

    }

    public Error(Throwable cause, String requestUrl) {
        super(cause);
        this.httpResponse = null;
        mRequestUrl = requestUrl;

    }

    public long getErrorCode() {
        return errorCode;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

}
