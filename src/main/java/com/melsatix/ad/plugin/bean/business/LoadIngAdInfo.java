/*
 * Mutable pair of an ad slot id and an ad key, both set by the constructor and replaceable by
 * setters, with no checks on either value.
 */
package com.melsatix.ad.plugin.bean.business;

public class LoadIngAdInfo {
    private String adSlotId;
    private String adKey;

    public LoadIngAdInfo(String adSlotId , String adKey){
        this.adSlotId = adSlotId;
        this.adKey = adKey;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }
}
