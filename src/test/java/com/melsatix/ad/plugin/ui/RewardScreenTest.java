package com.melsatix.ad.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.plugin.ui.video.TextureVideoView;
import com.melsatix.ad.sdk.ui.AdProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RewardScreenTest {

    private HostFixture host;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        host = new HostFixture();
        host.init("demo-app");
        host.proxy.setAdListener(host.adListener);
        host.proxy.setRewardVideoAdListener(host.rewardListener);
        host.loadAll();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private AdProxyActivity show(String slot) {
        host.proxy.showAd(host.activity, slot);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("video_cache_path")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> this.player = shadow);
        AdProxyActivity screen = Robolectric.buildActivity(AdProxyActivity.class, intent).setup().get();
        TextureVideoView video = (TextureVideoView) ((ViewGroup) screen.findViewById(R.id.layoutRoot)).getChildAt(0);
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        player.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return screen;
    }

    @Test
    public void classicScreenPlaysToTheEndThenCloses() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AdProxyActivity screen = show("reward-classic");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("HEARD " + host.heard);
        screen.findViewById(R.id.close_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HEARD " + host.heard);
        assertTrue(host.heard.contains("onShowSuccess reward-classic"));
        assertTrue(host.heard.contains("onAdAwardSuccess reward-classic"));
        assertTrue(host.heard.contains("onADComplete reward-classic"));
        assertTrue(host.heard.contains("onADClose reward-classic"));
        assertTrue(screen.isFinishing());
    }
}
