/*
 * Queues SDK events, namely install progress and ad cache hits or misses, in a local store and
 * uploads them in gzip-compressed JSON batches. saveInstallEvent and saveAdHit build the payload
 * on an HttpRequestManager worker and wrap it as an SdkEventCache row. They then pass it to
 * saveLog, which saves it through the SdkEventManager and starts an upload once the stored count
 * reaches the send threshold. sendCachedEvents starts one whenever any rows exist. Each upload
 * takes at most DEFAUTMAXSENDCOUNT events from SdkEventStore. setEventManager must be called
 * before any saving or sending, or those calls log and return.
 */
package com.melsatix.ad.plugin.statis.cache;

import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTCOUNTNOTSEND;
import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTMAXSAVECOUNT;
import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTMAXSENDCOUNT;

import android.content.Context;

import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.business.SdkEventCache;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.utils.GzipUtils;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ApiResponse;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.request.StatisRequest;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.statis.manager.SdkEventManager;
import com.melsatix.ad.plugin.statis.bean.AdCacheHit;
import com.melsatix.ad.plugin.statis.bean.InstallEvent;
import com.melsatix.ad.plugin.statis.bean.STReportEventRsp;
import com.melsatix.ad.plugin.statis.bean.STReportSdkEventReq;
import com.melsatix.ad.plugin.statis.bean.SdkEvent;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.ui.rewardvideo.AdCacheDatabase;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class SdkEventReporter {
    private static final String TAG = "LOG_RECORD_SDK_EVENT";

    private static volatile SdkEventReporter instance;
    /**
     * Null until setEventManager is called; while null, sendCachedEvents, setMaxSaveCount and
     * saveLog do nothing but log.
     */
    private SdkEventManager eventManager;
    /**
     * Send threshold compared with the stored row count after each save; default 30.
     */
    private long countToSend = DEFAUTCOUNTNOTSEND;
    /**
     * Last accepted save cap, default 5000, pushed to the event manager by setMaxSaveCount.
     */
    private int maxSaveCount = DEFAUTMAXSAVECOUNT;
    private Context context;

    public SdkEventReporter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field gives one shared instance. The context from the
     * first call is kept, and later contexts are ignored.
     */
    public static SdkEventReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkEventReporter.class) {
                if (instance == null) {
                    instance = new SdkEventReporter(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the shared singleton field rather than this, so chained calls act on the getInstance
     * object.
     */
    public SdkEventReporter setEventManager(SdkEventManager eventManager) {
        this.eventManager = eventManager;

        return instance;
    }

    /**
     * Unlike saveLog, this ignores the send threshold: a single cached row is enough to start an
     * upload.
     */
    public void sendCachedEvents() {
        if (eventManager == null) {
            Logger.error(TAG, "SdkEventManager = " + eventManager);
            return;
        }

        long statisTotalCount = eventManager.getCount(SdkEventCache.class);

        if (statisTotalCount > 0) {
            gzipAndSendData(statisTotalCount);
        } else {
            Logger.debug(TAG, "statis cache have no data");
        }
    }

    public void setMaxSaveCount(int maxSaveCount) {
        if (eventManager == null) {
            Logger.error(TAG, "SdkEventManager = " + eventManager);
            return;
        }

        Logger.debug(TAG, "setMaxSaveCount  maxSaveCount = " + maxSaveCount);

        // Zero means keep the current cap; for example setMaxSaveCount(0) leaves 5000, which is
        // still pushed to the event manager below.
        if (maxSaveCount != 0) {
            this.maxSaveCount = maxSaveCount;
        }

        eventManager.setMaxSaveCount(this.maxSaveCount);
    }

    public void setCountNeedToSend(long countNeedToSend) {
        Logger.debug(TAG, "setCountNeedToSend  logCountNotSend = " + countNeedToSend);

        // Zero keeps the current threshold. A negative value is stored as is, and then every save
        // meets the threshold because the count is never below it.
        if (countNeedToSend != 0) {
            countToSend = countNeedToSend;
        }
    }

    /**
     * The threshold is applied even when no event manager is set; only the save cap step returns
     * early.
     */
    public void configure(long countNeedToSend, int maxSaveCount) {
        setCountNeedToSend(countNeedToSend);
        setMaxSaveCount(maxSaveCount);
    }

    /**
     * The event is built and saved on a worker thread. This try only covers handing the task over,
     * not exceptions thrown inside run.
     */
    public void saveInstallEvent(final KsyunApkInfo apkInfo, final int installType, final int installStatus) {
        try {
            HttpRequestManager.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    InstallEvent installEvent = new InstallEvent();
                    installEvent.setApkInfo(apkInfo);
                    installEvent.setInstall_type(installType);
                    installEvent.setInstall_status(installStatus);
                    installEvent.setDevice(GlobalInfo.getInstance().getDevice());

                    // Event id "1" marks install events. The InstallEvent JSON goes inside the
                    // SdkEvent JSON, which becomes the cached row's content.
                    SdkEvent sdkEvent = new SdkEvent("1", JsonUtils.toJson(installEvent));
                    SdkEventCache sdkEventCache = new SdkEventCache();
                    sdkEventCache.setContent(JsonUtils.toJson(sdkEvent));

                    saveLog(sdkEventCache);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveLog(Object bean) {
        if (eventManager == null) {
            Logger.error(TAG, "SdkEventManager = " + eventManager);
            return;
        }

        // Without a context the event is dropped silently, because the upload path needs it to
        // reach SdkEventStore.
        if (context == null) {
            return;
        }

        eventManager.save(bean);
        // Counts rows of the saved object's own class, which is SdkEventCache for both callers in
        // this class.
        long statisTotalCount = eventManager.getCount(bean.getClass());


        // With the default threshold of 30, saves 1 to 29 only store. The 30th save starts an
        // upload of all 30 rows, since that is under the 120 cap.
        if (statisTotalCount >= countToSend) {
            Logger.debug(TAG, "sendLog  statisTotalCount = "
                    + statisTotalCount + "   mCountSend = " + countToSend);
            gzipAndSendData(statisTotalCount);
        } else {
            Logger.debug(TAG, "canot  sendLog  statisTotalCount = "
                    + statisTotalCount + "   mCountSend = " + countToSend);
        }
    }

    /**
     * Sends one batch of at most DEFAUTMAXSENDCOUNT events out of statisTotalCount. The capped
     * flag tells sendStatisJson whether a remainder batch may follow.
     */
    private void gzipAndSendData(long statisTotalCount) {
        if (context == null) {
            Logger.error(TAG, "gzipAndSendData  context is null");
            return;
        }

        boolean isLargerThanMaxSendCount = false;

        // The comparison is >=, so exactly 120 rows counts as capped. After a successful send the
        // remainder is 0 and nothing more is sent.
        if (statisTotalCount >= DEFAUTMAXSENDCOUNT) {
            isLargerThanMaxSendCount = true;
        }

        // The cast is only reached when the total is below 120, so it cannot overflow; for 45 rows
        // the batch size is 45.
        int delCount = isLargerThanMaxSendCount ? DEFAUTMAXSENDCOUNT : (int) statisTotalCount;

        try {
            SdkEventStore store = SdkEventStore.getInstance(context);
            // Takes up to delCount events from the store. The request is serialized to JSON,
            // gzip-compressed and sent; a send that fails puts the events back. Any exception
            // drops this round with a log entry.
            List<SdkEvent> statisLogs = store.fetchEvents(delCount, SdkEventCache.class);

            //获取bean
            STReportSdkEventReq req = new STReportSdkEventReq();

            //设置监测事件
            req.setSdkEvents(statisLogs);

            //数据压缩
            ByteArrayOutputStream compressed = GzipUtils.compress(JsonUtils.toJson(req));

            //数据发送
            sendStatisJson(compressed.toByteArray(), delCount, statisTotalCount, isLargerThanMaxSendCount, statisLogs);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "gzip is failed, send log ingored");
        }
    }

    /**
     * Saves the events of a batch that was not sent back into the store, for the next send.
     */
    private void putBack(List<SdkEvent> sdkEvents) {
        for (SdkEvent sdkEvent : sdkEvents) {
            SdkEventCache sdkEventCache = new SdkEventCache();
            sdkEventCache.setContent(JsonUtils.toJson(sdkEvent));
            SdkEventStore.getInstance(context).save(sdkEventCache);
        }
    }

    /**
     * After a successful capped batch, the remainder goes out as the next batch. For example, 300
     * becomes 120 + 120 + 60. An error response puts the batch back, for the next save or timer
     * tick to send again.
     */
    private void sendStatisJson(byte[] data, final int sendCount, final long statisTotalCount, final boolean isLargerThanMaxSendCount, final List<SdkEvent> sdkEvents) {
        // The response arrives through these callbacks, so the chained upload or put-back runs
        // after this method has returned.
        StatisRequest.sendSdkEvents(data, new ResponseListener() {
            @Override
            public void onError(Error ksvcHttpError) {
                Logger.info(TAG, "sendStatisJson  response  ksvcHttpError = " + ksvcHttpError.getMessage());
                putBack(sdkEvents);
            }

            @Override
            public void onResponse(Response ksvcHttpResponse) {
                // Any non-null parse result counts as success; its body is not inspected.
                ApiResponse<STReportEventRsp> rsp = ResponseParser.parse(ksvcHttpResponse, STReportEventRsp.class);

                if (rsp != null) {
                    if (isLargerThanMaxSendCount) {
                        // The remainder comes from the earlier total, not a fresh count, so rows
                        // saved during the send are not included in this chain.
                        long sendAgainCount = statisTotalCount - sendCount;
                        Logger.debug(TAG, "sendStatisJson statisTotalCount - sendCount = " + sendAgainCount);

                        if (sendAgainCount > 0) {
                            gzipAndSendData(sendAgainCount);
                        } else {
                            Logger.debug(TAG, "more than defautMaxSize, count < 0 , not send");
                        }
                    } else {
                        Logger.debug(TAG, "less than defaultMaxCount, send all over");
                    }
                } else {
                    // A null parse result neither puts the batch back nor chains the next one.
                    Logger.debug(TAG, "sendStatisJson  response  == null");
                }
            }
        });
    }

    /**
     * Looks up cached ads for the slot and builds the event from the first item whose ad key
     * matches. It returns null when the slot has no cache rows or no key matches, and saveAdHit
     * then skips the event.
     */
    private AdCacheHit buildAdCacheHit(String adslotId, String adKey, boolean isHit) {
        List<AdResourceCacheItem> cacheItems
                = AdCacheDatabase.getInstance(context).getCacheItems(adslotId);

        if (cacheItems != null && cacheItems.size() > 0) {
            for (AdResourceCacheItem cacheItem : cacheItems) {
                if (cacheItem.getAdKey().equals(adKey)) {
                    AdCacheHit adCacheHit = new AdCacheHit();
                    adCacheHit.setAd_key(adKey);
                    adCacheHit.setAdslot_id(adslotId);
                    adCacheHit.setIs_hit(isHit);
                    // The cached item holds the ad as JSON; only its meta_group is copied into the
                    // event.
                    Ad ad = JsonUtils.fromJson(cacheItem.getAdListString(), Ad.class);
                    adCacheHit.setMeta_group(ad.getMeta_group());

                    return adCacheHit;
                }
            }
        } else {
            Logger.error(TAG, "db have not this cache adSlotId = " + adslotId);
        }

        return null;
    }

    /**
     * The text log is written on the calling thread. The database lookup and the event save run
     * later on a worker thread.
     */
    public void saveAdHit(final String adSlotId, final String adKey, final boolean isHit) {
        Logger.debug(TAG, "saveAdHit adslotId = " + adSlotId + ",isHit = " + isHit);

        if (isHit) {
            StatisReporter.getInstance().recordLog("缓存命中，adSlotId = " + adSlotId);
        } else {
            StatisReporter.getInstance().recordLog("缓存未命中,adSlotId = " + adSlotId);
        }

        try {
            HttpRequestManager.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    AdCacheHit adCacheHit = buildAdCacheHit(adSlotId, adKey, isHit);

                    if (adCacheHit != null) {
                        // Event id "0" marks cache hit or miss events, against "1" for install
                        // events.
                        SdkEvent sdkEvent = new SdkEvent("0", JsonUtils.toJson(adCacheHit));
                        SdkEventCache sdkEventCache = new SdkEventCache();
                        sdkEventCache.setContent(JsonUtils.toJson(sdkEvent));

                        saveLog(sdkEventCache);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "e = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
