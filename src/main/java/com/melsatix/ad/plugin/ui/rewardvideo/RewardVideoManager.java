/*
 * Runs the reward-video ad cache: it requests ads for slots, stores each qualifying ad creative as
 * a row in AdResourceCache, queues video downloads, and answers whether a slot has a playable
 * cached ad. preloadAdSlots and loadNextAdSlot send the request, and their success callbacks hand
 * the ad list to saveCacheItems or saveSingleCacheItems on NetworkConfig's executor. The save
 * methods write rows, append to the shared download queue and call downloadVideo, which posts that
 * queue in a VideoUrlEvent when downloads are switched on. Progress and errors reach callers as
 * PreloadListenerEvent posts on the default EventBus. isAdSlotCached and getCachedAdInfo run
 * cleanCache before they query the cache.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.cache.FilterBean;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import com.melsatix.ad.plugin.bean.protocol.response.STAdRtbRsp;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.request.AdRtbApi;
import com.melsatix.ad.plugin.util.JsonUtil;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.eventbus.event.VideoUrlEvent;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.ParseResult;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.callback.ResponseCallback;
import com.melsatix.ad.plugin.network.thread.NetworkConfig;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * The download queue field below is only appended to in this class, never drained. Every
 * VideoUrlEvent is handed that one queue object, which holds every entry queued since the instance
 * was created.
 */
public class RewardVideoManager {

    /**
     * 激励视频广告策略管理(加载广告资源，下载视频资源，存库)
     */

    private Queue<DownloadVideoInfo> mDownloadVideoQueue = new LinkedList<DownloadVideoInfo>();

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile RewardVideoManager sInstance = null;

    /**
     * Refreshed from the SDK proxy on each downloadVideo call while downloads are enabled, and
     * read only there.
     */
    private int mCloudCacheNum;
    /**
     * Static and shared by all instances; every constructor call overwrites it, including a direct
     * new that bypasses getInstance.
     */
    private static Context mContext;

