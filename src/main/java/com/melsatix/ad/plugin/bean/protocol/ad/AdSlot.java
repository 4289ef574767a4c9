/*
 * Describes an ad slot: an id, a type, a size and an ad count, all held in public mutable fields.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

public class AdSlot {
    public String adslot_id;
    public int adslot_type;
    public Size adslot_size;
    public int ads_num;

    /**
     * Leaves adslot_size null, so callers must assign it separately if it is needed.
     */
    public AdSlot(String slotId, int slotType, int adsNum) {
        adslot_id = slotId;
        adslot_type = slotType;
        ads_num = adsNum;
    }

    /**
     * Leaves adslot_id and adslot_size null and both int fields at 0.
     */
    public AdSlot() {

    }

    @Override
    public String toString() {
        return "AdSlot{" +
                "adslot_id='" + adslot_id + '\'' +
                ", adslot_type=" + adslot_type +
                ", adslot_size=" + adslot_size +
                ", ads_num=" + ads_num +
                '}';
    }
}
