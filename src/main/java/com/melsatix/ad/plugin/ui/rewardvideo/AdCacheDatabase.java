/*
 * Manages the ORM store of AdResourceCacheItem rows that record cached ad material per ad key and
 * slot, each with an expiry time, a next-show flag and a local resource path. Writers query
 * matching rows under the shared static lockObject, set the fields they change on an item that
 * carries the target row's id, and call updateObject. Usability is judged against
 * HeartBeatManager's server time: a row counts while its expireTime is greater than that time and
 * isNextShow is true. filterAdSlot takes slots with usable cache out of a request list, and the
 * expiry scanners return ids, paths or slots for the caller to delete or request again.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.business.SdkEventCache;
import com.melsatix.ad.plugin.bean.cache.FilterBean;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.utils.FileUtils;
import com.melsatix.ad.plugin.utils.HeartBeatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 缓存管理类
 */
public class AdCacheDatabase {

    /**
     * Only the context passed on the first getInstance call is kept; later calls ignore their
     * argument.
     */
    private static volatile AdCacheDatabase mInstance = null;
    /**
     * Passed to OrmPersistManager.getInstance on every call and stored as given, so the singleton
     * keeps whatever context the first getInstance call supplied.
     */
    private Context mContext;
    /**
     * The lock is static, so every instance shares it for database updates, including instances
     * built through the public constructor.
     */
    private static Object lockObject = new Object();


