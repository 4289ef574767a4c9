/*
 * Records SDK events, namely ad-cache hits and installs, and uploads them as gzip-compressed JSON
 * batches of up to 120. saveAdHit and saveInstallEvent build each event on HttpRequestManager's
 * executor, wrap it as JSON inside an SdkEventCache and pass it to saveLog. saveLog stores it
 * through the cache API set by setDbCacheApi and starts an upload once the count for that class
 * reaches the threshold. timeToZipAndSendData uploads whatever SdkEventCache entries are stored.
 * Further batches follow only a parsed response; a compression failure, an unparsed response or a
 * network error puts the batch back.
 */
package com.melsatix.ad.plugin.statis.manager.sdkEventCache;

import android.content.Context;

import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.business.SdkEventCache;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.network.BaseParser;
import com.melsatix.ad.plugin.network.BaseResponse;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.protocol.StatisApi;
import com.melsatix.ad.plugin.statis.StatisClient;
import com.melsatix.ad.plugin.statis.base.IStatisCacheNew;
import com.melsatix.ad.plugin.statis.base.IStatisManagerNew;
import com.melsatix.ad.plugin.statis.bean.AdCacheHit;
import com.melsatix.ad.plugin.statis.bean.InstallEvent;
import com.melsatix.ad.plugin.statis.bean.STReportEventRsp;
import com.melsatix.ad.plugin.statis.bean.STReportSdkEventReq;
import com.melsatix.ad.plugin.statis.bean.SdkEvent;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalStatisInfoManager;
import com.melsatix.ad.plugin.ui.rewardvideo.KsyCacheManager;
import com.melsatix.ad.plugin.util.GsonUtil;
import com.melsatix.ad.plugin.util.GzipUtil;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

import java.util.List;

/**
 * @see sdk需要的统计，调用发送的方法在拆解SdkEvent都在这里面进行
 */

public class SdkEventManager implements IStatisManagerNew {
    public static final String TAG = "LOG_RECORD_SDK_EVENT";
    /**
     * Type codes written into each SdkEvent: "0" marks an ad-cache hit and "1" an install.
     */
    public static final String SDK_EVENT_AD_HIT = "0";
    public static final String SDK_EVENT_INSTALL = "1";
    /**
     * Defaults: an upload starts at 30 stored events, and the store is told to keep at most 5000
     * unless setParams changes either value.
     */
    private long mCountSend = 30L;
    private int mMaxSaveCount = 5000;

    /**
     * The field is volatile, so the double-checked creation in getInstance never hands out a
     * partly built instance.
     */
    private static volatile SdkEventManager mQuotaManager;
    private IStatisCacheNew mStatisCacheManager;
    private Context mContext;

    public SdkEventManager(Context context) {
        mContext = context;
    }

    /**
     * The Context from the first call is kept, and contexts passed later are ignored.
     */
    public static SdkEventManager getInstance(Context context) {
        if(mQuotaManager == null) {
            synchronized (SdkEventManager.class) {
                if (mQuotaManager == null) {
                    mQuotaManager = new SdkEventManager(context);
                }
            }
        }
        return mQuotaManager;
    }

    public SdkEventManager setDbCacheApi(IStatisCacheNew iStatisCache) {
        mStatisCacheManager = iStatisCache;
        return mQuotaManager;
    }

    @Override
    public void setParams(long logCountNeedSend, int maxSaveCount) {
        setCountNeedToSend(logCountNeedSend);
        setMaxSaveCount(maxSaveCount);
    }

    public void setCountNeedToSend(long logCountNotSend) {
        KsyLog.d(TAG, "setCountNeedToSend  logCountNotSend = " + logCountNotSend);
        // Zero keeps the current threshold; any other value, including a negative one, replaces
        // it.
        if (logCountNotSend != 0) {
            mCountSend = logCountNotSend;
        }
    }

    public void setMaxSaveCount(int maxSaveCount) {
        // Without the cache API the limit is neither stored nor applied, so setDbCacheApi has to
        // run first.
        if (mStatisCacheManager == null) {
            KsyLog.e(TAG, "SdkEventManager = " + mStatisCacheManager);
        } else {
            KsyLog.d(TAG, "setMaxSaveCount  maxSaveCount = " + maxSaveCount);
            if (maxSaveCount != 0) {
                mMaxSaveCount = maxSaveCount;
            }
            mStatisCacheManager.setMaxSaveCount(mMaxSaveCount);
        }
    }