    public RewardVideoManager(Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton with double-checked locking. The context argument is used only by the call
     * that creates the instance, and later calls ignore it.
     */
    public static RewardVideoManager getInstance(Context context) {

        if (sInstance == null) {
            synchronized (RewardVideoManager.class) {
                if (sInstance == null) {
                    sInstance = new RewardVideoManager(context);
                }
            }
        }
        return sInstance;
    }


    /**
     * 保存单条数据
     *
     * @param ads
     */
    private void saveSingleCacheItems(List<Ad> ads, boolean ischange) {

        // Stores the ads from a single-slot refresh. ischange true clears the slot first, and a
        // creative whose video is already on disk is saved as ready and announced at once, rather
        // than queued. An ad is kept only if its slot type is 9, and within it only creatives of
        // type 9.
        Logger.debug("TRACE", "保存单条数据库开始 saveSingleCacheItems  start  ads.size() = " + (ads == null ? 0 : ads.size()));

        // A null or empty list returns here, so nothing is saved, queued or posted.
        if (ads == null || ads.size() <= 0) {
            Logger.error("REWARD_VIDEO", "保存数据库失败，广告列表信息为空");
            return;
        }

        for (int i = 0; i < ads.size(); i++) {
            // The slot type comes from AdSlotManager for each ad, so an ad whose slot is unknown
            // there is skipped along with ads of other types.
            int adSlotType = AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id);

            // Only ads whose slot type is 9, with a meta group, and creatives whose type is 9 are
            // stored; all others are skipped without a log.
            if (adSlotType == 9 && ads.get(i).meta_group != null) {

                for (int j = 0; j < ads.get(i).meta_group.size(); j++) {
                    int creativeType = ads.get(i).meta_group.get(j).creative_type;

                    if (creativeType == 9) {

                        AdResourceCacheItem item = new AdResourceCacheItem();
                        Ad ad = ads.get(i);

                        if (ad != null) {

                            Logger.debug("TRACE", "isChanageStatus = " + ischange);
                            // This runs inside the creative loop, so an ad with two type-9
                            // creatives clears its slot before each of them is saved.
                            if (ischange) {
                                clearAdSlotCache(ad.adslot_id);
                            }


                            //根据下载策略，判断是否需要下载
                            boolean fileIsExists = RewardVideoDownloader.getInstance(mContext).isVideoCached(ad.meta_group.get(j).video_url);

                            // The downloader's isVideoCached result, checked just above, picks the
                            // branch: false saves a pending row and queues a download, true saves
                            // a row that points at the local file.
                            Logger.debug("DOWNLOAD","fileIsExists--->"+fileIsExists);

                            Logger.debug("TRACE", "fileIsExists = " + fileIsExists);

                            // Pending branch: the row gets an empty resource path and cache state
                            // 3, and the ad itself is serialized to JSON into the row.
                            if (fileIsExists == false) {

                                //先存广告基本信息，再去下载视频

                                item.setAdKey(ad.ad_key);
                                item.setAdSlotId(ad.adslot_id);
                                item.setResourceType(ad.meta_group.get(j).creative_type);
                                item.setVideoUrl(ad.meta_group.get(j).video_url);
                                item.setResourcePath("");
                                item.setResourceCacheState(3);
                                item.setExpireTime(ad.expiration_time);
                                item.setIsNextShow(true);
                                item.setLandpageResource(ad.html_snippet);
                                item.setAdListString(JsonUtil.toJson(ad));

                                AdResourceCache.getInstance(mContext).saveItem(item);

                                DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();

                                downloadVideoInfo.setAdKey(ad.ad_key);
                                downloadVideoInfo.setAdSlotId(ad.adslot_id);
                                downloadVideoInfo.setVideoUrl(ad.meta_group.get(j).video_url);

                                // The entry stays queued even when the slot id check below fails,
                                // so it goes out with the next downloadVideo call from any slot.
                                mDownloadVideoQueue.add(downloadVideoInfo);
                                Logger.debug("REWARD_VIDEO", " --1-> mDownloadVideoQueue.size() = " + mDownloadVideoQueue.size());

                                // An empty slot id leaves the row and queue entry in place but
                                // posts no VideoUrlEvent for this ad.
                                if (!TextUtils.isEmpty(ad.adslot_id)) {
                                    Logger.debug("TRACE", "ad.adslot_id = " + ad.adslot_id);
                                    downloadVideo(ad.adslot_id);
                                } else {
                                    Logger.error("TRACE", "保存数据库失败，当前广告对应广告位信息位空");
                                }

                            } else {
                                // Cached branch: the row stores the downloader's local path with
                                // cache state 1, and adds nothing to the queue.
                                Logger.debug("TRACE", "视频已经存在 -- " + " 无需下载---> 直接存数据库，带本地地址");
                                String cachePath = RewardVideoDownloader.getInstance(mContext).getCacheVideoPath(ad.meta_group.get(j).video_url);

                                Logger.debug("TRACE", "resourcePath ----->" + cachePath);

                                item.setAdKey(ad.ad_key);
                                item.setAdSlotId(ad.adslot_id);
                                item.setResourceType(ad.meta_group.get(j).creative_type);
                                item.setVideoUrl(ad.meta_group.get(j).video_url);
                                item.setResourcePath(cachePath);
                                item.setResourceCacheState(1);
                                item.setExpireTime(ad.expiration_time);
                                item.setIsNextShow(true);
                                item.setLandpageResource(ad.html_snippet);
                                item.setAdListString(JsonUtil.toJson(ad));

                                AdResourceCache.getInstance(mContext).saveItem(item);
                                // The cached-video branch posts event 3 for the slot once the row
                                // is saved.
                                EventBus.getDefault().post(new PreloadListenerEvent(3, ad.adslot_id, 0, ""));
                            }
                        } else {
                            Logger.error("REWARD_VIDEO", "保存数据库失败，当前广告为空");
                        }

                    }
                }
            }
        }

        Logger.debug("REWARD_VIDEO", "saveSingleCacheItems --2-> mDownloadVideoQueue.size() = " + mDownloadVideoQueue.size());
    }

