/*
 * One entry of the slot list reply; adslot_type codes the slot kind, and toString prints both
 * fields.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

/**
 * One slot of the app's slot list: 2 interstitial, 4 splash, 9 reward video.
 */
public class AdSlotInfo {
    public String adslot_id;
    public int adslot_type;

    @Override
    public String toString() {
        return "AdSlotInfo{" +
                "adslot_id='" + adslot_id + '\'' +
                ", adslot_type=" + adslot_type +
                '}';
    }
}
