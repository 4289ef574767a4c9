/*
 * Runs the reward video screens that showAd starts, driving Robolectric's media player and main
 * looper by hand. showAd registers the video's length for the intent's cached file and records the
 * MediaPlayer the screen creates, so it must run before the screen is opened. play then opens the
 * screen, gives its TextureVideoView a surface, idles so the player prepares, and fires the
 * first-frame info. Tests advance the looper's clock to reach timed states, then check the lines
 * in host.heard, the screen's views and whether it finishes.
 */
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
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.ui.video.TextureVideoView;
import com.melsatix.ad.sdk.ui.AdProxyActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * The reward screens as showAd opens them in the host's proxy activity.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardScreenTest {

    private HostFixture host;
    /**
     * Set by the create listener registered in showAd once the screen makes its player; null until
     * then.
     */
    private MediaPlayer mediaPlayer;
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
     * showAd, and the intent of the proxy activity it starts, its video of the given length.
     */
    private Intent showAd(String slot, int videoMillis) {
        host.proxy.showAd(host.activity, slot);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // MediaInfo(videoMillis, 0) gives the video its length with no preparation delay, so
        // preparation finishes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("video_cache_path")),
                new ShadowMediaPlayer.MediaInfo(videoMillis, 0));
        // The listener captures the player at creation, which happens only after the video view
        // receives a surface.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mediaPlayer = created;
            player = shadow;
        });
        return intent;
    }

    private static AdProxyActivity open(Intent intent) {
        return Robolectric.buildActivity(AdProxyActivity.class, intent).setup().get();
    }

    private static TextureVideoView video(AdProxyActivity screen) {
        // The video view is the first child of layoutRoot.
        return (TextureVideoView) ((ViewGroup) screen.findViewById(R.id.layoutRoot)).getChildAt(0);
    }

    /**
     * The screen the intent opens, with its texture ready and the video's first frame drawn.
     */
    private AdProxyActivity play(Intent intent) {
        AdProxyActivity screen = open(intent);
        // A 720 by 1280 texture makes the view open the player, and the idle lets it prepare. The
        // rendering-start info then stands for the first drawn frame, and sending it needs the
        // player captured at creation.
        video(screen).onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        player.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return screen;
    }

    /**
     * The HTML the screen's landing page loaded, decoded.
     */
    private static String landingHtml(AdProxyActivity screen) throws Exception {
        WebView page = (WebView) ((ViewGroup) screen.findViewById(R.id.webview_page_layout)).getChildAt(0);
        // The page's HTML arrives percent-encoded, so it is decoded as UTF-8 before comparison.
        return URLDecoder.decode(shadowOf(page).getLastLoadData().data, "UTF-8");
    }

    /**
     * The screen the ad opens with no material, once its texture is ready.
     */
    private static AdProxyActivity openedWithoutMaterial(Intent intent, JSONObject ad) throws Exception {
        // An empty meta_group leaves the ad with no material. JSONObject.put changes ad itself, so
        // the caller's object loses its material too.
        AdProxyActivity screen = open(intent.putExtra("pass_ad", ad.put("meta_group", new JSONArray()).toString()));
        video(screen).onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return screen;
    }

    private AdProxyActivity show(String slot, int videoMillis) {
        return play(showAd(slot, videoMillis));
    }

    private void playToTheEndAndClose(String slot) {
        // A 3000 ms video, so the five seconds idled below run past its end.
        AdProxyActivity screen = show(slot, 3000);
        // Showing uses up the slot's ad, so hasAd is false as soon as the screen plays.
        assertFalse(host.proxy.hasAd(slot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // At the end the landing page layer is shown, and it carries the close image.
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
        // Six seconds into a 20000 ms video, the close text is showing while the video still has
        // time left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View closeText = screen.findViewById(R.id.close_text);
        assertEquals(View.VISIBLE, closeText.getVisibility());

        closeText.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the early close reports onAdAwardFailed with code 10000 but does not close
        // the ad.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.heard.contains("onAdAwardFailed reward-classic 10000"));
        assertFalse(host.heard.contains("onADClose reward-classic"));

        // The close image then closes it, and onADClose must be heard exactly once, with no
        // reward.
        screen.findViewById(R.id.close_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.heard.stream().filter(line -> line.equals("onADClose reward-classic")).count());
        assertFalse(host.heard.contains("onAdAwardSuccess reward-classic"));
    }

    @Test
    public void aTextureMadeAnewBehindTheLandingPageDoesNotRestartTheVideo() {
        AdProxyActivity screen = show("reward-classic", 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.findViewById(R.id.close_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextureVideoView video = video(screen);
        // The texture is destroyed and made anew after the early close, and the video must stay
        // stopped rather than start again.
        video.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
    }

    @Test
    public void replayLetsTheSurfaceOfTheFirstRunGo() throws Exception {
        AdProxyActivity screen = show("reward-classic", 3000);
        // mSurface is read by reflection to keep the Surface of the first run.
        Field surface = TextureVideoView.class.getDeclaredField("mSurface");
        surface.setAccessible(true);
        Surface first = (Surface) surface.get(video(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Replay after the end plays the video on a new Surface, and the first one must be
        // released, which leaves it invalid.
        screen.findViewById(R.id.replay_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video(screen).isPlaying());
        assertFalse(first.isValid());
    }

    @Test
    public void aVideoThatCannotBeOpenedFailsTheRewardAndCloses() {
        Intent intent = showAd("reward-classic", 3000);
        // addException makes opening this file throw, so the screen fails the reward with code
        // 10001 and finishes instead of playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(intent.getStringExtra("video_cache_path")),
                new IOException("unreadable"));
        AdProxyActivity screen = open(intent);
        video(screen).onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.heard.contains("onAdAwardFailed reward-classic 10001"));
        assertTrue(screen.isFinishing());
    }

    /**
     * The screen's video view called as any caller of it may: a pause while preparing holds, and
     * the size and buffering listeners hear the player.
     */
    @Test
    public void videoViewHoldsAPauseWhilePreparingAndPassesOnSizeAndBuffering() throws Exception {
        // Opened without play, so the surface call below creates the player and it is still
        // preparing when pause is called.
        TextureVideoView video = video(open(showAd("reward-classic", 3000)));
        video.setOnVideoSizeChangedListener((mp, width, height) -> host.heard.add("size " + width + "x" + height));
        video.setOnBufferingUpdateListener((mp, percent) -> host.heard.add("buffered " + percent));
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        video.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Preparation finished during the idle, yet the earlier pause kept playback from starting.
        assertTrue(player.isPrepared());
        assertFalse(video.isPlaying());
        video.start();
        assertTrue(video.isPlaying());

        // MediaPlayer's private listener fields hold what the view registered. Calling them
        // directly with 640x360 and 50 shows the view passes both on to the listeners set above.
        Field size = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        size.setAccessible(true);
        ((MediaPlayer.OnVideoSizeChangedListener) size.get(mediaPlayer)).onVideoSizeChanged(mediaPlayer, 640, 360);
        Field buffering = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        buffering.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) buffering.get(mediaPlayer)).onBufferingUpdate(mediaPlayer, 50);
        assertTrue(host.heard.contains("size 640x360"));
        assertTrue(host.heard.contains("buffered 50"));
    }

    /**
     * The GL thread, which Robolectric does not run, is played by a thread that creates the
     * surface with fixed GPU strings.
     */
    @Test
    public void gpuStringsAreStoredOnceTheGlThreadHasReadThem() throws Exception {
        AdProxyActivity screen = show("reward-classic", 3000);
        GLSurfaceView glView = (GLSurfaceView) screen.findViewById(R.id.reward_gl_view);
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(glView);
        // Every call on this GL10 proxy returns "gpu " plus its first argument, so reading
        // GL_RENDERER yields the expected string.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> "gpu " + args[0]);
        Thread glThread = new Thread(() -> renderer.onSurfaceCreated(gl, null));
        glThread.start();
        // The thread is joined before idling, so whatever onSurfaceCreated posted to the main
        // looper is there to run.
        glThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gpu " + GL10.GL_RENDERER, GlobalInfo.getDeviceInfo().getDevice().getGpu_renderer());
        // Once the strings are stored, the GL view is hidden.
        assertEquals(View.GONE, glView.getVisibility());
    }

    /**
     * The landing page keeps a character outside the basic plane, and an ad with no material
     * closes the screen.
     */
    @Test
    public void classicTemplateKeepsAnEmojiAndClosesOnAnAdWithoutMaterial() throws Exception {
        Intent intent = showAd("reward-classic", 3000);
        // The snippet holds one character as a surrogate pair, and the decoded landing HTML must
        // match it exactly.
        JSONObject ad = new JSONObject(intent.getStringExtra("pass_ad")).put("html_snippet", "<p>\uD83D\uDE00</p>");
        AdProxyActivity page = open(intent.putExtra("pass_ad", ad.toString()));
        assertEquals("<p>\uD83D\uDE00</p>", landingHtml(page));

        // The same intent, its ad now without material, opens a second screen that must finish.
        assertTrue(openedWithoutMaterial(intent, ad).isFinishing());
    }

    /**
     * A download ad with no icon plays, its landing page keeps a character outside the basic plane, and
     * an ad with no material closes the screen.
     */
    @Test
    public void newTemplateTakesAnAdWithoutIconOrMaterial() throws Exception {
        Intent intent = showAd("reward-new", 3000);
        JSONObject ad = new JSONObject(intent.getStringExtra("pass_ad")).put("html_snippet", "<p>\uD83D\uDE00</p>");
        // Both changes go into the first meta_group entry before the intent is updated, so play
        // opens the altered ad.
        ad.getJSONArray("meta_group").getJSONObject(0).put("iconSrc", new JSONArray()).put("interaction_type", 2);
        intent.putExtra("pass_ad", ad.toString());
        AdProxyActivity screen = play(intent);
        assertTrue(host.heard.contains("onShowSuccess reward-new"));
        assertEquals("<p>\uD83D\uDE00</p>", landingHtml(screen));

        assertTrue(openedWithoutMaterial(intent, ad).isFinishing());
    }
}