    /**
     * Delegates to AdResourceCache. preloadAdSlots reads the result only when the slot list is
     * null or empty.
     */
    private FilterBean filterAdSlots(List<AdSlot> adSlotList) {

        return AdResourceCache.getInstance(mContext).filterAdSlots(adSlotList);
    }


    /**
     * Deletes expired rows, then expired video files. Both cache query methods call this first, so
     * expired entries never count as valid.
     */
    private void cleanCache() {
        //清除过期的广告数据
        deleteExpiredData();

        //清除过期的视频资源
        clearVideoFiles();
    }

    /**
     * 保存广告
     *
     * @param ads
     */
    private void saveCacheItems(List<Ad> ads) {

        // Stores the ads from a preload of all slots. Unlike saveSingleCacheItems, it always
        // clears the slot and always saves a pending row with state 3 and an empty path. It queues
        // a download even when the video may already be on disk.
        Logger.debug("TRACE", "保存数据库开始 saveCacheItems   start  ads.size() = " + (ads == null ? 0 : ads.size()));

        if (ads == null || ads.size() <= 0) {
            Logger.error("TRACE", "保存数据库失败，广告列表为空");
            return;
        }

        for (int i = 0; i < ads.size(); i++) {
            int adSlotType = AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id);

            // Same slot type, meta group and creative type filter as saveSingleCacheItems.
            if (adSlotType == 9 && ads.get(i).meta_group != null) {

                for (int j = 0; j < ads.get(i).meta_group.size(); j++) {

                    int creativeType = ads.get(i).meta_group.get(j).creative_type;

                    if (creativeType == 9) {

                        Ad ad = ads.get(i);

                        if (ad != null) {
                            //拉取到新的广告时，先清空该广告位对应缓存数据
                            clearAdSlotCache(ad.adslot_id);

                            // The slot was cleared just before this row is built, so a new preload
                            // replaces earlier rows for that slot rather than adding to them.
                            AdResourceCacheItem adResourceCacheItem = new AdResourceCacheItem();

                            adResourceCacheItem.setAdKey(ad.ad_key);
                            adResourceCacheItem.setAdSlotId(ad.adslot_id);
                            adResourceCacheItem.setResourceType(ad.meta_group.get(j).creative_type);
                            adResourceCacheItem.setVideoUrl(ad.meta_group.get(j).video_url);
                            adResourceCacheItem.setResourcePath("");
                            adResourceCacheItem.setResourceCacheState(3);
                            adResourceCacheItem.setExpireTime(ad.expiration_time);
                            adResourceCacheItem.setIsNextShow(true);
                            adResourceCacheItem.setLandpageResource(ad.html_snippet);
                            adResourceCacheItem.setAdListString(JsonUtil.toJson(ad));

                            AdResourceCache.getInstance(mContext).saveItem(adResourceCacheItem);

                            //广告与广告位存入Queue，准备下载
                            DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();

                            downloadVideoInfo.setAdKey(ad.ad_key);
                            downloadVideoInfo.setAdSlotId(ad.adslot_id);
                            downloadVideoInfo.setVideoUrl(ad.meta_group.get(j).video_url);

                            // Each queued entry carries the ad key, slot id and video URL, which a
                            // VideoUrlEvent subscriber needs to fetch the file.
                            mDownloadVideoQueue.add(downloadVideoInfo);

                            if (!TextUtils.isEmpty(ad.adslot_id)) {
                                downloadVideo(ad.adslot_id);
                            } else {
                                Logger.debug("TRACE", "当前广告对应AdSlotId为空，不执行下载操作");
                            }

                        } else {
                            Logger.error("TRACE", "保存数据库失败，广告信息位空");
                        }

                    } else {
                        // Only non-9 creatives inside type-9 slots are logged here; ads from other
                        // slot types are skipped with no log.
                        Logger.error("TRACE", "creative_type !=9");
                    }
                }
            }
        }

