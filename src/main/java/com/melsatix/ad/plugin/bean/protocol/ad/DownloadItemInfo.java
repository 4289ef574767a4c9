/*
 * Bundles what an APK download needs: the slot id, download URL, package and display name, the
 * click data and the ad type. Every field is set once by the constructor and has only a getter, so
 * an instance does not change after it is handed on.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

/**
 * An APK download asked for by an ad click; posted on the EventBus to PluginService.
 */
public class DownloadItemInfo {
    private String adslotId;
    private String apkDownloadUrl;
    private String apkPackageName;
    private String apkName;
    private ClickInfo clickInfo;
    private int adType;

    /**
     * No argument is checked, so nulls are kept as given.
     */
    public DownloadItemInfo(String adslotId, String apkDownloadUrl, String apkPackageName,
                            String apkName, ClickInfo clickInfo, int adType) {
        this.adslotId = adslotId;
        this.apkDownloadUrl = apkDownloadUrl;
        this.apkPackageName = apkPackageName;
        this.apkName = apkName;
        this.clickInfo = clickInfo;
        this.adType = adType;
    }

    public String getAdslotId() {
        return adslotId;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public String getApkName() {
        return apkName;
    }

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    public int getAdType() {
        return adType;
    }
}
