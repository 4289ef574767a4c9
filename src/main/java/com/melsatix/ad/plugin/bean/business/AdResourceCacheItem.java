package com.melsatix.ad.plugin.bean.business;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class AdResourceCacheItem {
    @Id(autoincrement = true)
    private Long Id;

    private String adKey;

    private String adSlotId;

    private int resourceType;

    private String videoUrl;

    private String resourcePath;

    private int resourceCacheState;

    private int expireTime;

    private boolean isNextShow;

    private String landpageResource;

    private String adListString;

    private boolean isAutoCacheAd;

    private int templateID;

    public String getLandpageResource() {
        return this.landpageResource;
    }

    public void setLandpageResource(String landpageResource) {
        this.landpageResource = landpageResource;
    }

    public boolean getIsNextShow() {
        return this.isNextShow;
    }

    public void setIsNextShow(boolean isNextShow) {
        this.isNextShow = isNextShow;
    }

    public int getExpireTime() {
        return this.expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public int getResourceCacheState() {
        return this.resourceCacheState;
    }

    public void setResourceCacheState(int resourceCacheState) {
        this.resourceCacheState = resourceCacheState;
    }

    public String getResourcePath() {
        return this.resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getResourceType() {
        return this.resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getAdSlotId() {
        return this.adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public String getAdKey() {
        return this.adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAdListString() {
        return this.adListString;
    }

    public void setAdListString(String adListString) {
        this.adListString = adListString;
    }

    public boolean getIsAutoCacheAd() {
        return this.isAutoCacheAd;
    }

    public void setIsAutoCacheAd(boolean isAutoCacheAd) {
        this.isAutoCacheAd = isAutoCacheAd;
    }

    public int getTemplateID() {
        return this.templateID;
    }

    public void setTemplateID(int templateID) {
        this.templateID = templateID;
    }

    @Generated(hash = 1022126088)
    public AdResourceCacheItem(Long Id, String adKey, String adSlotId, int resourceType,
            String videoUrl, String resourcePath, int resourceCacheState, int expireTime,
            boolean isNextShow, String landpageResource, String adListString, boolean isAutoCacheAd,
           int templateID) {
        this.Id = Id;
        this.adKey = adKey;
        this.adSlotId = adSlotId;
        this.resourceType = resourceType;
        this.videoUrl = videoUrl;
        this.resourcePath = resourcePath;
        this.resourceCacheState = resourceCacheState;
        this.expireTime = expireTime;
        this.isNextShow = isNextShow;
        this.landpageResource = landpageResource;
        this.adListString = adListString;
        this.isAutoCacheAd = isAutoCacheAd;
        this.templateID = templateID;
    }

    @Generated(hash = 683928200)
    public AdResourceCacheItem() {
    }
}
