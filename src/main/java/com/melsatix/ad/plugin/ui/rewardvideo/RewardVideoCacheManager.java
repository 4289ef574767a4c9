/*
 * Keeps a local cache of ad creatives, one or more database rows per ad slot, and manages video
 * downloads for those rows. A slot-list request (loadAllAdSlots) or a single-slot request
 * (loadNextAdSlot) goes out through AdRequester, and the response is parsed into Ad objects. Those
 * ads are written to AdResourceCacheDb on NetworkTaskExecutor, and the creative type decides
 * whether an image is prefetched or a video URL is queued for download. Progress is reported to
 * listeners as PreloadListenerEvent posts, and queued videos are handed on as a VideoUrlEvent
 * carrying the shared downloadQueue. Reads such as isAdSlotCached and getCachedAdInfo purge
 * expired rows before they look at the database.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.ad.autocachead.AutoCacheAdManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.cache.FilterBean;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import com.melsatix.ad.plugin.bean.protocol.response.STAdRtbRsp;
import com.melsatix.ad.plugin.request.AdRequester;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.eventbus.event.VideoUrlEvent;
import com.melsatix.ad.plugin.util.JsonUtil;
import com.melsatix.ad.plugin.log.AdLog;
import com.melsatix.ad.plugin.log.screenlog.ScreenLog;
import com.melsatix.ad.plugin.network.callback.AdRequestCallback;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.RtbResponseWrapper;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.task.NetworkTaskExecutor;
import com.melsatix.ad.plugin.statis.report.cache.AdStatReporter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 *Desc   : 插屏激励素材视频缓存管理类
 */
public class RewardVideoCacheManager {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile RewardVideoCacheManager instance = null;
    /**
     * Static and overwritten by every constructor call, so all database, downloader and Picasso
     * calls use the context most recently passed to a constructor.
     */
    private static Context appContext ;
    /**
     * Refreshed from the SDK proxy on each startVideoDownload call; it holds no value before the
     * first download attempt.
     */
    private  int maxCacheNum;
    /**
     * Shared across every save call: this class only appends to it, and the same queue object is
     * posted inside VideoUrlEvent for subscribers to consume.
     */
    private Queue<DownloadVideoInfo> downloadQueue = new LinkedList<>();

    public RewardVideoCacheManager (Context context){

        appContext = context;
    }

