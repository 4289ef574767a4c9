/*
 * Shows a full-screen rewarded video ad inside a plugin host activity, then a landing-page web
 * view once playback ends or the user confirms an early close. onCreate reads the ad JSON, slot
 * JSON, slot id and cached file path from the bundle, then runs init at once when a cached file
 * exists or the network is Wi-Fi, and otherwise asks first through a dialog. init parses the ad,
 * builds the views, preloads the landing page, creates the player and marks the slot shown. The
 * player reports back through the PlayerEventListener and TextureReadyCallback methods: the first
 * frame starts a countdown that paces the close text, buffering pauses it, and completion grants
 * the reward and switches to the landing page. Statistics go through ActivityHandler messages and
 * host notifications through EventBus, while the flags isShowWebView, isPlayComplete and isReplay
 * decide whether lifecycle callbacks may resume playback.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.plugin.cache.AutoCacheManager;
import com.melsatix.ad.plugin.ad.autocachead.AutoCacheAdManager;
import com.melsatix.ad.plugin.timer.CountDownListener;
import com.melsatix.ad.plugin.timer.CountDownTimer;
import com.melsatix.ad.plugin.timer.TimerState;
import com.melsatix.ad.plugin.base.BasePluginActivity;
import com.melsatix.ad.plugin.bean.business.WebViewLoadInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadItemInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.message.event.CommonEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.melsatix.ad.plugin.eventbus.event.AdListenerEvent;
import com.melsatix.ad.plugin.eventbus.event.NetChangeEvent;
import com.melsatix.ad.plugin.eventbus.event.RewardVideoAdListenerEvent;
import com.melsatix.ad.plugin.utils.DialogUtils;
import com.melsatix.ad.plugin.utils.FileUtils;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.NetworkUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.receiver.NetStateReceiver;
import com.melsatix.ad.plugin.statis.StatisManager;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.ui.video.PlayConfig;
import com.melsatix.ad.plugin.ui.video.TextureVideoView;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.plugin.ui.rewardvideo.DownloadManager;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.PlayerCallbacks;
import com.melsatix.ad.plugin.ui.rewardvideo.listener.PlayerEventListener;
import com.melsatix.ad.plugin.ui.rewardvideo.player.PlayerBehavior;

import java.io.File;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 奖励视频UI界面
 */
public class RewardVideoActivity extends BasePluginActivity implements View.OnClickListener, PlayerCallbacks.TextureReadyCallback, PlayerEventListener {

    /**
     * Created lazily in onResume and registered there for connectivity broadcasts; onDestroy
     * unregisters it.
     */
    private NetStateReceiver netWorkStateReceiver;
    private String mApkUrl; // 当前apk下载地址
    private String mApkPackageName; // 当前apk包名
    private String mApkName;  // apk 名称
    private String mVideoUrl; // 当前播放的视频url
    private String mVideoCachePath; // mVideoCachePath 不为null，则播放本地缓存，否则播放网络视频
    /**
     * Read once in initConfig. When true, the close text appears after the configured number of
     * seconds; when false, the close time is the full video duration.
     */
    private boolean isCloseOpenSwitch ; // app获取到是否是关闭closeSwitch ， 默认是关闭的
    /**
     * Created in preLoadWebView during initView, so it stays null until init runs, for example
     * while the network dialog is still open; the lifecycle methods check it for null.
     */
    private RewardVideoWebView mLandWebViewUtil;
    private String mAdSlotId;
    /**
     * Filled from the bundle key "pass_ad" and parsed into mAd by initData.
     */
    private String mAdData;  // Ad 广告的内容
    private String mAdSlotString;  // 广告位的数据
    private AdSlot mAdSlot; //  广告位的信息

    /**
     * Built in initView with the current display orientation and added at child index 0 of the
     * root layout, so every overlay view draws above the video.
     */
    private TextureVideoView mTextureVideoView;

    public static final long TIME_STAMP = 1000;

    private Ad mAd;

    /**
     * Created in initConfig and configured by countDownControl on the first frame. replayVideo and
     * onDestroy set it to null, and onPlayerFirstVideoFrame creates a new one when it finds null.
     */
    private CountDownTimer mTimer;

    /**
     * Created in initPlayer with this activity as both its texture-ready callback and its event
     * listener; it stays null until init runs.
     */
    private PlayerBehavior mPlayerPresenter;

    /**
     * Used only to read the GPU strings once; getGPUInfo hides it after the strings arrive.
     */
    private GLSurfaceView mGLSurfaceView;

    private RelativeLayout mVideoLayout; // 播放器区域

    private LinearLayout mCountDownLayout; // 倒计时区域

    private TextView mCountDownTimeText;

    private TextView mVideoInfoText;  // 测试时候视频信息的展示

    /**
     * Duration in milliseconds, read from the player on the first video frame; it sets the
     * countdown length and the default close time.
     */
    private int mDurationTime; // 视频的时长

    private TextView mLineText; // 横线

    private TextView mCountDownCloseText; // 关闭文字

    private ImageView mVoiceControlImage;

    private ImageView mDownloadImage;

    private RelativeLayout mProgressLayout; // 进度框

    private RelativeLayout mRootLayout; // 主布局

    private RelativeLayout mLandpageRootLayout; // 落地页根布局

    private ImageView mReplayImage;

    private ImageView mCloseImage;

    private RelativeLayout mWebViewContainer;

    private AudioManager audioManager;

    private  Dialog mCloseDialog;

    /**
     * Toggled by setMute. onDestroy unmutes the music stream whatever this value is.
     */
    private boolean isCloseVolum;

