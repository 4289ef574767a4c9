/*
 * Keeps a repeating heartbeat to the ad server and records how far the server's clock is from the
 * device's. start keeps the application context and schedules report on a Timer. Each report posts
 * the SDK version, network type and GPS, and a good reply updates serverTimeOffset, which
 * getServerTime adds to local time. stop drops the timer so that start or resumeReportIfNeeded can
 * build a new one, and all three are synchronized so that only one timer exists.
 */
package com.melsatix.ad.plugin.utils;

import android.content.Context;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.bean.business.NetWorkInHeart;
import com.melsatix.ad.plugin.bean.business.STReportHeartReq;
import com.melsatix.ad.plugin.bean.business.STReportHeartRsp;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ApiResponse;
import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.protocol.BaseApi;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Version;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Heartbeat with the ad server every five minutes, which also keeps the server's clock.
 */
public class HeartBeatManager {

    private static final String TAG = "HeartBeat";
    /**
     * 5 × 60 × 1000 = 300000 ms between heartbeats.
     */
    private static final long INTERVAL_MS = 5 * 60 * 1000L;

    private static final HeartBeatManager instance = new HeartBeatManager();

    private Context context;
    private Timer timer;

    /**
     * Server time minus local time, in seconds.
     */
    private volatile long serverTimeOffset;

    public static HeartBeatManager getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        // The application context is kept instead of the caller's, so the singleton holds no
        // activity; a repeat call while running only replaces the context.
        this.context = context.getApplicationContext();
        if (timer == null) {
            timer = new Timer();
            // A delay of 0 sends the first heartbeat at once, then one every INTERVAL_MS on the
            // Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    report();
                }
            }, 0, INTERVAL_MS);
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start creates a fresh one.
            timer = null;
        }
    }

    /**
     * Starts the heartbeat again if it was started once and has been stopped since.
     */
    public synchronized void resumeReportIfNeeded() {
        // Only start sets context, so a non-null context with no timer means started and then
        // stopped; if start was never called, this does nothing.
        if (context != null && timer == null) {
            start(context);
        }
    }

    /**
     * The server's current time in epoch seconds, as of the last heartbeat reply.
     */
    public long getServerTime() {
        // Before any good reply the offset is 0 and this is plain local time; a reply with
        // server_time 5000100 at local 5000000 gives an offset of 100, so later calls run 100 s
        // ahead of the device clock.
        return System.currentTimeMillis() / 1000 + serverTimeOffset;
    }

    private void report() {
        STReportHeartReq req = new STReportHeartReq(Version.parse(KsyunAdSdkProxy.getInstance().getSdkVersion()), 1);
        // The network field carries the 0, 1 or 4 codes from NetworkUtils.getNetworkType.
        req.setNetwork(new NetWorkInHeart(NetworkUtils.getNetworkType(context)));
        req.setGps(GlobalInfo.getDeviceInfo().getGps());
        HttpRequestHelper.postJson(BaseApi.getHttpEnvHost() + "/v1/api/heartbeat", req, new ResponseListener() {
            @Override
            public void onError(Error error) {
                // A failed heartbeat is only logged; the last offset stays, and the next tick
                // tries again.
                Logger.error(TAG, "heartbeat failed " + error.getErrorCode() + ": " + error.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                ApiResponse<STReportHeartRsp> rsp = ResponseParser.parse(response, STReportHeartRsp.class);
                // The offset changes only on errno 0 with a positive server_time, so an error
                // reply or a missing time keeps the last known offset.
                if (rsp.getErrno() == 0 && rsp.getData() != null && rsp.getData().getServer_time() > 0) {
                    // This is written on the callback's thread and read by getServerTime on
                    // others, and volatile makes the new value visible to them.
                    serverTimeOffset = rsp.getData().getServer_time() - System.currentTimeMillis() / 1000;
                }
            }
        });
    }
}