    //region saveLog组合family
    public void saveAdHit(final String adSlotId, final String adkey, final boolean isHit) {
        KsyLog.d(TAG,"saveAdHit adslotId = "+adSlotId + ",isHit = " + isHit);

        // The log line is written at once on the caller's thread; building and saving the event
        // happen later on the executor.
        if (isHit) {
            StatisClient.getInstance().writeAutoInfo("缓存命中，adSlotId = " + adSlotId);
        } else {
            StatisClient.getInstance().writeAutoInfo("缓存未命中,adSlotId = " + adSlotId);
        }
        // The catch covers only failures to submit the task; exceptions thrown inside run are not
        // caught here.
        try {
            HttpRequestManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AdCacheHit adCacheHit =  getAdCacheHit(adSlotId,adkey,isHit);
                    // Nothing is saved when the slot has no cached item with this key.
                    if (adCacheHit != null) {
                        // The hit is serialized twice: once as the SdkEvent payload, and again as
                        // the whole event in the cache entry's content.
                        SdkEvent sdkEvent = new SdkEvent(SDK_EVENT_AD_HIT,GsonUtil.bean2Json(adCacheHit));
                        SdkEventCache sdkEventCache = new SdkEventCache();
                        sdkEventCache.setContent(GsonUtil.bean2Json(sdkEvent));
                        SdkEventManager.this.saveLog(sdkEventCache);
                    }
                }
            });
        } catch (Exception e) {
            KsyLog.e(TAG,"e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the slot's cached ad items and builds a hit record from the first one whose key
     * equals adkey. Its meta_group comes from that item's stored ad JSON. Returns null when the
     * slot has no cached items or none of them matches.
     */
    private AdCacheHit getAdCacheHit(String adSlotId,String adkey,boolean isHit) {
        List<AdResourceCacheItem> mCacheIds = KsyCacheManager.getInstance(mContext).getCachedIds(adSlotId);
        AdCacheHit cacheHit = null;
        if (mCacheIds != null && mCacheIds.size() > 0) {
            for (AdResourceCacheItem tempItem : mCacheIds) {
                if (tempItem.getAdKey().equals(adkey) ) {
                    cacheHit = new AdCacheHit();
                    cacheHit.setAd_key(adkey);
                    cacheHit.setAdslot_id(adSlotId);
                    cacheHit.setIs_hit(isHit);
                    Ad ad = GsonUtil.json2Bean(tempItem.getAdListString(),Ad.class);
                    cacheHit.setMeta_group(ad.getMeta_group());
                    return cacheHit;
                }
            }
        } else {
            KsyLog.e(TAG,"db have not this cache adSlotId = " + adSlotId);
        }
        return cacheHit;
    }
    //endregion

    //region 放入cache，统计发送逻辑
    /**
     * @see 放在异步线程中操作
     */
    @Override
    public void saveLog(Object object) {
        if (mStatisCacheManager == null) {
            KsyLog.e(TAG, "SdkEventManager = " + mStatisCacheManager);
            return;
        }
        if (mContext == null) {
            return;
        }
        // Saving comes before counting, so the new event is included. The count is per class of
        // object, which therefore must not be null.
        mStatisCacheManager.saveStatisData(object);
        long statisTotalCount = mStatisCacheManager.getStatisTotalCount(object.getClass());
        if (statisTotalCount >= mCountSend) {
            KsyLog.d(TAG, "sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend = " + mCountSend);
            gzipAndSendData(statisTotalCount);
        } else {
            KsyLog.d(TAG, "canot  sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend = " + mCountSend);
        }
    }

    @Override
    public void timeToZipAndSendData() {
        if (mStatisCacheManager == null) {
            KsyLog.e(TAG, "SdkEventManager = " + mStatisCacheManager);
            return;
        }
        // The timer counts only SdkEventCache entries and uploads whenever at least one is stored.
        long statisTotalCount = mStatisCacheManager.getStatisTotalCount(SdkEventCache.class);
        if (statisTotalCount > 0) {
            gzipAndSendData(statisTotalCount);
        } else {
            KsyLog.d(TAG, "statis cache have no data");
        }
    }

    private void gzipAndSendData(long statisTotalCount) {
        if (mContext == null) {
            KsyLog.e(TAG, "gzipAndSendData  context is null");
            return;
        }
        // Examples: 250 stored sets the loop and sends 120; 80 sends one batch of 80; exactly 120
        // sets the loop, but the remainder of 0 ends it.
        boolean isNeedloop = (statisTotalCount >= 120);
        // The cast is safe, because the raw count is used only when it is below 120.
        int sendCount = isNeedloop ? 120 : (int) statisTotalCount;
        // Declared outside the try so the catch can put back whatever was already fetched; it
        // stays null if the fetch itself threw.
        List statisData = null;
        try {
            // The batch is read from SdkEventCacheApi directly, not from mStatisCacheManager.
            // Reading deletes it, so a batch that is not sent is put back.
            statisData = SdkEventCacheApi.getInstance(mContext).getStatisDataAndDelete(sendCount,SdkEventCache.class);
            STReportSdkEventReq statisInfo = new STReportSdkEventReq();
            statisInfo.setSdkEvents(statisData);
            String statisString = GsonUtil.bean2Json(statisInfo);
            byte[] statisByte = GzipUtil.compress(statisString).toByteArray();
            sendRecordJson(statisByte, sendCount, statisTotalCount, isNeedloop, statisData);
        } catch (Exception e) {
            e.printStackTrace();
            KsyLog.e(TAG, "gzip is failed, send log ingored");
            // If compression or the request setup fails after the fetch, the fetched events return
            // to the store instead of being lost.
            putBack(statisData);
        }
    }

    /**
     * Saves the events of a batch that was not sent back into the cache, for the next send.
     */
    private void putBack(List statisData) {
        // Null when the fetch failed, and then there is nothing to restore.
        if (statisData == null) {
            return;
        }
        for (Object sdkEvent : statisData) {
            SdkEventCache sdkEventCache = new SdkEventCache();
            sdkEventCache.setContent(GsonUtil.bean2Json(sdkEvent));
            // Saves through mStatisCacheManager instead of saveLog, so putting a batch back never
            // reaches the threshold check and cannot start another upload from inside a failure
            // path.
            mStatisCacheManager.saveStatisData(sdkEventCache);
        }
    }

    private void sendRecordJson(byte[] statisByte, final int sendCount, final long statisTotalCount, final boolean isNeedloop, final List statisData) {
        StatisApi.postSdkEvent(statisByte, new NetWorkCallBack() {
            @Override
            public void onResponse(Response response) {
                // A null parse result is treated like an error: this batch is put back and no
                // further batch is sent.
                BaseResponse<STReportEventRsp> stStatisResponse = BaseParser.parseJsonObject(response,STReportEventRsp.class);
                // The loop continues only when the response parses. A null parse or an error stops
                // it and puts this batch back, and it and the rest wait for the next save or timer
                // tick. The remainder comes from the count taken at the start.
                if (stStatisResponse != null) {
                    if (isNeedloop) {
                        // Example: starting from 250, the remainder is 130, which sends 120 and
                        // leaves 10 for a last batch without a loop.
                        long cout = statisTotalCount - sendCount;
                        KsyLog.d(TAG, "sendStatisJson statisTotalCount - sendCount = " + cout);
                        if (cout > 0) {
                            gzipAndSendData(cout);
                        } else {
                            KsyLog.d(TAG, "more than defautMaxSize, count < 0 , not send");
                        }
                    } else {
                        KsyLog.d(TAG, "less than defaultMaxCount, send all over");
                    }
                } else {
                    KsyLog.d(TAG, "sendStatisJson  response  == null");
                    putBack(statisData);
                }
            }

            @Override
            public void onError(com.melsatix.ad.plugin.network.bean.Error ksvcHttpError) {
                KsyLog.i(TAG, "sendStatisJson  response  ksvcHttpError = " + ksvcHttpError.getMessage());
                // There is no retry here; the restored events are sent by the next upload that a
                // save or a timer tick triggers.
                putBack(statisData);
            }
        });
    }
    //endregion

    public void saveInstallEvent(final KsyunApkInfo apkInfo, final int installType, final int installStatus) {
        try {
            HttpRequestManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    InstallEvent build = new InstallEvent();
                    build.setApkInfo(apkInfo);
                    build.setInstall_type(installType);
                    build.setInstall_status(installStatus);
                    // The device info is read when the task runs, not when saveInstallEvent is
                    // called.
                    build.setDevice(GlobalStatisInfoManager.getGlobalInfo().getDevice());
                    SdkEvent sdkEvent = new SdkEvent(SDK_EVENT_INSTALL, GsonUtil.bean2Json(build));
                    SdkEventCache sdkEventCache = new SdkEventCache();
                    sdkEventCache.setContent(GsonUtil.bean2Json(sdkEvent));
                    SdkEventManager.this.saveLog(sdkEventCache);
                }
            });
        } catch (Exception e) {
            KsyLog.e(TAG,"e = " + e.getMessage());
            e.printStackTrace();
        }
    }

}
