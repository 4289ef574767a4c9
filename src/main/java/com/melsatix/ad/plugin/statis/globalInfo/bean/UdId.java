/*
 * Holds the Android ID and the IMEI. The constructor replaces the empty defaults with whatever it
 * is given, null included.
 */
package com.melsatix.ad.plugin.statis.globalInfo.bean;

/**
 * The device identifiers that could be read; a value that could not be read stays empty.
 */
public class UdId {
    private String android_id = "";
    private String imei = "";

    public UdId(String android_id, String imei) {
        this.android_id = android_id;
        this.imei = imei;
    }

    @Override
    public String toString() {
        return "UdId{" +
                "android_id='" + android_id + '\'' +
                ", imei='" + imei + '\'' +
                '}';
    }
}
