/*
 * Runs a full-screen rewarded video ad. It reads the ad and slot JSON from the saved bundle, plays
 * the video (a cached file when one exists), counts down with a timer and a progress bar, and then
 * swaps to an HTML landing page that can start an app download. All setup happens in init, which
 * may wait on a network dialog; until init runs, the player, timer and views are null, and the
 * lifecycle callbacks check for null before using the player and timer. Player callbacks drive the
 * timer: the first frame starts it, buffering pauses and resumes it, and completion releases the
 * player, posts the reward event once and shows the landing page. The isShowWebView flag and the
 * close dialog decide whether playback may resume, and outcomes leave as EventBus events and as
 * statistics sent through a weak-referenced handler.
 */
package com.melsatix.ad.plugin.ui.rewardvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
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
import com.melsatix.ad.plugin.utils.DialogUtils.DialogButtonListener;
import com.melsatix.ad.plugin.utils.ScreenUtils;
import com.melsatix.ad.plugin.utils.FileUtils;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.NetworkUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.receiver.NetStateReceiver;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.statis.StatisManager;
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
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Receives view clicks, player events and the texture-ready callback itself, so the player
 * presenter and every button report back to this one object; context, window and resource calls go
 * through getActivity().
 */
public class NewRewardVideoActivity extends BasePluginActivity implements View.OnClickListener, PlayerEventListener, PlayerCallbacks.TextureReadyCallback {

    public static final long TIME_STAMP = 1000;
    private RelativeLayout mRootLayout;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mCountDownLayout;
    private RelativeLayout mLandpageRootLayout;

    private TextureVideoView mTextureVideoView;

    private TextView mCountDownTimeText;

    private ImageView mCountDownCloseImg;

    private ImageView mVoiceControlImage;

    private ImageView mReplayImage;

    private ImageView mCloseImage;

    private PlayerBehavior mPlayerPresenter;
    private Ad mAd;
    private MaterialMeta mMeta;
    private String mAdData;
    private String mVideoCachePath;
    private String mAdSlotId;
    private String mAdSlotString;
    private AdSlot mAdSlot;

    private String mVideoUrl;
    private String mLogoUrl;
    private String mApkUrl;
    private String mApkPackageName;
    /**
     * Stays -1 when the ad has no usable meta entry, so the download banner stays hidden and
     * downloadApk still takes its download branch.
     */
    private int mInteractionType = -1;
    private int mDurationTime;
    private TextView mVideoInfoText;
    private String mApkName;
    private String mDescription;

    private AudioManager audioManager;
    private boolean isCloseVolum;
    private Dialog mCloseDialog;

    /**
     * Volatile; once the landing page is up, this flag stops start, onRestart and a late
     * texture-ready callback from restarting the video behind it.
     */
    private volatile boolean isShowWebView = false;
    private RelativeLayout mWebViewContainer;
    private LandingView mLandWebViewUtil;
    private boolean isPlayComplete;
    private boolean isCloseOpenSwitch;

    private ProgressUtil mProgressUtil;
    private int mTickCount;
    private RelativeLayout mLandRlLayout;
    private RelativeLayout mPortRlLayout;

    private ImageView mLogoLandImg;
    private TextView mContentLandTv;
    private TextView mPackageLandTv;
    private TextView mDownloadBtnLandTv;

    private ImageView mLogoPortImg;
    private TextView mContentPortTv;
    private TextView mPackagePortTv;
    private TextView mDownloadBtnPortTv;
    private ProgressBar mProgressLayout;

    /**
     * Playback time in milliseconds after which the countdown close button appears. It is static,
     * so every instance of this activity shares it, and it is set anew on each first video frame.
     */
    private static long mShowCloseTime;
    private ActivityHandler mHandler;

    /**
     * Touch coordinates from the landing page WebView, written by its touch listener and read by
     * the click report (message 0) and by getClickInfo for downloads the page starts.
     */
    private int down_x = 0;
    private int down_y = 0;
    private int up_x = 0;
    private int up_y = 0;
    private GLSurfaceView mGLSurfaceView;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * once the activity is collected, its messages are dropped. It uses the looper of the thread
     * that builds it, which is the thread running init.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<NewRewardVideoActivity> activity;