    /**
     * Play state kept in the shared config: pause sets 1, and completion, error and onDestroy set
     * 0.
     */
    protected PlayConfig playConfig = PlayConfig.getInstance();

    /**
     * Set by onPlayerComplete and cleared only by replayVideo; while it is set,
     * onTextureViewPrepareReady does not hand the URL to the player again.
     */
    private boolean isPlayComplete; // 是否播放视频结束

    /**
     * One-second step of the countdown and also the shortest accepted gap between two clicks in
     * isdoubleCheck.
     */
    private static final long intervalTime = 1000;

    /**
     * Whole seconds left on the countdown, written by countDownControl and by every tick.
     * playAction and onPlayerBufferingEnd restart the timer from it, so any fraction of a second
     * is dropped: 7400 ms left gives 7 and a restart at 7000 ms. It is static, so every instance
     * shares it.
     */
    private static long secondsLeft = 0L;

    /**
     * Created first in init; it is null before init runs.
     */
    private ActivityHandler mHandler;

    /**
     * interaction_type of the first material, or -1 until initData parses one. A value of 2 shows
     * the download button on the first frame, and downloadApk chooses its branch from it.
     */
    private int mInteractionType = -1;

    /**
     * Milliseconds of playback after which the close text may show; set on each first frame. It is
     * static, so every instance shares it.
     */
    private static long mShowCloseTime = 0;

    /**
     * Touch coordinates recorded by the landing-page WebView's touch listener; used in click
     * reports and in ClickInfo for downloads started from the page.
     */
    private int down_x = 0;

    private int down_y = 0;

    private int up_x = 0;

    private int up_y = 0;

    private volatile boolean isShowWebView = false; // 展示落地页时不再播放

    /**
     * Time of the previous click checked by isdoubleCheck, updated whether that click was accepted
     * or not.
     */
    private long lastTime = 0;

    /**
     * Becomes true the first time a completion grants the reward, so later completions after
     * replay grant none; finshActivity clears it.
     */
    private boolean isReplay = false;

