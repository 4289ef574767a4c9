/*
 * Plain holder for data, errno and errmsg strings; no setters exist, so only toString exposes
 * them, printing each one quoted.
 */
package com.melsatix.ad.plugin.network.bean;

public class NullResponse {

    private String data;
    private String errno;
    private String errmsg;

    @Override
    public String toString() {
        return "NullResponse{" +
                "data='" + data + '\'' +
                ", errno='" + errno + '\'' +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
