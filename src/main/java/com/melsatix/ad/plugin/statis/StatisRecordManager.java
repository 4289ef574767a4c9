/*
 * Schedules and triggers uploads of cached statistics strings through StatisApi. Strings enter
 * through saveLog into the StatisCacheManager set up by initStatisCache. They leave in batches of
 * up to 120, each read from the cache, turned into a JSON list, gzip-compressed and posted. A
 * batch goes out on each tick of a periodic Timer, from saveLog once the stored count reaches a
 * threshold, or from sendStatis. initStatisCache must run before startRecord, saveLog or
 * sendStatis, because each of them uses mStatisCacheManager directly. Batches that fail to
 * compress or get an error response are saved back into the cache.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.protocol.StatisApi;
import com.melsatix.ad.plugin.statis.base.IStatisCache;
import com.melsatix.ad.plugin.statis.base.IStatisManager;
import com.melsatix.ad.plugin.statis.business.STReportDataRsp;
import com.melsatix.ad.plugin.util.GsonUtil;
import com.melsatix.ad.plugin.util.GzipUtil;
import com.melsatix.ad.plugin.util.NetUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StatisRecordManager implements IStatisManager {
  private static StatisRecordManager mLogRecordManager;
  private static final Object lockObject = new Object();
  private Timer mTimer;
  /**
   * Timer period in milliseconds, 90 000 by default; setLoopTimeToSend takes seconds.
   */
  private long mLoopTime = 1 * 90 * 1000;
  /**
   * Stored-row count at which saveLog sends at once.
   */
  private long mCountSend = 20L;
  /**
   * Kept here and read back by getMaxSaveCount; nothing in this class passes it to the cache.
   */
  private int mMaxSaveCount = 10000;
  private StatisCacheManager mStatisCacheManager;
  private Context mContext;
  private long mBussinessId;
  private long mOpenId;
  private String mAppVersion;
  private volatile boolean mStarted = false;

  private StatisRecordManager(Context context) {
    mContext = context;
  }

  /**
   * A null context is only logged; the instance is still created with it, and startRecord then
   * throws.
   */
  public static StatisRecordManager getInstance(Context context) {
    if (context == null) {
      KsyLog.d("LOG_RECORD", "StatisRecordManager  getInstance context == null");
    }
    if (mLogRecordManager == null) {
      synchronized (lockObject) {
        if (mLogRecordManager == null) {
          mLogRecordManager = new StatisRecordManager(context);
        }
      }
    }
    return mLogRecordManager;
  }

  @Override
  public void initStatisCache(IStatisCache statisCache) {
    mStatisCacheManager = StatisCacheManager.getInstance();
    mStatisCacheManager.setStatisCacheManager(statisCache);
    mStatisCacheManager.checkTimeLiness();
  }

  @Override
  public void setLoopTimeToSend(long loopTime) {
    KsyLog.d("LOG_RECORD", "setLoopTimeToSend  loopTime = " + loopTime);
    // Zero is ignored and keeps the current period; 60 becomes 60 000 ms. Only timers started
    // afterwards use the new value, since startRecord reads it once.
    if (loopTime != 0) {
      mLoopTime = loopTime * 1000;
    }
  }

  @Override
  public void setCountNeedToSend(long logCountNotSend) {
    KsyLog.d("LOG_RECORD", "setCountNeedToSend  logCountNotSend = " + logCountNotSend);
    if (logCountNotSend != 0) {
      mCountSend = logCountNotSend;
    }
  }

  @Override
  public void setMaxSaveCount(int maxSaveCount) {
    KsyLog.d("LOG_RECORD", "setMaxSaveCount  maxSaveCount = " + maxSaveCount);
    if (maxSaveCount != 0) {
      mMaxSaveCount = maxSaveCount;
    }
  }

  public int getMaxSaveCount() {
    return mMaxSaveCount;
  }

  @Override
  public void startRecord() {
    // mStarted keeps repeated calls from creating a second timer.
    if (!mStarted) {
      if (mContext == null) {
        throw new NullPointerException("StatisRecordManager getInstance(Context context)" +
                " context is null ");
      }
      mStarted = true;
      // A cancelled Timer cannot be reused, so each start creates a new one.
      mTimer = new Timer();
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // Runs on the Timer's background thread, first after 5 seconds and then every mLoopTime
          // ms, and uploads only when the network is up and the cache holds rows.
          boolean networkAvailable = NetUtils.isNetworkAvailable(mContext);
          if (networkAvailable) {
            KsyLog.d("LOG_RECORD", "network valiable");
            long statisTotalCount = mStatisCacheManager.getStatisTotalCount();
            if (statisTotalCount > 0) {
              sendStatisJsonString(statisTotalCount);
            } else {
              KsyLog.d("LOG_RECORD", "statis cache have no data");
            }
          } else {
            KsyLog.d("LOG_RECORD", "network unaviable");
          }
        }
      }, 5000, mLoopTime);
    }
  }

  @Override
  public void stopRecord() {
    // Clearing mStarted lets a later startRecord schedule a fresh timer.
    if (mStarted) {
      if (mTimer != null) {
        mTimer.cancel();
      }
      mStarted = false;
    }
  }

  @Override
  public void saveLog(String json) {
    // Without a context the string is dropped, not cached.
    if (mContext != null) {
      mStatisCacheManager.saveStatisData(json);

      long statisTotalCount = mStatisCacheManager.getStatisTotalCount();
      // With the default threshold of 20, the save that brings the stored count to 20 or more
      // sends immediately.
      if (statisTotalCount >= mCountSend) {
        KsyLog.d("LOG_RECORD", "sendLog  statisTotalCount = " + statisTotalCount + "   mCountSend " +
                "= " + mCountSend);
        sendStatisJsonString(statisTotalCount);
      } else {
        KsyLog.d("LOG_RECORD", "canot  sendLog  statisTotalCount = " + statisTotalCount + "" +
                "   mCountSend = " + mCountSend);
      }
    }
  }

  @Override
  public void sendStatis() {
    long statisTotalCount = mStatisCacheManager.getStatisTotalCount();
    if (statisTotalCount > 0) {
      sendStatisJsonString(statisTotalCount);
    } else {
      KsyLog.d("LOG_RECORD", "statis cache have no data");
    }
  }

  private void sendStatisJsonString(long statisTotalCount) {
    // Batches hold 120 rows: a total of 300 sends 120, then the success callback sends 120 of the
    // remaining 180, then the last 60, after which the loop stops.
    int defautMaxSize = 3 * 40;
    boolean isNeedloop = statisTotalCount >= defautMaxSize;
    int sendCount = isNeedloop ? defautMaxSize : (int) statisTotalCount;
    // Reading removes these rows from the cache, so a batch that is not sent is put back.
    List statisList = mStatisCacheManager.getStatisData(sendCount);

    String jsonList = GsonUtil.list2Json(statisList);

    try {
      sendRecordJson(GzipUtil.compress(jsonList).toByteArray(), sendCount, statisTotalCount,
              isNeedloop, statisList);
    } catch (Exception e1) {
      e1.printStackTrace();
      KsyLog.d("LOG_RECORD", "gzip is failed, send log ingored");
      putBack(statisList);
    }
  }

  /**
   * Saves the rows of a batch that was not sent back into the cache, for the next send.
   */
  private void putBack(List statisList) {
    for (Object statis : statisList) {
      // getStatisData returns the row contents as strings, so each element is cast back to String.
      mStatisCacheManager.saveStatisData((String) statis);
    }
  }

  private void sendRecordJson(byte[] statisByte,
                              final int sendCount, final long statisTotalCount, final boolean
          isNeedloop, final List statisList) {
    StatisApi.sendStatisJson(statisByte, new NetWorkCallBack() {
      @Override
      public void onResponse(Response response) {
        KsyLog.d("LOG_RECORD", "sendStatisJson  response  onSuccess response = " + response
                .toString());
        STReportDataRsp stStatisResponse = GsonUtil.json2Bean(response.toString(),
                STReportDataRsp.class);
        // The next batch is requested only after a response that parses as STReportDataRsp, so
        // batches go out one after another rather than in parallel.
        if (stStatisResponse != null) {
          if (isNeedloop) {
            // The remainder comes from the total counted when the chain began, not a fresh count,
            // so rows added meanwhile do not lengthen this chain.
            long remainCount = statisTotalCount - sendCount;
            KsyLog.d("LOG_RECORD", "sendStatisJson statisTotalCount - sendCount = " +
                    remainCount);
            if (remainCount > 0) {
              sendStatisJsonString(remainCount);
            } else {
              KsyLog.d("LOG_RECORD",
                      "more than defautMaxSize,last send all over");
            }
          } else {
            KsyLog.d("LOG_RECORD", "less than defaultMaxCount, send all over");
          }
        } else {
          KsyLog.d("LOG_RECORD", "sendStatisJson  response  == null");
        }

      }

      @Override
      public void onError(com.melsatix.ad.plugin.network.bean.Error ksvcHttpError) {
        KsyLog.e("LOG_RECORD", "sendStatisJson  response  ksvcHttpError = " + ksvcHttpError
                .getMessage());
        // Restores the batch that getStatisData already removed, so the next trigger retries it.
        putBack(statisList);
      }
    });
  }
}