    /**
     * Empty on purpose, so the back button cannot leave the ad; onKeyDown also consumes
     * KEYCODE_BACK.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Holds the activity only through a weak reference so queued messages do not keep it strongly
     * reachable; once it is collected, incoming messages are dropped.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<RewardVideoActivity> activityRef;

        public ActivityHandler(RewardVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RewardVideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Turns a message code into a statistics report. Code 0 reports a click with the last touch
     * coordinates and the player duration, so mPlayerPresenter must exist by then; code 101009
     * passes arg1 as the event value.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                //点击按钮
                StatisReporter.getInstance().reportClick(msg.what, down_x, down_y, up_x, up_y, mPlayerPresenter.getDuration());
                break;
            // Cases 101000 through 101052 fall through to a single reportEvent call, each with the
            // value 0.
            case 101000:
                //播放器准备完成
            case 101002:
                //播放结束
            case 1:
                //显示落地页
            case 2:
                //关闭按钮
            case 101052:
                //重播
                StatisReporter.getInstance().reportEvent(msg.what, 0);
                break;
            case 101009:
                //未播放完成时关闭
                // arg1 is the player position when the video was closed early.
                StatisReporter.getInstance().reportEvent(msg.what, msg.arg1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //让Activity全屏
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Registered before anything else, so the NetChangeEvent and CommonEvent subscribers work
        // even while the network dialog is waiting.
        EventBus.getDefault().register(this);

        StatisManager.getInstance().init(getActivity().getResources().getAssets());
        // Ad data comes only from this bundle. When it is null, all four fields stay null:
        // initData finds no ad, and once the texture is ready onTextureViewPrepareReady finishes
        // because mVideoUrl is empty.
        if (savedInstanceState != null) {
            mVideoCachePath = savedInstanceState.getString("video_cache_path");
            mAdData = savedInstanceState.getString("pass_ad"); // Ad
            mAdSlotId = savedInstanceState.getString("pass_ad_slotid");
            mAdSlotString = savedInstanceState.getString("pass_ad_slot"); //AdSlot
            Logger.info("REWARD_VIDEO", "mVideoCachePath = " + mVideoCachePath);
            Logger.info("REWARD_VIDEO", "mAdData = " + mAdData);
            Logger.info("REWARD_VIDEO", "mAdSlotId = " + mAdSlotId);
            Logger.info("REWARD_VIDEO", "mAdSlotString = " + mAdSlotString);
        }else {
            Logger.error("REWARD_VIDEO","savedInstanceState == null ");
        }

        int netType = NetworkUtils.getNetworkType(getActivity());

        Logger.info("REWARD_VIDEO", " 下载视频 网络状态 netType = " + netType);

        // A cached file plays at once. Without one, Wi-Fi plays at once, and any other network
        // type goes to the confirm dialog, whose confirm button calls init.
        if (!TextUtils.isEmpty(mVideoCachePath)) {
            // 有视频，直接播放
            Logger.info("Trace", "进入奖励视频，当前播放地址为本地视频, path = " + mVideoCachePath);
            init();
        } else {
            if (netType == NetworkUtils.NETWORK_WIFI) {
                init();
            } else {
                showNetDialog();
            }
        }
        Logger.info("REWARD_VIDEO", "onCreate ");
    }

    private void init() {
        // The handler comes first because later steps send messages. initData must run before
        // initView, since preLoadWebView reads mAd, mInteractionType and mApkUrl, and initView
        // must run before initPlayer, which needs mTextureVideoView.
        mHandler = new ActivityHandler(this);
        initData();
        initView();
        initConfig();
        initPlayer();
        changeAdStatus(mAdSlotId); // 广告状态改变
        loadNextAdIfAutoCache();
    }

    /**
     * 显示落地页，当前没有网络时直接退出
     */
    private void showLandpage() {

        // Without a network the landing page is not shown and the screen closes instead, telling the
        // host of the close.
        if (!NetworkUtils.isNetworkConnected(getActivity().getApplicationContext())) {

            Logger.error("REWARD_VIDEO", "网络连接不可用-直接退出,不展示落地页");
            EventBus.getDefault().post(new AdListenerEvent(5, mAdSlotId, 0, "0"));
            finshActivity();

        } else {
            // Setting this flag first makes needToGoOnPlay return false, so later onResume and
            // onRestart calls leave the video stopped behind the landing page; message 1 reports
            // that the page is shown.
            isShowWebView = true;
            mVideoLayout.setVisibility(View.GONE);
            mLandpageRootLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 改变Ad的一些状态
     */
    private void changeAdStatus(String adSlotId) {
        // Records in AdInfoStore that the ad for this slot has been shown; this runs on every
        // init.
        AdInfoStore.getInstance(getActivity()).markShown(adSlotId);
    }

    /**
     * 预加载落地页
     */
    private void preLoadWebView() {

        mLandpageRootLayout.setBackgroundColor(Color.TRANSPARENT);
        // Built during initView, so the page loads behind the video and is only made visible by
        // showLandpage.
        mLandWebViewUtil = new RewardVideoWebView();

        // Uses the SDK proxy's context rather than the activity, and passes the interaction type
        // and click URL that initData parsed.
        mLandWebViewUtil.initWebView(KsyunAdSdkProxy.getInstance().getContext(), mWebViewContainer, new WebViewLoadInfo(mInteractionType, mApkUrl));

        mWebViewContainer.setFocusable(true);
        mWebViewContainer.setFocusableInTouchMode(true);
        loadWebView(); // 加载落地页面

        // The WebView's user agent is stored globally so later reporting can use it.
        String userAgent = mLandWebViewUtil.getUserAgent();
        GlobalInfo.getInstance().setUserAgent(userAgent);

    }

    private void initData() {

        if (!TextUtils.isEmpty(mAdData)) {
            // Only the first entry of meta_group is used. Its click URL, package, video URL,
            // interaction type and source fill the apk and video fields.
            mAd = JsonUtils.fromJson(mAdData, Ad.class); // Ad
            if (mAd != null) {
                if (mAd.getMeta_group() != null && !mAd.getMeta_group().isEmpty() && mAd.getMeta_group().get(0) != null) {

                    StatisReporter.getInstance().reportAd(mAd, 9);
                    MaterialMeta meta = mAd.getMeta_group().get(0); // 取第一条素材
                    if (meta != null) {
                        mApkUrl = meta.click_url;
                        mApkPackageName = meta.app_package;
                        mVideoUrl = meta.video_url;
                        mInteractionType = meta.interaction_type;
                        mApkName = meta.source;
                        Logger.info("REWARD_VIDEO", "mInteractionType = " + mInteractionType);
                        Logger.info("REWARD_VIDEO", "mApkUrl = " + mApkUrl + ">>>>>>>>>>mApkPackageName = " + mApkPackageName);
                        Logger.info("REWARD_VIDEO", "mVideoUrl = " + mVideoUrl);
                        // Caching starts from the network URL; then, if a local path was passed
                        // in, mVideoUrl is replaced by it. With a cached path, playback therefore
                        // uses the file while the cache request still gets the remote address.
                        AutoCacheManager.getInstance().cacheVideo(mVideoUrl);

                        if (!TextUtils.isEmpty(mVideoCachePath)) {
                            Logger.info("REWARD_VIDEO", "mVideoCachePath = " + mVideoCachePath);
                            mVideoUrl = mVideoCachePath; // 本地地址
                        } else {
                            // 使用mVideoUrl 播放
                            Logger.info("Trace", "进入奖励视频，当前播放地址为网络地址, url = " + mVideoUrl);
                            Logger.error("REWARD_VIDEO", "mVideoCachePath == null");
                        }
                    } else {
                        Logger.error("REWARD_VIDEO", "meta == null ");
                    }
                } else {
                    Logger.error("REWARD_VIDEO", "mAd.getMeta_group() == null");
                }
            } else {
                Logger.error("REWARD_VIDEO", "mAd == null ");
            }
        } else {
            Logger.error("REWARD_VIDEO", "mAdData == null ");
        }
        // Parsed apart from the ad; a null slot only skips loading the next ad in
        // loadNextAdIfAutoCache.
        if (!TextUtils.isEmpty(mAdSlotString)) {
            mAdSlot = JsonUtils.fromJson(mAdSlotString, AdSlot.class);
        } else {
            Logger.error("REWARD_VIDEO", " mAdSlotString == null ");
        }
    }

    private void initConfig() {
        // The audio manager is needed by setMute and onDestroy, and the timer created here is the
        // one the first video frame configures.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mTimer = new CountDownTimer();
        isCloseOpenSwitch = KsyunAdSdkProxy.getInstance().getCloseOpenSwitch();
    }

    /**
     * 初始化播放器实例
     */
    private void initPlayer() {
        Logger.info("REWARD_VIDEO", "initPlayer ");
        mPlayerPresenter = new PlayerBehavior(getActivity(), this);
        mPlayerPresenter.setPlayerListener(this);
        mPlayerPresenter.setVideoView(mTextureVideoView);
    }

    /**
     * 初始化组件id
     */

    private void initView() {
        setContentView(R.layout.activity_rewardvideo);
        mRootLayout = (RelativeLayout) findViewById(R.id.layoutRoot);

        // Orientation is taken from the display rotation, because the view is built before any
        // configuration change arrives.
        int proxyActivityOrientation = getProxyActivityOrientation();

        Log.e("devlog","init orientation = " + proxyActivityOrientation);
        mTextureVideoView = new TextureVideoView(getActivity(),proxyActivityOrientation);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureVideoView.setLayoutParams(lp);

        mRootLayout.addView(mTextureVideoView, 0);  // 放在最底层

        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mCountDownLayout = (LinearLayout) findViewById(R.id.countdown_layout);
        mCountDownTimeText = (TextView) findViewById(R.id.countdown_text);
        mVideoInfoText = (TextView) findViewById(R.id.video_url_info);

        // In SDK environment 2 the test text is hidden. In any other environment it stays visible,
        // and the event subscribers show toasts.
        if (KsyunAdSdkProxy.getInstance().getSdkEnv() == 2) {
            mVideoInfoText.setVisibility(View.GONE);
        }

        mLineText = (TextView) findViewById(R.id.countdown_line);
        mCountDownCloseText = (TextView) findViewById(R.id.close_text);

        mVoiceControlImage = (ImageView) findViewById(R.id.voice_image);
        mDownloadImage = (ImageView) findViewById(R.id.download_image);

        mProgressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_rl);
        // The progress, countdown, voice and download views stay hidden until
        // onPlayerFirstVideoFrame reveals them.
        mProgressLayout.setVisibility(View.GONE);

        mCountDownLayout.setVisibility(View.GONE);

        mVoiceControlImage.setVisibility(View.GONE);
        mDownloadImage.setVisibility(View.GONE);

        mLandpageRootLayout = (RelativeLayout) findViewById(R.id.landpage_root_layout);
        mReplayImage = (ImageView) findViewById(R.id.replay_image); // 重播
        mCloseImage = (ImageView) findViewById(R.id.close_image); // 关闭

        mWebViewContainer = (RelativeLayout) findViewById(R.id.webview_page_layout);

        // 绑定点击事件

        mCountDownCloseText.setOnClickListener(this);

        mVoiceControlImage.setOnClickListener(this);
        mDownloadImage.setOnClickListener(this);

        mReplayImage.setOnClickListener(this);
        mCloseImage.setOnClickListener(this);

        // Must follow the findViewById calls above, since it uses mWebViewContainer and
        // mLandpageRootLayout.
        preLoadWebView();

        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.reward_gl_view);
        // Needs mGLSurfaceView to be assigned, which happens on the line before.
        getGPUInfo();
    }



