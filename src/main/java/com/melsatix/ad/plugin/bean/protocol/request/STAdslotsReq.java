/*
 * Carries only an app id, which is set once in the constructor.
 */
package com.melsatix.ad.plugin.bean.protocol.request;

public class STAdslotsReq {

    public String app_id;

    public STAdslotsReq(String appId) {
        app_id = appId;
    }
}
