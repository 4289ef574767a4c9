/*
 * Drives the proxy through HostFixture the way a host app would, and checks each outcome against
 * the recorded callback lines, the requests the server received, started activities, toasts, files
 * and logs. Each test gets a new fixture in setUp and stops it in tearDown, so the singletons, the
 * database and the proxy's service start empty. Several checks read heard right after a call with
 * no wait, which holds only because those failures are reported during the call itself.
 */
package com.melsatix.ad.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.melsatix.ad.plugin.log.LogFileWriter;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.utils.FileUtils;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.melsatix.adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The entry as a host calls it: init, its errors, the show rules, the settings, auto-cache, the
 * permission screen and logging.
 */
@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkProxyTest {

    private HostFixture host;

    @Before
    public void setUp() throws Exception {
        host = new HostFixture();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Builds a wait condition that holds once the server has logged at least one request on the
     * path.
     */
    private Callable<Boolean> received(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.received(path).size() > 0;
            }
        };
    }

    @Test
    public void initHandsOverTheSlotListThenFetchesGrayRulesAndBeats() throws Exception {
        host.init("demo-app");
        // Passing heard.get(0) as the message shows the whole line on failure; the slot list
        // begins with reward-classic, type 9, from the inventory.
        assertTrue(host.heard.get(0), host.heard.get(0).startsWith("init onSuccess [{\"adslot_id\":\"reward-classic\",\"adslot_type\":9}"));
        assertTrue(host.server.received("/v1/api/globalinfo").get(0).body.contains("\"app_id\":\"demo-app\""));
        // The gray-rules and heartbeat requests are awaited rather than checked at once, since
        // they can come after the init callback.
        HostFixture.await(received("/v1/api/grayrules"));
        HostFixture.await(received("/v1/api/heartbeat"));
    }

    @Test
    public void initFailures() throws Exception {
        host.init("no-such-app");
        // An app id missing from the inventory fails with 1001 and the server's message.
        assertEquals("init onFailure 1001 unknown app id no-such-app", host.heard.get(0));

        KsyunAdSdkConfig unreachable = host.config();
        // Points at port 1 on the loopback address, where init cannot reach the server; only the
        // 1003 prefix is matched, since the rest of the text comes from the failure.
        unreachable.mSdkConfigMap.put("KeyServerUrl", "http://127.0.0.1:1");
        host.heard.clear();
        host.init("demo-app", unreachable);
        assertTrue(host.heard.get(0), host.heard.get(0).startsWith("init onFailure 1003 "));

        File inventory = File.createTempFile("inventory", ".json");
        inventory.deleteOnExit();
        // Here adslots is a string instead of a list, so a reply arrives but its slot data cannot
        // be read.
        Files.write(inventory.toPath(), "{\"apps\":{\"odd-app\":{\"adslots\":\"none\"}}}".getBytes(StandardCharsets.UTF_8));
        AdServer odd = new AdServer(0, inventory);
        KsyunAdSdkConfig oddData = host.config();
        oddData.mSdkConfigMap.put("KeyServerUrl", odd.getBaseUrl());
        host.heard.clear();
        try {
            host.init("odd-app", oddData);
        } finally {
            odd.stop();
        }
        // A slot list that does not parse gives the same 1003 code as an unreachable server.
        assertEquals("init onFailure 1003 ad slot data is missing or does not parse", host.heard.get(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void initWithoutKeySdkEnvThrows() {
        // The three-argument init carries no config, so KeySdkEnv is missing.
        host.proxy.init(host.activity, "demo-app", host.initListener);
    }

    @Test
    public void loadAdBeforeInitGives1010() {
        host.proxy.loadAd(host.loadListener);
        // Read without waiting: before init the proxy has no slots and reports 1010 during loadAd.
        assertEquals("onAdInfoFailed 1010 this appid has no ad slot", host.heard.get(0));
    }

    @Test
    public void showRules() throws Exception {
        host.init("demo-app");
        host.proxy.setAdListener(host.adListener);
        host.proxy.showAd(host.activity, "reward-classic");
        // Showing before any load fails with 1006 inside the call.
        assertTrue(host.heard.toString(), host.heard.contains("onShowFailed reward-classic 1006"));

        // A pause of just over 3 s comes before each new round of shows.
        Thread.sleep(3100);
        host.loadAll();
        host.proxy.showAd(host.activity, "reward-classic");
        host.proxy.showAd(host.activity, "reward-new");
        // getNextStartedActivity removes the intent it returns, so the next call sees the second
        // show's intent or null.
        assertEquals("reward-classic", shadowOf(host.activity).getNextStartedActivity().getStringExtra("pass_ad_slotid"));
        // Only the first of two shows in a row starts an activity.
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        Thread.sleep(3100);
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the show starts nothing, and a toast appears instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.proxy.showAd(host.activity, "reward-new");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals("没有网络，无法展示广告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAllListenerSilencesTheListeners() throws Exception {
        host.init("demo-app");
        host.proxy.setAdListener(host.adListener);
        host.proxy.removeAllListener();
        host.heard.clear();
        host.proxy.showAd(host.activity, "reward-classic");
        // The show would fail before any load, but no listener is left to report it.
        assertTrue(host.heard.isEmpty());
    }

    @Test
    public void initAfterRemoveAllListenerRegistersTheInstallReceiverAgain() throws Exception {
        host.init("demo-app");
        host.proxy.removeAllListener();
        host.init("demo-app");
        // After the second init, a receiver on the application must match a package-added
        // broadcast.
        assertTrue(shadowOf(host.activity.getApplication()).hasReceiverForIntent(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demogame"))));
    }

    @Test
    public void settingsComeFromTheHostConfig() throws Exception {
        KsyunAdSdkConfig config = host.config();
        config.mSdkConfigMap.put("SCREEN_LOG", true);
        config.mSdkConfigMap.put("WEB_URL", "http://127.0.0.1/page");
        config.mSdkConfigMap.put("KeyEnableDownload", false);
        config.mSdkConfigMap.put("KeyIsShowClose", false);
        config.mSdkConfigMap.put("KeyCloseSdkMobileNetworkLoad", true);
        config.mSdkConfigMap.put("KeyCloseComingTime", 7);
        config.mSdkConfigMap.put("KeySingleMaxCacheNum", 2);
        host.init("demo-app", config);
        KsyunAdSdkProxy proxy = host.proxy;
        // Each setting is read from the config map passed to the latest init.
        assertTrue(proxy.enableScreenLog());
        assertEquals("http://127.0.0.1/page", proxy.getWebViewUrl());
        assertFalse(proxy.getEnableSdkRequestPermission());
        assertFalse(proxy.getEnableDownload());
        assertFalse(proxy.getCloseOpenSwitch());
        assertTrue(proxy.getCloseSdkMobileLoad());
        // 3 is the KeySdkEnv that the fixture config sets.
        assertEquals(3, proxy.getSdkEnv());
        assertEquals(7, proxy.getCloseComingTime());
        assertEquals(2, proxy.getMaxSingleAdSlotCacheNum());
        // The version is fixed in the proxy; the channel comes from init's argument.
        assertEquals("4.1.0", proxy.getSdkVersion());
        assertEquals("channel-1", proxy.getChannelId());

        // Building a second fixture here resets external storage, clears the singletons and starts
        // its own server, whose address the config carries; the settings left out of that config
        // return to true, 5 and 3, so nothing lingers from the previous init.
        host.init("demo-app", new HostFixture().config());
        assertTrue(proxy.getEnableDownload());
        assertTrue(proxy.getCloseOpenSwitch());
        assertEquals(5, proxy.getCloseComingTime());
        assertEquals(3, proxy.getMaxSingleAdSlotCacheNum());
        assertFalse(proxy.enableScreenLog());
    }

    @Test
    public void autoCachedSlotIsCachedByItselfAndLeftOutOfLoadAd() throws Exception {
        host.init("demo-app");
        host.proxy.setAutoCachedAdSlot("reward-classic");
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.proxy.hasAd("reward-classic");
            }
        });
        // The cached video is named after the slot id.
        assertTrue(new File(FileUtils.getVideoCachePath(host.activity), "reward-classic.mp4").isFile());
        host.proxy.onPause(host.activity);

        host.proxy.loadAd(host.loadListener);
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two ad requests: the first from auto-caching, the second from loadAd.
                return host.server.received("/v1/api/adrtb").size() == 2;
            }
        });
        // loadAd's request leaves out the auto-cached slot.
        assertFalse(host.server.received("/v1/api/adrtb").get(1).body.contains("reward-classic"));
    }

    @Test
    public void permissionScreenAsksForThePhoneStateThenSendsTheDeviceInfo() throws Exception {
        KsyunAdSdkConfig config = host.config();
        // Without the key the default applies, and init opens the permission screen.
        config.mSdkConfigMap.remove("KeyEnableSdkRequestPermission");
        host.init("demo-app", config);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AdPermissionProxyActivity.class.getName(), intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Grants the phone-state permission by hand, as a user would.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grant sends global info a second time.
                return host.server.received("/v1/api/globalinfo").size() == 2;
            }
        });
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logsGoToLogcatAndFilesExceptInProduction() throws Exception {
        host.init("demo-app");
        // init alone writes trace lines to logcat under this tag.
        assertFalse(ShadowLog.getLogsForTag("KsyLog_Trace").isEmpty());
        Logger.info("Trace");
        // The file is written off the test thread, so its growth is awaited.
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(LogFileWriter.currentLogPath()).length() > 0;
            }
        });

        KsyunAdSdkConfig production = host.config();
        production.mSdkConfigMap.put("KeySdkEnv", 2);
        host.init("demo-app", production);
        // Cleared after the second init, so only lines from later calls count.
        ShadowLog.clear();
        host.proxy.hasAd("reward-classic");
        // After an init with KeySdkEnv 2, hasAd puts no line under the trace tag.
        assertTrue(ShadowLog.getLogsForTag("KsyLog_Trace").isEmpty());
    }
}