    // 判断两次点击间隔是否过短
    private boolean isdoubleCheck() {
        boolean flag = false;
        long curtime = System.currentTimeMillis();
        if ((curtime - lastTime) > intervalTime) {
            lastTime = curtime;
        } else {
            lastTime = curtime;
            flag = true;
        }
        return flag;
    }

    /**
     * 当前广告位是自动缓存时，进入广告页面就开始加载下一条广告
     */
    private void loadNextAdIfAutoCache() {
        if (mAdSlot != null) {
            if (AutoCacheAdManager.getInstance().isAutoCacheForUser(mAdSlotId)) {
                AdInfoStore.getInstance(getActivity()).loadAd(mAdSlot);
            }
        } else {
            Logger.error("REWARD_VIDEO", " mAdSlot == null ");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetChangeEvent event) {
        Logger.info("NetWorkStateReceiver", "event.getNetMessage() = " + event.getNetMessage());
        if (KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            Toast.makeText(getActivity(), event.getNetMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mCountDownCloseText.getId()) {
            showCloseDialog();

            pauseAction();

        } else if (id == mVoiceControlImage.getId()) {
            setMute();
        } else if (id == mDownloadImage.getId()) {

            Logger.info("REWARD_VIDEO", "mDownloadImage.getId() ... ");

            // Without a network only a toast appears. With one, event 4 is posted before the
            // download starts, and isButton true makes the click info carry the playback duration
            // instead of touch coordinates.
            if (!NetworkUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_work_un_connection), Toast.LENGTH_SHORT).show();
            } else {

                if (isdoubleCheck()) {
                    //不执行
                    Logger.warn("doubleCheck", "you click so quickly!");
                } else {
                    //执行
                    EventBus.getDefault().post(new AdListenerEvent(4, mAdSlotId, 0, "0"));
                    downloadApk(mInteractionType, mApkUrl, mApkPackageName, true);
                }
            }


        } else if (id == mReplayImage.getId()) {  // 重播

            if (isdoubleCheck()) {
                //不执行
                Logger.warn("doubleCheck", "you click so quickly!");
            } else {
                // The replay is reported before the state is reset, and it counts toward the
                // shared double-click guard.
                mHandler.sendEmptyMessage(101052);
                replayVideo(mVideoUrl);
            }

        } else if (id == mCloseImage.getId()) { // 关闭
            // Tells the host of the close and reports code 2 before the host activity finishes.
            EventBus.getDefault().post(new AdListenerEvent(5, mAdSlotId, 0, "0"));
            mHandler.sendEmptyMessage(2);
            finshActivity();
        }
    }

    /**
     * Pauses the countdown before the player; the close text and onPause both use this.
     */
    private void pauseAction() {

        if (mTimer != null) {
            mTimer.pause();
        }

        pause();
    }

    private void playAction() {

        if (mTimer != null) {
            // Resumes the countdown from secondsLeft whole seconds, the same as after buffering.
            // Playback itself still goes through start(), which holds back while the landing page
            // or the close dialog is up.
            mTimer.setMillisInFuture(secondsLeft * 1000L);
            mTimer.start();
        }

        start();
    }

