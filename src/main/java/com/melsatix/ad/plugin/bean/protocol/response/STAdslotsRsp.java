/*
 * Holds the slot list of a reply; adslots is null until assigned.
 */
package com.melsatix.ad.plugin.bean.protocol.response;

import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;

import java.util.List;

/**
 * Data of the slot list reply.
 */
public class STAdslotsRsp {
    public List<AdSlotInfo> adslots;
}
