/*
 * Exercises the interstitial and splash formats after the fixture inits the host and loads every
 * slot. The interstitial is tested as an overlay view and as a screen that showAd opens in
 * AdPermissionProxyActivity; the splash is shown in a container. The two listeners write each
 * callback into host.heard as its name plus the slot, or plus the error code for failures, and the
 * tests check those lines. A click on either format starts a proxy-activity intent, which
 * assertLandingPageOpens builds and checks against the server's landing page.
 */
package com.melsatix.ad.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.sdk.InterstitialAd;
import com.melsatix.ad.sdk.InterstitialAdListener;
import com.melsatix.ad.sdk.SplashAd;
import com.melsatix.ad.sdk.SplashAdListener;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.melsatix.ad.sdk.ui.AdProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The interstitial overlay and screen, the splash, and the landing page a click on them opens.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAndSplashTest {

    private HostFixture host;

    private final InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialAdClicked(String adSlotId) {
            host.heard.add("onInterstitialAdClicked " + adSlotId);
        }

        @Override
        public void onInterstitialAdShowEnd(String adSlotId) {
            host.heard.add("onInterstitialAdShowEnd " + adSlotId);
        }

        @Override
        public void onInterstitialAdShowFailed(int errCode, String errMsg) {
            host.heard.add("onInterstitialAdShowFailed " + errCode);
        }

        @Override
        public void onInterstitialAdShowSuccess(String adSlotId) {
            host.heard.add("onInterstitialAdShowSuccess " + adSlotId);
        }
    };

    private final SplashAdListener splashListener = new SplashAdListener() {
        @Override
        public void onSplashAdShowSuccess(String adSlotId) {
            host.heard.add("onSplashAdShowSuccess " + adSlotId);
        }

        @Override
        public void onSplashAdShowFailed(int errCode, String errMsg) {
            host.heard.add("onSplashAdShowFailed " + errCode);
        }

        @Override
        public void onSplashAdClicked(String adSlotId) {
            host.heard.add("onSplashAdClicked " + adSlotId);
        }

        @Override
        public void onSplashAdShowEnd(String adSlotId) {
            host.heard.add("onSplashAdShowEnd " + adSlotId);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new HostFixture();
        host.init("demo-app");
        host.loadAll();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * The landing page the click asked for, opened as the host's proxy activity opens it.
     */
    private void assertLandingPageOpens(String slot) {
        // The click starts the host's own proxy activity, which names the plugin screen to load in
        // the plugin_class_name extra.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.melsatix.ad.plugin.ui.webview.WebViewActivity", intent.getStringExtra("plugin_class_name"));
        // Only create runs, and that is enough for the page to set its title and load its URL.
        AdProxyActivity page = Robolectric.buildActivity(AdProxyActivity.class, intent).create().get();
        assertEquals("Demo Shop", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The WebView is the first child of pull_layout, and its last loaded URL must be the
        // landing page the test server serves.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.pull_layout)).getChildAt(0);
        assertEquals(host.server.getBaseUrl() + "/media/landing.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(slot, intent.getStringExtra("pass_ad_slotid"));
    }

    @Test
    public void interstitialOverlayShowsTakesAClickAndCloses() {
        // The returned ad is itself a ViewGroup; its first child holds the ad content at index 0
        // and the close control at index 1.
        InterstitialAd ad = host.proxy.initInterstitialAd(host.activity, "interstitial", false, interstitialListener);
        ad.showAd();
        assertTrue(ad.isAdShowing());
        assertTrue(host.heard.contains("onInterstitialAdShowSuccess interstitial"));

        ViewGroup content = (ViewGroup) ((ViewGroup) ad).getChildAt(0);
        content.getChildAt(0).performClick();
        assertTrue(host.heard.contains("onInterstitialAdClicked interstitial"));
        assertLandingPageOpens("interstitial");

        // Closing hides the overlay and ends the show through the listener.
        content.getChildAt(1).performClick();
        assertFalse(ad.isAdShowing());
        assertTrue(host.heard.contains("onInterstitialAdShowEnd interstitial"));
    }

    @Test
    public void interstitialSlotOpensTheInterstitialScreen() {
        host.proxy.setInterstitialAdListener(interstitialListener);
        // The interstitial slot opens in AdPermissionProxyActivity, not in the AdProxyActivity the
        // landing page uses. Setup runs its full lifecycle, during which the show is reported to
        // the listener set on the proxy.
        host.proxy.showAd(host.activity, "interstitial");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AdPermissionProxyActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).setup();
        assertTrue(host.heard.contains("onInterstitialAdShowSuccess interstitial"));
    }

    @Test
    public void interstitialScreenClosedWithoutAListenerEnds() {
        // With no listener set, closing must still finish the screen.
        host.proxy.removeInterstitialAdListener();
        host.proxy.showAd(host.activity, "interstitial");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        AdPermissionProxyActivity screen = Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).setup().get();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The ad view is the decor view's last child, laid over the window's content. The second
        // child of its first child is the close control, as in the overlay test.
        ViewGroup ad = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        ((ViewGroup) ad.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void splashCountsDownToItsEnd() throws Exception {
        FrameLayout container = new FrameLayout(host.activity);
        // The container is made the activity's content before the splash is built in it.
        host.activity.setContentView(container);
        SplashAd splash = host.proxy.initSplashAd(host.activity, container, "splash", 3000, false, splashListener);
        splash.showAd();
        assertTrue(host.heard.contains("onSplashAdShowSuccess splash"));
        // Nothing is clicked, so the end must come from the countdown running out on its own.
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.has("onSplashAdShowEnd splash");
            }
        });
        splash.onDestroy();
    }

    @Test
    public void splashClickOpensTheLandingPageAndEnds() {
        FrameLayout container = new FrameLayout(host.activity);
        host.activity.setContentView(container);
        SplashAd splash = host.proxy.initSplashAd(host.activity, container, "splash", 3000, false, splashListener);
        splash.showAd();
        ((ViewGroup) splash).getChildAt(0).performClick();
        assertTrue(host.heard.contains("onSplashAdClicked splash"));
        assertTrue(host.heard.contains("onSplashAdShowEnd splash"));
        assertLandingPageOpens("splash");
        splash.onDestroy();
    }
}