        public ActivityHandler(NewRewardVideoActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewRewardVideoActivity rewardVideoActivity = activity.get();
            if (rewardVideoActivity != null) {
                rewardVideoActivity.handleMessage(msg);
            }
        }
    }

    /**
     * Turns handler messages into statistics calls. The listed codes are reported with a value of
     * 0, code 0 reports a click with the stored touch points and the player duration, and 101009
     * reports the playback position taken from arg1.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 101000: //广告资源加载成功
            case 101002: //广告播放完成
            case 1: //上报落地页
            case 101052:  //上报重新播放事件
            case 2: //上报关闭事件
                StatisReporter.getInstance().reportEvent(msg.what, 0);
                break;
            case 0:
                // mPlayerPresenter must be set, which holds once init has run, because the handler
                // is only created in init.
                StatisReporter.getInstance().reportClick(msg.what, down_x, down_y, up_x, up_y, mPlayerPresenter.getDuration());
                break;
            case 101009: //提前关闭时上报播放位置
                int pauseTime = msg.arg1;
                StatisReporter.getInstance().reportEvent(msg.what, pauseTime);
                break;
            default:
                break;
        }
    }

    private void changeAdStatus(String adSlotId) {
        AdInfoStore.getInstance(getActivity()).markShown(adSlotId);
    }

    /**
     * The activity takes its inputs only from this bundle. When the bundle is null, every input
     * stays null, so initForNetType sees no cache path and initData finds no ad.
     */
    private void readSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mVideoCachePath = savedInstanceState.getString("video_cache_path");
            mAdData = savedInstanceState.getString("pass_ad");
            mAdSlotId = savedInstanceState.getString("pass_ad_slotid");
            mAdSlotString = savedInstanceState.getString("pass_ad_slot");
            Logger.info("REWARD_VIDEO", "mVideoCachePath = " + mVideoCachePath);
            Logger.info("REWARD_VIDEO", "mAdData = " + mAdData);
            Logger.info("REWARD_VIDEO", "mAdSlotId = " + mAdSlotId);
            Logger.info("REWARD_VIDEO", "mAdSlotString = " + mAdSlotString);
        } else {
            Logger.error("REWARD_VIDEO", "savedInstanceState == null " );
        }
    }

    /**
     * A cached local file plays at once on any network. A streamed video starts directly only on
     * Wi-Fi; on other networks a dialog asks first, and cancelling finishes the activity without
     * init ever running.
     */
    private void initForNetType() {
        int netType = NetworkUtils.getNetworkType(getActivity());
        Logger.info("REWARD_VIDEO", " 下载视频 网络状态 netType = " + netType);
        if(!TextUtils.isEmpty(mVideoCachePath)) {
            Logger.info("Trace", "进入奖励视频，当前播放地址为本地视频, path = " + mVideoCachePath);
            init();
        }else {
            if (netType == NetworkUtils.NETWORK_WIFI) {
                init();
            } else {
                showNetDialog();
            }
        }
    }

    /**
     * The order matters. initData fills mAd and mInteractionType, which initView reads. initView
     * finds the progress bar that initConfig wraps and creates the video view that initPlayer
     * binds. The auto-cache reload needs the slot parsed in initData.
     */
    private void init() {
        mHandler = new ActivityHandler(this);
        initData();
        initView();
        initConfig();
        initPlayer();
        changeAdStatus(mAdSlotId);
        loadNextAdIfAutoCache();
    }

    protected PlayConfig playConfig = PlayConfig.getInstance();
    /**
     * Created in initConfig and set to null on replay, so that onPlayerFirstVideoFrame builds a
     * new timer for the next play.
     */
    private CountDownTimer mTimer;
    // 倒计时时间
    private static long secondsLeft;
    /**
     * One-second tick for the countdown, also used as the minimum gap between accepted clicks in
     * isdoubleCheck. secondsLeft above is static too, so it is shared across instances.
     */
    private static final long intervalTime = 1000l;
    /**
     * Time of the last replay or download click, accepted or not. It starts at 0, so the first
     * click always passes the check.
     */
    private long lastTime = 0l;

    /**
     * Must run after initView, because ProgressUtil wraps mProgressLayout, which
     * initOrientationView looks up. The early-close switch is read once here and used again at the
     * first frame.
     */
    private void initConfig() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mTimer = new CountDownTimer();
        isCloseOpenSwitch = KsyunAdSdkProxy.getInstance().getCloseOpenSwitch(); //是否允许提前关闭

        mProgressUtil = new ProgressUtil(mProgressLayout,!isCloseOpenSwitch);
    }

    /**
     * Toggles the music stream mute for the whole device stream and swaps the icon to match.
     * onDestroy unmutes the stream, so a mute set here does not outlast the activity.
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

    private void initData() {
        // Only the first meta group entry is used. Its first icon and first description are used
        // too, and a null or empty icon list gives no logo URL (null), which Picasso takes as no image.
        if (!TextUtils.isEmpty(mAdData)) {
            // fromJson can give null for text it cannot parse; each nested check below logs and
            // leaves the fields at their defaults.
            mAd = JsonUtils.fromJson(mAdData, Ad.class);
            if (mAd != null) {
                // The ad is reported to statistics only when a first meta group entry exists,
                // before any field is copied out of it.
                if (mAd.getMeta_group() != null && !mAd.getMeta_group().isEmpty() && mAd.getMeta_group().get(0) != null) {
                    //激励视频广告类型为 9
                    StatisReporter.getInstance().reportAd(mAd, 9);
                    mMeta = mAd.getMeta_group().get(0);
                    if (mMeta != null) {
                        mApkUrl = mMeta.click_url;
                        mApkPackageName = mMeta.app_package;
                        mVideoUrl = mMeta.video_url;
                        mLogoUrl = mMeta.iconSrc == null || mMeta.iconSrc.isEmpty() ? null : mMeta.iconSrc.get(0);
                        Logger.info("REWARD_VIDEO", "mLogoUrl = " + mLogoUrl);
                        mInteractionType = mMeta.interaction_type;
                        mApkName = mMeta.app_name;

                        List<String> description = mMeta.description;
                        if (description != null && description.size() > 0) {
                            mDescription = mMeta.description.get(0);
                        }

                        Logger.info("REWARD_VIDEO", "mInteractionType = " + mInteractionType);
                        Logger.info("REWARD_VIDEO", "mApkUrl = " + mApkUrl + ">>>>>>>>>>mApkPackageName = " + mApkPackageName);
                        Logger.info("REWARD_VIDEO", "mVideoUrl = " + mVideoUrl);
                        // Caching is asked for with the network URL before mVideoUrl may be
                        // replaced by the local path below.
                        AutoCacheManager.getInstance().cacheVideo(mVideoUrl);

                        // A cache path passed in from the bundle wins over the streamed URL, so
                        // the player reads the local file.
                        if (!TextUtils.isEmpty(mVideoCachePath)) {
                            Logger.info("REWARD_VIDEO", "mVideoCachePath = " + mVideoCachePath);
                            mVideoUrl = mVideoCachePath;
                        } else {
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
            Logger.error("REWARD_VIDEO", "mAdData == null " );
        }

        // The slot is parsed whether or not the ad parsed. Without it, loadNextAdIfAutoCache
        // requests no new ad.
        if(!TextUtils.isEmpty(mAdSlotString)) {
            mAdSlot = JsonUtils.fromJson(mAdSlotString, AdSlot.class);
        } else{
            Logger.error("REWARD_VIDEO",  " mAdSlotString == null " );
        }
    }

    /**
     * When auto-cache is on for this slot, it asks the store to load the next ad while this one
     * plays, so one may be ready for the next show.
     */
    private void loadNextAdIfAutoCache() {
        if(mAdSlot != null) {
            boolean isAutoCache = AutoCacheAdManager.getInstance().isAutoCacheForUser(mAdSlotId);
            if (isAutoCache) {
                AdInfoStore.getInstance(getActivity()).loadAd(mAdSlot);
            }
        }else{
            Logger.error("REWARD_VIDEO",  " mAdSlot == null ");
        }
    }

    /**
     * Orientation comes from the display rotation before the layout is inflated. It is passed to
     * the video view and decides which banner shows first.
     */
    private void initView() {
        int proxyActivityOrientation = getProxyActivityOrientation();
        setContentView(R.layout.activity_rewardvideo_new);
        Log.e("dev_tag","init orientation = " + proxyActivityOrientation);

        mRootLayout = (RelativeLayout) findViewById(R.id.layoutRoot);

        mTextureVideoView = new TextureVideoView(getActivity(), proxyActivityOrientation);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureVideoView.setLayoutParams(params);
        // Index 0 places the video under every overlay from the layout, such as the countdown, the
        // buttons and the landing page.
        mRootLayout.addView(mTextureVideoView, 0);

        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mCountDownLayout = (RelativeLayout) findViewById(R.id.countdown_layout);
        mCountDownTimeText = (TextView) findViewById(R.id.countdown_text);
        mCountDownCloseImg = (ImageView) findViewById(R.id.countdown_close_img);

        mVideoInfoText = (TextView) findViewById(R.id.video_url_info);

        // In environment 2 the video info text is hidden, and setVideoInfo and the event toasts
        // also skip their output there.
        if(KsyunAdSdkProxy.getInstance().getSdkEnv() == 2) {
            mVideoInfoText.setVisibility(View.GONE);
        }

        mVoiceControlImage = (ImageView) findViewById(R.id.voice_image);

        // The countdown and the mute button stay hidden until onPlayerFirstVideoFrame shows them.
        mCountDownLayout.setVisibility(View.GONE);
        mVoiceControlImage.setVisibility(View.GONE);

        mLandpageRootLayout = (RelativeLayout) findViewById(R.id.landpage_root_layout);

        mReplayImage = (ImageView) findViewById(R.id.replay_image);
        mReplayImage.setVisibility(View.GONE);

        mCloseImage = (ImageView) findViewById(R.id.close_image);

        mWebViewContainer = (RelativeLayout) this.findViewById(R.id.webview_page_layout);

        initOrientationView();

        // The logo and download banner appear only for interaction type 2; the other types hide
        // both versions. onConfigurationChanged applies the same rule again.
        if(mInteractionType == 2) {
            switchOrientation(proxyActivityOrientation);
        } else {
            mPortRlLayout.setVisibility(View.GONE);
            mLandRlLayout.setVisibility(View.GONE);
        }

        mCountDownCloseImg.setOnClickListener(this);
        mVoiceControlImage.setOnClickListener(this);
        mReplayImage.setOnClickListener(this);
        mCloseImage.setOnClickListener(this);
        // The landing page HTML is loaded now, while still hidden, so it is ready when
        // showLandpage reveals it. This needs mAd from initData.
        preLoadWebView();
        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.reward_gl_view);
        getGPUInfo();
    }

    /**
     * Looks up both the landscape and the portrait banner views. It must run before
     * switchOrientation fills them and before initConfig uses the progress bar.
     */
    private void initOrientationView() {
        mProgressLayout = (ProgressBar) findViewById(R.id.progressbar_layout);

        mLandRlLayout = (RelativeLayout) findViewById(R.id.ksyun_rewardvideo_land);
        mLogoLandImg = (ImageView) findViewById(R.id.ksyun_reward_logo_land);
        mContentLandTv = (TextView) findViewById(R.id.ksyun_reward_content_land);
        mPackageLandTv = (TextView) findViewById(R.id.ksyun_package_name_land);
        mDownloadBtnLandTv = (TextView) findViewById(R.id.ksyun_reward_download_tv_land);

        mPortRlLayout = (RelativeLayout) findViewById(R.id.ksyun_rewardvideo_port);
        mLogoPortImg = (ImageView) findViewById(R.id.ksyun_reward_logo_port);
        mContentPortTv = (TextView) findViewById(R.id.ksyun_reward_content_port);
        mPackagePortTv = (TextView) findViewById(R.id.ksyun_package_name_port);
        mDownloadBtnPortTv = (TextView) findViewById(R.id.ksyun_reward_download_tv_port);
    }

    /**
     * The presenter gets this activity both as its texture callback (constructor) and as its event
     * listener, so every player event comes back to this class.
     */
    private void initPlayer() {
        Logger.info("REWARD_VIDEO", "initPlayer ");
        mPlayerPresenter = new PlayerBehavior(getActivity(), this);
        mPlayerPresenter.setPlayerListener(this);
        mPlayerPresenter.setVideoView(mTextureVideoView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate, so the window is already fullscreen
        // when the base class sets up the content.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Logger.info("REWARD_VIDEO", "onCreate ");
        // Registration comes before init, so the event handlers below are live while the ad plays.
        // StatisManager is set up before initData reports the ad.
        EventBus.getDefault().register(this);
        StatisManager.getInstance().init(getActivity().getResources().getAssets());
        readSavedInstanceState(savedInstanceState);
        initForNetType();
    }

    /**
     * Returning from the background restarts both the timer and the player through playAction,
     * unless the landing page or the close dialog is showing.
     */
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

    /**
     * Left empty, so the back button cannot skip the ad; onKeyDown also consumes the back key.
     */
    @Override
    public void onBackPressed() {
        //不做处理
    }

    /**
     * Pauses the landing page WebView, then the timer and the player, so the countdown does not
     * run while the activity is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info("REWARD_VIDEO", "onPause");
        if (mLandWebViewUtil != null) {
            mLandWebViewUtil.pause();
        }
        pauseAction();
    }


    /**
     * start() only resumes the player; the timer is restarted by onRestart or by the close
     * dialog's cancel button through playAction.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info("REWARD_VIDEO", "onResume");
        if (mLandWebViewUtil != null) {
            mLandWebViewUtil.resume();
        }
        start();
        // The receiver object is created once and reused; a new filter is registered on each
        // resume.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netWorkStateReceiver, filter);
        Log.e("dev_tag","onResume orientation = " + getActivity().getResources().getConfiguration().orientation);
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
     * Pauses the player and records play state 1 in the shared PlayConfig; completion, error and
     * destroy set it back to 0.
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
     * Resumes the player only when needToGoOnPlay allows it and the player exists. Before init,
     * mPlayerPresenter is null and nothing happens.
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
     * Playback may resume only while no landing page and no close confirmation dialog is showing.
     */
    private boolean needToGoOnPlay() {
        //落地页是否正在展示
        if (isShowWebView) {
            Logger.info("REWARD_VIDEO", "isShowWebView = " + isShowWebView);
            return false;
        } else if (mCloseDialog != null && mCloseDialog.isShowing()) {
            //关闭确认对话框是否正在展示
            Logger.info("REWARD_VIDEO", "mCloseDialog.isShowing() = " + mCloseDialog.isShowing());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks come in order: no network shows a toast, a click within a second of the previous one
     * is ignored, and only then is the click event posted and the download started as a button
     * click.
     */
    private void clickDownLoadBtn() {
        Logger.info("REWARD_VIDEO", "mDownloadImage.getId() ... ");

        if (!NetworkUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_work_un_connection), Toast.LENGTH_SHORT).show();
        } else if (isdoubleCheck()) {
            Logger.warn("doubleCheck", "you click so quickly!");
        } else {
            EventBus.getDefault().post(new AdListenerEvent(4, mAdSlotId, 0, "0"));
            downloadApk(mInteractionType, mApkUrl, mApkPackageName, true);
        }
    }

    /**
     * Compares with the previous click and then always stores the new time. Example: clicks at 0,
     * 500 and 1200 ms after a long idle time give accepted, rejected, rejected, because the third
     * is only 700 ms after the second. Replay and download share this clock.
     */
    private boolean isdoubleCheck() {
        long curTime = System.currentTimeMillis();
        boolean doubleCheck = false;
        if (curTime - lastTime > intervalTime) {
            doubleCheck = false;
        } else {
            doubleCheck = true;
        }
        lastTime = curTime;
        return doubleCheck;
    }

    /**
     * Dispatches on view ID. The download buttons get this listener only in toPortOrientation or
     * toLandOrientation, so they act only for interaction type 2.
     */
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == mCountDownCloseImg.getId()) {
            // The dialog is shown first, so that needToGoOnPlay already sees it when pauseAction
            // stops the timer and the player.
            showCloseDialog();
            pauseAction();
        } else if (viewID == mVoiceControlImage.getId()) {
            setMute();
        } else if (viewID == mDownloadBtnPortTv.getId()) {
            clickDownLoadBtn();
        } else if (viewID == mDownloadBtnLandTv.getId()) {
            clickDownLoadBtn();
        } else if (viewID == mReplayImage.getId()) {
            if(isdoubleCheck()) {
                Logger.warn("doubleCheck", "you click so quickly!");
            } else {
                // The replay statistic is queued on the handler, while the replay itself starts at
                // once.
                mHandler.sendEmptyMessage(101052);
                replayVideo(mVideoUrl);
            }
        } else if(viewID == mCloseImage.getId()) {
            EventBus.getDefault().post(new AdListenerEvent(5, mAdSlotId, 0, "0"));
            // The close button posts the listener event, queues the close statistic and then
            // finishes the activity.
            mHandler.sendEmptyMessage(2);
            finshActivity();
        }
    }

    /**
     * True once the reward event has been posted, so replays within this activity grant nothing
     * more.
     */
    private boolean isReplay = false;

    /**
     * Clears the reward flag and finishes the host activity; every exit path in this class goes
     * through here.
     */
    public void finshActivity(){
        isReplay = false;
        getActivity().finish();
    }

    /**
     * Returns from the landing page to the video. The flags are cleared first so that
     * needToGoOnPlay and the texture-ready callback allow playback again.
     */
    private void replayVideo(String videoUrl) {
        isPlayComplete = false;
        isShowWebView = false;
        mLandpageRootLayout.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.VISIBLE);
        mCountDownLayout.setVisibility(View.GONE);

        // The presenter is reset and the timer dropped, so the next first frame builds a fresh
        // timer sized to the duration.
        mPlayerPresenter.reset();
        mTimer = null;


        String mVideoCachePathTemp = "";

        // The cache file name is the last path segment of the current URL. For example, a URL
        // ending in "/clips/ad.mp4" gives the cache directory plus "/ad.mp4". A local cache path
        // gives back its own file name, so it maps to the same file.
        String[] split = videoUrl.split("/");
        mVideoCachePathTemp =  FileUtils.getVideoCachePath(getActivity()) +File.separator + split[split.length - 1];

        Logger.error("REWARD_VIDEO", " mVideoCachePathTemp ------> " + mVideoCachePathTemp);

        if(!TextUtils.isEmpty(mVideoCachePathTemp)){
            File file = new File(mVideoCachePathTemp);
            // A cached file is used when it exists; otherwise the current URL, which may be the
            // network address, is kept.
            if(file.exists()){
                mVideoUrl = mVideoCachePathTemp;
            }else{
                Logger.error("REWARD_VIDEO", " 文件不存在 ----> ");
            }
        }

        Logger.error("REWARD_VIDEO", " mVideoUrl ------> " + mVideoUrl);
        // An empty URL ends the activity instead of starting an empty replay.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            setVideoInfo(mVideoUrl);
            mPlayerPresenter.setVideoUrl(mVideoUrl);
        } else {
            Logger.error("REWARD_VIDEO", " mVideoUrl == null ");
            finshActivity();
        }
    }

    private void countDownControl() {
        Logger.info("CountDown", "set timer=" + mDurationTime);
        // The whole countdown length is set here and the tick length after it; a later start
        // begins from these values.
        mTimer.setMillisInFuture(mDurationTime + 1050);
        mTimer.setCountDownInterval(intervalTime);
        mTimer.setState(TimerState.FINISH);
        // Worked example: a 15000 ms video gives a timer of 16050 ms, secondsLeft 16 and a progress
        // total of 15 steps. The label shows one second less than the whole seconds left, so 16050
        // ms left reads "15s".
        secondsLeft = (mDurationTime + 1050) / 1000;
        mProgressUtil.setMax((int)secondsLeft - 1);
        // The tick counter restarts on every setup, so a replay fills the progress bar from zero.
        mTickCount = 0;

        // The listener reads mDurationTime and mShowCloseTime at each tick, so both must be set
        // before the timer starts, as onPlayerFirstVideoFrame does.
        mTimer.setCountDownListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.info("CountDown", "(totalTime / 1000 -millisUntilFinished / 1000  =" + (mDurationTime / 1000 - millisUntilFinished / 1000));
                Logger.info("CountDown", "ShowCloseTime=" + mShowCloseTime / intervalTime);

                // The progress bar moves one step per tick, independent of the time left.
                mProgressUtil.setProgress(++mTickCount);
                // Elapsed whole seconds are compared with the close time. For example, a 15000 ms
                // video with a 5000 ms close time shows the button from the tick with 10000 ms
                // left (15 - 10 = 5). With a close time equal to the duration, it needs
                // millisUntilFinished / 1000 to reach 0.
                if (mDurationTime / 1000 - millisUntilFinished / intervalTime >= mShowCloseTime / intervalTime) {
                    mCountDownCloseImg.setVisibility(View.VISIBLE);
                    mCountDownTimeText.setBackgroundDrawable(null);
                } else {
                    mCountDownTimeText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.ksyun_countdown_background));
                    Logger.info("CountDown", "not visible");
                }
                // secondsLeft keeps the whole seconds left at the last tick. Pause and buffering
                // resume from this value, so any fraction of a second not yet ticked is dropped.
                // For example, 9400 ms left stores 9, and the timer restarts with 9000 ms.
                secondsLeft = millisUntilFinished / intervalTime;
                Logger.debug("CountDown", "millisUntilFinished = " + millisUntilFinished + ">>secondsLeft = " + secondsLeft);
                
                mCountDownTimeText.setText(millisUntilFinished / 1000 - 1 + "s");
            }

            @Override
            public void onFinish() {
                Logger.info("REWARD_VIDEO", " countDownControl  onFinish ... ");
            }
        });
    }

    /**
     * Cancel resumes the timer and the video. Confirm reports the position, posts the early-exit
     * reward event with code 10000 and shows the landing page; the player is paused there, not
     * released.
     */
    private void showCloseDialog() {
        mCloseDialog = DialogUtils.getInstance(getActivity()).showDialog(getActivity().getResources().getString(R.string.is_close_video), getActivity().getResources().getString(R.string.cancle),
                getActivity().getResources().getString(R.string.sure), new DialogButtonListener() {
            @Override
            public void onClick() {
                //取消事件
                playAction();
            }
        }, new DialogButtonListener() {
            @Override
            public void onClick() {
                //确定事件 关闭播放视频，显示广告落地页
                Message message = Message.obtain();
                message.what = 101009;
                message.arg1 = mPlayerPresenter.getCurrentPosition();
                // handleMessage is called directly, so the position is reported at once on this
                // thread instead of going through the message queue.
                mHandler.handleMessage(message);

                EventBus.getDefault().post(new RewardVideoAdListenerEvent(2, mAdSlotId, 10000, "提前退出"));
                showLandpage();
            }
        }, false);
    }

    /**
     * Types 0, 1 and 9 start nothing; type 2 and every other value, including -1 when there is no
     * meta, start a download. The two download branches do the same thing.
     */
    private void downloadApk(int interactionType, String url, String apkPackage, boolean isButtonClick) {
        // 调用 下载相关的接口
        Logger.info("REWARD_VIDEO", "interactionType = " + interactionType);
        // 交互类型 0、1、9 不下载
        if (interactionType != 0 && interactionType != 1) {
            if (interactionType == 2) {
                Logger.info("REWARD_VIDEO", "KsyDownLoadManager.getInstance(getActivity()).isApkDownloading() = " + DownloadManager.getInstance(getActivity()).isApkDownloading());
                startToDownloadApk(url, apkPackage, isButtonClick);
            } else if (interactionType != 9) {
                Logger.info("REWARD_VIDEO", "KsyDownLoadManager.getInstance(getActivity()).isApkDownloading() = " + DownloadManager.getInstance(getActivity()).isApkDownloading());
                startToDownloadApk(url, apkPackage, isButtonClick);
            }
        }
    }

    /**
     * Only one download runs at a time; a second request shows a toast. The download is not
     * started here but posted as an event, for whichever subscriber handles DownloadItemInfo.
     */
    private void startToDownloadApk(String url, String apkpackage, boolean isButtonClick) {
        if (DownloadManager.getInstance(getActivity()).isApkDownloading()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.apk_downloading), Toast.LENGTH_SHORT).show();
        } else {
            DownloadManager.getInstance(getActivity().getApplicationContext()).attachActivity(getActivity());
            EventBus.getDefault().post(new DownloadItemInfo(mAdSlotId, url, apkpackage, mApkName, getClickInfo(isButtonClick),
                    9));
        }
    }

    /**
     * A button click records the player duration and the button flag. A page download records the
     * stored WebView touch points with the duration. A missing presenter gives a duration of 0.
     */
    private ClickInfo getClickInfo(boolean isButtonClick) {
        ClickInfo clickInfo;
        if(isButtonClick) {
            if (mPlayerPresenter != null) {
                clickInfo = new ClickInfo(mPlayerPresenter.getDuration(),isButtonClick);
            } else {
                clickInfo = new ClickInfo(0,isButtonClick);
            }
        }else {
            if (mPlayerPresenter != null) {
                clickInfo = new ClickInfo(down_x, down_y, up_x, up_y,mPlayerPresenter.getDuration());
            } else {
                clickInfo = new ClickInfo(down_x, down_y, up_x, up_y, 0);
            }
        }
        return clickInfo;
    }

    /**
     * Stops the countdown and releases the player. The presenter reference is kept, so replay and
     * onDestroy still call it later.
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
     * Returning true consumes the back key, so it never reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The statistic is queued first, the completion flag is set before any texture callback can
     * restart the video, and the player is released before the reward and the landing page.
     */
    @Override
    public void onPlayerComplete() {
        Logger.info("REWARD_VIDEO", "onPlayerComplete");
        mHandler.sendEmptyMessage(101002);
        isPlayComplete = true;
        //释放定时器 关闭播放进度
        stopTimerAndPlayer();
        //奖励提示及上报播放完 奖励
        postRewardComplete();
        //显示广告落地页
        showLandpage();
        playConfig.setPlayState(0);
    }

    /**
     * The reward event is posted only once per activity; the other completion event is posted
     * after every play, including replays.
     */
    private void postRewardComplete() {
        if(!isReplay) {
            isReplay = true;
            Logger.info("REWARD_VIDEO", "播放完成，发放奖励");
            EventBus.getDefault().post(new RewardVideoAdListenerEvent(1, mAdSlotId, 0, "0"));
        } else {
            Logger.error("REWARD_VIDEO","重复播放，不发放奖励");
        }
        EventBus.getDefault().post(new AdListenerEvent(3, mAdSlotId, 0, "0"));
    }
    /**
     * 显示落地页（WebView）
     * 展示落地页 直接上报落地页
     */
    private void showLandpage() {

        // With no network, the activity finishes with the close event and no landing page is shown.
        if(!NetworkUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            // The close event is posted but not the close statistic that the close button queues.
            Logger.error("REWARD_VIDEO","网络连接不可用-直接退出,不展示落地页");
            EventBus.getDefault().post(new AdListenerEvent(5, mAdSlotId, 0, "0"));
            finshActivity();
        }else {
            mCountDownCloseImg.setVisibility(View.GONE);
            // Setting this flag blocks resume paths from restarting the video while the landing
            // page shows.
            isShowWebView = true;

            mVideoLayout.setVisibility(View.GONE);
            mLandpageRootLayout.setVisibility(View.VISIBLE);

            // The landing page statistic is queued each time the page is shown, including after
            // each replay.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Builds the landing page WebView in its container with the SDK proxy's context rather than
     * the activity, and loads the HTML at once.
     */
    private void preLoadWebView() {

        mLandpageRootLayout.setBackgroundColor(Color.TRANSPARENT);
        mLandWebViewUtil = new LandingView();
        mLandWebViewUtil.init(KsyunAdSdkProxy.getInstance().getContext(), mWebViewContainer);
        mWebViewContainer.setFocusable(true);
        mWebViewContainer.setFocusableInTouchMode(true);
        loadWebView();
        // The WebView's user agent is stored globally for other requests to use.
        String userAgent = mLandWebViewUtil.getUserAgent();
        GlobalInfo.getInstance().setUserAgent(userAgent);
    }

    /**
     * Without an ad or an HTML snippet, nothing is loaded and no listeners are attached, so the
     * landing page stays empty.
     */
    private void loadWebView() {
        if(mAd == null){
            Logger.error("LANDVIEW","landView  Ad  is null, please check your data");
        } else {
            String htmlSnippet = mAd.getHtml_snippet();
            if (TextUtils.isEmpty(htmlSnippet)) {
                Logger.error("LANDVIEW","landView  html_snippet is empty,please check your data");
            } else {
                mLandWebViewUtil.loadHtml(htmlSnippet);
                WebView webView = mLandWebViewUtil.getWebView();
                // A download started from the page goes through the same type rules as the button,
                // but is recorded as a page touch with coordinates instead of a button click.
                webView.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        Logger.info("LANDVIEW","landView  url = " + url);
                        Logger.info("LANDVIEW","landView  url = " + url + ">>>mApkPackageName = "+mApkPackageName);
                        if(TextUtils.isEmpty(url)) {
                            Logger.error("LANDVIEW","landView  url = null");
                        }else {
                            downloadApk(mInteractionType, url, mApkPackageName, false);
                            EventBus.getDefault().post(new AdListenerEvent(4, mAdSlotId, 0, "0"));
                        }
                    }
                });
                // Records where a touch went down and came up, for click reports and download
                // click info.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: //按下事件
                                down_x = (int) event.getX();
                                down_y = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP: //抬起事件
                                up_x = (int) event.getX();
                                up_y = (int) event.getY();
                                break;
                        }
                        // Returning false leaves the event to the WebView, so taps and scrolling
                        // on the page still work.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Only queues the load statistic; the countdown waits for the first frame, not for prepare.
     */
    @Override
    public void onPlayerPrepared() {
        mHandler.sendEmptyMessage(101000);
        Logger.info("REWARD_VIDEO", "onPlayerPrepared");
    }

    @Override
    public void onPlayerBufferingStart() {
        if(mTimer != null) {
            Logger.info("CountDown", "player buffer start，State=" + mTimer.getState());
            mTimer.pause();
        }
    }

    /**
     * The timer is re-armed from the whole seconds left at the last tick, and restarted only if
     * the buffering start paused it. For example, secondsLeft 7 gives 7000 ms.
     */
    @Override
    public void onPlayerBufferingEnd() {
        if(mTimer != null) {
            mTimer.setMillisInFuture(secondsLeft * intervalTime);
            Logger.info("CountDown", "player buffer end，State=" + mTimer.getState());
            if (mTimer.getState() == TimerState.PAUSE) {
                mTimer.start();
            }
        }
    }

    /**
     * The first frame fixes the duration, shows the countdown and mute controls, sets the close
     * time, builds and starts the timer, and posts the show event.
     */
    @Override
    public void onPlayerFirstVideoFrame() {
        //设置时间
        mDurationTime = mPlayerPresenter.getDuration();
        Logger.info("REWARD_VIDEO", "mDurationTime =" + mDurationTime + ">>>>>mDurationTime / 1000 = " + mDurationTime / 1000);
        Logger.info("CountDown", "mDurationTime =" + mDurationTime + ">>>>>mDurationTime / 1000 = " + mDurationTime / 1000);
        Logger.info("CountDown", "FirstVideo= " + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:" + (isMainThread()));

        mCountDownLayout.setVisibility(View.VISIBLE);
        mVoiceControlImage.setVisibility(View.VISIBLE);
        // With the switch on, the close time is the configured number of seconds times 1000. With
        // it off, it equals the duration, so the close button waits for the end.
        if (isCloseOpenSwitch) {
            //关闭时间单位为秒
            mShowCloseTime = KsyunAdSdkProxy.getInstance().getCloseComingTime() * 1000;
        } else {
            mShowCloseTime = mDurationTime;
        }
        Logger.info("REWARD_VIDEO", "isCloseOpenSwitch = " + isCloseOpenSwitch + "  >>>mShowCloseTime =" + mShowCloseTime);

        // The timer is null after a replay, so a new one is built; on the first play it already
        // exists from initConfig.
        if (mTimer == null) {
            Logger.info("CountDown", "mTimer is null");
            mTimer = new CountDownTimer();
        }
        Logger.info("CountDown", "timer countDownControl");
        countDownControl();

        Logger.info("CountDown", "timer before start");
        mTimer.start();
        Logger.info("CountDown", "timer start");
        EventBus.getDefault().post(new AdListenerEvent(1, mAdSlotId, 0, "0"));
    }

    /**
     * Used only to log which thread delivers the first frame.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    /**
     * A player error posts a listener event with the error code, and the failure reward event with
     * code 10001, and then finishes the activity.
     */
    @Override
    public void onPlayerError(int errorCode, int extra) {
        Logger.error("REWARD_VIDEO", "what = " + errorCode + ">>extra = " + extra);

        EventBus.getDefault().post(new AdListenerEvent(2, mAdSlotId, errorCode, String.valueOf(extra)));
        playConfig.setPlayState(0);

        EventBus.getDefault().post(new RewardVideoAdListenerEvent(2, mAdSlotId, 10001, "播放器初始化失败"));
        finshActivity();
    }

    /**
     * Created in onResume and unregistered in onDestroy.
     */
    private NetStateReceiver netWorkStateReceiver;

    /**
     * Unmutes the music stream, releases the player, cancels the timer, destroys the WebView,
     * releases statistics, and unregisters the receiver and EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowWebView = false;
        // The mute from setMute acts on the whole stream, so it is lifted here when the activity
        // ends.
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager = null;
        }

        // 回收 播放相关的实例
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

    /**
     * Both handlers run on the main thread and only show toasts, and they do so outside
     * environment 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonEvent event) {
        if(KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            Toast.makeText(getActivity(), event.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetChangeEvent netChangeEvent) {
        Logger.info("NetWorkStateReceiver", "event.getNetMessage() = " + netChangeEvent.getNetMessage());
        if(KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            Toast.makeText(getActivity(), netChangeEvent.getNetMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a fixed label outside environment 2; the URL argument is not shown.
     */
    private void setVideoInfo(String videoUrl) {
        if(KsyunAdSdkProxy.getInstance().getSdkEnv() != 2) {
            mVideoInfoText.setText(getActivity().getResources().getString(R.string.video_test));
        }
    }

    /**
     * Cancel finishes the activity, and confirm runs init, which then streams over the current
     * network.
     */
    private void showNetDialog() {
        DialogUtils.getInstance(getActivity()).showDialog(getActivity().getResources().getString(R.string.hint_message), getActivity().getResources().getString(R.string.cancle),
                getActivity().getResources().getString(R.string.sure), new DialogButtonListener() {
            @Override
            public void onClick() {
                //取消事件
                finshActivity();
            }
        }, new DialogButtonListener() {
            @Override
            public void onClick() {
                //确定事件
                init();
            }
        }, false);
    }

    // 获取设备的方向
    private int getProxyActivityOrientation() {
        // Rotations 90 and 270 count as landscape; 0, 180 and any other value count as portrait.
        // This reads the display rotation, not the configuration.
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        int rotationMode = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        switch (rotationMode){
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                orientation = Configuration.ORIENTATION_LANDSCAPE;//横屏
                break;
            default:
                break;
        }
        return orientation;
    }

    /**
     * mPlayerPresenter is non-null only after init, which also means the banner views exist. Only
     * portrait and landscape are passed on to the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(newConfig != null) {
            Logger.info("REWARD_VIDEO", "newConfig.orientation = " + newConfig.orientation);
            if(mPlayerPresenter != null) {
                if(mInteractionType == 2) {
                    switchOrientation(newConfig.orientation);
                } else {
                    mPortRlLayout.setVisibility(View.GONE);
                    mLandRlLayout.setVisibility(View.GONE);
                }

                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    mPlayerPresenter.setOrientation(newConfig.orientation);
                } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mPlayerPresenter.setOrientation(newConfig.orientation);
                }
            }
        }
    }

    /**
     * Undefined or square orientations change nothing, so the current banner stays as it is.
     */
    private void switchOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                toPortOrientation();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                toLandOrientation();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the portrait banner. When the app name is empty it is hidden, and the description gets
     * a larger font with at most 8 ems.
     */
    private void toPortOrientation() { //竖屏
        mLandRlLayout.setVisibility(View.GONE);
        mPortRlLayout.setVisibility(View.VISIBLE);
        mCountDownTimeText.setTextSize(16);

        Picasso.with(getActivity()).load(mLogoUrl).into(mLogoPortImg);
        if(TextUtils.isEmpty(mApkName)) {
            Logger.info("REWARD_VIDEO", "mApkName = " + mApkName);
            mPackagePortTv.setVisibility(View.GONE);
        } else {
            mPackagePortTv.setText(mApkName);
        }

        if(TextUtils.isEmpty(mDescription)) {
            Logger.info("REWARD_VIDEO", "mDescription = " + mDescription);
            mContentPortTv.setVisibility(View.GONE);
        }else {
            if(TextUtils.isEmpty(mApkName)) {
                mContentPortTv.setTextSize(16);
                mContentPortTv.setMaxEms(8);
            }
            mContentPortTv.setText(mDescription);
        }

        // The button colors come from the template when present.
        setDownloadTvBg(mDownloadBtnPortTv);

        mDownloadBtnPortTv.setOnClickListener(this);
    }

    /**
     * Fills the landscape banner, using a larger countdown font than portrait and no ems limit on
     * the description.
     */
    private void toLandOrientation() { //横屏
        mPortRlLayout.setVisibility(View.GONE);
        mLandRlLayout.setVisibility(View.VISIBLE);
        mCountDownTimeText.setTextSize(18);

        Picasso.with(getActivity()).load(mLogoUrl).into(mLogoLandImg);

        if(TextUtils.isEmpty(mApkName)) {
            Logger.info("REWARD_VIDEO", "mApkName = " + mApkName);
            mPackageLandTv.setVisibility(View.GONE);
        } else {
            mPackageLandTv.setText(mApkName);
        }

        if(TextUtils.isEmpty(mDescription)) {
            Logger.info("REWARD_VIDEO", "mDescription = " + mDescription);
            mContentLandTv.setVisibility(View.GONE);
        }else {
            if(TextUtils.isEmpty(mApkName)) {
                mContentLandTv.setTextSize(16);
            }
            mContentLandTv.setText(mDescription);
        }

        setDownloadTvBg(mDownloadBtnLandTv);

        mDownloadBtnLandTv.setOnClickListener(this);
    }

    /**
     * Rounded 8 dp button with default orange fill and off-white text. mMeta is non-null here,
     * because only interaction type 2 reaches this method and that type is only set from a meta.
     */
    private void setDownloadTvBg(TextView downloadTv) {
        //按钮样式
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ScreenUtils.dp2px(getActivity(), 8));

        int primeColor = 0xFFF7A728;
        int textColor = 0xFFFFFAF0;
        if (mMeta.templateInfo != null) {
            // Color.parseColor throws on text it cannot parse. The catch keeps any color parsed
            // before the failure and the default for the rest.
            try {
                if (!TextUtils.isEmpty(mMeta.templateInfo.getTemplatePrimeColor())) {
                    primeColor = Color.parseColor(mMeta.templateInfo.getTemplatePrimeColor());
                    Logger.info("REWARD_VIDEO", "templateInfo.getTemplatePrimeColor() = " + mMeta.templateInfo.getTemplatePrimeColor());
                }
                if (!TextUtils.isEmpty(mMeta.templateInfo.getTemplateTextColor())) {
                    textColor = Color.parseColor(mMeta.templateInfo.getTemplateTextColor());
                    Logger.info("REWARD_VIDEO", "templateInfo.getTemplateTextColor() = " + mMeta.templateInfo.getTemplateTextColor());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        gradientDrawable.setColor(primeColor);
        downloadTv.setBackgroundDrawable(gradientDrawable);
        downloadTv.setTextColor(textColor);
    }

    /**
     * The renderer fills its fields on the GL thread when the surface is created, and only then
     * posts the runnable, which reports and saves them and hides the view.
     */
    public void getGPUInfo() {
        // Requests an OpenGL ES 1 context with 8-bit RGBA and no depth or stencil buffer, enough
        // to read the GL strings.
        final GLInfoRenderer renderer = new GLInfoRenderer();
        mGLSurfaceView.setEGLContextClientVersion(1);
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mGLSurfaceView.setRenderer(renderer);
        // The runnable is posted to the main thread, so it can hide the view; it also sends the
        // GPU info to statistics and writes the device info to a file.
        renderer.onCreated = new Runnable() {
            @Override
            public void run() {
                Logger.debug("GPU--->",renderer.renderer);
                Logger.debug("GPU--->",renderer.vendor);
                Logger.debug("GPU--->",renderer.version);
                GlobalInfo.getDeviceInfo().setGpuInfo(renderer.renderer,renderer.vendor,renderer.version);
                mGLSurfaceView.setVisibility(View.GONE);
                StatisReporter.getInstance().reportDeviceInfo(GlobalInfo.getDeviceInfo());
                FileUtils.writeDeviceInfo(getActivity(), GlobalInfo.getDeviceInfo().toString(),false);
            }
        };
    }

    /**
     * A renderer that draws nothing; it exists only to read the driver strings once its surface is
     * created.
     */
    private class GLInfoRenderer implements GLSurfaceView.Renderer {
        public String renderer;
        public String vendor;
        public String version;
        public String extensions;
        /**
         * Volatile, because the main thread sets it and the GL thread reads it in
         * onSurfaceCreated.
         */
        public volatile Runnable onCreated;
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            renderer = gl.glGetString(GL10.GL_RENDERER);
            vendor = gl.glGetString(GL10.GL_VENDOR);
            version = gl.glGetString(GL10.GL_VERSION);
            extensions = gl.glGetString(GL10.GL_EXTENSIONS);
            Log.d("gl_tag", "onSurfaceCreated = " + renderer);
            // Posting hands the runnable from the GL thread to the main thread.
            mGLSurfaceView.post(onCreated);

        }

        /**
         * Both callbacks are left empty, since only surface creation is needed.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }
    }


    /**
     * A missing URL shows a toast and ends the activity; otherwise the URL goes to the player and
     * the info label is updated.
     */
    @Override
    public void onTextureViewPrepareReady() {
        Logger.info("Trace", "播放器事件，TextureView准备完毕, 当前播放地址为  = " + mVideoUrl);
        Logger.info("REWARD_VIDEO", "onTextureViewPrepareReady .... ");
        // The texture can become ready again after playback has ended or was closed early. The
        // flags stop the video from starting over behind the landing page.
        if (isPlayComplete || isShowWebView) {
            Logger.info("Trace", "播放器事件，之前已播放完成，直接忽略");
        } else if (!TextUtils.isEmpty(mVideoUrl)) {
            Logger.info("REWARD_VIDEO", " mVideoUrl == " + mVideoUrl);
            mPlayerPresenter.setVideoUrl(mVideoUrl);
            setVideoInfo(mVideoUrl);
        } else {
            Logger.info("Trace", "播放器事件，TextureView准备完毕, 当前播放地址为空，直接退出");
            Logger.error("REWARD_VIDEO", " mVideoUrl == null ");
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.video_url_is_empty), Toast.LENGTH_SHORT).show();
            finshActivity();
        }
    }

    /**
     * Pauses the timer first and then the player, and records the paused state in PlayConfig.
     */
    private void pauseAction() {
        if (mTimer != null) {
            mTimer.pause();
        }
        pause();
    }

    /**
     * Restarts the timer from the whole seconds saved at the last tick, for example 9 seconds
     * gives 9000 ms. start() then resumes the player only if needToGoOnPlay allows it.
     */
    private void playAction() {
        if (mTimer != null) {
            mTimer.setMillisInFuture(secondsLeft * intervalTime);
            mTimer.start();
        }
        start();
    }
}
