/*
 * Keeps the slot ids registered for automatic caching, requests ads for those slots, and stores
 * their video creatives in the ad cache database, queueing any video that is not yet cached for
 * download. setContext must be called first, because setAutoCachedAdSlot, checkAutoCacheTimeLimit
 * and saveItems do nothing while the context is null. When a request succeeds, saving runs as a
 * task on HttpRequestManager and goes through filterAndSaveAutoCacheItem, saveAutoCacheAd and
 * saveItems; saveItems ends by starting the download queue. interceptAutoCacheForOnLoad removes
 * registered slots from an ordinary load request.
 */
package com.melsatix.ad.plugin.ad.autocachead;

import android.content.Context;
import android.text.TextUtils;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import com.melsatix.ad.plugin.bean.protocol.response.STAdRtbRsp;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.network.ApiResponse;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.request.AdRequestSender;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.plugin.ui.rewardvideo.AdCacheDatabase;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.plugin.ui.rewardvideo.DownloadManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AutoCacheAdManager {

    public static final String TAG = "AUTOCACHEADMANAGER";
    /**
     * Volatile, so a thread that sees a non-null value in getInstance also sees the fully built
     * object. The constructor is public, so an instance created directly gets its own id set and
     * context.
     */
    private static volatile AutoCacheAdManager mInstance;
    private Context mContext;
    /**
     * Filled only by setAutoCachedAdSlot and read by isAutoCacheForUser; registrations live only
     * in this instance's memory, while the database flag is updated separately.
     */
    private HashSet<String> mAutoHashSet = new HashSet<>();

    public AutoCacheAdManager() {
    }

    public static AutoCacheAdManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (mInstance == null) {
            synchronized (AutoCacheAdManager.class) {
                if (mInstance == null) {
                    mInstance = new AutoCacheAdManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存自动缓存的广告数据至数据库
     *
     * @param ads 原始广告数据
     */
    private void filterAndSaveAutoCacheItem(List<Ad> ads) {
        // A null or empty list is logged and reported to StatisReporter, and nothing is saved.
        if (ads == null || ads.size() == 0) {
            Logger.warn(TAG, "自动加载广告 - ads 没有数据");
            StatisReporter.getInstance().recordLog("自动加载广告 - ads 没有数据");
            return;
        }
        Logger.debug(TAG, "filter，ads.size() = " + ads.size());
        saveAutoCacheAd(ads);
    }

    /**
     * 过滤无需自动缓存的广告数据
     *
     * @param ads 原始广告数据
     */
    private void filterNoAutoCache(List<Ad> ads) {
        // Removes in place through the iterator; calling ads.remove inside the loop would throw
        // ConcurrentModificationException on the next iteration.
        Iterator<Ad> iterator = ads.iterator();
        while (iterator.hasNext()) {
            Ad ad = iterator.next();
            if (!ad.is_auto_cache) {
                iterator.remove();
                Logger.debug(TAG, "ad.is_auto_cache = " + ad.is_auto_cache);
            }
        }
    }

    /**
     * 根据广告位bean，请求广告位数据
     *
     * @param adSlot 广告位bean
     */
    private void loadAutoCacheAd(AdSlot adSlot) {
        ArrayList<AdSlot> adSlots = new ArrayList<>();
        adSlots.add(adSlot);
        loadAutoCacheAd(adSlots);
    }

    /**
     * 请求自动加载广告数据
     *
     * @param adSlots 自动加载广告位
     */
    private void loadAutoCacheAd(List<AdSlot> adSlots) {
        // The single-slot overload wraps its slot in a one-element list and comes here, so every
        // auto-cache fetch goes through this one request path.
        AdRequestSender.requestAds(adSlots, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                Logger.info(TAG, "loadAutoCacheAd response.toString() = " + response.toString());
                ApiResponse<STAdRtbRsp> adRtbRspApiResponse = ResponseParser.parse(response, STAdRtbRsp.class);
                // An errno of 0 counts as success, but a null data object is still only logged and
                // saves nothing.
                if (adRtbRspApiResponse.getErrno() == 0) {
                    if (adRtbRspApiResponse.getData() != null) {
                        final List<Ad> ads = adRtbRspApiResponse.getData().ads;
                        Logger.info(TAG, "adRtbRsp.getRspObject() != null ");
                        // The ad list is final so the Runnable can capture it. Saving runs as a
                        // separate task on HttpRequestManager, not inside the response callback.
                        HttpRequestManager.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                //存入数据库的是加载的素材数据
                                filterAndSaveAutoCacheItem(ads);
                            }
                        });
                    } else {
                        Logger.error(TAG, "自动加载广告  loadNextAdSlot adRtbRsp.getRspObject() == null ");
                    }
                } else {
                    // The log text treats status code 2001 as the server having no valid ad to
                    // return; any other failure is logged as a business error.
                    if (adRtbRspApiResponse.getStatusCode() != 2001) {
                        Logger.error(TAG, "自动加载广告 - 业务处理失败 ");
                    } else {
                        Logger.error(TAG, "自动加载广告 - 当前服务端没有有效广告可返回");
                    }
                }
            }

            @Override
            public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
                // Network failures are only logged, and no retry is scheduled here.
                Logger.error(TAG, "请求自动加载广告信息，网络请求失败，错误信息 : " + error.getMessage() + ">>>error.getErrorCode() =" + error.getErrorCode());
            }
        });
    }

    /**
     * 获取当前广告位的资源信息，并且缓存
     *
     * @param index     当前操作的视频 在数组的下标
     * @param cacheItem 要保存的缓存项
     * @param ad        当前广告
     */
    private void saveAdCacheItem(int index, AdResourceCacheItem cacheItem, Ad ad) {
        // Builds a pending entry: the resource path is empty and the state is 3. Unlike
        // saveExistAdCacheItem, no ad_hit is written. The caller queues the download right after.
        // index must be a valid position in ad.meta_group.
        StatisReporter.getInstance().recordLog("触发自动下载并且需要下载视频，adSlotid = " + ad.adslot_id);
        cacheItem.setAdKey(ad.ad_key);
        //广告位id
        cacheItem.setAdSlotId(ad.adslot_id);
        //当前素材的类型
        cacheItem.setResourceType(ad.meta_group.get(index).creative_type);
        //视频素材的网络地址
        cacheItem.setVideoUrl(ad.meta_group.get(index).video_url);
        //本地存储的地址，现在是未下载
        cacheItem.setResourcePath("");
        //设置资源保存状态，现在是 准备下载
        cacheItem.setResourceCacheState(3);
        //设置当前广告的过期时间
        cacheItem.setExpireTime(ad.expiration_time);
        // Both save paths set the next-show and auto-cache flags to true, so pending and
        // already-cached entries look the same apart from path and state.
        cacheItem.setIsNextShow(true);
        //设置落地页
        cacheItem.setLandpageResource(ad.html_snippet);
        cacheItem.setIsAutoCacheAd(true);
        //保存广告数据字段
        cacheItem.setAdListString(JsonUtils.toJson(ad));
        // A creative without templateInfo is stored with template id 0.
        cacheItem.setTemplateID((ad.meta_group.get(index).templateInfo == null) ? 0 : ad.meta_group.get(index).templateInfo.getTemplateID());
        AdCacheDatabase.getInstance(mContext).saveCacheItem(cacheItem);
    }

    /**
     * 保存需要自动加载的广告
     */
    private void saveAutoCacheAd(List<Ad> ads) {
        if (ads == null || ads.size() == 0) {
            Logger.warn(TAG, "saveAutoCacheAd，自动加载广告 - ads 没有数据");
        } else {
            saveItems(ads);
        }
    }

    /**
     * 当前已存在的视频，保存数据库，并且保存到上报数据库中
     *
     * @param index     当前操作的视频 在数组的下标
     * @param cacheItem 要保存的缓存项
     * @param ad        当前广告
     */
    private void saveExistAdCacheItem(int index, AdResourceCacheItem cacheItem, Ad ad) {
        // The caller has just confirmed with isCached that this URL is present, so the cached path
        // is saved directly with state 1 and no download is queued.
        String resourcePath = DownloadManager.getInstance(mContext).getCachedPath(ad.meta_group.get(index).video_url);
        StatisReporter.getInstance().recordLog("触发自动下载广告位,但视频已存在,adSlotid =" + ad.adslot_id);
        //保存本地自动加载的ad_hit
        SdkEventReporter.getInstance(mContext).saveAdHit(ad.adslot_id, ad.ad_key, true);
        Logger.info(TAG, "resourcePath ----->" + resourcePath);
        cacheItem.setAdKey(ad.ad_key);
        //广告位id
        cacheItem.setAdSlotId(ad.adslot_id);
        //当前素材的类型
        cacheItem.setResourceType(ad.meta_group.get(index).creative_type);
        //视频素材的网络地址
        cacheItem.setVideoUrl(ad.meta_group.get(index).video_url);
        //本地存储的地址
        cacheItem.setResourcePath(resourcePath);
        //设置资源保存状态
        cacheItem.setResourceCacheState(1);
        //设置当前广告的过期时间
        cacheItem.setExpireTime(ad.expiration_time);
        cacheItem.setIsNextShow(true);
        //设置落地页
        cacheItem.setLandpageResource(ad.html_snippet);
        cacheItem.setIsAutoCacheAd(true);
        //保存广告数据字段
        cacheItem.setAdListString(JsonUtils.toJson(ad));
        cacheItem.setTemplateID((ad.meta_group.get(index).templateInfo == null) ? 0 : ad.meta_group.get(index).templateInfo.getTemplateID());
        AdCacheDatabase.getInstance(mContext).saveCacheItem(cacheItem);
    }

    /**
     * 缓存加载下来的广告素材 视频数据
     *
     * @param ads 加载到的广告数据
     */
    private synchronized void saveItems(List<Ad> ads) {
        // Synchronized, so two saving tasks submitted from separate responses cannot interleave
        // their database writes or download entries. Without a context, nothing is saved and no
        // download starts.
        if (mContext == null) {
            Logger.warn(TAG, "setAutoCachedAdSlot，context  " + "未初始化");
            return;
        }
        AdResourceCacheItem cacheItem;
        Logger.info(TAG, "自动缓存广告数据 saveSingleCacheItems start " + "ads.size() = " + ads.size());
        for (int i = 0; i < ads.size(); i++) {
            //判断当前广告的类型，根据广告类型，缓存对应的创意
            int adslotType = AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id);
            if (adslotType == 9) {
                for (int j = 0; j < ads.get(i).meta_group.size(); j++) {
                    if (ads.get(i).meta_group.get(j).creative_type == 9) {
                        // A new item is made for each matching creative, so the entries saved to
                        // the database never share one object.
                        cacheItem = new AdResourceCacheItem();
                        Ad ad = ads.get(i);
                        if (ad != null) {
                            // markShown runs once for each matching creative, before the cache
                            // check, whether or not a download is needed.
                            AdInfoStore.getInstance(mContext).markShown(ad.adslot_id);
                            if (!DownloadManager.getInstance(mContext).isCached(ad.meta_group.get(j).video_url)) {
                                //当前视频不存在，需要去下载
                                Logger.info(TAG, "视频不存在-- 需要去下载");
                                //缓存和上报数据
                                saveAdCacheItem(j, cacheItem, ad);
                                //下载视频数据
                                addDownLoadinfo(ad, j);
                            } else {
                                //自缓存视频已经存在，直接保存数据库
                                Logger.info(TAG, "自缓存视频已经存在 --  无需下载---> 直接存数据库，带本地地址");
                                saveExistAdCacheItem(j, cacheItem, ad);
                            }
                        } else {
                            Logger.error(TAG, "保存数据库失败，当前广告为空");
                        }
                    }
                }

            }
        }
        //开始下载广告
        AutoCacheAdDownLoad.getInstance().startDownLoad();
    }

    /**
     * 检查需要重新自动缓存的广告位，并请求加载
     */
    public void checkAutoCacheTimeLimit() {
        // Without a context, nothing is submitted; otherwise the database work runs as a task on
        // HttpRequestManager.
        if (mContext == null) {
            Logger.warn(TAG, "setAutoCachedAdSlot，context  " + "未初始化");
            return;
        }
        HttpRequestManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // clearExpired runs before the auto-cache slots are read from AdCacheDatabase; all
                // slots returned are logged and then fetched together in one request.
                AdInfoStore.getInstance(mContext).clearExpired();
                List<AdSlot> adSlots = AdCacheDatabase.getInstance(mContext).getAutoCacheAdSlots();
                if (adSlots == null || adSlots.size() <= 0) {
                    Logger.warn(TAG, "checkAutoCacheLimit adSlots == null");
                    return;
                }
                Logger.warn(TAG, "checkAutoCacheTimeLimit adSlots.size = " + adSlots.size() + "，needTo LoadAutoCache");
                autoLogRecord(adSlots);
                loadAutoCacheAd(adSlots);
            }
        });
    }

    /**
     * 记录需要自动加载的广告，写入日志中。
     *
     * @param adSlots 需要自动缓存的广告位
     */
    private void autoLogRecord(List<AdSlot> adSlots) {
        StringBuilder adSlotId = new StringBuilder();
        for (AdSlot adSlot : adSlots) {
            // Each slot adds the text 广告位id: = followed by its id and a full-width comma, giving
            // one log line for all slots.
            adSlotId.append("广告位id: = " + adSlot.adslot_id + "，");
        }
        adSlotId.substring(adSlotId.length() - 2, adSlotId.length());
        StatisReporter.getInstance().recordLog("已过期，需要自缓存的广告= " + adSlotId.toString());
    }

    /**
     * 广告位设置了自动缓存时，请求加载该广告位
     */

    public void checkIsAutoCacheToLoad(String adSlotId) {
        // Only ids registered in mAutoHashSet are requested; the slot is looked up in
        // AdSlotManager's info list.
        if (TextUtils.isEmpty(adSlotId)) {
            Logger.error(TAG, "adSlotId is  null");
            return;
        }
        if (isAutoCacheForUser(adSlotId)) {
            AdSlot adSlot = AdSlotManager.getInstance().getAdSlotBeanFromInfoList(adSlotId);
            loadAutoCacheAd(adSlot);
        }
    }

    /**
     * 初次请求拦截自动缓存
     *
     * @param adSlots 广告位
     */

    public void interceptAutoCacheForOnLoad(List<AdSlot> adSlots) {
        // Edits the caller's list in place. For example, slots [A, B, C] with only B registered
        // leave [A, C], so the normal load skips slots that are filled by automatic caching.
        if (adSlots == null) {
            Logger.error(TAG, "interceptAutoCacheForOnLoad - adSlots is null ");
            return;
        }
        if (adSlots.size() == 0) {
            Logger.error(TAG, "interceptAutoCacheForOnLoad - adSlots.size  = 0 ");
            return;
        }
        Logger.debug(TAG, "移除前 adslots.size = " + adSlots.size());
        Iterator<AdSlot> iterator = adSlots.iterator();
        while (iterator.hasNext()) {
            AdSlot adSlot = iterator.next();
            if (isAutoCacheForUser(adSlot.adslot_id)) {
                StatisReporter.getInstance().recordLog("拦截自缓存广告，adslot_id = " + adSlot.adslot_id);
                iterator.remove();
            }
        }
        Logger.debug(TAG, "移除后 adslots.size = " + adSlots.size());
    }

    /**
     * 判断广告位是否需要进行自动缓存
     *
     * @param adSlotId 广告位id
     * @return 自动缓存 boolean
     * true 需要自动缓存
     * false 不需要自动缓存
     */
    public boolean isAutoCacheForUser(String adSlotId) {
        // Membership is checked only in the in-memory set, not in the database flag, so an id
        // registered in an earlier instance of this class counts as not registered.
        if (TextUtils.isEmpty(adSlotId)) {
            Logger.warn(TAG, "isAutoCacheForUser，adSlostId  is null");
            return false;
        }
        if (mAutoHashSet != null && mAutoHashSet.contains(adSlotId)) {
            Logger.debug(TAG, "isAutoCacheForUser，adSlostId  = " + adSlotId + "，set autoCache");
            return true;
        } else {
            Logger.debug(TAG, "isAutoCacheForUser，adSlostId  = " + adSlotId + "，not autoCacheId ");
            return false;
        }
    }

    /**
     * 提供给外部调用的接口，提供外部设置某个广告位，有自动缓存功能
     *
     * @param adSlotId 广告位Id
     */
    public void setAutoCachedAdSlot(String adSlotId) {
        if (mContext == null) {
            Logger.warn(TAG, "setAutoCachedAdSlot，context  " + "未初始化");
            return;
        }
        if (TextUtils.isEmpty(adSlotId)) {
            Logger.error(TAG, "adSlotId is  null");
            return;
        }

        // A duplicate is logged but does not stop the method; the database update and the reload
        // below still run for it.
        if (mAutoHashSet.contains(adSlotId)) {
            StatisReporter.getInstance().recordLog("已存在此adSlotId =  " + adSlotId + ",请勿重复添加");
            Logger.warn(TAG, "adSlotId  = " + adSlotId + ",is added");
        } else {
            mAutoHashSet.add(adSlotId);
        }
        StatisReporter.getInstance().recordLog("set AutoCache adSlotId = " + adSlotId);
        // If the database flag was updated, every auto-cache slot is rechecked through
        // checkAutoCacheTimeLimit. If not, the id is looked for in AdSlotManager's info list and,
        // when present, only this slot is requested directly.
        boolean isUpdateSuccess = AdCacheDatabase.getInstance(mContext).updateAutoCacheState(adSlotId, true);
        if (isUpdateSuccess) {
            checkAutoCacheTimeLimit();
        } else {
            //更新失败的话，判断此广告位是否存在
            boolean isExitSoltId = AdSlotManager.getInstance().isExitSoltId(adSlotId);
            if (isExitSoltId) {
                loadAutoCacheAd(AdSlotManager.getInstance().getAdSlotBeanFromInfoList(adSlotId));
            } else {
                Logger.error(TAG, "设置的广告位id = " + adSlotId + ",不属于此appId");
            }
        }
    }

    /**
     * 添加下载地址信息
     */
    private void addDownLoadinfo(Ad ad, int index) {
        // Records the ad key, slot id and the video URL of the creative at index; the entry waits
        // in the queue until saveItems calls startDownLoad.
        DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
        downloadVideoInfo.setAdKey(ad.ad_key);
        downloadVideoInfo.setAdSlotId(ad.adslot_id);
        downloadVideoInfo.setVideoUrl(ad.meta_group.get(index).video_url);
        AutoCacheAdDownLoad.getInstance().addDownLoadInfo(downloadVideoInfo);
    }

    /**
     * This context is used to reach AdCacheDatabase, DownloadManager, AdInfoStore and
     * SdkEventReporter; the methods that check for it do nothing until it is set.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }
}
