package com.melsatix.ad.plugin.statis.manager;

import android.content.Context;

import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.statis.manager.logCache.LogCacheApi;
import com.melsatix.ad.plugin.statis.manager.logCache.LogManager;
import com.melsatix.ad.plugin.statis.manager.sdkEventCache.SdkEventCacheApi;
import com.melsatix.ad.plugin.statis.manager.sdkEventCache.SdkEventManager;
import com.melsatix.ad.plugin.util.NetUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @see 本地数据库统计数据发送的管理类
 * <br/>定时检查网络，可用时触发各统计管理类发送缓存数据
 */
public class LocalStatisController {
    private static LocalStatisController mLocalController = new LocalStatisController();
    private LogManager mLogManager;
    private SdkEventManager mSdkEventManager;
    private Context mContext;
    private Timer mTimer;

    private volatile boolean mStarted = false;

    public static LocalStatisController getInstance() {
        return mLocalController;
    }

    /**
     * Must run before start(). setDbCacheApi has to come before setParams, because each manager's
     * setMaxSaveCount ignores the cap while no cache API is set.
     */
    public LocalStatisController initManager(Context context) {
        mContext = context;
        mLogManager = LogManager.getInstance(context);
        mSdkEventManager = SdkEventManager.getInstance(context);

        // Both managers send once 20 entries are cached, and both cap the cache at 5000.
        mLogManager.setDbCacheApi(LogCacheApi.getInstance(mContext))
                .setParams(20L, 5000);
        mSdkEventManager.setDbCacheApi(SdkEventCacheApi.getInstance(mContext))
                .setParams(20L, 5000);
        return mLocalController;
    }

    /**
     *
     * @param loopTime 直接写秒
     */
    public LocalStatisController setLoopTimeToSend(long loopTime) {
        // Zero keeps the current period. Otherwise seconds become milliseconds, e.g. 60 gives
        // 60000. A negative value makes start() throw, since Timer rejects a period below 1.
        KsyLog.d("LOG_RECORD", "setLoopTimeToSend  loopTime = " + loopTime);
        if (loopTime != 0) {
            mLoopTime = loopTime * 1000;
        }
        return mLocalController;
    }

    public void start() {
        if (mStarted) {
            KsyLog.d("LOG_RECORD", "startRecord mStarted = " + mStarted);
            return;
        } else if (mContext == null) {
            KsyLog.e("LOG_RECORD", "startRecord mContext is null");
            return;
        } else {
            mStarted = true;
        }

        // A cancelled Timer cannot be reused, so every start after stopRecord builds a new one.
        mTimer = new Timer();
        // The first check runs 5 s after start, then every mLoopTime ms on the Timer's own thread.
        // A check with no network skips that round.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (NetUtils.isNetworkAvailable(mContext)) {
                    KsyLog.d("LOG_RECORD", "network valiable，it`s time to sendData");
                    sendData();
                } else {
                    KsyLog.d("LOG_RECORD", "network unaviable");
                }
            }
        }, 5000L, mLoopTime);
    }

    private void sendData() {
        mLogManager.timeToZipAndSendData();
        mSdkEventManager.timeToZipAndSendData();
    }

    public void stopRecord() {
        if (mStarted) {
            if (mTimer != null) {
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
