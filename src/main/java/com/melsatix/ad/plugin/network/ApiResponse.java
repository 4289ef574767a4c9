/*
 * Holds the outcome of one parsed JSON reply: the typed data, status code, status description,
 * error number and message. ResponseParser fills these in through the setters and the
 * package-visible data field, and the raw Response is kept alongside.
 */
package com.melsatix.ad.plugin.network;

import com.melsatix.ad.plugin.network.bean.Response;

public  class ApiResponse<T>   {

    /**
     * Package-private so ResponseParser can assign it directly; it stays null when parsing fails
     * before the data step.
     */
    T data;
    private Response response;
    private int statusCode;
    private String statusDescription;
    private int errno;
    private String errmsg;

    public ApiResponse (Response response) {
        this.response = response;
    }

    public  T getData() {
        return data;
    }





    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrno(Integer errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }


}
