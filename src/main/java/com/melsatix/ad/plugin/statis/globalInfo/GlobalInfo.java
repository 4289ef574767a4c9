package com.melsatix.ad.plugin.statis.globalInfo;

import com.melsatix.ad.plugin.statis.globalInfo.bean.App;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Device;
import com.melsatix.ad.plugin.statis.globalInfo.bean.GlobalDataInfo;

/**
 * What the plug-in knows of the app and the device, sent with requests and statistics.
 */
public class GlobalInfo {

    private static final GlobalInfo instance = new GlobalInfo();

    private static GlobalDataInfo globalDataInfo = new GlobalDataInfo.Builder().build();

    private String userAgent;

    public static GlobalInfo getInstance() {
        return instance;
    }

    public App getApp() {
        return globalDataInfo.getApp();
    }

    public Device getDevice() {
        return globalDataInfo.getDevice();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
