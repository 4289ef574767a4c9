/*
 * A singleton that, at a fixed period and only while the network is connected, tells LogManager
 * and SdkEventReporter to send the statistics they have cached locally. The call order is init,
 * then optionally setInterval, then start. stop cancels the timer, and start may run again
 * afterwards. The mStarted flag turns a repeat start into a no-op, and a null context blocks
 * start. The sending runs on the java.util.Timer thread, not on the caller's thread.
 */
package com.melsatix.ad.plugin.statis.action;

import android.content.Context;

import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.plugin.statis.cache.SdkEventStore;
import com.melsatix.ad.plugin.statis.manager.logCache.LogManager;
import com.melsatix.ad.plugin.statis.storage.local.StatisStorage;
import com.melsatix.ad.plugin.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTMAXSAVECOUNT;

/**
 * @see 本地数据库统计数据发送的管理类
 * <br/>定时检查网络，可用时触发各统计管理类发送缓存数据
 */
public class ActionTracker {
    private static ActionTracker instance = new ActionTracker();
    private LogManager mLogManager;
    private SdkEventReporter mSdkEventReporter;
    private Context mContext;
    private Timer mTimer;

    /**
     * Guards against a second Timer while one is running: start sets the flag and stop clears it.
     */
    private volatile boolean mStarted = false;

    public static ActionTracker getInstance() {
        return instance;
    }

    /**
     * Must run before start(). The stores have to be set before the limits, because each manager's
     * setMaxSaveCount ignores the cap while no store is set.
     */
    public ActionTracker init(Context context) {
        mContext = context;
        mLogManager = LogManager.getInstance(context);
        mSdkEventReporter = SdkEventReporter.getInstance(context);

        // Both managers send once 20 entries are cached, and both cap the cache at 5000.
        mLogManager.setDbCacheApi(StatisStorage.getInstance(mContext))
                .setParams(20L, DEFAUTMAXSAVECOUNT);
        mSdkEventReporter.setEventManager(SdkEventStore.getInstance(mContext))
                .configure(20L, DEFAUTMAXSAVECOUNT);
        return instance;
    }

    /**
     *
     * @param loopTime 直接写秒
     */
    public ActionTracker setInterval(long loopTime) {
        // Zero keeps the current period. Otherwise seconds become milliseconds, e.g. 60 gives
        // 60000. A negative value makes start() throw, since Timer rejects a period below 1.
        Logger.debug("LOG_RECORD", "setLoopTimeToSend  loopTime = " + loopTime);
        if (loopTime != 0) {
            mLoopTime = loopTime * 1000;
        }
        return instance;
    }

    public void start() {
        if (mStarted) {
            Logger.debug("LOG_RECORD", "startRecord mStarted = " + mStarted);
            return;
        } else if (mContext == null) {
            Logger.error("LOG_RECORD", "startRecord mContext is null");
            return;
        } else {
            mStarted = true;
        }

        // A cancelled Timer cannot be reused, so every start after stop builds a new one.
        mTimer = new Timer();
        // The first check runs 5 s after start, then every mLoopTime ms on the Timer's own thread.
        // A check with no network skips that round.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The network is checked on every round, so an offline device keeps its caches
                // until a later round finds a connection.
                if (NetworkUtils.isNetworkConnected(mContext)) {
                    Logger.debug("LOG_RECORD", "network valiable，it`s time to sendData");
                    sendData();
                } else {
                    Logger.debug("LOG_RECORD", "network unaviable");
                }
            }
        }, 5000L, mLoopTime);
    }

    private void sendData() {
        // Logs are handed over before SDK events, both on the timer thread.
        mLogManager.timeToZipAndSendData();
        mSdkEventReporter.sendCachedEvents();
    }

    public void stop() {
        if (mStarted) {
            if (mTimer != null) {
                // cancel stops future runs but lets a run already in progress finish.
                mTimer.cancel();
            }
            mStarted = false;
        }
    }

    /**
     * Milliseconds, passed as the Timer period.
     */
    private long mLoopTime = 120L;
}
