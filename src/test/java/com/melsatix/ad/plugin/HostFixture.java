/*
 * Sets up and tears down the world that each Robolectric test drives the proxy in. The constructor
 * resets external storage, starts an AdServer on the bundled inventory, builds an Activity and
 * clears the plug-in singletons; stop drains the request threads, stops the server and the
 * service, and clears the singletons again. Every listener appends one line per callback to heard,
 * and init, loadAll and await spin the main looper until the awaited lines appear, so assertions
 * on heard belong after them. stop must run after each test, or the next test inherits threads, a
 * service and timing from it.
 */
package com.melsatix.ad.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.ad.autocachead.AutoCacheAdDownLoad;
import com.melsatix.ad.plugin.ad.autocachead.AutoCacheAdManager;
import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.cache.AutoCacheManager;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.service.PluginService;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.plugin.statis.cache.SdkEventStore;
import com.melsatix.ad.plugin.statis.manager.logCache.LogManager;
import com.melsatix.ad.plugin.statis.storage.local.StatisStorage;
import com.melsatix.ad.plugin.ui.rewardvideo.AdCacheDatabase;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.plugin.ui.rewardvideo.DownloadManager;
import com.melsatix.ad.plugin.ui.rewardvideo.KsyApkInfoCacheManager;
import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunApkDownLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.IksyunAdTrackingEventListener;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.DownLoadInfo;
import com.melsatix.adserver.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The host's part in tests: the ad-server stand-in, a host activity, the proxy set up against the
 * server, and listeners that write down every callback as one line.
 */
public class HostFixture {