    /**
     * The context is used only on the first successful call; later calls return the existing
     * instance and ignore their argument.
     */
    public static RewardVideoCacheManager getInstance(Context context) {
        if (null == instance) {
            synchronized (RewardVideoCacheManager.class) {
                if(null == instance)
                {
                    instance = new RewardVideoCacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null id list and an empty id list both end with nothing deleted; only a non-empty list
     * reaches deleteByIds.
     */
    public void deleteExpiredCache() {

        List<Long> longsId= AdResourceCacheDb.getInstance(appContext).queryExpiredIds();

        if(longsId != null) {
            if (longsId.size() > 0) {
                AdResourceCacheDb.getInstance(appContext).deleteByIds(longsId);
                AdLog.debug("VideoDownload", " 删除过期数据 ----> 完成");
            } else {
                AdLog.debug("VideoDownload", "longsId.size() == 0 没有过期数据");
            }
        }else{
            AdLog.debug("VideoDownload", "longsId == null 没有过期数据");
        }
    }

    /**
     * Fetches fresh ads for one slot and stores them through saveSingleCacheItems with
     * isChanageStatus true, so the slot's old rows are deleted before the new ones are inserted. A
     * null slot only logs and sends no request.
     */
    public void loadNextAdSlot(AdSlot adSlot) {

        AdLog.debug("Trace", "加载广告位下一个资源  loadNextAdSlot ");
        if (adSlot != null) {

            AdRequester.requestAdSlot(adSlot, new AdRequestCallback() {

                @Override
                public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
                    AdLog.error("Trace", "加载广告位下一个资源，网络请求失败，错误信息 : " + error.getMessage() + ">>>error.getErrorCode() =" +error.getErrorCode());
                }

                @Override
                public void onResponse(Response response) {

                    AdLog.debug("Trace","加载广告位下一个资源  loadNextAdSlot response.toString() = " +response.toString());

                    AdLog.debug("REWARD_VIDEO", "response = " + response.toString());
                    // Status 0 means the business call succeeded. Any other status only logs, with
                    // error code 2001 getting its own message; unlike loadAllAdSlots, no failure
                    // event is posted here.
                    RtbResponseWrapper adRtbRsp = ResponseParser.parse(response, STAdRtbRsp.class);
                    if (adRtbRsp.getStatus() == 0) {
                        if (adRtbRsp.getRspObject() != null) {
                            AdLog.debug("Trace", "加载广告位下一个资源  loadNextAdSlot adRtbRsp.getRspObject() != null ");

                            List<Ad> ads = ((STAdRtbRsp) adRtbRsp.getRspObject()).ads;
                            AdLog.debug("REWARD_VIDEO", "adRtbRsp.getRspObject() != null ");

                            // The database writes and the video check run on the network executor
                            // instead of in the response callback.
                            NetworkTaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveSingleCacheItems(ads, true);
                                }
                            });
                        } else {
                            AdLog.error("Trace", "加载广告位下一个资源  loadNextAdSlot adRtbRsp.getRspObject() == null ");
                        }
                    } else if (adRtbRsp.getErrorCode()!=2001) {

                        AdLog.error("Trace", "加载广告位下一个资源 - 业务处理失败 ");
                    }
                    else {
                        AdLog.error("Trace", "当前服务端没有有效广告可返回");
                    }
                }
            });
        } else {
            AdLog.error("Trace", "加载广告位下一个资源 - 当前广告位信息为空");
        }
    }

    /**
     * Only adType 2 produces an event. An insert result above zero posts kind 3 for the slot; zero
     * or below posts kind 2 with code 2000. For example, an insert returning row id 5 posts kind
     * 3, and one returning -1 posts the 2000 failure.
     */
    private void postPreloadEvent(long insertStatus, String adSlotId, int adType) {
        Log.d("LOADED_VIDEO>>>", "onAdLoaded: " + adSlotId);
        if (adType == 2) {
            if (insertStatus > 0) {
                EventBus.getDefault().post(new PreloadListenerEvent(3, adSlotId, 0, ""));
            } else {
                EventBus.getDefault().post(new PreloadListenerEvent(2, adSlotId, 2000, "未知错误，数据库存储失败"));
            }

        } else {
            AdLog.error("Trace", "非开屏插屏类型，暂不回调事件");
        }
    }

