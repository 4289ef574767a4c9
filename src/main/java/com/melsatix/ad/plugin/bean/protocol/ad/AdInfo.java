/*
 * Bundles an ad's JSON text with a video cache path and an int id in private fields. Each field
 * has plain get and set access, and nothing in this class parses or checks the JSON.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

/**
 * 广告+ 缓存地址 这个作为一个包
 */
public class AdInfo {

    private String adJson; // 广告的json

    private String videoCachePath; // video缓存地址

    /**
     * Stays 0 until setTempleID is called.
     */
    private int templeID;


    public String getAdJson() {
        return adJson;
    }

    public void setAdJson(String adJson) {
        this.adJson = adJson;
    }

    public String getVideoCachePath() {
        return videoCachePath;
    }

    public void setVideoCachePath(String videoCachePath) {
        this.videoCachePath = videoCachePath;
    }

    public int getTempleID() {
        return templeID;
    }

    public void setTempleID(int templeID) {
        this.templeID = templeID;
    }

    /**
     * Prints adJson in full, so a long ad body gives an equally long string.
     */
    @Override
    public String toString() {
        return "AdInfo{" +
                "adJson='" + adJson + '\'' +
                ", videoCachePath='" + videoCachePath + '\'' +
                ", templeID=" + templeID +
                '}';
    }
}