    /**
     * Double-checked locking: the class lock is taken only while mInstance is null, and the
     * volatile field makes the finished object visible to other threads.
     */
    public static AdCacheDatabase getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AdCacheDatabase.class) {
                if (mInstance == null) {
                    mInstance = new AdCacheDatabase(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * The constructor is public, so callers can bypass getInstance. Such instances still share
     * lockObject.
     */
    public AdCacheDatabase(Context context) {
        mContext = context;
    }


    /**
     * 文件数据保存
     */
    public long saveCacheItem(AdResourceCacheItem cacheItem) {
        // The copy and save run under lockObject like the other writers, so they cannot interleave
        // with an update of the same rows.
        synchronized (lockObject) {

            // The object is fresh and only the business fields are copied. The id is never copied
            // from cacheItem.
            AdResourceCacheItem item = new AdResourceCacheItem();
            item.setAdKey(cacheItem.getAdKey());
            item.setAdSlotId(cacheItem.getAdSlotId());
            item.setExpireTime(cacheItem.getExpireTime());
            item.setIsNextShow(cacheItem.getIsNextShow());
            item.setResourceCacheState(cacheItem.getResourceCacheState());
            item.setVideoUrl(cacheItem.getVideoUrl());
            item.setResourcePath(cacheItem.getResourcePath());
            item.setResourceType(cacheItem.getResourceType());
            item.setAdListString(cacheItem.getAdListString());
            item.setIsAutoCacheAd(cacheItem.getIsAutoCacheAd());
            item.setTemplateID(cacheItem.getTemplateID());
            // Returns whatever saveObject returns, unchanged.
            return OrmPersistManager.getInstance(mContext).saveObject(item);
        }
    }

    /**
     * 刷新自动缓存的数据
     *
     * @param ad
     */
    public void refreshAutoCacheAd(Ad ad, String videoUrl) {
        // A null ad does nothing; otherwise rows are matched on ad_key, adslot_id and videoUrl
        // together.
        if (ad != null) {
            synchronized (lockObject) {
                //按条件查询实体
                List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(mContext).queryItemsByConditions(AdResourceCacheItem.class, ad.ad_key, ad.adslot_id, videoUrl);
                // Built once and used only for the first matching row, since the loop breaks after
                // that update.
                AdResourceCacheItem cacheItemNew = new AdResourceCacheItem();
                if (cacheItemList != null && cacheItemList.size() != 0) {
                    //遍历
                    for (int i = 0; i < cacheItemList.size(); i++) {
                        AdResourceCacheItem cacheItem = cacheItemList.get(i);
                        // Only the first row with isNextShow true is rewritten. It keeps its own
                        // stored values and id, so updateObject targets that row. videoUrl takes
                        // part only in the query.
                        if (cacheItem != null && cacheItem.getIsNextShow()) {
                            Logger.error("CACHE_RESOURCE", "改变数据存储状态 ----> 成功 ");
                            //setter实体
                            cacheItemNew.setId(cacheItem.getId());
                            cacheItemNew.setAdKey(cacheItem.getAdKey());
                            cacheItemNew.setAdSlotId(cacheItem.getAdSlotId());
                            cacheItemNew.setIsNextShow(cacheItem.getIsNextShow());
                            cacheItemNew.setResourceCacheState(cacheItem.getResourceCacheState());
                            cacheItemNew.setVideoUrl(cacheItem.getVideoUrl());
                            cacheItemNew.setResourcePath(cacheItem.getResourcePath());
                            cacheItemNew.setResourceType(cacheItem.getResourceType());
                            cacheItemNew.setAdListString(cacheItem.getAdListString());
                            cacheItemNew.setIsAutoCacheAd(cacheItem.getIsAutoCacheAd());
                            cacheItemNew.setTemplateID(cacheItem.getTemplateID());
                            cacheItemNew.setExpireTime(cacheItem.getExpireTime());
                            //更新
                            OrmPersistManager.getInstance(mContext).updateObject(cacheItemNew);
                            break;
                        } else {
                            Logger.info("CACHE_RESOURCE", "不是当前CacheItem, i = " + i);
                        }
                    }
                }
            }
        }
    }


    /**
     *
     * 修改数据库中可以存储的字段
     */
    public boolean updateAutoCacheState(String adSlotId, boolean autoCache) {
        // Every row of the slot gets the flag, whatever its next-show state or expiry, and each
        // queried object is written back as it is.
        synchronized (lockObject) {
            //通过id拿到实体
            List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
            // A null or empty query result returns false without touching the database.
            if (cacheItemList != null && cacheItemList.size() > 0) {
                //遍历
                for (int i = 0; i < cacheItemList.size(); i++) {
                    AdResourceCacheItem cacheItem = cacheItemList.get(i);
                    if (cacheItem == null) {
                        Logger.info("AUTOCACHEADMANAGER", "cacheItem is null");
                        // A null entry aborts with false, but rows earlier in the list have
                        // already been updated and stay changed.
                        return false;
                    }
                    Logger.debug("AUTOCACHEADMANAGER", "设置广告位 autoCache成功，adSlotId = " + adSlotId);
                    //setter实体
                    cacheItem.setIsAutoCacheAd(autoCache);
                    //更新数据库
                    OrmPersistManager.getInstance(mContext).updateObject(cacheItem);
                }
                // true means every row in the list was updated.
                return true;
            } else {
                Logger.warn("AUTOCACHEADMANAGER", "cacheItemList == null 数据中不存在此广告");
                return false;
            }
        }
    }


    /**
     * 修改数据库中可以存储的状态的字段
     */
    public void changeCacheState(String adKey, String adSlotId, int resourceCacheState, String resourcePath) {
        synchronized (lockObject) {
            //通过id拿到实体
            List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(mContext).queryItemsByAdkey(AdResourceCacheItem.class, adKey, adSlotId);
            // Rows are matched by ad key and slot id together, and the single new object is used
            // only for the first next-show row.
            AdResourceCacheItem cacheItemNew = new AdResourceCacheItem();
            if (cacheItemList != null && cacheItemList.size() > 0) {
                //遍历
                for (int i = 0; i < cacheItemList.size(); i++) {
                    AdResourceCacheItem cacheItem = cacheItemList.get(i);
                    // Only the first next-show row gets the new state and path. Other rows with
                    // the same key and slot keep their old values.
                    if (cacheItem != null && cacheItem.getIsNextShow()) {
                        Logger.info("CACHE_RESOURCE", "改变数据存储状态 ----> 成功 ");
                        Logger.info("LOADED_VIDEO", "改变数据存储状态 成功  resourcePath = " + resourcePath + ",adslotid = " + cacheItem.getAdSlotId());
                        //setter实体
                        cacheItemNew.setId(cacheItem.getId());
                        cacheItemNew.setAdKey(cacheItem.getAdKey());
                        cacheItemNew.setAdSlotId(cacheItem.getAdSlotId());
                        cacheItemNew.setExpireTime(cacheItem.getExpireTime());
                        cacheItemNew.setIsNextShow(cacheItem.getIsNextShow());
                        // Only state and path come from the arguments: a call with state 2 and a
                        // path rewrites the first next-show row with those two values and copies
                        // its other ten fields.
                        cacheItemNew.setResourceCacheState(resourceCacheState);
                        cacheItemNew.setVideoUrl(cacheItem.getVideoUrl());
                        cacheItemNew.setResourcePath(resourcePath);
                        cacheItemNew.setResourceType(cacheItem.getResourceType());
                        cacheItemNew.setAdListString(cacheItem.getAdListString());
                        cacheItemNew.setIsAutoCacheAd(cacheItem.getIsAutoCacheAd());
                        cacheItemNew.setTemplateID(cacheItem.getTemplateID());
                        //更新数据库
                        OrmPersistManager.getInstance(mContext).updateObject(cacheItemNew);
                        break;
                    } else {
                        Logger.info("CACHE_RESOURCE", "不是当前CacheItem, i = " + i);
                    }
                }
            } else {
                // A null or empty result only logs; as the method returns void, the caller cannot
                // tell that nothing changed.
                Logger.error("CACHE_RESOURCE", "cacheItemList == null 改变数据存储状态 ----> 失败");
            }
        }
    }

    /**
     * 播放之后设置为下次不展示
     *
     * @param adSlotId
     */
    public void changeIsNextShowState(String adSlotId) {
        // Clears isNextShow on every row of the slot. Afterwards isHaveCacheItems, filterAdSlot
        // and getCacheAdAndVideoPath treat the slot as having no usable cache, and
        // clearCachedFileBySlotId deletes all its rows and files.
        synchronized (lockObject) {
            //通过id拿到实体
            List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
            // One object is reused for every row. All twelve fields, including the id, are
            // reassigned on each pass, so nothing carries over between rows.
            AdResourceCacheItem cacheItemNew = new AdResourceCacheItem();
            if (cacheItemList != null && cacheItemList.size() > 0) {
                //遍历
                for (int i = 0; i < cacheItemList.size(); i++) {
                    AdResourceCacheItem cacheItem = cacheItemList.get(i);
                    if (cacheItem == null) {
                        Logger.error("CACHE_RESOURCE", "改变IsNextShow 状态  cacheItem == null ----> 失败");
                        // Returning here leaves the rows before the null entry already marked
                        // not-next-show.
                        return;
                    }
                    //setter实体
                    cacheItemNew.setId(cacheItem.getId());
                    cacheItemNew.setAdKey(cacheItem.getAdKey());
                    cacheItemNew.setAdSlotId(cacheItem.getAdSlotId());
                    cacheItemNew.setExpireTime(cacheItem.getExpireTime());

                    cacheItemNew.setIsNextShow(false);

                    cacheItemNew.setResourceCacheState(cacheItem.getResourceCacheState());
                    cacheItemNew.setVideoUrl(cacheItem.getVideoUrl());
                    cacheItemNew.setResourcePath(cacheItem.getResourcePath());
                    cacheItemNew.setResourceType(cacheItem.getResourceType());
                    cacheItemNew.setAdListString(cacheItem.getAdListString());
                    cacheItemNew.setIsAutoCacheAd(cacheItem.getIsAutoCacheAd());
                    cacheItemNew.setTemplateID(cacheItem.getTemplateID());
                    //更新数据库
                    OrmPersistManager.getInstance(mContext).updateObject(cacheItemNew);
                    Logger.info("CACHE_RESOURCE", "改变IsNextShow 状态 ----> 成功");
                }
            } else {
                Logger.warn("CACHE_RESOURCE", "改变IsNextShow 状态 cacheItemList == null 无已缓存广告");
            }
        }
    }

    /**
     * 根据adslotId获取已经缓存了物料的缓存项
     *
     * @param adSlotId
     * @return 缓存项列表
     */
    public List<AdResourceCacheItem> getCacheItems(String adSlotId) {
        // Returns the raw query result, which can be null and includes expired and not-next-show
        // rows.
        synchronized (lockObject) {
            return OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
        }
    }


    /**
     * 已经缓存了的视频VideoIds和本次请求请求要返回的视频ids进行比较
     */
    public FilterBean filterAdSlot(List<AdSlot> slotList) {
        // filterList is set before the early return, so callers can iterate it without a null
        // check.
        FilterBean mFilterAds = new FilterBean();
        mFilterAds.filterList = new ArrayList<>();

        // A null or empty list returns a FilterBean with an empty filterList and isFiltered at its
        // default. Otherwise every slot with a usable cached row is moved out of slotList into
        // filterList, in slot order.
        if (slotList == null || slotList.size() == 0) {
            Logger.warn("CACHE_RESOURCE", "filterAdSlot slotList = " + (slotList == null ? "is null" : slotList.size()));
            return mFilterAds;
        }

        // The time is read once, so every slot in this call is judged against the same instant.
        long currentTime = HeartBeatManager.getInstance().getServerTime();
        Iterator<AdSlot> iterator = slotList.iterator();

        while (iterator.hasNext()) {
            AdSlot next = iterator.next();
            // There is one query per slot. This method does not take lockObject, so updates from
            // other threads may interleave with it.
            List<AdResourceCacheItem> resourceCacheItems = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, next.adslot_id);
            // A slot with no rows stays in slotList, so it is still requested.
            if (resourceCacheItems == null || resourceCacheItems.size() == 0) {
                Logger.warn("CACHE_RESOURCE", "filterAdSlot resourceCacheItems = " + (resourceCacheItems == null ? "is null" : resourceCacheItems.size()));
                continue;
            }

            // The iterator is passed in so that the helper can remove the current slot from
            // slotList when it finds a match.
            checkCacheItemforFilter(mFilterAds, currentTime, iterator, next, resourceCacheItems);


        }
        return mFilterAds;
    }

    /**
     * Checks rows in query order and stops at the first usable one; null rows are skipped. Rows
     * [expired, usable] for slot A add A once and remove it from the request list, while rows
     * [expired] alone leave A in place.
     */
    private void checkCacheItemforFilter(FilterBean mFilterAds, long currentTime, Iterator<AdSlot> iterator, AdSlot next, List<AdResourceCacheItem> resourceCacheItems) {
        for (AdResourceCacheItem item : resourceCacheItems) {
            if (item == null) {
                Logger.warn("CACHE_RESOURCE", "filterAdSlot item == null ");
                continue;
            }
            // 资源类型 9 还要求本地资源路径非空
            if (item.getResourceType() == 9) {
                if (item.getExpireTime() > currentTime
                        && item.getIsNextShow()
                        && !TextUtils.isEmpty(item.getResourcePath())) {
                    mFilterAds.filterList.add(next.adslot_id);
                    mFilterAds.isFiltered = true;
                    // Removing here means filterAdSlot changes the caller's list. The break right
                    // after keeps remove() to one call per next(), as Iterator requires.
                    iterator.remove();
                    break;
                } else {
                    Logger.info("CACHE_RESOURCE", "item.getExpireTime>currentTime = " + (item.getExpireTime() > currentTime) + ",item.getIsNextShow() = " + item.getIsNextShow() + ",!TextUtils.isEmpty(item.getResourcePath() = " + !TextUtils.isEmpty(item.getResourcePath()) + ",item.getAdslotId = " + item.getAdSlotId());
                }
            } else {
                // Types other than 9 count as cached once they are unexpired and next-show, even
                // with no local path.
                if (item.getExpireTime() > currentTime && item.getIsNextShow()) {
                    // The same effect as the type-9 branch: one filterList entry and one removal
                    // per slot.
                    mFilterAds.filterList.add(next.adslot_id);
                    mFilterAds.isFiltered = true;
                    iterator.remove();
                    break;
                } else {
                    Logger.info("CACHE_RESOURCE", "item.getExpireTime>currentTime = " + (item.getExpireTime() > currentTime) + ",item.getIsNextShow() = " + item.getIsNextShow() + ",item.getAdslotId = " + item.getAdSlotId());
                }
            }
        }
    }


    /**
     * 已到期且不再展示的物料
     *
     * @return 符合条件的id集合
     */
    public List<Long> checkExprieAndNotNextShowCacheItems() {
        // Only ids are collected and nothing is deleted here. The read runs without lockObject.
        List<Long> longsId = new ArrayList<>();
        // Uses the same HeartBeatManager time source as the validity checks, so the two
        // comparisons use the same clock.
        long currentTime = HeartBeatManager.getInstance().getServerTime();

        // Reads every row in the table, across all slots.
        List<AdResourceCacheItem> objects = OrmPersistManager.getInstance(mContext).readObjects(AdResourceCacheItem.class);
        if (objects == null) {
            Logger.info("checkExprieAndNotNextShowCacheItems", "objects == null ");
            return longsId;
        }
        for (int i = 0; i < objects.size(); i++) {
            AdResourceCacheItem item = objects.get(i);
            if (item != null) {
                Logger.info("checkExprieAndNotNextShowCacheItems", "item.getExpireTime() = " + item.getExpireTime() + ">>currentTime =" + currentTime);
                // Validity checks elsewhere use a strict greater-than and this uses a strict
                // less-than, which leaves a gap. With expireTime 1000 and currentTime 1000, a row
                // is neither valid nor collected here.
                if (item.getExpireTime() < currentTime && !item.getIsNextShow()) {
                    longsId.add(item.getId());
                } else {
                    Logger.info("checkExprieAndNotNextShowCacheItems", "item.getExpireTime() > currentTime ");
                }
            } else {
                Logger.info("checkExprieAndNotNextShowCacheItems", "item == null ");
            }

        }
        return longsId;
    }

    /**
     * 是否还有有效的缓存，没有就要实时请求
     */
    public boolean isHaveCacheItems(String adSlotId) {
        // Runs without lockObject, so a concurrent changeIsNextShowState can change the answer
        // right after it returns.
        boolean isHaveCache = false;
        long currentTime = HeartBeatManager.getInstance().getServerTime();
        List<AdResourceCacheItem> adResourceCacheItems = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
        Logger.info("CACHE_RESOURCE", "adSlotId = " + adSlotId);
        if (adResourceCacheItems == null) {
            Logger.error("CACHE_RESOURCE", "objects == null ---> 没有");
            return false;
        }
        for (int i = 0; i < adResourceCacheItems.size(); i++) {
            AdResourceCacheItem item = adResourceCacheItems.get(i);
            if (item != null) {
                Logger.info("CACHE_RESOURCE", "item.getResourcePath(）" + " = " + item.getResourcePath());
                Logger.info("CACHE_RESOURCE", "item.getExpireTime() = " + item.getExpireTime() + ">>> currentTime = " + currentTime + ">>item.getIsNextShow() =" + item.getIsNextShow());
                // A single unexpired next-show row is enough to return true, and a resource path
                // is not required, unlike isHaveLocalCacheItems. An empty list returns false, and
                // null rows are skipped.
                if (item.getIsNextShow() && item.getExpireTime() > currentTime) {
                    isHaveCache = true;
                    Logger.info("CACHE_RESOURCE", "是否有有效的缓存  ---> 有 ");
                    break;
                } else {
                    // Setting false on a failing row does not change the outcome, because the loop
                    // breaks on the first passing row; the result is true only if some row passed.
                    isHaveCache = false;
                    Logger.error("CACHE_RESOURCE", "是否有有效的缓存  ---> 没有 ");
                    continue;
                }
            }
        }
        return isHaveCache;
    }


    /**
     * 是否还有已经下载的有效缓存，没有就要实时请求
     */
    public boolean isHaveLocalCacheItems(String adSlotId) {
        // The same scan as isHaveCacheItems, also without lockObject.
        boolean isHaveCache = false;
        long currentTime = HeartBeatManager.getInstance().getServerTime();
        List<AdResourceCacheItem> adResourceCacheItems = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
        Logger.info("CACHE_RESOURCE", "adSlotId = " + adSlotId);
        if (adResourceCacheItems == null) {
            Logger.error("CACHE_RESOURCE", "objects == null ---> 没有");
            return false;
        }
        for (int i = 0; i < adResourceCacheItems.size(); i++) {
            AdResourceCacheItem item = adResourceCacheItems.get(i);
            if (item != null) {
                Logger.info("CACHE_RESOURCE", "item.getResourcePath(）" + " = " + item.getResourcePath());
                Logger.info("CACHE_RESOURCE", "item.getExpireTime() = " + item.getExpireTime() + ">>> currentTime = " + currentTime + ">>item.getIsNextShow() =" + item.getIsNextShow());
                // This also requires a non-empty resource path, so a row without a recorded path
                // does not count.
                if (item.getIsNextShow() && item.getExpireTime() > currentTime && !TextUtils.isEmpty(item.getResourcePath())) {
                    isHaveCache = true;
                    Logger.info("CACHE_RESOURCE", "是否有有效的缓存  ---> 有 ");
                    Logger.info("LOADED_VIDEO", "是否有有效的缓存  ---> 有 ");
                    break;
                } else {
                    isHaveCache = false;
                    Logger.error("CACHE_RESOURCE", "是否有有效的缓存  ---> 没有 ");
                    Logger.info("LOADED_VIDEO", "是否有有效的缓存  ---> 没有 " + "isNestShow = " + item.getIsNextShow() + "   resourcePath = " + item.getResourcePath() + "    getExpireTime = " + item.getExpireTime());
                    continue;
                }
            }
        }
        return isHaveCache;
    }


    /**
     * 获取有效的缓存广告和广告路径
     *
     * @return AdInfo
     */
    public AdInfo getCacheAdAndVideoPath(String adSlotId) {
        Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径  getCacheAdAndVideoPath -- adSoltId = " + adSlotId);
        // A fresh AdInfo is always returned, never null; when the query finds no rows nothing is
        // set on it.
        AdInfo info = new AdInfo();
        long currentTime = HeartBeatManager.getInstance().getServerTime();
        List<AdResourceCacheItem> objects = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);

        if (objects != null && objects.size() > 0) {
            //遍历
            for (int i = 0; i < objects.size(); i++) {
                AdResourceCacheItem item = objects.get(i);
                if (item != null) {
                    Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getAdListString() = " + item.getAdListString());
                    Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getResourcePath() = " + item.getResourcePath());
                    Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getIsNextShow() = " + item.getIsNextShow());
                    Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径 item.getExpireTime() = " + item.getExpireTime() + ">>>currentTime =" + currentTime);
                    // The JSON, template id and path all come from the same row: the last
                    // non-empty, unexpired, next-show row. An expired or pathless row sets the path
                    // to "" only while no such row has set it; other rows change nothing.
                    if (!TextUtils.isEmpty(item.getResourcePath()) && item.getExpireTime() > currentTime) {
                        if (item.getIsNextShow()) {
                            info.setAdJson(item.getAdListString());
                            info.setTempleID(item.getTemplateID());
                            info.setVideoCachePath(item.getResourcePath());
                        } else {
                            Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径  item.getIsNextShow()---> " + item.getIsNextShow());
                        }
                    } else if (info.getVideoCachePath() == null) {
                        info.setVideoCachePath("");
                    }
                    Logger.info("CACHE_RESOURCE", "获取有效的缓存广告和路径  ---> 成功");
                } else {
                    Logger.error("CACHE_RESOURCE", "获取有效的缓存广告和路径  item == null ---> 失败");
                }
            }
        } else {
            Logger.error("CACHE_RESOURCE", "获取有效的缓存广告和路径  objects == null ---> 失败");
        }
        return info;
    }


    /**
     * 数据库中删除指定id的物料
     *
     * @param longsId
     */
    public synchronized void deleteCacheItem(List<Long> longsId) {
        // A null list throws NullPointerException here, while an empty list only logs. This method
        // synchronizes on the instance, not on lockObject.
        if (longsId.size() > 0) {
            // Deletes all given ids in a single ORM call.
            OrmPersistManager.getInstance(mContext).delete(AdResourceCacheItem.class, longsId);
        } else {
            Logger.error("CACHE_RESOURCE", "longsId.size() <= 0 ");
        }
    }


    /**
     * 获取无效文件路径
     *
     * @return 到期的文件路径列表
     */
    public ArrayList<String> checkExprieResourcePaths() {
        // Runs without lockObject and removes nothing; the caller gets the paths and decides what
        // to delete.
        ArrayList<String> resourcePaths = new ArrayList<>();
        long currentTime = HeartBeatManager.getInstance().getServerTime();
        List<AdResourceCacheItem> objects = OrmPersistManager.getInstance(mContext).readObjects(AdResourceCacheItem.class);
        if (objects == null) {
            Logger.error("CACHE_RESOURCE", "objects == null ");
            return resourcePaths;
        }
        for (int i = 0; i < objects.size(); i++) {
            AdResourceCacheItem item = objects.get(i);
            // Expired rows are collected whatever their isNextShow flag, and a null or empty path
            // is added unchanged.
            if (item != null && (item.getExpireTime() < currentTime)) {
                // Paths are collected across all slots, with a strict less-than, so a row whose
                // expireTime equals the current time is not included.
                resourcePaths.add(item.getResourcePath());
            }
        }
        return resourcePaths;
    }


    /**
     * 删除数据库
     */
    public void clearDbCache() {
        // Both the resource cache table and the SdkEventCache table are emptied, without taking
        // lockObject.
        OrmPersistManager.getInstance(mContext).deleteAllObject(AdResourceCacheItem.class);
        OrmPersistManager.getInstance(mContext).deleteAllObject(SdkEventCache.class);
    }


    /**
     * 删除不再展示的缓存项及其文件、减少cache文件
     *
     * @param adSlotId
     */
    public synchronized void clearCachedFileBySlotId(String adSlotId) {
        // This holds the instance monitor first and lockObject second. Code that takes the two in
        // the opposite order can deadlock against this method.
        synchronized (lockObject) {
            //通过id拿到实体
            List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(mContext).queryItemsBySlotId(AdResourceCacheItem.class, adSlotId);
            //遍历
            if (cacheItemList != null && cacheItemList.size() > 0) {
                // Rows are deleted through the ORM and not from this list, so the for-each loop is
                // unaffected; a null element would throw NullPointerException at getIsNextShow().
                for (AdResourceCacheItem e : cacheItemList) {
                    // Rows still marked next-show are kept with their files. For each removed row,
                    // the database entry is deleted before the file.
                    if (!e.getIsNextShow()) {
                        // Calls the private single-row overload, not the synchronized list
                        // version.
                        deleteCacheItem(e);
                        deleteCacheFile(e.getResourcePath());
                    }
                }
            } else {
                Logger.error("CACHE_RESOURCE", "cacheItemList == null |cacheItemList.size= 0 ");
            }
        }

    }

    private void deleteCacheItem(AdResourceCacheItem e) {
        OrmPersistManager.getInstance(mContext).delete(e);
    }

    private void deleteCacheFile(String resourcePath) {
        // The path goes to FileUtils as it is, including a null or empty one.
        FileUtils.deleteFileByPath(resourcePath);
    }


    /**
     * 检测自动缓存是否过期
     */
    public List<AdSlot> getAutoCacheAdSlots() {
        synchronized (lockObject) {
            //查询数据库中的autocache广告
            List<AdResourceCacheItem> cacheItemList = OrmPersistManager.getInstance(mContext).queryItemsByAutoCache(AdResourceCacheItem.class, true, true);
            // Stays null on the early return, so callers must handle null as well as an empty
            // list.
            ArrayList<AdSlot> reqList = null;
            // No auto-cache rows returns null, not an empty list. Otherwise the list can be empty
            // when nothing has expired.
            if (cacheItemList == null || cacheItemList.size() == 0) {
                return reqList;
            }
            //过期的请求list：reqList
            for (AdResourceCacheItem e : cacheItemList) {
                Logger.debug("AUTOCACHEADMANAGER", "cacheItem .getAdKey = " + e.getAdKey());
            }
            reqList = new ArrayList<>();
            // Read after the query, once for all rows.
            long currentTime = HeartBeatManager.getInstance().getServerTime();
            //循环cacheItemList 筛选过期的请求
            for (AdResourceCacheItem cacheItem : cacheItemList) {
                //过期
                if (cacheItem.getExpireTime() < currentTime) {
                    // Each expired row yields one AdSlot, so a slot with several expired rows
                    // appears more than once.
                    reqList.add(new AdSlot(cacheItem.getAdSlotId(), cacheItem.getResourceType(), AdSlotManager.AD_NUM));
                } else {
                    Logger.debug("AUTOCACHEADMANAGER", "未过期 cacheItem adSlotId = " + cacheItem.getAdSlotId() + "，expireTime = " + cacheItem.getExpireTime() + "，currentTime = " + currentTime);
                    // Unexpired rows are also recorded through StatisReporter.recordLog, in
                    // addition to the debug log.
                    StatisReporter.getInstance().recordLog("未过期 cacheItem adSlotId = " + cacheItem.getAdSlotId() + "，expireTime = " + cacheItem.getExpireTime() + "，currentTime = " + currentTime);
                }
            }
            // With rows for slot S expiring at 900 and 1200 and currentTime 1000, one AdSlot for S
            // is returned, built from the row's resource type and AdSlotManager.AD_NUM; at
            // currentTime 1300 both rows have expired and S appears twice.
            return reqList;
        }
    }
}