    public final AdServer server;
    public final Activity activity;
    /**
     * A process-wide instance: whatever one test sets on it stays for the next test unless stop or
     * a later init replaces it.
     */
    public final KsyunAdSdkProxy proxy = KsyunAdSdkProxy.getInstance();
    /**
     * Callbacks may add lines while the test thread reads them; the wrapper guards single calls,
     * but iteration is not covered, so count locks the list itself.
     */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    public HostFixture() throws Exception {
        // A log flush thread of the previous test may have asked for the external storage after
        // Robolectric's reset, which puts it back in that test's folder, videos and all; this
        // test gets its own.
        ShadowEnvironment.reset();
        // The inventory file holds the app and slot data the tests rely on, such as demo-app with
        // reward-classic and reward-new.
        server = new AdServer(0, new File("stubs/adserver/inventory.json"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared here as well as in stop, so a test starts clean even when the previous one never
        // reached stop.
        dropSingletons(activity);
    }

    public KsyunAdSdkConfig config() {
        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        // KeySdkEnv must be present: the init overload without a config throws
        // IllegalArgumentException.
        config.mSdkConfigMap.put("KeySdkEnv", 3);
        config.mSdkConfigMap.put("KeyServerUrl", server.getBaseUrl());
        // False keeps init from opening the permission screen; one test removes the key to get
        // that screen.
        config.mSdkConfigMap.put("KeyEnableSdkRequestPermission", false);
        return config;
    }

    /**
     * init as a host calls it, waiting for the init listener.
     */
    public void init(String appId) throws Exception {
        init(appId, config());
    }

    public void init(String appId, KsyunAdSdkConfig config) throws Exception {
        // Counting the lines already present makes a repeat init in the same test wait for its own
        // callback: after one earlier init, before is 1 and the wait ends at 2.
        final int before = count("init");
        proxy.init(activity, appId, "channel-1", config, initListener);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("init") > before;
            }
        });
    }

    public void loadAll() throws Exception {
        proxy.loadAd(loadListener);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only these two slots are awaited, not every slot in the inventory.
                return has("onAdLoaded reward-classic") && has("onAdLoaded reward-new");
            }
        });
    }

    public boolean has(String prefix) {
        return count(prefix) > 0;
    }

    /**
     * Matches by prefix, so "init" covers both onSuccess and onFailure, and init returns on either
     * outcome.
     */
    private int count(String prefix) {
        int count = 0;
        synchronized (heard) {
            for (String line : heard) {
                if (line.startsWith(prefix)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Ends the run as a process end would: the service stops and the plug-in's singletons, which
     * hold this test's context and database, are dropped.
     */
    public void stop() throws Exception {
        // Listeners are removed first, so work that finishes during the drain adds nothing to
        // heard.
        proxy.removeAllListener();
        // A callback run by the idle may hand work to a new request manager, so both are drained
        // until neither has any left.
        Field manager = HttpRequestManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        Field executor = HttpRequestManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idle();
        while (manager.get(null) != null) {
            ExecutorService requests = (ExecutorService) executor.get(manager.get(null));
            // The field is cleared before shutdown, so a callback run by the next idle that asks
            // for a manager gets a new one, and the next round drains that one; the loop ends once
            // an idle leaves the field null.
            manager.set(null, null);
            requests.shutdown();
            // The result is not checked: after 10 s the loop moves on whether or not the tasks
            // have ended.
            requests.awaitTermination(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped only after the drain, so queued requests still find the server up.
        server.stop();
        Field service = KsyunAdSdkProxy.class.getDeclaredField("mPluginService");
        service.setAccessible(true);
        // onDestroy runs before the field is cleared, so the proxy holds no service from this
        // test.
        if (service.get(proxy) != null) {
            ((PluginService) service.get(proxy)).onDestroy();
            service.set(proxy, null);
        }
        Field lastTime = KsyunAdSdkProxy.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        // Reset to 0 so that no timing from this test carries into the next.
        lastTime.set(proxy, 0L);
        dropSingletons(activity);
    }

    /**
     * The plug-in's singletons hold a test's context and database, so each test starts with none
     * and an empty database, as a new process would.
     */
    public static void dropSingletons(Context context) throws Exception {
        // Each pair names a class and one of its static fields; all are set to null, and a renamed
        // field makes getDeclaredField throw NoSuchFieldException at run time.
        Object[][] singletons = {{OrmPersistManager.class, "instance"}, {AdInfoStore.class, "mInstance"},
                {AdCacheDatabase.class, "mInstance"}, {DownloadManager.class, "mInstance"},
                {KsyApkInfoCacheManager.class, "mInstance"}, {AutoCacheManager.class, "mInstance"},
                {SdkEventReporter.class, "instance"}, {SdkEventStore.class, "instance"},
                {StatisStorage.class, "instance"}, {LogManager.class, "mLogManager"},
                {AutoCacheAdManager.class, "mInstance"}};
        for (Object[] singleton : singletons) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // AdSlotManager itself is kept; only its saved slot list is emptied, by saving null.
        AdSlotManager.getInstance().saveAdSlotInfoList(null);
        Field queue = AutoCacheAdDownLoad.class.getDeclaredField("mAutoCacheAdDownLoad");
        queue.setAccessible(true);
        // This queue is replaced with a fresh instance rather than set to null.
        queue.set(null, new AutoCacheAdDownLoad());
        // Deleting the database file by name leaves the next test no rows from this one.
        context.getApplicationContext().deleteDatabase("ksyun_ad_plugin.db");
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is tested before the deadline on each pass, so a condition that holds just
        // after 15 s still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The 10 ms sleep gives worker threads time to post results for the next idle.
            Thread.sleep(10);
        }
    }

    public final IKsyunAdInitResultListener initListener = new IKsyunAdInitResultListener() {
        @Override
        public void onSuccess(HashMap<String, Object> params) {
            // The slot list is recorded through its toString, and tests compare it as text.
            heard.add("init onSuccess " + params.get("KeyAdSlots"));
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            heard.add("init onFailure " + errCode + " " + errMsg);
        }
    };

    public final IKsyunAdLoadListener loadListener = new IKsyunAdLoadListener() {
        @Override
        public void onAdInfoSuccess() {
            heard.add("onAdInfoSuccess");
        }

        @Override
        public void onAdInfoFailed(int errCode, String errMsg) {
            heard.add("onAdInfoFailed " + errCode + " " + errMsg);
        }

        @Override
        public void onAdLoaded(String adSlotId) {
            heard.add("onAdLoaded " + adSlotId);
        }
    };

    public final IKsyunAdListener adListener = new IKsyunAdListener() {
        @Override
        public void onShowSuccess(String adSlotId) {
            heard.add("onShowSuccess " + adSlotId);
        }

        @Override
        public void onShowFailed(String adSlotId, int errCode, String errMsg) {
            // Only the code is kept, so tests match lines such as onShowFailed reward-classic
            // 1006.
            heard.add("onShowFailed " + adSlotId + " " + errCode);
        }

        @Override
        public void onADComplete(String adSlotId) {
            heard.add("onADComplete " + adSlotId);
        }

        @Override
        public void onADClick(String adSlotId) {
            heard.add("onADClick " + adSlotId);
        }

        @Override
        public void onADClose(String adSlotId) {
            heard.add("onADClose " + adSlotId);
        }
    };

    public final IKsyunRewardVideoAdListener rewardListener = new IKsyunRewardVideoAdListener() {
        @Override
        public void onAdAwardSuccess(String adSlotId) {
            heard.add("onAdAwardSuccess " + adSlotId);
        }

        @Override
        public void onAdAwardFailed(String adSlotId, int errCode, String errMsg) {
            // As with show failures, the message is dropped.
            heard.add("onAdAwardFailed " + adSlotId + " " + errCode);
        }
    };

    public final IksyunAdTrackingEventListener trackingListener = new IksyunAdTrackingEventListener() {
        @Override
        public void onTrackingEvent(String adSlotId, String eventName) {
            heard.add("onTrackingEvent " + adSlotId + " " + eventName);
        }
    };

    public final IKsyunApkDownLoadListener apkListener = new IKsyunApkDownLoadListener() {
        @Override
        public void onDownloadStart(DownLoadInfo info) {
            // Download lines are keyed by package name only.
            heard.add("onDownloadStart " + info.getApkPackageName());
        }

        @Override
        public void onDownloadFailed(DownLoadInfo info) {
            heard.add("onDownloadFailed " + info.getApkPackageName());
        }

        @Override
        public void onDownloadSuccessful(DownLoadInfo info) {
            heard.add("onDownloadSuccessful " + info.getApkPackageName());
        }

        @Override
        public void onInstallSuccessful(DownLoadInfo info) {
            heard.add("onInstallSuccessful " + info.getApkPackageName());
        }
    };
}
