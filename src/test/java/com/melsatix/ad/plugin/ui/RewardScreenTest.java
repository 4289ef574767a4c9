package com.melsatix.ad.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The reward screens as showAd opens them in the host's proxy activity.
 */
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

    /**
     * showAd, then the proxy activity it starts, with a video of the given length whose first
     * frame has been drawn.
     */
    private AdProxyActivity show(String slot, int videoMillis) {
        host.proxy.showAd(host.activity, slot);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("video_cache_path")),
                new ShadowMediaPlayer.MediaInfo(videoMillis, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        AdProxyActivity screen = Robolectric.buildActivity(AdProxyActivity.class, intent).setup().get();
        TextureVideoView video = (TextureVideoView) ((ViewGroup) screen.findViewById(R.id.layoutRoot)).getChildAt(0);
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        player.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return screen;
    }

    private void playToTheEndAndClose(String slot) {
        AdProxyActivity screen = show(slot, 3000);
        assertFalse(host.proxy.hasAd(slot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.landpage_root_layout).getVisibility());
        screen.findViewById(R.id.close_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.heard.contains("onShowSuccess " + slot));
        assertTrue(host.heard.contains("onAdAwardSuccess " + slot));
        assertTrue(host.heard.contains("onADComplete " + slot));
        assertTrue(host.heard.contains("onADClose " + slot));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void classicTemplatePlaysToTheEndAndRewards() {
        playToTheEndAndClose("reward-classic");
    }

    @Test
    public void newTemplatePlaysToTheEndAndRewards() {
        playToTheEndAndClose("reward-new");
    }

    @Test
    public void earlyCloseAsksThenFailsTheRewardAndClosesOnce() {
        AdProxyActivity screen = show("reward-classic", 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View closeText = screen.findViewById(R.id.close_text);
        assertEquals(View.VISIBLE, closeText.getVisibility());

        closeText.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.heard.contains("onAdAwardFailed reward-classic 10000"));
        assertFalse(host.heard.contains("onADClose reward-classic"));

        screen.findViewById(R.id.close_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.heard.stream().filter(line -> line.equals("onADClose reward-classic")).count());
        assertFalse(host.heard.contains("onAdAwardSuccess reward-classic"));
    }
}
