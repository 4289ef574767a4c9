/*
 * Periodically uploads cached log entries. start schedules a Timer task that runs 5 seconds after
 * start and then every sendIntervalMs. Each run checks connectivity, asks StatisSender for the
 * cached count and, when it is positive, calls sendCachedLogs. sendCachedLogs takes up to 120
 * entries, serialises them to a JSON list, gzips it and posts it through StatisRequest.
 * startSending must supply statisSender before the first run. The interval is fixed when start
 * schedules the task, so setLoopTimeToSend only matters before that.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.request.StatisRequest;
import com.melsatix.ad.plugin.statis.api.StatisRecordManager;
import com.melsatix.ad.plugin.statis.api.StatisStore;
import com.melsatix.ad.plugin.util.GzipUtil;
import com.melsatix.ad.plugin.util.JsonUtil;
import com.melsatix.ad.plugin.util.NetworkUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StatisTimerRecordManager implements StatisRecordManager {

    private static StatisTimerRecordManager sInstance;

    private static final Object lock = new Object();

    /**
     * Defaults to 90 seconds, in milliseconds; setLoopTimeToSend takes seconds and converts them.
     */
    private long sendIntervalMs = 90000L;//毫秒

    private long minCountToSend = 20;//缓存数目

    private int maxSaveCount = 10000;

    /**
     * Guards start so that only one Timer is scheduled; nothing here sets it back to false.
     */
    private volatile boolean running = false;

    private Context context;

    private Timer timer;
    /**
     * Both values are recomputed by each sendCachedLogs call from the latest cached count.
     */
    private int batchCount;
    private boolean truncated;

    private StatisSender statisSender;

    /**
     * The first caller's context is kept. A null context is only logged here, and start later
     * throws on it.
     */
    public static StatisTimerRecordManager getInstance(Context context) {

        if (context == null) {
            Logger.debug("LOG_RECORD", "StatisRecordManager  getInstance context == null");
        }
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new StatisTimerRecordManager(context);
                }
            }
        }
        return sInstance;
    }

    private StatisTimerRecordManager(Context context) {
        this.context = context;
    }

    /**
     * 取出缓存的日志并压缩
     *
     * @param statisCount 缓存的日志条数
     */
    private void sendCachedLogs(long statisCount) {

        //如果得到的条目 大于最大要发送的条目 那么要截断
        truncated = statisCount >= 120;
        // With 300 entries cached, truncated is true and 120 are taken, leaving the rest for later
        // runs; with 45 cached, all 45 are taken.
        batchCount = truncated ? 120 : (int) statisCount;

        List<String> logs = statisSender.takeLogs(batchCount);
        String verifyListJson = JsonUtil.toJsonList(logs);

        try {
            // A compression or send setup failure is caught and only logged, and no request goes
            // out for this batch.
            StatisRequest.sendLogs(GzipUtil.gzipCompress(verifyListJson).toByteArray(), new ResponseListener() {
                @Override
                public void onResponse(Response response) {
                    Logger.debug("LOG_RECORD", "sendLogs  response = " + response);
                }

                @Override
                public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
                    Logger.error("LOG_RECORD", "sendLogs  error = " + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("LOG_RECORD", "gzip is failed, send log ingored");
        }
    }

    @Override
    public void start() {
        if (!running) {
            if (context == null) {
                // Fails fast instead of scheduling a task whose connectivity check needs the
                // context.
                throw new NullPointerException("StatisRecordManager getInstance(Context context) context is null ");
            }
            running = true;
            timer = new Timer();
            // The task runs on the Timer's own background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //1.判断网络状态
                    boolean networkConnected = NetworkUtil.isNetworkConnected(context);
                    if (networkConnected) {
                        Logger.debug("LOG_RECORD", "network valiable");

                        //2.有缓存数据时发送
                        long statisCount = statisSender.getCachedCount();
                        if (statisCount > 0) {
                            sendCachedLogs(statisCount);
                        } else {
                            Logger.debug("LOG_RECORD", "statis cache have no data");
                        }

                    } else {
                        Logger.debug("LOG_RECORD", "network unaviable");
                    }
                }
            }, 5 * 1000, sendIntervalMs);
        }
    }

    @Override
    public void setMaxSaveCount(int maxSaveCount) {
        Logger.debug("LOG_RECORD", "setMaxSaveCount  maxSaveCount = " + maxSaveCount);
        // Zero is ignored and keeps the previous value, starting at 10000.
        if (maxSaveCount != 0) {
            this.maxSaveCount = maxSaveCount;
        }
    }

    @Override
    public void setLoopTimeToSend(long sendIntervalMs) {
        Logger.debug("LOG_RECORD", "setLoopTimeToSend  loopTime = " + sendIntervalMs);
        // Input is in seconds: 60 becomes 60000 ms, applied only to a Timer scheduled afterwards.
        if (sendIntervalMs != 0) {
            this.sendIntervalMs = sendIntervalMs * 1000;
        }

    }

    @Override
    public void startSending(StatisStore statisStore) {

        // Hands the store to the shared StatisSender singleton and starts it; the timer task reads
        // counts and logs through this sender.
        statisSender = StatisSender.getInstance();
        statisSender.setStore(statisStore);
        statisSender.start();
    }

    @Override
    public void setCountNeedToSend(long minCountSend) {
        Logger.debug("LOG_RECORD", "setCountNeedToSend  logCountNotSend = " + minCountSend);
        // Zero is ignored, so the default of 20 stays.
        if (minCountSend != 0) {
            this.minCountToSend = minCountSend;
        }
    }
}