    /**
     * Clears isReplay, then finishes the host activity reached through getActivity.
     */
    public void finshActivity() {
        isReplay = false;
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonEvent message) {

        if (KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isShowWebView = false;

        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager = null;
        }

        if (mPlayerPresenter != null) {
            mPlayerPresenter.release();
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mLandWebViewUtil != null) {
            mLandWebViewUtil.destroy();
        }

        StatisManager.getInstance().release();

        getActivity().unregisterReceiver(netWorkStateReceiver);
        EventBus.getDefault().unregister(this);

        playConfig.setPlayState(0);

        Logger.info("REWARD_VIDEO", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.info("REWARD_VIDEO", "onPause");

        if (mLandWebViewUtil != null) {
            mLandWebViewUtil.pause(); // 暂停
        }

        pauseAction();

    }

    @Override
    public void onRestart() {
        super.onRestart();

        Logger.info("REWARD_VIDEO", "onRestart .... ");
        if (needToGoOnPlay()) {
            playAction();
        } else {
            Logger.info("REWARD_VIDEO", "onRestart isShowWebView = " + isShowWebView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("REWARD_VIDEO", "onResume");
        if (mLandWebViewUtil != null) {
            mLandWebViewUtil.resume(); // 还原
        }
        start();

        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络发生变换时，注册监听器

        getActivity().registerReceiver(netWorkStateReceiver, filter);
        Log.e("devlog","onResume orientation = "+getActivity().getResources().getConfiguration().orientation);

    }


    /**
     * Sets play state 1 even when no player exists yet.
     */
    public void pause() {
        if (mPlayerPresenter != null) {
            mPlayerPresenter.pause();
        } else {
            Logger.info("REWARD_VIDEO", "mPlayerPresenter == null");
        }
        playConfig.setPlayState(1);

    }

    /**
     * Only the player is resumed here, never the timer, and only when needToGoOnPlay allows it.
     */
    public void start() {

        if (needToGoOnPlay()) {
            if (mPlayerPresenter != null) {
                mPlayerPresenter.play();
            }
        } else {
            Logger.info("REWARD_VIDEO", "onRestart isShowWebView = " + isShowWebView);
        }
    }

    /**
     * Returns false while the landing page is shown or the close dialog is on screen, and true in
     * every other case.
     */
    private boolean needToGoOnPlay() {
        if (isShowWebView) {
            Logger.info("REWARD_VIDEO", "isShowWebView = " + isShowWebView);
            return false;
        } else if (mCloseDialog != null && mCloseDialog.isShowing()) {
            Logger.info("REWARD_VIDEO", "mCloseDialog.isShowing() = " + mCloseDialog.isShowing());
            return false;
        }
        return true;
    }

    /**
     * Used on completion. The timer is cancelled but kept, unlike replayVideo, which sets it to
     * null.
     */
    private void stopTimerAndPlayer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mPlayerPresenter != null) {
            mPlayerPresenter.release();
        }
    }

    /**
     * Returns early when there is no ad or no HTML snippet. In that case no download or touch
     * listener is attached, and the landing page stays blank.
     */
    private void loadWebView() {

        if (mAd == null) {
            Logger.error("LANDVIEW", "landView " + " Ad " + " is null, please check your data");
            return;
        }

        String html_snippet = mAd.getHtml_snippet();

        if (TextUtils.isEmpty(html_snippet)) {
            Logger.error("LANDVIEW", "landView  html_snippet is empty,please check your data");
            return;
        }
        mLandWebViewUtil.loadHtml(html_snippet); // 直接加载静态html
        WebView webView = mLandWebViewUtil.getWebView(); // 得到webView，进行下载拦截

        // A download link tapped in the page goes through downloadApk with isButton false, so the
        // click info carries the recorded touch coordinates; empty URLs are only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.info("LANDVIEW", "landView  url = " + url);
                Logger.info("LANDVIEW", "landView  url = " + url + ">>>mApkPackageName = " + mApkPackageName);
                if (TextUtils.isEmpty(url)) {
                    Logger.error("LANDVIEW", "landView " + " url" + " = null");
                } else {
                    downloadApk(mInteractionType, url, mApkPackageName, false);
                    EventBus.getDefault().post(new AdListenerEvent(4, mAdSlotId, 0, "0"));
                }
            }
        });

        // Records the touch coordinates on down and up, and returns false so the WebView still
        // handles the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://点击手指
                        down_x = (int) event.getX();
                        down_y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP://离开手指
                        up_x = (int) event.getX();
                        up_y = (int) event.getY();
                        break;
                }

                return false;
            }
        });
    }


    /**
     * 发放激励
     */
    private void postRewardComplete() {
        //激励策略回调 二次播放不发放激励
        if (!isReplay) {
            //第一次发放激励
            isReplay = true;
            Logger.info("REWARD_VIDEO", "播放完成，发放奖励");
            EventBus.getDefault().post(new RewardVideoAdListenerEvent(1, mAdSlotId, 0, "0"));
        } else {
            Logger.error("REWARD_VIDEO", "重复播放，不发放奖励");
        }
        EventBus.getDefault().post(new AdListenerEvent(3, mAdSlotId, 0, "0"));
    }

    /**
     * 重播视频
     */
    private void replayVideo(String url) {

        // 应该将状态还原到没有点击前
        isPlayComplete = false; // 重播视频
        isShowWebView = false;
        mLandpageRootLayout.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mCountDownLayout.setVisibility(View.GONE);

        mPlayerPresenter.reset();
        mTimer = null;

        // 重新设置播放地址
        String[] tempInfo =  url.split("/");
        String mVideoCachePathTemp = FileUtils.getVideoCachePath(getActivity()) + File.separator + tempInfo[tempInfo.length - 1];
        Logger.error("REWARD_VIDEO", " mVideoCachePathTemp ------> " + mVideoCachePathTemp);
        if (!TextUtils.isEmpty(mVideoCachePathTemp)) {
            boolean exist = new File(mVideoCachePathTemp).exists();
            if (exist) {
                mVideoUrl = mVideoCachePathTemp;
            } else {
                Logger.error("REWARD_VIDEO", " 文件不存在 ----> ");
            }
        }

        Logger.error("REWARD_VIDEO", " mVideoUrl ------> " + mVideoUrl);
        // Gives the chosen address to the reset player, or finishes the activity when there is
        // none.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            setVideoInfo(mVideoUrl);
            mPlayerPresenter.setVideoUrl(mVideoUrl);
        } else {
            Logger.error("REWARD_VIDEO", " mVideoUrl == null ");
            finshActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.info("REWARD_VIDEO", "onStart");
    }


    @Override
    public void onStop() {
        super.onStop();
        Logger.info("REWARD_VIDEO", "onStop");
    }

    /**
     * The url argument is not used; outside SDK environment 2 the text is set to a fixed test
     * string.
     */
    private void setVideoInfo(String url) {

        if (KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            mVideoInfoText.setText(getActivity().getResources().getString(R.string.video_test));
        }
    }

    /**
     * 是否关闭声音
     */

    private void setMute() {
        if (isCloseVolum) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isCloseVolum = false;
            mVoiceControlImage.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ksyun_mute_bt));
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            isCloseVolum = true;
            mVoiceControlImage.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ksyun_not_mute_bt));
        }
    }

    /**
     * 倒计时 也必须是在主线程中更改
     */
    private void countDownControl() {
        Logger.info("CountDown", "set timer=" + mDurationTime);
        mTimer.setMillisInFuture(mDurationTime + 1050);
        mTimer.setCountDownInterval(intervalTime);
        mTimer.setState(TimerState.FINISH);
        secondsLeft = (mDurationTime + 1050) / intervalTime;

        mTimer.setCountDownListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.info("CountDown", "(totalTime / 1000 -millisUntilFinished / 1000  =" + (mDurationTime / 1000 - millisUntilFinished / 1000));
                Logger.info("CountDown", "ShowCloseTime=" + mShowCloseTime / 1000);
                // Elapsed whole seconds are the duration's seconds minus the remaining seconds.
                // With a 15000 ms video and a 5000 ms close time, the tick at 10050 ms left gives
                // 15 - 10 = 5 >= 5, so the close text shows. With the default close time equal to
                // the duration, it shows only once less than 1000 ms remain.
                if (mDurationTime / 1000 - millisUntilFinished / 1000 >= mShowCloseTime / 1000) {

                    mLineText.setVisibility(View.VISIBLE);
                    mCountDownCloseText.setVisibility(View.VISIBLE);

                } else {
                    Logger.info("CountDown", "not visible");
                }

                secondsLeft = millisUntilFinished / intervalTime;
                Logger.info("CountDown", "millisUntilFinished = " + millisUntilFinished + ">>secondsLeft = " + secondsLeft);
                mCountDownTimeText.setText((millisUntilFinished / 1000 - 1) + "");

            }

            @Override
            public void onFinish() {
                Logger.info("REWARD_VIDEO", " countDownControl  onFinish ... ");

            }
        });
    }

    /**
     * 配置下载 APK
     *
     * @param interactionType
     * @param url
     * @param ApkPackageName
     */
    private void downloadApk(int interactionType, final String url, final String ApkPackageName, boolean isButton) {
        Logger.info("REWARD_VIDEO", "interactionType = " + interactionType);
        switch (interactionType) {
            case 0:
            case 1:
            case 9:
                break;
            case 2:
                Logger.info("REWARD_VIDEO", "KsyDownLoadManager.getInstance(getActivity()).isApkDownloading() = " + DownloadManager.getInstance(getActivity()).isApkDownloading());
                //执行下载操作
                startToDownloadApk(url, ApkPackageName, isButton);
                break;
            default:
                //执行下载操作
                Logger.info("REWARD_VIDEO", "KsyDownLoadManager.getInstance(getActivity()).isApkDownloading() = " + DownloadManager.getInstance(getActivity()).isApkDownloading());
                startToDownloadApk(url, ApkPackageName, isButton);
                break;
        }
    }

    /**
     * A button click records only the playback duration; a landing-page click records both touch
     * points as well. The duration is 0 when there is no player.
     */
    private ClickInfo getClickInfo(boolean isButton) {

        ClickInfo clickInfo;

        if(isButton){
            if (mPlayerPresenter != null) {
                clickInfo = new ClickInfo(mPlayerPresenter.getDuration(), isButton);
            } else {
                clickInfo = new ClickInfo(0, isButton);
            }

        }else {
            if (mPlayerPresenter != null) {
                clickInfo = new ClickInfo(down_x, down_y, up_x, up_y, mPlayerPresenter.getDuration());
            } else {
                clickInfo = new ClickInfo(down_x, down_y, up_x, up_y, 0);
            }
        }

        return clickInfo;
    }

    /**
     * 准备下载apk
     *
     * @param url
     * @param ApkPackageName
     */
    private void startToDownloadApk(final String url, final String ApkPackageName, boolean isButton) {

        if (DownloadManager.getInstance(getActivity()).isApkDownloading()) {
            // 当前状态正在下载,则提示
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.apk_downloading), Toast.LENGTH_SHORT).show();
        } else {
            DownloadManager.getInstance(getActivity().getApplicationContext()).attachActivity(getActivity());
            EventBus.getDefault().post(new DownloadItemInfo(mAdSlotId, url, ApkPackageName, mApkName, getClickInfo(isButton), 9));

        }
    }

    /**
     * The cancel button resumes the countdown and player through playAction. The confirm button
     * reports the early close with the current position, tells the host that the reward is not
     * given, and then shows the landing page.
     */
    private void showCloseDialog() {
        mCloseDialog = DialogUtils.getInstance(getActivity()).showDialog(getActivity().getResources().getString(R.string.is_close_video), getActivity().getResources()
                .getString(R.string.cancle), getActivity().getResources().getString(R.string.sure), new DialogUtils.DialogButtonListener() {
            @Override
            public void onClick() {
                // 继续播放
                playAction();
            }
        }, new DialogUtils.DialogButtonListener() {
            @Override
            public void onClick() {

                Message message = Message.obtain();
                message.what = 101009; // 表示是视频关闭并且未播放完成的关闭。
                message.arg1 = mPlayerPresenter.getCurrentPosition();
                // Called directly instead of sent, so the report runs at once on this thread,
                // before the landing page appears.
                mHandler.handleMessage(message);

                // 关闭视频
                EventBus.getDefault().post(new RewardVideoAdListenerEvent(2, mAdSlotId, 10000, "提前退出"));
                // Confirming close opens the landing page rather than finishing. Leaving happens
                // from there through the close image, which tells the host of the close.
                showLandpage(); // 展示落地页
            }
        },false);

    }

    /**
     * 网络提示弹框
     */

    private void showNetDialog() {
        DialogUtils.getInstance(getActivity()).showDialog(getActivity().getResources().getString(R.string.hint_message), getActivity().getResources().getString
                (R.string.cancle), getActivity().getResources().getString(R.string.sure), new DialogUtils.DialogButtonListener() {
            @Override
            public void onClick() {
                // 不播放，直接退出
                finshActivity();
            }
        }, new DialogUtils.DialogButtonListener() {
            @Override
            public void onClick() {
                // 播放视频
                init();
            }
        },false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(newConfig != null) {
            Logger.info("REWARD_VIDEO", "newConfig.orientation = " + newConfig.orientation);
            if(mPlayerPresenter!=null){
                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    mPlayerPresenter.setOrientation(newConfig.orientation);
                }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                    mPlayerPresenter.setOrientation(newConfig.orientation);
                }
            }
        }

    }

    /**
     * onSurfaceCreated runs on the GL thread. It reads the renderer, vendor, version and extension
     * strings, then posts onCreated to the UI thread through the view. onCreated is volatile
     * because it is assigned on the UI thread after setRenderer.
     */
    private class GpuInfoRenderer implements GLSurfaceView.Renderer {

        public  String glRenderer;
        public  String glVendor;
        public  String glVersion;
        public  String glExtensions;
        public volatile Runnable onCreated;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            glRenderer = gl.glGetString(GL10.GL_RENDERER);
            glVendor = gl.glGetString(GL10.GL_VENDOR);
            glVersion = gl.glGetString(GL10.GL_VERSION);
            glExtensions = gl.glGetString(GL10.GL_EXTENSIONS);

            Log.d("gldebug", "onSurfaceCreated = " + glRenderer);
            // Hands the logging and reporting of the strings back to the UI thread, where view
            // visibility may be changed.
            mGLSurfaceView.post(onCreated);


        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }

    }

    public void getGPUInfo() {
        GpuInfoRenderer renderer = new GpuInfoRenderer();
        // Requests an OpenGL ES 1 context with 8-bit RGBA and no depth or stencil buffer; only the
        // strings are needed, not any drawing.
        mGLSurfaceView.setEGLContextClientVersion(1);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mGLSurfaceView.setRenderer(renderer);
        // Posted by the renderer once the GL thread has read the strings.
        renderer.onCreated = new Runnable() {
            @Override
            public void run() {
                Logger.debug("GPU--->", renderer.glRenderer);
                Logger.debug("GPU--->", renderer.glVendor);
                Logger.debug("GPU--->", renderer.glVersion);
                // Stores the renderer, vendor and version strings in the device info, hides the GL
                // view, then reports the device info and writes it to a file; the extension string
                // is read but not stored.
                GlobalInfo.getDeviceInfo().setGpuInfo(renderer.glRenderer, renderer.glVendor, renderer.glVersion);
                mGLSurfaceView.setVisibility(View.GONE);
                StatisReporter.getInstance().reportDeviceInfo(GlobalInfo.getDeviceInfo());
                FileUtils.writeDeviceInfo(RewardVideoActivity.this.getActivity(), GlobalInfo.getDeviceInfo().toString(), false);
            }
        };

    }

    /**
     * Compares the current thread with the main looper's thread; only used in a log line.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Rotations 0 and 180 give portrait and 90 and 270 give landscape; any other value keeps the
     * portrait default.
     */
    private int getProxyActivityOrientation(){
        int result = Configuration.ORIENTATION_PORTRAIT;
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                result = Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                result = Configuration.ORIENTATION_LANDSCAPE;
                break;
        }

       return result;
    }

    /*监听视频播放状态，进行相应的操作*/

    @Override
    public void onPlayerPrepared() {
        // Reports the prepared event through the handler and changes no state.
        mHandler.sendEmptyMessage(101000);
        Logger.info("REWARD_VIDEO", "onPlayerPrepared");
    }

    @Override
    public void onPlayerFirstVideoFrame() {

        // The duration read here sizes the countdown and the default close time, so it must come
        // before countDownControl.
        mDurationTime = mPlayerPresenter.getDuration();
        Logger.info("REWARD_VIDEO", "mDurationTime =" + mDurationTime + ">>>>>mDurationTime / 1000 = " + mDurationTime / 1000);
        Logger.info("CountDown", "mDurationTime =" + mDurationTime + ">>>>>mDurationTime / 1000 = " + mDurationTime / 1000);

        Logger.info("CountDown", "FirstVideo= " + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:" + isMainThread());

        mProgressLayout.setVisibility(View.GONE);
        mCountDownLayout.setVisibility(View.VISIBLE);
        mVoiceControlImage.setVisibility(View.VISIBLE);

        // The download button appears only for interaction type 2, while downloadApk also
        // downloads for other types.
        if(mInteractionType == 2){
            mDownloadImage.setVisibility(View.VISIBLE);
        }

        // With the switch on, the close time is the configured seconds times 1000, so 5 gives 5000
        // ms; otherwise it is the whole duration.
        if (isCloseOpenSwitch) { // 已经打开关闭按钮的开关，使用配置的时间
            mShowCloseTime = KsyunAdSdkProxy.getInstance().getCloseComingTime() * 1000;
        } else { // 默认情况下使用播放时间，进行关闭按钮的显示
            mShowCloseTime = mDurationTime;
        }

        Logger.info("REWARD_VIDEO", "isCloseOpenSwitch = " + isCloseOpenSwitch + "  >>>mShowCloseTime =" + mShowCloseTime);

        // After replayVideo, mTimer is null, and a new timer is created here before being
        // configured.
        if (mTimer == null) {
            Logger.info("CountDown", "mTimer is null");
            mTimer = new CountDownTimer();
        }
        Logger.info("CountDown", "timer countDownControl");
        countDownControl();
        Logger.info("CountDown", "timer before start");
        mTimer.start(); // 开始计时
        Logger.info("CountDown", "timer start");

        // Event 1 is posted on every first frame, including after a replay.
        EventBus.getDefault().post(new AdListenerEvent(1, mAdSlotId, 0, "0"));
    }

    @Override
    public void onPlayerBufferingStart() {
        // Pauses only the countdown; the player is handling the buffering itself.
        if (mTimer != null) {
            Logger.info("CountDown", "player buffer start，State=" + mTimer.getState());
            mTimer.pause();  // 缓冲开始，停止计时器
        }
    }

    @Override
    public void onPlayerBufferingEnd() {
        if (mTimer != null) {
            // Restarts from whole seconds. If 9000 ms were left, the timer resumes at 9000 ms, and
            // only when it is in the PAUSE state, so a cancelled or finished timer is not
            // restarted.
            mTimer.setMillisInFuture(secondsLeft * 1000);  // 重新设置倒计时时间
            Logger.info("CountDown", "player buffer end，State=" + mTimer.getState());
            if (mTimer.getState() == TimerState.PAUSE) {
                mTimer.start();
            }

        }
    }

    @Override
    public void onPlayerComplete() {
        Logger.info("REWARD_VIDEO", "onPlayerComplete");
        // Order matters here: the player and timer stop and the reward is granted before
        // showLandpage, which may instead finish the activity when there is no network.
        mHandler.sendEmptyMessage(101002);
        isPlayComplete = true;
        stopTimerAndPlayer();
        postRewardComplete();
        showLandpage();
        mLineText.setVisibility(View.GONE);
        mCountDownCloseText.setVisibility(View.GONE);
        playConfig.setPlayState(0);
    }

    @Override
    public void onPlayerError(int what, int extra) {
        // Passes the player's what and extra codes to the host, reports the reward as failed with
        // code 10001, and finishes.
        Logger.error("REWARD_VIDEO", "what = " + what + ">>extra = " + extra);
        EventBus.getDefault().post(new AdListenerEvent(2, mAdSlotId, what, String.valueOf(extra)));
        playConfig.setPlayState(0);
        EventBus.getDefault().post(new RewardVideoAdListenerEvent(2, mAdSlotId, 10001, "播放器初始化失败"));
        finshActivity();
    }

    @Override
    public void onTextureViewPrepareReady() {
        Logger.info("Trace", "播放器事件，TextureView准备完毕, 当前播放地址为  = " + mVideoUrl);

        Logger.info("REWARD_VIDEO", "onTextureViewPrepareReady .... ");
        // After completion or an early close a recreated texture must not restart playback behind
        // the landing page. Only replayVideo clears these flags.
        if (isPlayComplete || isShowWebView) {
            Logger.info("Trace", "播放器事件，之前已播放完成，直接忽略");
            return;
        }
        // Setting the URL hands playback to the player. An empty URL shows a toast and finishes
        // the activity.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            Logger.info("REWARD_VIDEO", " mVideoUrl == " + mVideoUrl);
            mPlayerPresenter.setVideoUrl(mVideoUrl); // 设置播放地址
            setVideoInfo(mVideoUrl); // 显示当前的视频信息，便于测试人员核对
        } else {
            Logger.info("Trace", "播放器事件，TextureView准备完毕, 当前播放地址为空，直接退出");
            Logger.error("REWARD_VIDEO", " mVideoUrl == null ");
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.video_url_is_empty), Toast.LENGTH_SHORT).show();
            finshActivity();
            // 关闭广告界面
        }
    }

}
