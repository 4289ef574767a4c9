/*
 * Buffers statistics records in a store and uploads them as gzip-compressed JSON batches. saveLog
 * stores one record and starts an upload once the store's count for that record's class reaches
 * the send threshold. timeToZipAndSendData starts an upload for any stored StatisCache records,
 * with no threshold. Each upload takes at most DEFAUTMAXSENDCOUNT entries; a response chains the
 * next batch from the count left over, and an error puts the batch back. setDbCacheApi must be
 * called before saveLog, which does nothing without a store, and before setParams, or the save
 * limit is dropped.
 */
package com.melsatix.ad.plugin.statis.manager.logCache;

import android.content.Context;

import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.request.StatisRequest;
import com.melsatix.ad.plugin.statis.bean.StatisInfo;
import com.melsatix.ad.plugin.statis.manager.SdkEventManager;
import com.melsatix.ad.plugin.statis.storage.local.StatisStorage;
import com.melsatix.ad.plugin.utils.GzipUtils;
import com.melsatix.ad.plugin.utils.JsonUtils;

import java.util.List;

import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTCOUNTNOTSEND;
import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTMAXSAVECOUNT;
import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTMAXSENDCOUNT;

/**
 * @see 本地统计管理类
 * <br/>接收数据，达到某个阈值后(包含一次加载过大的判断)，会取出一部分合适的数据gzip压缩后进行发送
 */

public class LogManager {
    public static final String TAG = "LOG_RECORD_LOCAL";
    /**
     * Number of stored records that makes saveLog start an upload; it keeps this default unless a
     * non-zero value is given.
     */
    private long mCountSend = DEFAUTCOUNTNOTSEND;
    /**
     * Save limit passed on to the store; it changes only when a store is set and the value given
     * is non-zero.
     */
    private int mMaxSaveCount = DEFAUTMAXSAVECOUNT;

    private static LogManager mLogManager;
    private SdkEventManager mStatisStore;
    private Context mContext;

    public LogManager(Context context) {
        mContext = context;
    }

    /**
     * Lazy singleton with a double check: the Context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static LogManager getInstance(Context context) {
        if(mLogManager == null) {
            synchronized (LogManager.class) {
                if (mLogManager == null) {
                    mLogManager = new LogManager(context);
                }
            }
        }
        return mLogManager;
    }

    public LogManager setDbCacheApi(SdkEventManager statisStore) {
        mStatisStore = statisStore;
        // Returns the shared instance for chaining.
        return mLogManager;
    }

    public void setParams(long logCountNeedSend, int maxSaveCount) {
        setCountNeedToSend(logCountNeedSend);
        setMaxSaveCount(maxSaveCount);
    }

    private void setCountNeedToSend(long logCountNotSend) {
        Logger.debug(TAG, "setCountNeedToSend  logCountNotSend = " + logCountNotSend);
        // Zero keeps the current threshold; any other value replaces it, so a value of 1 or a
        // negative one makes every saveLog start an upload.
        if (logCountNotSend != 0) {
            mCountSend = logCountNotSend;
        }
    }

    private void setMaxSaveCount(int maxSaveCount) {
        Logger.debug(TAG, "setMaxSaveCount  maxSaveCount = " + maxSaveCount);
        // Without a store the new limit is not even kept in the field, so it is lost unless
        // setDbCacheApi ran first.
        if (mStatisStore == null) {
            Logger.error(TAG, "LogManager = " + mStatisStore);
        } else {
            if (maxSaveCount != 0) {
                mMaxSaveCount = maxSaveCount;
            }
            // The store always receives the resulting limit, which is the previous one when zero
            // was passed.
            mStatisStore.setMaxSaveCount(mMaxSaveCount);
        }

    }

    /**
     * @see 放在异步线程中操作
     */
    public void saveLog(Object object) {
        if (mStatisStore == null) {
            Logger.error(TAG, "LogManager = " + mStatisStore);
            return;
        }
        if (mContext == null) {
            return;
        }

        mStatisStore.save(object);
        // The count is taken for the saved object's class, so object must not be null. Example:
        // with a threshold of 30 and 29 stored, saving one gives 30 and starts an upload.
        long statisTotalCount = mStatisStore.getCount(object.getClass());
        if (statisTotalCount >= mCountSend) {
            Logger.debug(TAG, "sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend = " + mCountSend);
            gzipAndSendData(statisTotalCount);
        } else {
            Logger.debug(TAG, "not  sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend = " + mCountSend);
        }
    }

    public void timeToZipAndSendData() {
        if (mStatisStore == null) {
            Logger.error(TAG, "LogManager = " + mStatisStore);
            return;
        }
        // The timer path counts only StatisCache records and uploads whenever at least one is
        // stored.
        long statisTotalCount = mStatisStore.getCount(StatisCache.class);
        if (statisTotalCount > 0) {
            gzipAndSendData(statisTotalCount);
        } else {
            Logger.debug(TAG, "statis cache have no data");
        }
    }

    //进行压缩和发送的主要逻辑，这样参数将会有2种，一种是一次取出120，一种是计算好的数值
    private void gzipAndSendData(long statisTotalCount) {
        if (mContext == null) {
            Logger.error(TAG, "gzipAndSendData  context is null");
            return;
        }

        // Example with DEFAUTMAXSENDCOUNT at 120: 250 stored gives a batch of 120 and a loop,
        // while 50 gives a single batch of 50.
        boolean isNeedloop = (statisTotalCount >= DEFAUTMAXSENDCOUNT);

        // The cast cannot overflow, because the count is used as is only when it is below the
        // maximum batch size.
        int sendCount = isNeedloop ? DEFAUTMAXSENDCOUNT : (int) statisTotalCount;
        try {
            // The batch is read from StatisStorage directly, not from mStatisStore, and
            // always for StatisCache. Reading removes it, so a failed send puts it back.
            List statisData = StatisStorage.getInstance(mContext).fetchEvents(sendCount, StatisCache.class);
            StatisInfo statisInfo = new StatisInfo();
            statisInfo.setLogs(statisData);
            String statisString = JsonUtils.toJson(statisInfo);
            byte[] statisByte = GzipUtils.compress(statisString).toByteArray();
            sendRecordJson(statisByte, sendCount, statisTotalCount, isNeedloop, statisData);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "gzip is failed, send log ingored");
        }
    }

    /**
     * Saves the logs of a batch that was not sent back into StatisStorage, for the next send.
     */
    private void putBack(List statisData) {
        // Each log is serialized back to JSON into a new StatisCache, in list order, so the next
        // save or timer tick counts it again.
        for (Object statisLog : statisData) {
            StatisCache statisCache = new StatisCache();
            statisCache.setContent(JsonUtils.toJson(statisLog));
            StatisStorage.getInstance(mContext).save(statisCache);
        }
    }

    private void sendRecordJson(byte[] statisByte, final int sendCount, final long statisTotalCount, final boolean isNeedloop, final List statisData) {
        StatisRequest.sendLogs(statisByte, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // The response content is not checked. The next batch runs on the callback and
                // uses the count from this call's start, not a fresh count: 250 with a maximum of
                // 120 sends 120, then 120 of the remaining 130, then the last 10 without looping.
                if (isNeedloop) {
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
            }

            @Override
            public void onError(com.melsatix.ad.plugin.network.bean.Error ksvcHttpError) {
                // An error ends the loop and puts this batch back; it and the remaining entries
                // wait for the next save or timer tick.
                Logger.info(TAG, "sendStatisJson  response  ksvcHttpError = " + ksvcHttpError.getMessage());
                putBack(statisData);
            }
        });
    }


}
