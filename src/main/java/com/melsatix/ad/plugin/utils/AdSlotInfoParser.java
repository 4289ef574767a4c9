/*
 * Builds the AdSlot request objects from AdSlotInfo entries, either all of them or only those with
 * one id. Filtering by id only narrows the input and hands it to the same builder, so every slot
 * asks for AdSlotManager.AD_NUM ads and is sized by initAdSlot before it is returned.
 */
package com.melsatix.ad.plugin.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the app's slot list into the slots an ad request asks for.
 */
public class AdSlotInfoParser {

    /**
     * One slot per entry, each asking for AdSlotManager.AD_NUM ads; null gives an empty list.
     */
    public static List<AdSlot> parseAdSlots(List<AdSlotInfo> infoList) {
        List<AdSlot> adSlots = new ArrayList<>();
        if (infoList != null) {
            for (AdSlotInfo info : infoList) {
                // Entries are copied in order and duplicates are kept, so two entries with the
                // same id give two slots; a null entry in the list throws here.
                AdSlot adSlot = new AdSlot(info.adslot_id, info.adslot_type, AdSlotManager.AD_NUM);
                initAdSlot(adSlot);
                adSlots.add(adSlot);
            }
        }
        return adSlots;
    }

    /**
     * Only the entries with the given slot id.
     */
    public static List<AdSlot> parseAdSlotsById(String adSlotId, List<AdSlotInfo> infoList) {
        List<AdSlotInfo> matching = new ArrayList<>();
        // A null id or list leaves the match list empty, which parseAdSlots turns into an empty
        // result rather than null.
        if (infoList != null && adSlotId != null) {
            for (AdSlotInfo info : infoList) {
                // Because equals is called on the given id, entries whose adslot_id is null never
                // match.
                if (adSlotId.equals(info.adslot_id)) {
                    matching.add(info);
                }
            }
        }
        return parseAdSlots(matching);
    }

    /**
     * Gives the slot the screen's size.
     */
    public static void initAdSlot(AdSlot adSlot) {
        // Sizes come from the system display in pixels, width then height, so a 1080 by 2340
        // screen gives Size(1080, 2340) to every slot.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        adSlot.adslot_size = new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
