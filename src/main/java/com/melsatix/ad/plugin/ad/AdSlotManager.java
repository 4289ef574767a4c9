/*
 * Holds the in-memory list of ad slot info entries and answers lookups against it by slot id.
 * saveAdSlotInfoList stores the list, and every lookup reads it through getAdSlotInfoList, which
 * gives an empty list while none is stored. Lookups scan in order and stop at the first matching
 * id. One eagerly created instance is shared through getInstance.
 */
package com.melsatix.ad.plugin.ad;

import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;
import com.melsatix.ad.plugin.utils.AdSlotInfoParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告位管理类，
 * 用于广告位的配置刷新、获取
 */
public class AdSlotManager {
    /**
     * Every AdSlot built in this class receives this value as its third constructor argument.
     */
    public static final int AD_NUM = 1;
    private static AdSlotManager mInstance = new AdSlotManager();
    private List<AdSlotInfo> mAdSlotInfoList;

    public static AdSlotManager getInstance() {
        return mInstance;
    }

    private AdSlotManager() {
    }

    /**
     * 根据广告位类型和广告位id,构造广告位 bean，
     * 只针对开屏广告位（类型 4）
     *
     * @param adSlotId   广告位id
     * @param adSlotType 广告位类型
     * @return 返回广告位bean
     */
    public AdSlot getAdSlotBeanFromInfoList(String adSlotId, int adSlotType) {
        // Only adSlotType 4 builds a slot. Any other value returns null, so callers must check
        // for null.
        AdSlot adSlot = null;
        if (adSlotType == 4) {
            adSlot = new AdSlot(adSlotId, 4, AD_NUM);
            // A type 4 slot is built from the arguments alone and then passed to
            // AdSlotInfoParser.initAdSlot; the stored info list is not read here.
            AdSlotInfoParser.initAdSlot(adSlot);
        }
        return adSlot;
    }

    /**
     * 根据广告位id,構造广告位bean
     *
     * @param adSlotId 广告位id
     * @return 第一个匹配的广告位bean，没有匹配时为null
     */
    public AdSlot getAdSlotBeanFromInfoList(String adSlotId) {
        AdSlot adSlot = null;
        // With duplicate ids the earliest entry's type is used, because the loop breaks at the
        // first match; no match leaves the result null.
        for (int i = 0; i < getAdSlotInfoList().size(); i++) {
            AdSlotInfo info = getAdSlotInfoList().get(i);
            if (info.adslot_id.equals(adSlotId)) {
                adSlot = new AdSlot(adSlotId, info.adslot_type, AD_NUM);
                break;
            }
        }
        return adSlot;
    }

    /**
     * 获取广告位信息列表
     *
     * @return 广告位信息列表
     */
    public List<AdSlotInfo> getAdSlotInfoList() {
        // The empty list is created on each call and never stored, so anything added to it is
        // lost; a stored list comes back as the same object that was saved.
        return (mAdSlotInfoList == null) ? new ArrayList<AdSlotInfo>() : mAdSlotInfoList;
    }

    /**
     * 保存广告位信息列表
     *
     * @param adSlotInfolist 广告位信息列表
     */
    public void saveAdSlotInfoList(List<AdSlotInfo> adSlotInfolist) {
        // Passing null puts the manager back into the no-list state, where lookups find nothing.
        mAdSlotInfoList = adSlotInfolist;
    }

    /**
     * 判断广告位是否属于这个sdk服务
     *
     * @param slotId 广告位id
     * @return 广告位是否合法
     */
    public boolean isExitSoltId(String slotId) {
        // Reads the field directly rather than through getAdSlotInfoList; a null or empty list
        // gives false without scanning.
        if (mAdSlotInfoList == null || mAdSlotInfoList.size() <= 0) {
            return false;
        }
        for (AdSlotInfo adSlotInfo : mAdSlotInfoList) {
            String adslotId = adSlotInfo.adslot_id;
            if (adslotId.equals(slotId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据广告位id 获广告位广告类型
     *
     * @param adSlotId 广告位id
     * @return 广告位类型，没有匹配时为0
     */
    public int getAdSlotType(String adSlotId) {
        // An unknown id gives 0; saveItems in AutoCacheAdManager only caches creatives when this
        // returns 9.
        int adslot_type = 0;
        for (int i = 0; i < getAdSlotInfoList().size(); i++) {
            AdSlotInfo info = getAdSlotInfoList().get(i);
            if (info.adslot_id.equals(adSlotId)) {
                adslot_type = info.adslot_type;
                break;
            }
        }
        return adslot_type;
    }
}
