/*
 * Holds a status code and a percentage for progress callbacks; fields that are not set stay 0.
 */
package com.melsatix.ad.plugin.network.bean;

public class ProgressInfo {

    /**
     * 回调状态
     */
    private int statueCode;
    /**
     * 下载百分比
     */
    private float percentage;

    /**
     * Leaves both code and percentage at 0 until the setters are called.
     */
    public ProgressInfo() {
    }

    /**
     * Code only; percentage stays 0.0.
     */
    public ProgressInfo(int code) {
        statueCode = code;
    }

    /**
     * Sets both values; nothing restricts the percentage range.
     */
    public ProgressInfo(int code, float percentage) {
        statueCode = code;
        this.percentage = percentage;
    }

    public float getPercentage() {
        return percentage;
    }

    public int getStatueCode() {
        return statueCode;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setStatueCode(int statueCode) {
        this.statueCode = statueCode;
    }

    @Override
    public String toString() {
        return "ProgressInfo{" +
                "statueCode=" + statueCode +
                ", percentage=" + percentage +
                '}';
    }
}
