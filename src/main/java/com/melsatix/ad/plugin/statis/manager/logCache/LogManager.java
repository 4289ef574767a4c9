package com.melsatix.ad.plugin.statis.manager.logCache;

import android.content.Context;

import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.protocol.StatisApi;
import com.melsatix.ad.plugin.statis.base.IStatisCacheNew;
import com.melsatix.ad.plugin.statis.base.IStatisManagerNew;
import com.melsatix.ad.plugin.statis.bean.StatisInfo;
import com.melsatix.ad.plugin.util.GsonUtil;
import com.melsatix.ad.plugin.util.GzipUtil;

import java.util.List;

/**
 * @see 本地统计管理类
 * <br/>接收数据，达到某个阈值后(包含一次加载过大的判断)，会取出一部分合适的数据gzip压缩后进行发送
 */

public class LogManager implements IStatisManagerNew {
    public static final String TAG = "LOG_RECORD_LOCAL";
    private long mCountSend = 30L;
    private int mMaxSaveCount = 5000;

    private static LogManager mLogManager;
    private IStatisCacheNew mStatisCacheManager;
    private Context mContext;

    public LogManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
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

    public LogManager setDbCacheApi(IStatisCacheNew iStatisCache) {
        mStatisCacheManager = iStatisCache;
        return mLogManager;
    }

    @Override
    public void setParams(long logCountNeedSend, int maxSaveCount) {
        setCountNeedToSend(logCountNeedSend);
        setMaxSaveCount(maxSaveCount);
    }

    /**
     * Zero keeps the current number of cached entries that triggers a send.
     */
    private void setCountNeedToSend(long logCountNotSend) {
        KsyLog.d(TAG, "setCountNeedToSend  logCountNotSend = " + logCountNotSend);
        if (logCountNotSend != 0) {
            mCountSend = logCountNotSend;
        }
    }

    /**
     * Without a cache API the value is dropped and not remembered for later. Zero keeps the
     * current cap.
     */
    private void setMaxSaveCount(int maxSaveCount) {
        KsyLog.d(TAG, "setMaxSaveCount  maxSaveCount = " + maxSaveCount);
        if (mStatisCacheManager == null) {
            KsyLog.e(TAG, "LogManager = " + mStatisCacheManager);
        } else {
            if (maxSaveCount != 0) {
                mMaxSaveCount = maxSaveCount;
            }
            mStatisCacheManager.setMaxSaveCount(mMaxSaveCount);
        }

    }

    /**
     * @see 放在异步线程中操作
     */
    @Override
    public void saveLog(Object object) {
        if (mStatisCacheManager == null) {
            KsyLog.e(TAG, "LogManager = " + mStatisCacheManager);
            return;
        }
        if (mContext == null) {
            return;
        }

        // Counting by the saved object's class means a send starts when that class reaches
        // mCountSend, e.g. on the 20th entry with the controller's settings.
        mStatisCacheManager.saveStatisData(object);
        long statisTotalCount = mStatisCacheManager.getStatisTotalCount(object.getClass());
        if (statisTotalCount >= mCountSend) {
            KsyLog.d(TAG, "sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend = " + mCountSend);
            gzipAndSendData(statisTotalCount);
        } else {
            KsyLog.d(TAG, "not  sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend = " + mCountSend);
        }
    }

    @Override
    public void timeToZipAndSendData() {
        if (mStatisCacheManager == null) {
            KsyLog.e(TAG, "LogManager = " + mStatisCacheManager);
            return;
        }
        // The timer path sends anything cached, even below the threshold.
        long statisTotalCount = mStatisCacheManager.getStatisTotalCount(StatisCache.class);
        if (statisTotalCount > 0) {
            gzipAndSendData(statisTotalCount);
        } else {
            KsyLog.d(TAG, "statis cache have no data");
        }
    }

    //进行压缩和发送的主要逻辑，这样参数将会有2种，一种是一次取出120，一种是计算好的数值
    private void gzipAndSendData(long statisTotalCount) {
        if (mContext == null) {
            KsyLog.e(TAG, "gzipAndSendData  context is null");
            return;
        }

        // Batches hold at most 120 entries. With 250 cached, 120 go now, 130 remain after the
        // first response, 120 more go, then the last 10 go without further looping.
        boolean isNeedloop = (statisTotalCount >= 120);

        int sendCount = isNeedloop ? 120 : (int) statisTotalCount;
        try {
            // The batch is read from LogCacheApi directly, not from mStatisCacheManager, and
            // always for StatisCache.
            List statisData = LogCacheApi.getInstance(mContext).getStatisDataAndDelete(sendCount, StatisCache.class);
            StatisInfo statisInfo = new StatisInfo();
            statisInfo.setLogs(statisData);
            String statisString = GsonUtil.bean2Json(statisInfo);
            byte[] statisByte = GzipUtil.compress(statisString).toByteArray();
            sendRecordJson(statisByte, sendCount, statisTotalCount, isNeedloop);
        } catch (Exception e) {
            e.printStackTrace();
            KsyLog.e(TAG, "gzip is failed, send log ingored");
        }
    }

    private void sendRecordJson(byte[] statisByte, final int sendCount, final long statisTotalCount, final boolean isNeedloop) {
        StatisApi.postWithJsonCallback(statisByte, new NetWorkCallBack() {
            @Override
            public void onResponse(Response response) {
                // The remainder comes from the count taken at the start, not a recount, so entries
                // saved meanwhile wait for the next trigger. Any response continues the loop,
                // whatever its body.
                if (isNeedloop) {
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
            }

            @Override
            public void onError(com.melsatix.ad.plugin.network.bean.Error ksvcHttpError) {
                // An error ends the loop; remaining entries wait for the next save or timer tick.
                KsyLog.i(TAG, "sendStatisJson  response  ksvcHttpError = " + ksvcHttpError.getMessage());
            }
        });
    }


}
