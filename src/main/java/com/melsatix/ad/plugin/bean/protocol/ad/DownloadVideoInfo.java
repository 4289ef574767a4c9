/*
 * Links an ad's key and slot id to the URL of its video. Each field starts as null and is filled
 * through its setter.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

public class DownloadVideoInfo {
    private String adKey; // adKey，为一个广告id的唯一标识
    private String adSlotId; // adslot_id
    private String videoUrl; // video的url地址

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Prints each field in quotes, so a field that was never set appears as 'null'.
     */
    @Override
    public String toString() {
        return "DownloadVideoInfo{" +
                "adKey='" + adKey + '\'' +
                ", adSlotId='" + adSlotId + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
