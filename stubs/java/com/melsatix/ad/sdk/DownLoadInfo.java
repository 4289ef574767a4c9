/*
 * Stand-in for the host SDK, which loads this plug-in and hands it these types; only the members
 * the plug-in calls are here.
 */
package com.melsatix.ad.sdk;

/**
 * An APK download as the host hears of it.
 */
public class DownLoadInfo {
    private final String adSlotId;
    private final String apkName;
    private final String apkPackageName;

    public DownLoadInfo(String adSlotId, String apkName, String apkPackageName) {
        this.adSlotId = adSlotId;
        this.apkName = apkName;
        this.apkPackageName = apkPackageName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