        Logger.debug("TRACE", "mDownloadVideoQueue.size()=" + mDownloadVideoQueue.size());

    }

    /**
     * Gated by the SDK proxy's enable-download switch; when it is off, nothing is posted and the
     * queue keeps growing.
     */
    private void downloadVideo(String adSlotId) {
        Logger.debug("DOWNLOAD", "视频下载开关 downloadVideoAction  adSlotId = " + adSlotId);
        Logger.debug("TRACE", "视频下载开关 KsyunAdSdkProxy.getInstance().getEnableDownload() = " + KsyunAdSdkProxy.getInstance().getEnableDownload());

        //下载开关
        boolean downLoadSwitch = KsyunAdSdkProxy.getInstance().getEnableDownload();

        if (downLoadSwitch) {

            // Example: a limit of 2 against countCachedAds returning 1 takes the first branch, and
            // 2 against 2 takes the second.
            mCloudCacheNum = KsyunAdSdkProxy.getInstance().getMaxSingleAdSlotCacheNum();

            int cachedAdNums = countCachedAds(adSlotId);

            Logger.debug("TRACE", "视频下载开关 已经下载 alreadyCacheNum = " + cachedAdNums + ">>>" + "最多下载数量 mCloudCacheNum = " + mCloudCacheNum);

            Logger.debug("DOWNLOAD", "mCloudCacheNum = " + mCloudCacheNum + ">>>> alreadyCacheNum = " + cachedAdNums);

            // Both branches post the same VideoUrlEvent with the whole queue, so this comparison
            // only chooses which log line runs.
            if (mCloudCacheNum > cachedAdNums) {

                Logger.debug("TRACE", "视频下载开关 设置缓存数量 > 已经缓存数量 --------> 去下载 ");

                Logger.debug("DOWNLOAD", "mDownloadVideoQueue.size() = " + mDownloadVideoQueue.size());

                EventBus.getDefault().post(new VideoUrlEvent(mDownloadVideoQueue));
            } else {
                EventBus.getDefault().post(new VideoUrlEvent(mDownloadVideoQueue));
            }
        }

    }

    /**
     * 删除过期数据
     */
    public void deleteExpiredData() {
        // A null list and an empty list are both treated as having no expired rows, and only log.
        List<Long> longsId = AdResourceCache.getInstance(mContext).getExpiredIds();

        if (longsId != null) {
            if (longsId.size() > 0) {
                AdResourceCache.getInstance(mContext).deleteItems(longsId);
                Logger.debug("DOWNLOAD", " 删除过期数据 ----> 完成 ");
            } else {
                Logger.debug("DOWNLOAD", "longsId.size() == 0 没有过期数据 ---1 -->");
            }
        } else {
            Logger.debug("DOWNLOAD", "longsId == null 没有过期数据 ---2 --> ");
        }
    }


    /**
     * 加载指定广告位的下一个广告资源，广告资源为视频时，并执行视频的下载操作
     *
     * @param adSlot
     */
    public void loadNextAdSlot(AdSlot adSlot) {
        // Refreshes one slot. The response is saved through saveSingleCacheItems with ischange
        // true, so the slot is cleared before the new ad is stored.
        Logger.debug("TRACE", "加载广告位下一个资源  loadNextAdSlot ");

        if (adSlot != null) {
            //请求数量为 1
            AdSlot requestAdSlot = new AdSlot(adSlot.adslot_id, adSlot.adslot_type, AdSlotManager.AD_NUM);

            // Failure only logs. Apart from the code-3 event that saveSingleCacheItems may post,
            // this method posts no PreloadListenerEvent.
            AdRtbApi.requestAdRtb(requestAdSlot, new ResponseCallback() {
                @Override
                public void onFailure(com.melsatix.ad.plugin.network.bean.Error error) {
                    Logger.error("TRACE", "加载广告位下一个资源，网络请求失败，错误信息 : " + error.getMessage() + ">>>error.getErrorCode() ="
                            + error.getErrorCode());
                }

                @Override
                public void onSuccess(Response response) {

                    Logger.debug("TRACE", "加载广告位下一个资源  loadNextAdSlot response.toString() = " + response.toString());
                    Logger.debug("REWARD_VIDEO", "response = " + response.toString());

                    ParseResult adRtbRsp = ResponseParser.parse(response, STAdRtbRsp.class);

                    // Status 0 with a response object schedules the save. Any other status only
                    // logs, and error code 2001 is logged as the server having no valid ad to
                    // return.
                    if (adRtbRsp.getStatus() == 0) {

                        if (adRtbRsp.getRspObject() != null) {
                            Logger.debug("TRACE", "加载广告位下一个资源  loadNextAdSlot adRtbRsp.getRspObject() != null ");

                            final List<Ad> ads = ((STAdRtbRsp) adRtbRsp.getRspObject()).ads;
                            Logger.debug("REWARD_VIDEO", "adRtbRsp.getRspObject() != null ");

                            // The save runs as a task on NetworkConfig's executor rather than
                            // inside the response callback.
                            NetworkConfig.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveSingleCacheItems(ads,true);
                                }
                            });

                        } else {
                            Logger.error("TRACE", "加载广告位下一个资源  loadNextAdSlot adRtbRsp.getRspObject() == null ");
                        }

                    } else {

                        if (adRtbRsp.getErrorCode() != 2001) {
                            Logger.error("TRACE", "加载广告位下一个资源 - 业务处理失败 ");

                        } else {
                            Logger.error("TRACE", "当前服务端没有有效广告可返回");
                        }
                    }
                }
            });
        } else {
            Logger.error("TRACE", "加载广告位下一个资源 - 当前广告位信息为空");
        }
    }


    /**
     * 清除当前广告位广告资源
     */

    public void clearAdSlotCache(String adSlotId) {
        // Delegates to AdResourceCache.clearNextShow. Both save methods call it, and so can
        // outside callers.
        AdResourceCache.getInstance(mContext).clearNextShow(adSlotId);
    }

    /**
     * 加载当前配置平台对应的所有广告位的广告到缓存（广告为视频时，下载视频）
     *
     * @param adSlotList 云平台配置所有广告位
     */
    public void preloadAdSlots(List<AdSlot> adSlotList) {
        // Loads ads for every configured slot and reports through PreloadListenerEvent: code 1
        // when the response status is 0, code 2 on HTTP or status failure, code 3 with a slot id
        // for slots that need no request, and 1010 when no slot is configured.
        Logger.debug("TRACE", "SDK过滤前广告位列表 = " + JsonUtil.toJson((Object) adSlotList));

        // The filter runs before the list is checked, and its result is needed only when the list
        // is null or empty.
        final FilterBean filterBean = filterAdSlots(adSlotList);

        Logger.debug("TRACE", "SDK过滤后广告位列表 = " + JsonUtil.toJson((Object) adSlotList));

        Logger.debug("TRACE", "SDK开始请求所有广告位对应广告 ");

        // A non-empty list is sent as one request covering all slots.
        if (adSlotList != null && adSlotList.size() > 0) {
            AdRtbApi.requestAdRtb(adSlotList, new ResponseCallback() {
                @Override
                public void onFailure(com.melsatix.ad.plugin.network.bean.Error error) {

                    // HTTP failure posts code 2 with error 1003 and a message built from the HTTP
                    // error code and text.
                    Logger.error("TRACE", "SDK开始请求所有广告位对应广告 - Http请求失败，SDK错误码 = " + error.getErrorCode() + ",错误信息 = " + error.getMessage());
                    //失败回调
                    EventBus.getDefault().post
                            (new PreloadListenerEvent(2,
                                    "",
                                    1003,
                                    "http error code =" + error.getErrorCode() + ", error msg = " + error.getMessage()));

                }

                @Override
                public void onSuccess(Response response) {
                    Logger.debug("TRACE", "SDK开始请求所有广告位对应广告 - Http请求成功 ");

                    ParseResult adRtbRsp = ResponseParser.parse(response, STAdRtbRsp.class);

                    // Code 1 is posted before the response object is checked, so it fires even
                    // when the response carries no ads.
                    if (adRtbRsp.getStatus() == 0) {

                        //业务处理成功回调
                        EventBus.getDefault().post(new PreloadListenerEvent(1, "",
                                0, ""));

                        Logger.debug("TRACE", "SDK解析所有广告位对应广告 - 业务处理成功 ");

                        if (adRtbRsp.getRspObject() != null) {
                            Logger.debug("TRACE", "SDK解析所有广告位对应广告 - 有数据 ");

                            final List<Ad> ads = ((STAdRtbRsp) adRtbRsp.getRspObject()).ads;

                            Logger.debug("TRACE", "SDK所有广告位对应广告 = " + JsonUtil.toJson((Object) ads));

                            // Saving goes to the executor, as in loadNextAdSlot, with
                            // saveCacheItems instead of saveSingleCacheItems.
                            NetworkConfig.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveCacheItems(ads);
                                }
                            });

                        } else {
                            Logger.error("TRACE", "SDK解析所有广告位对应广告 - 没有数据 ");

                        }
                    } else {
                        //接口请求成功，请求到错误数据
                        if (adRtbRsp.getErrorCode() != 2001) {
                            // Every non-zero status, 2001 included, ends in a code 2 event
                            // carrying the parsed error code and message.
                            Logger.debug("TRACE", "SDK解析所有广告位对应广告 - 业务处理失败, SDK错误码 = " + adRtbRsp.getErrorCode() + "，错误信息 = " + adRtbRsp.getErrorMsg());
                        } else {
                            Logger.error("TRACE", "当前服务端没有有效广告可返回");
                        }
                        //通知SDK调用者错误信息
                        EventBus.getDefault().post(new PreloadListenerEvent(2,
                                "",
                                adRtbRsp.getErrorCode(), adRtbRsp.getErrorMsg()));
                    }
                }
            });
        } else {
            // For each filtered slot id, code 1 and then code 3 with that id are posted; two
            // filtered ids give four events. isFiltered with a null or empty filterList posts
            // nothing.
            if (filterBean.isFiltered) {

                if (filterBean.filterList != null && filterBean.filterList.size() > 0) {

                    for (int i = 0; i < filterBean.filterList.size(); i++) {
                        String adSlotId = filterBean.filterList.get(i);
                        EventBus.getDefault().post(new PreloadListenerEvent(1,
                                "",
                                0, "")
                        );

                        EventBus.getDefault().post(new PreloadListenerEvent(3,
                                adSlotId,
                                0, ""));
                    }
                }

            } else {
                // Reached only when the list is null or empty and the filter reports nothing
                // filtered.
                EventBus.getDefault().post
                        (new PreloadListenerEvent(1010,
                                "",
                                1003,
                                "this appid has no ad slot"));
            }
        }
    }

    /**
     * 得到当前广告位缓存的广告的数量 用于判断是否需要下载，该策略为广告位维度
     *
     * @param adSlotId
     * @return
     */

    public int countCachedAds(String adSlotId) {
        // Counts distinct non-null resource paths among the slot's rows. Example: rows with paths
        // p1, p1, p2 and null give 2. Pending rows saved with the same empty path count once
        // together.
        Set<String> set = new HashSet<>();

        List<AdResourceCacheItem> itemList = AdResourceCache.getInstance(mContext).getItemsBySlotId(adSlotId);

        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                AdResourceCacheItem item = itemList.get(i);
                if (item != null && item.getResourcePath() != null) {
                    set.add(item.getResourcePath());
                    Logger.debug("CACHE_RESOURCE","adNum = " + set.size());
                }
            }
        }
        return set.size();
    }
    /**
     * 清除视频资源
     */
    public void clearVideoFiles() {
        // Delegates to the downloader's deleteExpiredVideos; cleanCache calls it after the expired
        // rows are deleted.
        RewardVideoDownloader.getInstance(mContext).deleteExpiredVideos();
    }


    /**
     * 判断当前广告位是否有可播放的广告资源，有则返回true，否则返回false
     *
     * @param adslotId 广告位id
     * @return 是否有可播放的广告资源
     */
    public boolean isAdSlotCached(String adslotId) {
        // Returns true only if the id belongs to a slot in AdSlotManager's list and, after
        // cleanCache, AdResourceCache reports a valid cache for it.
        Logger.debug("TRACE", "判断广告位 - " + adslotId + "是否为当前appId所属广告位");
        Logger.debug("TRACE", "判断广告位 - " + AdSlotManager.getInstance().getAdSlotInfoList().toString() + "是否为当前appId所属广告位");
        //判断adslotId是否为当前appId所属广告位
        AdSlotInfo adSlotInfo = null;
        // Linear search by exact id match; entries with a null adslot_id are skipped, and the
        // first match wins.
        List<AdSlotInfo> adSlotInfos = AdSlotManager.getInstance().getAdSlotInfoList();
        if (adSlotInfos != null && adSlotInfos.size() > 0) {
            for (int i = 0; i < adSlotInfos.size(); i++) {
                if (adSlotInfos.get(i).adslot_id != null
                        && adSlotInfos.get(i).adslot_id.equals(adslotId)) {
                    adSlotInfo = adSlotInfos.get(i);
                    break;
                }
            }
        } else {
            // A null or empty slot list returns false before any cleanup runs.
            Logger.error("TRACE", "当前AppId下无广告位");
            return false;
        }
        if (adSlotInfo != null) {
            boolean isCachedAdExist = false;
            //判断是否有已缓存广告资源
            if (!TextUtils.isEmpty(adslotId)) {
                // Cleanup runs only for a known slot with a non-empty id, and it runs before the
                // check, so expired rows and files are not counted.
                cleanCache();
                isCachedAdExist = AdResourceCache.getInstance(mContext).hasValidCache(adslotId);
            } else {
                Logger.error("TRACE", "广告位Id为空");
            }
            if (isCachedAdExist) {
                Logger.debug("TRACE", "广告位 - " + adslotId + "有已缓存广告资源");
                Logger.debug("LOADED_SUCCESSE", "广告位 - " + adslotId + "有已缓存广告资源");
                return true;
            }
            Logger.debug("TRACE", "广告位 - " + adslotId + "无已缓存广告资源");
            Logger.debug("LOADED_SUCCESSE", "广告位 - " + adslotId + "无已缓存广告资源");
            return false;
        }

        // The id matched no configured slot.
        Logger.error("TRACE", "广告位 - " + adslotId + "不属于当前AppId");
        return false;
    }

    /**
     * Get cached ad by adslotId
     *
     * @param adslotId slot id
     * @return entities encapsulated with ad information
     */
    public AdInfo getCachedAdInfo(String adslotId) {

        // Unlike isAdSlotCached, this does not check that the slot belongs to AdSlotManager's
        // list. It returns null when no valid cache exists, so callers must handle null.
        AdInfo adInfo = null;
        cleanCache();
        boolean isCachedAdExits = AdResourceCache.getInstance(mContext).hasValidCache(adslotId);

        Logger.debug("CACHE_RESOURCE", "isCachedExist = " + isCachedAdExits);

        if (isCachedAdExits) {
            Logger.debug("CACHE_RESOURCE"," 获取广告信息  返回缓存数据");
            // Read only after hasValidCache has returned true for the same slot, with cleanCache
            // already run.
            adInfo = AdResourceCache.getInstance(mContext).getValidCacheAd(adslotId);
        }

        return adInfo;

    }


}
