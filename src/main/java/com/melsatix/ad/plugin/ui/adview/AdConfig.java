/*
 * Holds an ad slot's display settings, and it can be built only through the nested Builder because
 * the constructor is private. Builder starts width, height and countdown at the static defaults
 * (640, 960 and 5). build() copies every builder field into a new AdConfig. From outside, only the
 * slot ID, countdown and clickable flag can be read; the other fields appear only in toString.
 */
package com.melsatix.ad.plugin.ui.adview;

public class AdConfig {

    /**
     * These defaults are static and non-final, so changing them affects every Builder created
     * afterwards, and defaultCountDown also changes the floor used by getCountDown.
     */
    public static int defaultWidth;
    public static int defaultHeight;

    public static int defaultCountDown;

    static {
        defaultWidth = 640;
        defaultHeight = 960;
        defaultCountDown = 5;
    }

    // 是否可以点击广告
    private boolean clickable;

    private int width;
    private int height;

    private int countDown;

    private String adSlotId;
    // 广告类型 :开屏 banner 插屏 等
    private int adType;
    //应用ID
    private String appId;
    // 是否横屏
    private boolean landscape;
    // 超时时间
    private int timeout;

    /**
     * 私有化构造方法 强制通过Builder模式进行构造
     *
     * @param builder
     */
    private AdConfig(Builder builder) {
        this.adSlotId = builder.adSlotId;
        this.height = builder.height;
        this.width = builder.width;
        this.appId = builder.appId;
        this.adType = builder.adType;
        this.countDown = builder.countDown;
        this.clickable = builder.clickable;
        this.landscape = builder.landscape;
        this.timeout = builder.timeout;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public int getCountDown() {
        // The countdown is floored at defaultCountDown and written back, so the stored value can
        // change on first read: 3 becomes 5 while 8 stays 8, and a later toString shows the
        // floored value.
        countDown = countDown < defaultCountDown ? defaultCountDown : countDown;
        return countDown;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                ", mAdSlotId='" + adSlotId + '\'' +
                ", mAppId='" + appId + '\'' +
                ", mAdType=" + adType +
                ", mCountDown=" + countDown +
                ", mIsClickable=" + clickable +
                ", mIsLandscape=" + landscape +
                ", mTimeout=" + timeout +
                '}';
    }

    /**
     * The Builder has no setters for width, height or appId, so built configs carry the defaults
     * current when the builder was made and a null appId.
     */
    public static class Builder {
        // 是否可以点击广告
        private boolean clickable;
        //广告位指定宽度——像素
        private int width = AdConfig.defaultWidth;
        //广告位指定高度——像素
        private int height = AdConfig.defaultHeight;
        //倒计时时间
        private int countDown = AdConfig.defaultCountDown;
        //广告位ID
        private String adSlotId;
        // 广告类型 :开屏 banner 插屏 等
        private int adType;
        //应用ID
        private String appId;
        // 是否横屏
        private boolean landscape;
        // 超时时间
        private int timeout;

        //开屏插屏banner等标志
        public Builder setAdType(int adType) {
            // adType has no getter on AdConfig; outside code sees it only through toString.
            this.adType = adType;
            return this;
        }


        //广告位ID
        public Builder setAdSlotId(String adSlotId) {
            this.adSlotId = adSlotId;
            return this;
        }

        //是否可以点击广告
        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        //设置倒计时
        public Builder setCountDown(int countDown) {
            // Values below defaultCountDown are accepted here and raised only when getCountDown is
            // called.
            this.countDown = countDown;
            return this;
        }

        //是否横屏
        public Builder setLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        //超时时间
        public Builder setTimeout(int timeout) {
            // AdConfig has no getter for timeout, so it is only stored and printed.
            this.timeout = timeout;
            return this;
        }

        public AdConfig build() {
            // Each call creates a new config from the builder's current values, so one builder can
            // produce several configs.
            return new AdConfig(this);
        }
    }

}