    /**
     * Caches each meta_group entry whose creative_type is 9 and ignores the rest. Each
     * cacheVideoResource call first clears the slot's rows, so with two type-9 entries only the
     * second entry's row remains, although both URLs are queued.
     */
    private void cacheVideoCreatives(Ad ads) {

        if (!isAdDataEmpty(ads)) {
            for (int i = 0; i < ads.meta_group.size(); i++) {
                final int adResourceType = ads.meta_group.get(i).creative_type;
                switch (adResourceType) {
                    case 9:

                        cacheVideoResource(ads, adResourceType, i);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores each creative_type 2 entry through cacheImageResource. Because each call clears the
     * slot first, images at entries 0 and 2 leave only entry 2's row.
     */
    private void cacheSplashAds(Ad ads)
    {
        if (!isAdDataEmpty(ads)) {

            for (int i = 0; i < ads.meta_group.size(); i++) {
                final int adResourceType = ads.meta_group.get(i).creative_type;
                switch (adResourceType) {

                    case 2:
                        cacheImageResource(ads,adResourceType, i);
                        break;

                    default:
                        break;

                }
            }
        }
    }

    /**
     * This handles the same creative type as cacheSplashAds (2 only), so slot types 2 and 4 are
     * cached the same way.
     */
    private void cacheInterstitialAds(Ad ads) {

        if (!isAdDataEmpty(ads)) {

            for (int i = 0; i < ads.meta_group.size(); i++) {
                final int adResourceType = ads.meta_group.get(i).creative_type;
                switch (adResourceType) {

                    case 2:
                        cacheImageResource(ads,adResourceType, i);
                        break;

                    default:
                        break;

                }
            }
        }
    }

    /**
     * Returns true for a null ad, or for a null or empty meta_group, and logs which case hit. The
     * callers loop over meta_group only when this returns false, so they never index into an empty
     * list.
     */
    private boolean isAdDataEmpty(Ad ads) {

        boolean isAdDataNull = false;
        if (ads == null) {
            //  ads == null
            AdLog.error("Trace", "judgeDataNull，ad == null");
            isAdDataNull = true;
        } else if (null == ads.meta_group || ads.meta_group.size() == 0) {
            // ads.meta_group == null
            AdLog.error("Trace", "judgeDataNull，null == ad.meta_group || ad.meta_group.size() == 0");
            isAdDataNull = true;
        } else {
            isAdDataNull = false;
        }
        return isAdDataNull;
    }

    /**
     * 按缓存数据库过滤广告位列表
     */
    private FilterBean filterAdSlots(final List<AdSlot> adSlots) {
        // The database decides which of the given slots are filtered; loadAllAdSlots reads the
        // resulting FilterBean only when it has no slots to request.
        return AdResourceCacheDb.getInstance(appContext).filterAdSlots(adSlots);
    }


    /**
     * Dispatches each ad by the type AdSlotManager reports for its slot id: 2 goes to the
     * interstitial path, 4 to the splash path and 9 to the video path. Any other type is skipped
     * without a log.
     */
    private void saveCacheItems(final List<Ad> ads) {

        AdLog.debug("Trace", "保存数据库开始 saveCacheItems   start  ads.size() = " + (ads != null ? ads.size() : 0));

        if (ads != null && ads.size() > 0) {

            for (int i = 0; i < ads.size(); i++) {
                // The type comes from AdSlotManager rather than from the ad, so an ad whose slot
                // id is unknown there falls to the default case.
                switch (AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id)) {

                    case 2:
                        cacheInterstitialAds(ads.get(i));
                        break;

                    case 4:
                        cacheSplashAds(ads.get(i));
                        break;

                    case 9:
                        cacheVideoCreatives(ads.get(i));
                        break;

                    default:
                        break;

                }
            }

        } else {
            AdLog.error("Trace", "保存数据库失败，广告列表为空");
        }
    }

    /**
     * Only ads whose slot type is 9 and creatives whose creative_type is 9 are stored; an ad with
     * no meta_group is skipped, as in the other savers. Without a local file, the row gets state 3
     * and an empty path and the URL is queued. With a local file, the row gets state 1 and the
     * local path, and nothing is queued.
     */
    private void saveSingleCacheItems(final List<Ad> ads, boolean isChanageStatus) {

        // Reused per creative; a new item is built for each matching meta_group entry before any
        // field is set.
        AdLog.debug("VideoDownload", "保存单条数据库开始 saveSingleCacheItems start ads.size() = " + (ads != null ? ads.size() : 0));
        AdResourceCacheItem item = null;

        if (ads != null && ads.size() > 0) {

            for (int i = 0; i < ads.size(); i++) {

                // The slot-type check runs before isAdDataEmpty, and isAdDataEmpty runs before the
                // inner loop, so a null meta_group is never iterated.
                if (AdSlotManager.getInstance().getAdSlotType(ads.get(i).adslot_id) == 9 && !isAdDataEmpty(ads.get(i))) {

                    for(int j = 0; j < ads.get(i).meta_group.size(); j++) {

                        if (ads.get(i).meta_group.get(j).creative_type == 9) {
                            item = new AdResourceCacheItem();
                            //ads.get(i) 为最新更新的广告 需要更新原本缓存的,需要先删除所有条目，再缓存广告


                            Ad ad = ads.get(i);
                            if (ad != null) {
                                AdLog.debug("VideoDownload", "isChanageStatus = " + isChanageStatus);

                                if (isChanageStatus) {
                                    // Runs once per type-9 entry, so when an ad carries several
                                    // video creatives each one clears the rows written for the
                                    // previous entry.
                                    deleteAdSlotCache(ad.adslot_id);
                                }

                                // The cache check is keyed by the video URL, so two ads sharing a
                                // URL share one downloaded file.
                                boolean fileIsExists = RewardVideoDownloader.getInstance(appContext).isVideoCached(ad.meta_group.get(j).video_url);

                                AdLog.debug("VideoDownload", "fileIsExists--->" + fileIsExists);

                                if (!fileIsExists) {

                                    item.setAdKey(ad.ad_key);
                                    item.setAdSlotId(ad.adslot_id);
                                    item.setResourceType(ad.meta_group.get(j).creative_type);
                                    item.setVideoUrl(ad.meta_group.get(j).video_url);
                                    item.setResourcePath("");
                                    // Pending row with an empty path; the video is downloaded
                                    // afterwards through the queue, and no loaded event is posted
                                    // here.
                                    item.setResourceCacheState(3);
                                    item.setExpireTime(ad.expiration_time);
                                    item.setIsNextShow(true);
                                    item.setLandpageResource(ad.html_snippet);
                                    item.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ad.adslot_id));
                                    item.setTemplateID(ad.meta_group.get(j).templateInfo == null ? 0 : ad.meta_group.get(j).templateInfo.getTemplateID());
                                    item.setAdListString(JsonUtil.toJson(ad));
                                    AdResourceCacheDb.getInstance(appContext).insert(item);

                                    DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
                                    downloadVideoInfo.setAdKey(ad.ad_key);
                                    downloadVideoInfo.setAdSlotId(ad.adslot_id);
                                    downloadVideoInfo.setVideoUrl(ad.meta_group.get(j).video_url);
                                    // Queued even when adslot_id is empty, but in that case no
                                    // download is started here, so the entry waits for a later
                                    // startVideoDownload call.
                                    downloadQueue.add(downloadVideoInfo);

                                    if (!TextUtils.isEmpty(ad.adslot_id)) {
                                        AdLog.debug("Trace", "ad.adslot_id = " + ad.adslot_id);
                                        startVideoDownload(ad.adslot_id);
                                    } else {
                                        AdLog.error("Trace", "保存数据库失败，当前广告对应广告位信息位空");
                                    }
                                } else {
                                    AdLog.debug("Trace", "视频已经存在 --  无需下载---> 直接存数据库，带本地地址");
                                    String localPath = RewardVideoDownloader.getInstance(appContext).getTrueVideoPath(ad.meta_group.get(j).video_url);

                                    AdLog.debug("Trace", "resourcePath ----->" + localPath);
                                    item.setAdKey(ad.ad_key);
                                    item.setAdSlotId(ad.adslot_id);
                                    item.setResourceType(ad.meta_group.get(j).creative_type);
                                    item.setVideoUrl(ad.meta_group.get(j).video_url);
                                    item.setResourcePath(localPath);
                                    item.setResourceCacheState(1);
                                    item.setExpireTime(ad.expiration_time);
                                    item.setIsNextShow(true);
                                    item.setLandpageResource(ad.html_snippet);
                                    item.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ad.adslot_id));
                                    item.setTemplateID(ad.meta_group.get(j).templateInfo == null ? 0 : ad.meta_group.get(j).templateInfo.getTemplateID());
                                    item.setAdListString(JsonUtil.toJson(ad));
                                    AdResourceCacheDb.getInstance(appContext).insert(item);
                                    // The loaded event and the stat report go out once the row is
                                    // inserted, so a listener finds the cache row.
                                    EventBus.getDefault().post(new PreloadListenerEvent(3, ad.adslot_id, 0, ""));

                                    AdStatReporter.getInstance(appContext).reportAdLoaded(ad.adslot_id, ad.ad_key, true);
                                }

                            } else {

                                AdLog.error("REWARD_VIDEO", "保存数据库失败，当前广告为空");


                            }
                        }
                    }
                }
            }

            // Reports the whole accumulated queue, which may include entries from earlier calls.
            AdLog.debug("REWARD_VIDEO", "saveSingleCacheItems --2-> mDownloadVideoQueue.size() = " + downloadQueue.size());

        } else  {
            AdLog.error("REWARD_VIDEO", "保存数据库失败，广告列表信息为空");
        }
    }

    /**
     * The row is written with an empty path and state 3 whether or not a URL exists. A download is
     * queued only for a non-empty URL. The slot's earlier rows are removed before the insert.
     */
    private void cacheVideoResource(Ad ads,int adResourceType,int adResourceNumber) {

        deleteAdSlotCache(ads.adslot_id);

        AdResourceCacheItem item = new AdResourceCacheItem();
        item.setAdKey(ads.ad_key);
        item.setAdSlotId(ads.adslot_id);
        item.setResourceType(adResourceType);
        item.setResourcePath("");
        item.setVideoUrl(ads.meta_group.get(adResourceNumber).video_url);
        item.setResourceCacheState(3);
        item.setExpireTime(ads.expiration_time);
        item.setIsNextShow(true);
        item.setLandpageResource(ads.html_snippet);
        item.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ads.adslot_id));
        // A creative with no templateInfo is stored with template id 0.
        item.setTemplateID(ads.meta_group.get(adResourceNumber).templateInfo == null ? 0 : ads.meta_group.get(adResourceNumber).templateInfo.getTemplateID());
        // The whole ad is serialized into the row, which keeps the full response data available
        // alongside the cached fields.
        item.setAdListString(JsonUtil.toJson(ads));
        AdResourceCacheDb.getInstance(appContext).insert(item);

        if (!TextUtils.isEmpty(ads.meta_group.get(adResourceNumber).video_url)) {

            DownloadVideoInfo downloadVideoInfo = new DownloadVideoInfo();
            downloadVideoInfo.setAdKey(ads.ad_key);
            downloadVideoInfo.setAdSlotId(ads.adslot_id);
            downloadVideoInfo.setVideoUrl(ads.meta_group.get(adResourceNumber).video_url);
            downloadQueue.add(downloadVideoInfo);

            startVideoDownload(ads.adslot_id);

        } else {
            AdLog.debug("Trace", "video_url == null ，不执行下载视频操作");
        }
    }

    /**
     * The stored path, the prefetched image, the video URL and the template id all come from
     * meta_group entry adResourceNumber. The insert result decides which preload event is posted.
     */
    private void cacheImageResource(Ad ads,int adResourceType,int adResourceNumber) {
        // An entry with no image has nothing to show; it is skipped and the entries after it are
        // still saved.
        List<String> imageSrc = ads.getMeta_group().get(adResourceNumber).imageSrc;
        if (imageSrc == null || imageSrc.isEmpty()) {
            return;
        }

        // The slot is cleared only after an image is known to exist, so a creative without images
        // leaves the slot's current rows untouched.
        deleteAdSlotCache(ads.adslot_id);

        AdResourceCacheItem item = new AdResourceCacheItem();
        item.setAdKey(ads.ad_key);
        item.setAdSlotId(ads.adslot_id);
        item.setResourceType(adResourceType);
        // For images, the stored resource path is the remote image address itself, not a local
        // file path.
        item.setResourcePath(imageSrc.get(0));
        //缓存
        Picasso.with(appContext).load(imageSrc.get(0)).memoryPolicy(MemoryPolicy.NO_CACHE).fetch();
        item.setVideoUrl(ads.meta_group.get(adResourceNumber).video_url);
        item.setResourceCacheState(3);
        item.setExpireTime(ads.expiration_time);
        item.setIsNextShow(true);
        item.setLandpageResource(ads.html_snippet);
        item.setIsAutoCacheAd(AutoCacheAdManager.getInstance().isAutoCacheForUser(ads.adslot_id));
        item.setAdListString(JsonUtil.toJson(ads));
        item.setTemplateID(ads.meta_group.get(adResourceNumber).templateInfo == null ? 0 : ads.meta_group.get(adResourceNumber).templateInfo.getTemplateID());
        final long insertState = AdResourceCacheDb.getInstance(appContext).insert(item);

        // adResourceType is always 2 here, because both callers reach this method only from their
        // case 2, so an event is always posted.
        postPreloadEvent(insertState, ads.adslot_id, adResourceType);
    }

    /**
     * Does nothing while the proxy reports downloads disabled. When they are enabled, the limit
     * and the slot's current count are read, and in both branches the whole downloadQueue is
     * handed to subscribers as a VideoUrlEvent.
     */
    private void startVideoDownload(String adSlotId) {

        AdLog.debug("VideoDownload", "视频下载开关 downloadVideoAction  adSlotId = " + adSlotId);
        AdLog.debug("VideoDownload", "视频下载开关 KsyunAdSdkProxy.getInstance().getEnableDownload() = " + KsyunAdSdkProxy.getInstance().getEnableDownload());

        if (KsyunAdSdkProxy.getInstance().getEnableDownload()) {

            maxCacheNum = KsyunAdSdkProxy.getInstance().getMaxSingleAdSlotCacheNum();
            // Counts distinct stored paths for the slot, not rows; see countCachedAds.
            int alreadyCacheNum = countCachedAds(adSlotId);
            AdLog.debug("VideoDownload", "视频下载开关 已经下载 alreadyCacheNum = " + alreadyCacheNum + ">>>最多下载数量 mCloudCacheNum = " + maxCacheNum);

            if (maxCacheNum > alreadyCacheNum) {
                AdLog.debug("VideoDownload", "视频下载开关 设置缓存数量 > 已经缓存数量 --------> 去下载 ");
                EventBus.getDefault().post(new VideoUrlEvent(downloadQueue));
            } else {

                EventBus.getDefault().post(new VideoUrlEvent(downloadQueue));

            }
        }
    }

    /**
     * The database filter runs before the request, and its result is used only when the slot list
     * is null or empty. A non-empty list is always sent to the server, and the outcome is reported
     * as events: kind 1 on success, kind 2 on failure.
     */
    public void loadAllAdSlots(List<AdSlot> adSlots) {
        AdLog.debug("Trace","SDK过滤前广告位列表 = "+ JsonUtil.toJson(adSlots));
        FilterBean filterBean = filterAdSlots(adSlots);
        AdLog.debug("Trace","SDK过滤后广告位列表 = "+ JsonUtil.toJson(adSlots));
        AdLog.debug("Trace", "SDK开始请求所有广告位对应广告 ");
        if (adSlots != null && adSlots.size() > 0) {
            AdRequester.requestAdSlots(adSlots, new AdRequestCallback() {
                @Override
                public void onError(com.melsatix.ad.plugin.network.bean.Error error) {

                    AdLog.error("Trace", "SDK开始请求所有广告位对应广告 - Http请求失败，SDK错误码 = " + error.getErrorCode() + ",错误信息 = " + error.getMessage());
                    // Transport failures are reported with a fixed code of 1003, and the HTTP
                    // error code and message are folded into the message text.
                    EventBus.getDefault().post(new PreloadListenerEvent(2, "", 1003, "http error code =" + error.getErrorCode() + ", error msg = " + error.getMessage()));
                }

                @Override
                public void onResponse(Response response) {

                    AdLog.debug("Trace", "SDK开始请求所有广告位对应广告 - Http请求成功 ");
                    final RtbResponseWrapper allAdSlotOfAdsResponse = ResponseParser.parse(response, STAdRtbRsp.class);
                    if (allAdSlotOfAdsResponse.getStatus() == 0) {
                        // Kind 1 is posted as soon as the status is 0, before the ads are checked,
                        // so it goes out even when the list turns out to be null.
                        EventBus.getDefault().post(new PreloadListenerEvent(1, "", 0, ""));
                        AdLog.debug("Trace", "SDK解析所有广告位对应广告 - 业务处理成功 ");

                        if (allAdSlotOfAdsResponse.getRspObject() != null) {

                            final List<Ad> ads = ((STAdRtbRsp) allAdSlotOfAdsResponse.getRspObject()).ads;
                            if (ads == null) {
                                if (response != null && response.getBody() != null) {
                                    AdLog.info("Trace", "loadadslot 回调无数据, 返回码：" + response.getBody().toString());
                                } else {
                                    AdLog.error("Trace", "loadadslot 回调无数据, response == null");
                                }
                            } else {
                                AdLog.debug("Trace", "SDK所有广告位对应广告 = " + JsonUtil.toJson(ads));
                            }
                            logEmptyAds(response, ads);
                            // saveCacheItems is scheduled even when ads is null; it then only logs
                            // that the list is empty.
                            NetworkTaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    saveCacheItems(ads);
                                }
                            });
                        } else {
                            AdLog.error("Trace", "SDK解析所有广告位对应广告 - 没有数据 ");
                        }
                    } else {
                        if (allAdSlotOfAdsResponse.getErrorCode() != 2001) {

                            AdLog.debug("Trace", "SDK解析所有广告位对应广告 - 业务处理失败, SDK错误码 = " + allAdSlotOfAdsResponse.getErrorCode() + "，错误信息 = " + allAdSlotOfAdsResponse.getErrorMessage());

                        } else {
                            AdLog.error("Trace", "当前服务端没有有效广告可返回");
                        }
                        // Every non-zero status, including 2001, ends with a kind-2 event carrying
                        // the server's own code and message.
                        EventBus.getDefault().post(new PreloadListenerEvent(2, "", allAdSlotOfAdsResponse.getErrorCode(), allAdSlotOfAdsResponse.getErrorMessage()));
                    }
                }

                // Writes the raw body to the screen log only when the parsed ad list is null. A
                // missing response or body throws inside the try and is caught, so the callback
                // still completes.
                private void logEmptyAds(Response response, List<Ad> ads) {
                    if (ads == null) {
                        try {
                            ScreenLog.write(response.getBody().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (filterBean.isFiltered) {
            if ((filterBean.filterList != null) && (filterBean.filterList.size() > 0)) {
                for (int i = 0; i < filterBean.filterList.size(); i++) {
                    String adSlotId = filterBean.filterList.get(i);
                    EventBus.getDefault().post(new PreloadListenerEvent(1, "", 0, ""));
                    EventBus.getDefault().post(new PreloadListenerEvent(3, adSlotId, 0, ""));
                }
            }
        } else
        {
            // Neither slots nor a filter result: the listener gets kind 1010 with code 1003.
            EventBus.getDefault().post(new PreloadListenerEvent(1010, "", 1003, "this appid has no ad slot"));
        }
    }

    /**
     * Returns false when the app has no slot list, when the id is not in that list, or when the id
     * is empty. Otherwise it purges expired rows and asks the database, so a slot whose rows have
     * all expired reports false.
     */
    public boolean isAdSlotCached(String adSlot) {
        boolean isCached = false;
        AdLog.debug("Trace", "判断广告位 - " + adSlot + "是否为当前appId所属广告位");
        AdLog.debug("Trace", "判断广告位 - " + AdSlotManager.getInstance().getAdSlotInfoList().toString() + "是否为当前appId所属广告位");

        //所有的广告位列表
        List<AdSlotInfo> adSlotInfoList = AdSlotManager.getInstance().getAdSlotInfoList();
        AdSlotInfo currentAdSlot = null;

        //过滤出当前广告位信息
        if (adSlotInfoList!= null && adSlotInfoList.size() > 0) {
            for (int i = 0; i < adSlotInfoList.size(); i++) {
                // The stored slot id is compared with equals, so a null stored id is skipped and
                // matching is exact and case-sensitive.
                if (adSlotInfoList.get(i).adslot_id != null && adSlotInfoList.get(i).adslot_id.equals(adSlot)) {
                    currentAdSlot = adSlotInfoList.get(i);
                    break;
                }
            }
        } else {

            AdLog.error("Trace", "当前AppId下无广告位");
            return isCached;
        }

        if (null != currentAdSlot) {

            //判断当前广告是否缓存
            if (!TextUtils.isEmpty(adSlot)) {
                flushExpiredCache();
                isCached = AdResourceCacheDb.getInstance(appContext).hasCache(adSlot);
            } else {
                AdLog.error("Trace", "广告位Id为空");
            }

            if (isCached) {

                AdLog.debug("Trace", "广告位 - " + adSlot + "有已缓存广告资源");
                AdLog.debug("LOADED_VIDEO", "广告位 - " + adSlot + "有已缓存广告资源");
            } else {
                AdLog.debug("Trace", "广告位 - " + adSlot + "无已缓存广告资源");
                AdLog.debug("LOADED_VIDEO", "广告位 - " + adSlot + "无已缓存广告资源");
            }

        } else {
            AdLog.error("Trace", "广告位 - " + adSlot + "不属于当前AppId");
        }
        return isCached;
    }

    /**
     * 删除当前广告位的缓存广告资源
     */
    public void deleteAdSlotCache(String adSlot) {

        // Removes every cached row of the slot. The save paths call it before inserting, so the
        // slot holds only the rows written afterwards.
        AdResourceCacheDb.getInstance(appContext).deleteByAdSlotId(adSlot);
    }

    /**
     * Expired rows are purged first, so an expired ad is never returned. Returns null when the
     * slot has no cached row.
     */
    public AdInfo getCachedAdInfo(String adSlotId) {
        AdInfo adInfo = null;
        flushExpiredCache();
        boolean isCached = AdResourceCacheDb.getInstance(appContext).hasCache(adSlotId);
        AdLog.debug("CACHE_RESOURCE", "isCachedExist = " + isCached);
        if (isCached) {
            AdLog.debug("CACHE_RESOURCE", " 获取广告信息  返回缓存数据");
            adInfo = AdResourceCacheDb.getInstance(appContext).getAdInfo(adSlotId);
        }
        return adInfo;
    }

    /**
     * 删除数据库广告位的过期数据
     */
    public void flushExpiredCache() {

        // Delegates to deleteExpiredCache; the read paths call this name before they check the
        // cache.
        deleteExpiredCache();
    }

    /**
     * Counts distinct non-null resource paths among the slot's rows. Rows sharing a path count
     * once, so rows with paths p1, p1 and p2 give 2, and rows with a null path are not counted. A
     * slot with no rows, or a null result from the database, gives 0.
     */
    public int countCachedAds(String adSlotId) {

        Set<String> adNumOfFilePath = new HashSet<>();

        List<AdResourceCacheItem> listResource = AdResourceCacheDb.getInstance(appContext).queryByAdSlotId(adSlotId);

        if (listResource != null && listResource.size() > 0) {

            for (int i = 0; i < listResource.size(); i++) {
                AdResourceCacheItem adCache = listResource.get(i);
                if (adCache != null && adCache.getResourcePath() != null) {

                    adNumOfFilePath.add(adCache.getResourcePath());

                    AdLog.debug("CACHE_RESOURCE", "adNum = " + adNumOfFilePath.size());
                }
            }
        }
        return adNumOfFilePath.size();
    }
}
