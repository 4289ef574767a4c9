/*
 * Example host app, run under Robolectric: it does the host's part and prints every callback the
 * plug-in gives it. Run it with: mvn -B -q test -Dtest=ExampleHost
 */
package com.melsatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.sdk.DownLoadInfo;
import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunApkDownLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.IksyunAdTrackingEventListener;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.melsatix.adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private volatile boolean initDone;
    private volatile boolean loaded;
    private ShadowMediaPlayer player;

    private static void print(String line) {
        System.out.println("callback: " + line);
    }

    @Test
    public void run() throws Exception {
        Properties defaults = new Properties();
        defaults.load(new FileInputStream("stubs/example/example.properties"));
        String appId = System.getProperty("example.appId", defaults.getProperty("example.appId"));
        final String slot = System.getProperty("example.rewardSlot", defaults.getProperty("example.rewardSlot"));
        String inventory = System.getProperty("example.inventory", defaults.getProperty("example.inventory"));

        AdServer server = new AdServer(0, new File(inventory));
        System.out.println("ad server stand-in at " + server.getBaseUrl());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        config.mSdkConfigMap.put("KeySdkEnv", 3);
        config.mSdkConfigMap.put("KeyServerUrl", server.getBaseUrl());
        config.mSdkConfigMap.put("KeyEnableSdkRequestPermission", false);

        KsyunAdSdkProxy sdk = KsyunAdSdkProxy.getInstance();
        sdk.setAdListener(adListener);
        sdk.setRewardVideoAdListener(rewardListener);
        sdk.setAdTrackingEventListener(trackingListener);
        sdk.setApkDownLoadListener(apkListener);
        sdk.init(host, appId, config, new IKsyunAdInitResultListener() {
            @Override
            public void onSuccess(HashMap<String, Object> params) {
                print("init onSuccess " + params.get("KeyAdSlots"));
                initDone = true;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                print("init onFailure " + errCode + " " + errMsg);
                initDone = true;
            }
        });
        runUntil(new Flag() {
            public boolean isSet() {
                return initDone;
            }
        });

        sdk.loadAd(new IKsyunAdLoadListener() {
            @Override
            public void onAdInfoSuccess() {
                print("onAdInfoSuccess");
            }

            @Override
            public void onAdInfoFailed(int errCode, String errMsg) {
                print("onAdInfoFailed " + errCode + " " + errMsg);
                loaded = true;
            }

            @Override
            public void onAdLoaded(String adSlotId) {
                print("onAdLoaded " + adSlotId);
                loaded |= slot.equals(adSlotId);
            }
        });
        runUntil(new Flag() {
            public boolean isSet() {
                return loaded;
            }
        });
        System.out.println("hasAd(" + slot + ") = " + sdk.hasAd(slot));

        sdk.showAd(host, slot);
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started != null) {
            // What the device does: the video decodes, the proxy activity starts, its surface
            // appears and the first frame is drawn.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(started.getStringExtra("video_cache_path")),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
            ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
            AdProxyActivity screen = Robolectric.buildActivity(AdProxyActivity.class, started).setup().get();
            TextureView video = (TextureView) ((ViewGroup) screen.findViewById(R.id.layoutRoot)).getChildAt(0);
            video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
            shadowOf(Looper.getMainLooper()).idle();
            player.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The user closes the landing page shown after the video.
            screen.findViewById(R.id.close_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        sdk.removeAllListener();
        server.stop();
    }

    private interface Flag {
        boolean isSet();
    }

    private static void runUntil(Flag flag) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!flag.isSet() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private final IKsyunAdListener adListener = new IKsyunAdListener() {
        @Override
        public void onShowSuccess(String adSlotId) {
            print("onShowSuccess " + adSlotId);
        }

        @Override
        public void onShowFailed(String adSlotId, int errCode, String errMsg) {
            print("onShowFailed " + adSlotId + " " + errCode + " " + errMsg);
        }

        @Override
        public void onADComplete(String adSlotId) {
            print("onADComplete " + adSlotId);
        }

        @Override
        public void onADClick(String adSlotId) {
            print("onADClick " + adSlotId);
        }

        @Override
        public void onADClose(String adSlotId) {
            print("onADClose " + adSlotId);
        }
    };

    private final IKsyunRewardVideoAdListener rewardListener = new IKsyunRewardVideoAdListener() {
        @Override
        public void onAdAwardSuccess(String adSlotId) {
            print("onAdAwardSuccess " + adSlotId);
        }

        @Override
        public void onAdAwardFailed(String adSlotId, int errCode, String errMsg) {
            print("onAdAwardFailed " + adSlotId + " " + errCode + " " + errMsg);
        }
    };

    private final IksyunAdTrackingEventListener trackingListener = new IksyunAdTrackingEventListener() {
        @Override
        public void onTrackingEvent(String adSlotId, String eventName) {
            print("onTrackingEvent " + adSlotId + " " + eventName);
        }
    };

    private final IKsyunApkDownLoadListener apkListener = new IKsyunApkDownLoadListener() {
        @Override
        public void onDownloadStart(DownLoadInfo info) {
            print("onDownloadStart " + info.getApkPackageName());
        }

        @Override
        public void onDownloadFailed(DownLoadInfo info) {
            print("onDownloadFailed " + info.getApkPackageName());
        }

        @Override
        public void onDownloadSuccessful(DownLoadInfo info) {
            print("onDownloadSuccessful " + info.getApkPackageName());
        }

        @Override
        public void onInstallSuccessful(DownLoadInfo info) {
            print("onInstallSuccessful " + info.getApkPackageName());
        }
    };
}
