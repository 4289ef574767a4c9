/*
 * Drives the statistics paths end to end against the fixture's local server. setUp inits the host,
 * registers the tracking and APK listeners and loads every slot. Each test then uses
 * HostFixture.await to wait for a request at a server path, a stored row or a line in host.heard.
 * Reported clicks become /track queries, and SDK events and trace logs wait in SdkEventCache and
 * StatisCache rows until a send posts them to /v1/api/sdkevent or /v1/api/log. Ad clicks and
 * posted DownloadItemInfo items start DownloadManager requests, and their completion leads to an
 * install intent.
 */
package com.melsatix.ad.plugin.statis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.ApkDownloadInfoCache;
import com.melsatix.ad.plugin.bean.business.SdkEventCache;
import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadItemInfo;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.plugin.statis.manager.logCache.LogManager;
import com.melsatix.ad.plugin.ui.AdClickHandler;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.MD5Utils;
import com.melsatix.adserver.AdServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tracking, SDK events and the APK download and install of an ad click, after init and loadAd.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisTest {

    private HostFixture host;

    @Before
    public void setUp() throws Exception {
        host = new HostFixture();
        host.init("demo-app");
        // Both listeners are registered before loadAll, so they are in place for everything the
        // load and the tests report.
        host.proxy.setAdTrackingEventListener(host.trackingListener);
        host.proxy.setApkDownLoadListener(host.apkListener);
        host.loadAll();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Makes the slot's stored ad the reported one: its AdInfo is parsed from the ad JSON and
     * passed to reportAd. The slot in the later click query and tracking lines comes from this
     * report.
     */
    private Ad shownAd(String slot) {
        AdInfo adInfo = AdInfoStore.getInstance(host.activity).getAdInfo(slot);
        Ad ad = JsonUtils.fromJson(adInfo.getAdJson(), Ad.class);
        StatisReporter.getInstance().reportAd(ad, 9);
        return ad;
    }

    @Test
    public void clickFillsEveryMacroAndReachesTheTrackingListener() throws Exception {
        shownAd("reward-classic");
        // The numbers land in the query in order: 11 as dx, 22 as dy, 33 as ux, 44 as uy and 5000
        // as p, after slot=reward-classic and e=click.
        StatisReporter.getInstance().reportClick(0, 11, 22, 33, 44, 5000);

        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the request and the listener line, so neither assertion below
                // runs before its event.
                return host.server.received("/track").size() > 0 && host.has("onTrackingEvent");
            }
        });
        assertEquals("slot=reward-classic&e=click&dx=11&dy=22&ux=33&uy=44&p=5000", host.server.received("/track").get(0).query);
        assertTrue(host.heard.contains("onTrackingEvent reward-classic 点击事件"));
    }

    @Test
    public void cacheMissesAreStoredThenUploadedInOneBatch() throws Exception {
        final Context context = host.activity.getApplicationContext();
        // The send must come after both rows exist, or one slot could miss the batch.
        awaitTwoCacheMisses(context);

        SdkEventReporter.getInstance(context).sendCachedEvents();
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one request: both stored events go up in a single upload.
                return host.server.received("/v1/api/sdkevent").size() == 1;
            }
        });
        String body = host.server.received("/v1/api/sdkevent").get(0).body;
        assertTrue(body, body.contains("\"event_id\":\"0\"") && body.contains("reward-new") && body.contains("reward-classic"));
        // A successful upload deletes the sent rows, leaving the table empty.
        assertEquals(0, OrmPersistManager.getInstance(context).readObjects(SdkEventCache.class).size());
    }

    @Test
    public void traceLogsAreStoredThenUploaded() throws Exception {
        Context context = host.activity.getApplicationContext();
        // loadAll alone has already stored trace rows, so there is something to send without
        // further reporting.
        assertTrue(OrmPersistManager.getInstance(context).readObjects(StatisCache.class).size() > 0);
        LogManager.getInstance(context).timeToZipAndSendData();
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.received("/v1/api/log").size() > 0;
            }
        });
        String body = host.server.received("/v1/api/log").get(0).body;
        // The body carries the Trace event type and the app id given to init in setUp.
        assertTrue(body, body.contains("\"event_type\":\"Trace\"") && body.contains("\"app_id\":\"demo-app\""));
    }

    /**
     * Waits for the cache misses of the two reward videos the setup loaded.
     */
    private static void awaitTwoCacheMisses(final Context context) throws Exception {
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OrmPersistManager.getInstance(context).readObjects(SdkEventCache.class).size() == 2;
            }
        });
    }

    /**
     * Content strings of both queued tables, StatisCache rows first, so failed sends of either
     * kind can be checked against one snapshot.
     */
    private static List<String> storedRows(Context context) {
        List<String> rows = new ArrayList<>();
        for (StatisCache row : OrmPersistManager.getInstance(context).readObjects(StatisCache.class)) {
            rows.add(row.getContent());
        }
        for (SdkEventCache row : OrmPersistManager.getInstance(context).readObjects(SdkEventCache.class)) {
            rows.add(row.getContent());
        }
        return rows;
    }

    @Test
    public void batchesThatFailToUploadStayStoredForTheNextSend() throws Exception {
        final Context context = host.activity.getApplicationContext();
        awaitTwoCacheMisses(context);
        // The snapshot is taken while the server still runs; stopping it makes both sends below
        // fail.
        final List<String> before = storedRows(context);

        host.server.stop();
        LogManager.getInstance(context).timeToZipAndSendData();
        SdkEventReporter.getInstance(context).sendCachedEvents();
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every row of the snapshot must still be stored: a batch that failed to upload
                // stays for the next send.
                return storedRows(context).containsAll(before);
            }
        });
    }

    @Test
    public void anUpdateOfATrackedAppIsNoUninstallAndItsInstallIsSeen() throws Exception {
        shownAd("reward-classic");
        StatisManager.trackPackage("com.example.demogame");
        Uri app = Uri.parse("package:com.example.demogame");
        // An update sends REMOVED with EXTRA_REPLACING true and then ADDED with it. The removal
        // must not count as an uninstall, while the addition still counts as an install.
        host.activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, app).putExtra(Intent.EXTRA_REPLACING, true));
        host.activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, app).putExtra(Intent.EXTRA_REPLACING, true));
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.has("onInstallSuccessful");
            }
        });
        assertFalse(host.heard.contains("onTrackingEvent reward-classic 卸载app"));
    }

    @Test
    public void clickDownloadsTheApkAndTheInstallIsSeen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the click, so the click handler runs with a
        // network present.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shownAd("reward-classic");

        AdClickHandler.handleClickEvent(AdInfoStore.getInstance(host.activity).getAdInfo("reward-classic"),
                host.activity, host.activity, new ClickInfo(1, 2, 3, 4, 500));
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.has("onDownloadStart");
            }
        });

        DownloadManager downloads = (DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The click stored one ApkDownloadInfoCache row. Its download id finds the shadow request,
        // whose status is set to successful before the completion broadcast.
        long id = OrmPersistManager.getInstance(host.activity).readObjects(ApkDownloadInfoCache.class).get(0).getDownloadApkId();
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries no download id extra; the status set above is what
        // marks this download as done.
        host.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // ADDED without EXTRA_REPLACING is a fresh install of the downloaded package.
        host.activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demogame")));
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.has("onInstallSuccessful");
            }
        });
        assertTrue(host.heard.contains("onDownloadStart com.example.demogame"));
        assertTrue(host.heard.contains("onDownloadSuccessful com.example.demogame"));
        assertTrue(host.heard.contains("onInstallSuccessful com.example.demogame"));
    }

    @Test
    public void eachApkIsInstalledOnceWhenItsOwnDownloadCompletes() throws Exception {
        // Two URLs for one package and slot, so their saved files differ only by the URL's MD5,
        // which the install intents are checked against.
        String[] urls = {host.server.getBaseUrl() + "/media/demo-game.apk", host.server.getBaseUrl() + "/media/other-game.apk"};
        for (String url : urls) {
            EventBus.getDefault().post(new DownloadItemInfo("reward-classic", url, "com.example.demogame", "Demo Game", new ClickInfo(1, 2, 3, 4, 500), 9));
        }
        DownloadManager downloads = (DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The loop relies on rows coming back in post order, so ids.get(i) is the download of
        // urls[i].
        List<ApkDownloadInfoCache> ids = OrmPersistManager.getInstance(host.activity).readObjects(ApkDownloadInfoCache.class);
        for (int i = 0; i < urls.length; i++) {
            shadowOf(shadowOf(downloads).getRequest(ids.get(i).getDownloadApkId())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Only one more request is marked done per round, so each broadcast must start exactly
            // one install, for that download.
            host.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // Idling runs what the broadcast posted to the main thread before the started activity
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The install intent points at a file named by the MD5 of its URL plus .apk.
            assertTrue(install.getDataString(), install.getDataString().endsWith(MD5Utils.md5(urls[i]) + ".apk"));
        }
        // No third activity: neither download was installed twice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each completion reports success once, and both downloads share the package name.
        assertEquals(2, Collections.frequency(host.heard, "onDownloadSuccessful com.example.demogame"));
    }
}
