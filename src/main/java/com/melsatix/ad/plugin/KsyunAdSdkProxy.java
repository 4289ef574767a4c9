/*
 * Acts as the single entry point behind IKsyunAdApi. It wires together persistence, networking,
 * logging, statistics, caching and a download service during init, then fetches the app's ad slots
 * once global device info has either resolved or failed. showAd looks up a slot's type and starts
 * a proxy activity that carries the plugin activity's class name and the ad data as extras, while
 * loadAd hands parsed slots to AdInfoStore. Results come back as EventBus events on the main
 * thread, and the @Subscribe handlers forward them to whichever host listeners the setters stored.
 * Every config getter reads mSdkConfig and falls back to a default when the config or its key is
 * missing. removeAllListener clears the listeners and stops the trackers.
 */
package com.melsatix.ad.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsatix.ad.plugin.ad.AdSlotManager;
import com.melsatix.ad.plugin.ad.autocachead.AutoCacheAdManager;
import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlot;
import com.melsatix.ad.plugin.bean.protocol.ad.AdSlotInfo;
import com.melsatix.ad.plugin.bean.protocol.response.STAdslotsRsp;
import com.melsatix.ad.plugin.cache.AutoCacheManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.melsatix.ad.plugin.eventbus.event.AdListenerEvent;
import com.melsatix.ad.plugin.eventbus.event.ApkLoadStatusEvent;
import com.melsatix.ad.plugin.eventbus.event.BehaviorEvent;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.eventbus.event.RewardVideoAdListenerEvent;
import com.melsatix.ad.plugin.grayupdate.GrayUpdateManager;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ApiResponse;
import com.melsatix.ad.plugin.network.NetWorkApi;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.http.HttpRequestManager;
import com.melsatix.ad.plugin.request.AdSlotRequester;
import com.melsatix.ad.plugin.service.PluginService;
import com.melsatix.ad.plugin.statis.StatisManager;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.statis.action.ActionTracker;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfo;
import com.melsatix.ad.plugin.statis.globalInfo.GlobalInfoCallback;
import com.melsatix.ad.plugin.ui.adview.AdConfig;
import com.melsatix.ad.plugin.ui.adview.interstitial.InterstitialAdView;
import com.melsatix.ad.plugin.ui.ad.splash.SplashAdImpl;
import com.melsatix.ad.plugin.ui.rewardvideo.AdInfoStore;
import com.melsatix.ad.plugin.ui.rewardvideo.DownloadManager;
import com.melsatix.ad.plugin.utils.AdSlotInfoParser;
import com.melsatix.ad.plugin.utils.HeartBeatManager;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.utils.NetworkUtils;
import com.melsatix.ad.plugin.utils.ScreenUtils;
import com.melsatix.ad.sdk.IKsyunAdApi;
import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.IKsyunApkDownLoadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.IksyunAdTrackingEventListener;
import com.melsatix.ad.sdk.InterstitialAd;
import com.melsatix.ad.sdk.InterstitialAdListener;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.SplashAd;
import com.melsatix.ad.sdk.SplashAdListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;

/**
 * KSYUN_AD组件sdk统一接口, 调用plugin中的接口
 */
public class KsyunAdSdkProxy implements IKsyunAdApi {
    /**
     * Proxy activity names are resolved with Class.forName; plugin activity names travel as the
     * "plugin_class_name" extra so the proxy can start them.
     */
    public static final String DELEGATE_AC_INTERSTITIAL_AD = "com.melsatix.ad.plugin.ui.InterstitialAdActivity";
    public static final String PROXY_ACTIVITY_PERMISSIONNAME = "com.melsatix.ad.sdk.ui.AdPermissionProxyActivity";
    public static final String PROXY_ACTIVITY_NAME = "com.melsatix.ad.sdk.ui.AdProxyActivity";
    public static final String WEB_VIEW_NAME = "com.melsatix.ad.plugin.ui.webview.WebViewActivity";
    private static final String REQUEST_PERMISSION_CLASS_NAME = "com.melsatix.ad.plugin.statis.RequestPermissionActivity";
    /**
     * Seconds passed to filterQuicklyCalled by showAd: a call within 3 s of the previous attempt
     * is dropped.
     */
    public static final int TIMEINTERVAL = 3;


    private static final String TAG = "REWARD_VIDEO";

    /**
     * Activity from the latest init. showAd uses it for the network check and the toast, and
     * clearCache uses it, even though the ad itself is started from the activity passed to showAd.
     */
    private Activity mActivity;

    /**
     * Application context from init. Before init it is null, and hasAd, loadAd and showAd pass
     * that null to AdInfoStore.
     */
    private Context mContext;
    private String mAppId;
    private String mChannelId;
    private IKsyunAdListener mAdListener;
    private IKsyunRewardVideoAdListener mRewardVideoAdListener;
    private IKsyunAdLoadListener mPreloadListener;
    private IksyunAdTrackingEventListener mEventListener;
    private IKsyunApkDownLoadListener mApkDownLoadListener;
    //插屏广告代理侦听器

    private InterstitialAdListener mInterstitialAdListener;

    private SplashAdListener mSplashAdListener;

    /**
     * Created eagerly, so the constructor's EventBus registration is in place before init and the
     * handlers can receive events at any time.
     */
    private static KsyunAdSdkProxy mInstance = new KsyunAdSdkProxy();
    /**
     * Set on the first registerInstallBroadcaster; removeAllListener treats non-null as
     * "registered" when it unregisters.
     */
    private StatisManager mStatisManager;
    /**
     * Created and attached on the first init only; later init calls reuse it.
     */
    private PluginService mPluginService;

    private KsyunAdSdkProxy() {
        EventBus.getDefault().register(this);
    }

    /**
     * True while the install receiver is registered; reset only by removeAllListener.
     */
    private boolean hasRegisterInstall = false;

    public static KsyunAdSdkProxy getInstance() {
        return mInstance;
    }

    /**
     * Time in ms of the last showAd attempt, whether it was filtered or not; 0 before any attempt,
     * so the first call always passes.
     */
    private long lastTime = 0;

    /**
     * 屏蔽快速调用的方法，second 为间隔秒数
     *
     * @return true 表示快速点击了，被过滤掉，false 表示没有
     */
    private boolean filterQuicklyCalled(int second) {
        // lastTime is updated on filtered calls too, so repeated taps keep pushing the window
        // forward. Example with second = 3: calls at 10000, 12000 and 14500 ms. The first passes,
        // the second is filtered (2000 < 3000), and the third is also filtered (14500 - 12000 =
        // 2500 < 3000).
        long current = System.currentTimeMillis();
        if (current - lastTime < second * 1000) {
            lastTime = current;
            return true;
        }
        lastTime = current;
        return false;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    private void getAllAdSlots(final IKsyunAdInitResultListener listener) {
        // The listener hears 1003 on HTTP failure, or the server status code and description on
        // business failure. On success it gets a map whose "KeyAdSlots" holds the stored slots as
        // JSON. When errno is 0 but data is null or does not parse, it hears 1003.
        Logger.info("Trace", "SDK请求所有广告位 mAppId =" + mAppId);

        //1.请求广告位
        AdSlotRequester.requestAdSlots(mAppId, new ResponseListener() {
            @Override
            public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
                Logger.error("Trace", "SDK请求所有广告位 - Http请求失败，" +
                        "SDK Server错误码 = " + error.getErrorCode() + "," +
                        "错误信息 = " + error.getMessage());
                listener.onFailure(1003, "http error code = " + error.getErrorCode() + ", msg = " + error.getMessage());
            }

            @Override
            public void onResponse(Response response) {

                Logger.info("Trace", "SDK请求所有广告位 - Http请求成功");

                // ResponseParser builds an ApiResponse whose data is an STAdslotsRsp. Errno 0
                // means business success; any other errno carries the server's status code and
                // description.
                ApiResponse result = ResponseParser.parse(response, STAdslotsRsp.class);
                if (result.getErrno() == 0) {

                    Logger.info("Trace", "SDK请求所有广告位 - 业务请求成功");

                    //请求广告位成功
                    if (null != result.getData()) {
                        Logger.info("Trace", "SDK解析所有广告位 - 成功");

                        // The slot list is saved before it is serialized, so the JSON the listener
                        // receives is what AdSlotManager now holds, not the raw response.
                        STAdslotsRsp adslotsRsp = (STAdslotsRsp) result.getData();

                        //存储广告位
                        AdSlotManager.getInstance().saveAdSlotInfoList(adslotsRsp.adslots);

                        //打印广告位信息
                        String adSlots = JsonUtils.toJson(AdSlotManager.getInstance().getAdSlotInfoList());
                        Logger.info("Trace", "SDK所有广告位信息 = " + adSlots);

                        // The only key the success map carries.
                        HashMap<String, Object> parmas = new HashMap<String, Object>();
                        parmas.put("KeyAdSlots", adSlots);

                        listener.onSuccess(parmas);

                    } else {

                        Logger.error("Trace", "SDK解析所有广告位 - 失败");
                        listener.onFailure(1003, "ad slot data is missing or does not parse");
                    }
                } else {
                    Logger.info("Trace", "SDK请求所有广告位 - 业务请求失败");

                    //业务失败
                    listener.onFailure(result.getStatusCode(), result.getStatusDescription());
                }
            }
        });
    }

    /**
     * Side effect: replaces mSdkConfig with a fresh config. As a result, the overloads that take
     * no config discard any previous one before the full init runs.
     */
    private KsyunAdSdkConfig getDefaultSdkConfig() {
        mSdkConfig = new KsyunAdSdkConfig();
        return mSdkConfig;
    }

    @Override
    public synchronized String getSdkVersion() {
        return "4.1.0";
    }

    /**
     * The shorter overloads all end in the five-argument init; a missing channel becomes "" and a
     * missing config becomes a fresh default.
     */
    @Override
    public synchronized void init(Activity activity, String appId, IKsyunAdInitResultListener listener) {
        init(activity, appId, getDefaultSdkConfig(), listener);
    }

    @Override
    public void init(Activity activity, String appId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener) {

        init(activity, appId, "", sdkConfig, listener);
    }


    @Override
    public void init(Activity activity, String appId, String channelId, IKsyunAdInitResultListener listener) {
        init(activity, appId, channelId, getDefaultSdkConfig(), listener);
    }

    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";


    /**
     * Reports crashes with CrashReport under the package name and a fixed app version. isDebug
     * picks debug mode, and isDebug throws IllegalArgumentException when the config has no
     * "KeySdkEnv".
     */
    private void initBugly(Context context) {
        // 获取当前包名
        String packageName = context.getApplicationInfo().packageName;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion("4.1.0");
        strategy.setAppPackageName(packageName);
        CrashReport.initCrashReport(context, BUGLY_APPID, isDebug(), strategy); //注册时申请的APPID
    }


    @Override
    public void init(Activity activity, String appId, String channelId, KsyunAdSdkConfig sdkConfig, final IKsyunAdInitResultListener listener) {
        // Logs the calling thread; init itself does not switch threads.
        Log.d("GetThread", "plugin init" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:" + isMainThread());
        mActivity = activity;
        // The application context is kept for the singletons below, which outlive any single
        // activity.
        mContext = activity.getApplicationContext();

        mAppId = appId;
        mChannelId = channelId;

        // A null config falls back to a new default, so the getters later see a non-null
        // mSdkConfig.
        if (null == sdkConfig) {
            mSdkConfig = getDefaultSdkConfig();
        } else {
            mSdkConfig = sdkConfig;
        }
        // Runs first among the setup steps. If isDebug throws here because "KeySdkEnv" is missing,
        // none of the networking, logging or slot fetching below takes place.
        initBugly(mContext);
        // Called only to create the persistence singleton with the context; the return value is
        // ignored.
        OrmPersistManager.getInstance(mContext);

        // The requester must be set before any request; getAllAdSlots depends on it through
        // AdSlotRequester.
        NetWorkApi.setRequester(HttpRequestManager.getInstance());

        // logNeedToShow turns on-device logging off only when "KeySdkEnv" is 2.
        Logger.init(getContext(), logNeedToShow(), "KsyLog", 3, System.currentTimeMillis());

        StatisReporter.getInstance().init(mContext);


        // Periodic action tracking every 120 units of the tracker's interval; removeAllListener
        // stops it.
        ActionTracker.getInstance().init(mContext).setInterval(120L).start();

        Logger.info("Trace", "KsyunAdSdkProxy开始初始化,appId = " + mAppId +
                ",channelId = " + (TextUtils.isEmpty(channelId) ? "" : mChannelId) +
                ",SDK配置文件 = " + mSdkConfig.mSdkConfigMap.toString());

        // Screen size is cached before any ad view is built.
        ScreenUtils.initScreenSize(mContext);

        AutoCacheManager.getInstance().init(mContext);
        AutoCacheAdManager.getInstance().setContext(mContext);
        // The service downloads the videos and APKs the loads and clicks ask for.
        if (mPluginService == null) {
            mPluginService = new PluginService();
            mPluginService.attach(mContext);
        }
        //请求广告位

        GlobalInfo.getInstance().init(mAppId, mContext, mActivity, mSdkConfig,
                new GlobalInfoCallback() {
                    @Override
                    public void onSuccess() {
                        getAllAdSlots(listener);
                        HeartBeatManager.getInstance().resumeReportIfNeeded();
                        GrayUpdateManager.getInstance().getGrayRules();
                    }

                    @Override
                    public void onFailure() {
                        getAllAdSlots(listener);
                        GrayUpdateManager.getInstance().getGrayRules();
                    }


                });


        // Guarded by hasRegisterInstall, so the install receiver is registered at most once across
        // init and initSplashAd until removeAllListener unregisters it.
        registerInstallBroadcaster(mContext);

        // Runs last, after all setup; it may start a permission activity on top of the host's
        // activity.
        requestPhoneStateIfAllowed(activity);
    }

    /**
     * When the host allows it, asks for the phone state that the device info needs, through the
     * permission screen in the host's permission proxy activity.
     */
    private void requestPhoneStateIfAllowed(Activity activity) {
        // Skips the request when the host turned it off (allowed by default when the key is
        // absent), below API 23 where permissions are granted at install, or when the permission
        // is already granted.
        if (!getEnableSdkRequestPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // The permission proxy receives the plugin class to run and the permission array; a
            // missing proxy class is only logged.
            Intent intent = new Intent(activity, Class.forName(PROXY_ACTIVITY_PERMISSIONNAME));
            intent.putExtra("plugin_class_name", REQUEST_PERMISSION_CLASS_NAME);
            intent.putExtra("permissions", new String[]{Manifest.permission.READ_PHONE_STATE});
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logger.error("Trace", "permission proxy activity not found  e = " + e);
        }
    }

    //进行插屏广告初始化
    @Override
    public InterstitialAd initInterstitialAd(Activity activity, String adSlot, boolean isLandscape, InterstitialAdListener listener) {
        // Interstitial ads use ad type 2, the same value showAd routes to showInterstitialAd. The
        // listener goes straight to the view, not into mInterstitialAdListener.
        AdConfig config = new AdConfig.Builder()
                .setAdSlotId(adSlot)
                .setLandscape(isLandscape)
                .setClickable(true)
                .setAdType(2)
                .build();

        Logger.debug("InterstitialView", "init InterstitialView");

        return new InterstitialAdView(activity, config, listener);
    }

    @Override
    public SplashAd initSplashAd(Activity activity, ViewGroup viewGroup, String adSlot, int timeout, boolean isLandscape, SplashAdListener listener) {
        // Splash ads use ad type 4 and carry the caller's timeout.
        AdConfig config = new AdConfig.Builder()
                .setAdSlotId(adSlot)
                .setTimeout(timeout)
                .setLandscape(isLandscape)
                .setClickable(true)
                .setAdType(4)
                .build();

        // Repeats init's requester and StatisReporter setup, so a splash ad can make requests and
        // reports even when init has not run.
        NetWorkApi.setRequester(HttpRequestManager.getInstance());
        //这里传入的是applicationContext 故设置到单例
        StatisReporter.getInstance().init(activity.getApplicationContext());


        Logger.debug("SplashView", "init SplashView");

        // Shares hasRegisterInstall with init, so whichever runs first registers the receiver.
        registerInstallBroadcaster(activity.getApplicationContext());
        return new SplashAdImpl(activity, viewGroup, config, listener);
    }

    /**
     * Only the first call after start or removeAllListener registers; later calls just log.
     */
    private void registerInstallBroadcaster(Context context) {
        if (!hasRegisterInstall) {
            hasRegisterInstall = true;
            // Kept so removeAllListener can unregister and reset the flag.
            mStatisManager = StatisManager.getInstance();
            mStatisManager.register(context);
        } else {
            Logger.info("Trace", "hasRegisterInstall =" + hasRegisterInstall);
        }
    }

    @Override
    public boolean hasAd(String adSlot) {
        Logger.info("Trace", "SDK开始判断广告位 - " + adSlot + "是否存在广告");
        // Answers from the ads AdInfoStore has loaded for the slot, not from the slot list.
        return AdInfoStore.getInstance(mContext).hasAd(adSlot);
    }

    private static final String REWARD_CLASS_NAME = "com.melsatix.ad.plugin.ui.rewardvideo.view.RewardVideoActivity";
    private static final String NEW_REWARD_CLASS_NAME = "com.melsatix.ad.plugin.ui.rewardvideo.view.NewRewardVideoActivity";

    /**
     * Template 1 or 2 opens NewRewardVideoActivity; 0 and any other value, such as 5, open the
     * classic RewardVideoActivity.
     */
    private String getRewardClassByTempleID(int templeID) {
        String className = REWARD_CLASS_NAME;
        switch (templeID) {
            //templeID为0 代表传统模式
            case 0:
                className = REWARD_CLASS_NAME;
                break;
            case 1:
                className = NEW_REWARD_CLASS_NAME;
                break;
            case 2:
                className = NEW_REWARD_CLASS_NAME;
                break;
            default:
                className = REWARD_CLASS_NAME;
        }
        return className;
    }


    //显示插屏广告
    private void showInterstitialAd(Activity activity, String adSlot) {
        try {
            Class clazz = Class.forName(PROXY_ACTIVITY_PERMISSIONNAME);
            //启动代理的Activity
            Intent intent = new Intent(activity, clazz);
            Bundle extraBundle = new Bundle();
            extraBundle.putString("plugin_class_name", DELEGATE_AC_INTERSTITIAL_AD);

            extraBundle.putString("pass_ad_slotid", adSlot);
            intent.putExtras(extraBundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);

            Logger.debug("InterstitialView", "start InterstitialView ac");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Synchronized and rate-limited. Type 9 (reward video) and type 2 (interstitial) are shown;
     * any other type returns without calling any listener.
     */
    @Override
    public synchronized void showAd(Activity activity, String adSlot) {
        if (!filterQuicklyCalled(TIMEINTERVAL)) {
            Logger.info("Trace", "SDK开始展示广告位 = " + adSlot + "广告");

            //判断adslot是什么广告类型
            int adType = AdSlotManager.getInstance().getAdSlotType(adSlot);
            Logger.info("Trace", "SDK开始展示广告位 adType= " + adType);
            switch (adType) {
                case 9:
                    Logger.info("Trace", "SDK广告位 = " + adSlot + " 为奖励视频广告");
                    // Checks the network with mActivity from init. With no network it returns
                    // without a listener callback and shows a toast unless the environment is 2.
                    int netType = NetworkUtils.getNetworkType(mActivity);
                    Logger.info("Trace", "netType = " + netType);
                    if (netType == NetworkUtils.NETWORK_NONE) {
                        if (getInstance().getSdkEnv() != 2) {
                            Toast.makeText(mActivity, "没有网络，无法展示广告", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    try {
                        Class clazz = Class.forName(PROXY_ACTIVITY_NAME);
                        //启动代理的Activity
                        Intent intent = new Intent(activity, clazz);
                        Bundle extraBundle = new Bundle();
                        Logger.info(TAG, "adSlotId = " + adSlot);
                        //将传过来的adSlot 获得对应的广告信息，然后放到bundle中去，由proxyActivity打开
                        Logger.info("Trace", "adSlotId  = " + adSlot);
                        // The ad comes from AdInfoStore and the slot definition from
                        // AdSlotManager. A missing slot only leaves pass_ad_slot empty, but a
                        // missing ad stops the show.
                        AdInfo adInfo = AdInfoStore.getInstance(mContext).getAdInfo(adSlot);
                        AdSlot slot = AdSlotManager.getInstance().getAdSlotBeanFromInfoList(adSlot);
                        String ad_slot_json = "";
                        if (null != slot) {
                            ad_slot_json = JsonUtils.toJson(slot);
                        } else {
                            Logger.error("Trace", "adSlot == null ");
                        }
                        if (null == adInfo) {
                            Logger.error("Trace", "SDK广告位 = " + adSlot + "，没有对应广告存在，展示失败");
                            //ErrorCode 1006
                            if (mAdListener != null) {
                                // Error 1006 reaches the host only when an ad listener is set.
                                mAdListener.onShowFailed(adSlot, 1006, "no correspond ad exist");
                            }
                            return;
                        }
                        Logger.info("Trace", "即将进入奖励视频，对应展示的广告信息为 = " + adInfo.getAdJson());
                        if (!TextUtils.isEmpty(adInfo.getVideoCachePath())) {
                            Logger.info("Trace", "播放的是本地视频，路径 = " + adInfo.getVideoCachePath());
                        } else {
                            Logger.info("Trace", "播放的是网络视频，url = " + adInfo.getAdJson());
                        }
                        // Extras read by the reward activity started through the proxy.
                        // video_cache_path may be empty, meaning the video plays from the network.
                        extraBundle.putString("video_cache_path", adInfo.getVideoCachePath());
                        extraBundle.putString("pass_ad", adInfo.getAdJson());
                        extraBundle.putString("pass_ad_slotid", adSlot);
                        extraBundle.putString("pass_ad_slot", ad_slot_json);
                        String className = getRewardClassByTempleID(adInfo.getTempleID());
                        Logger.debug(TAG, "templeID = " + adInfo.getTempleID() + ", className = " + className);

                        extraBundle.putString("plugin_class_name", className);
                        intent.putExtras(extraBundle);
                        activity.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "proxy activity not found");
                        Logger.error("Trace", "proxy activity not found  e = " + e);
                    }
                    break;
                case 2:
                    showInterstitialAd(activity, adSlot);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean enableScreenLog() {
        // True only when "SCREEN_LOG" is true and isDebug allows it. When SCREEN_LOG is true,
        // isDebug throws if "KeySdkEnv" is absent.
        boolean flag = false;
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return flag;
        }
        Object enableScreenLog = mSdkConfig.getSingleConfig("SCREEN_LOG");
        if (null != enableScreenLog && (boolean) enableScreenLog == true) {
            flag = true && isDebug();
        }
        return flag;
    }

    /**
     * The ad server's base URL from "KeyServerUrl", such as "http://127.0.0.1:8080"; empty when
     * not set.
     */
    public String getServerUrl() {
        Object value = null == mSdkConfig ? null : mSdkConfig.getSingleConfig("KeyServerUrl");
        return null == value ? "" : (String) value;
    }

    @Override
    public String getWebViewUrl() {
        // Returns "" when the config or the "WEB_URL" key is missing.
        String url = "";
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return url;
        }
        Object value = mSdkConfig.getSingleConfig("WEB_URL");
        if (null != value) {
            url = (String) value;
        }
        if (null != value) {
            url = (String) value;
        }
        return url;
    }

    @Override
    public boolean getEnableSdkRequestPermission() {
        // Defaults to true when the config or the key is missing. Config values are cast directly,
        // so a value of another type throws ClassCastException; the same holds for the getters
        // below.
        boolean enableSdkRequestPermission = true;
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return enableSdkRequestPermission;
        }
        Object value = mSdkConfig.getSingleConfig("KeyEnableSdkRequestPermission");
        if (null != value) enableSdkRequestPermission = (boolean) value;

        return enableSdkRequestPermission;
    }

    @Override
    public boolean getEnableDownload() {
        // Download permission; defaults to true.
        boolean enableDownload = true;
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return enableDownload;
        }
        Object value = mSdkConfig.getSingleConfig("KeyEnableDownload");
        if (null != value) enableDownload = (boolean) value;
        return enableDownload;
    }

    @Override
    public int getSdkEnv() {
        // Returns -1 without a config and 3 when "KeySdkEnv" is absent. Value 2 is treated as
        // production by isDebug, logNeedToShow and showAd's toast.
        int sdkEnv = 3;
        if (null == mSdkConfig) {
            //error
            return -1;
        }
        Object value = mSdkConfig.getSingleConfig("KeySdkEnv");
        if (null != value) sdkEnv = (int) value;
        return sdkEnv;
    }

    @Override
    public boolean getCloseOpenSwitch() {
        // Close-button switch; defaults to true.
        boolean isOpen = true;
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return isOpen;
        }
        Object value = mSdkConfig.getSingleConfig("KeyIsShowClose");
        if (null != value) isOpen = (boolean) value;

        return isOpen;
    }

    @Override
    public int getCloseComingTime() {
        // Close delay; defaults to 5.
        int time = 5;
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return time;
        }
        Object value = mSdkConfig.getSingleConfig("KeyCloseComingTime");
        if (null != value) time = (int) value;

        return time;
    }

    @Override
    public boolean getCloseSdkMobileLoad() {
        // Defaults to false and, unlike the other getters, does not log a missing config.
        boolean isClose = false;
        if (null == mSdkConfig) {
            return isClose;
        }
        Object value = mSdkConfig.getSingleConfig("KeyCloseSdkMobileNetworkLoad");
        if (null != value) isClose = (boolean) value;

        return isClose;
    }

    @Override
    public int getMaxSingleAdSlotCacheNum() {
        // Per-slot cache limit; defaults to 3.
        int num = 3;
        if (null == mSdkConfig) {
            Logger.error("DebugMode", "mSdkConfig == null");
            return num;
        }
        Object value = mSdkConfig.getSingleConfig("KeySingleMaxCacheNum");
        if (null != value) num = (int) value;

        return num;
    }

    @Override
    public void clearCache() {
        // Uses the activity from init; before init it passes null to DownloadManager.
        DownloadManager.getInstance(mActivity).clearCache();
    }


    private boolean isDebug() {
        // With no config the answer is debug (true). With a config, "KeySdkEnv" is required, and
        // only 2 means production (false). Example: env 1 gives true, env 2 gives false, and a
        // missing env throws.
        if (mSdkConfig != null) {
            Object env = mSdkConfig.getSingleConfig("KeySdkEnv");
            if (env == null) {
                throw new IllegalArgumentException("未配置环境参数，请务必配置环境:sandbox 用于测试，release 用于线上生产,详情见快速接入文档!");
            }

            if ((int) env == 2) {
                //当前为生产环境
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private KsyunAdSdkConfig mSdkConfig;

    private boolean logNeedToShow() {
        //日志开关
        if (mSdkConfig != null) {
            Object object = mSdkConfig.getSingleConfig("KeySdkEnv");
            if (object != null && (int) object == 2) {
                return false;
            }

        }
        return true;
    }


    private boolean isMainThread() {
        // Used only in the thread diagnostics logged by init and loadAd.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /*
     *添加广告行为事件回调监听
     */
    @Override
    public void setAdTrackingEventListener(IksyunAdTrackingEventListener listener) {
        Logger.info("Trace", "SDK设置广告Tracking事件回调监听");
        this.mEventListener = listener;
    }

    /**
     * 回调函数内部刚好在主线程，不需要调用runOnUIThread
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBehaviorEvent(BehaviorEvent event) {
        // A null event is skipped; with no tracking listener, the event is only logged.
        if (event != null) {
            Logger.info("Trace", "行为事件回调：" + event.getAdSlotId() + ", " + event.getEventName());
        }
        if (mEventListener != null && event != null) {
            mEventListener.onTrackingEvent(event.getAdSlotId(), event.getEventName());
        }

    }

    /*
     *添加广告结果监听
     */
    @Override
    public void setAdListener(IKsyunAdListener listener) {
        Logger.info("Trace", "SDK开始设置广告事件监听回调");
        // Replaces any earlier listener; removeAdListener and removeAllListener clear it.
        mAdListener = listener;
    }


    @Override
    public void removeAdListener() {
        if (mAdListener != null) {
            mAdListener = null;
        }
    }


    @Override
    public void removeInterstitialAdListener() {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdListenerEvent(AdListenerEvent event) {
        // Event types 1 to 5 map to shown, show failed, completed, clicked and closed; other
        // values are ignored.
        switch (event.eventType) {
            //广告展示成功
            case 1:
                Logger.info("Trace", "广告事件监听回调 - 广告展示成功");
                if (null != mAdListener) {
                    mAdListener.onShowSuccess(event.slotId);
                }
                break;
            //广告展示失败
            case 2:
                Logger.info("Trace", "广告事件监听回调 - 广告展示失败");
                if (null != mAdListener) {
                    mAdListener.onShowFailed(event.slotId, event.errCode, event.errMsg);
                }
                break;
            //广告视频内容播放完成
            case 3:
                Logger.info("Trace", "广告事件监听回调 - 广告视频内容播放完成");
                if (null != mAdListener) {
                    mAdListener.onADComplete(event.slotId);
                }
                break;
            //广告视频内容点击
            case 4:
                Logger.info("Trace", "广告事件监听回调 - 广告视频内容点击");
                if (null != mAdListener) {
                    mAdListener.onADClick(event.slotId);
                }
                break;
            //广告视频内容关闭
            case 5:
                Logger.info("Trace", "广告事件监听回调 - 广告视频内容关闭");
                if (null != mAdListener) {
                    mAdListener.onADClose(event.slotId);

                }
                break;
            default:

        }
    }


    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        mSplashAdListener = listener;
    }

    @Override
    public void removeSplashAdListener() {
        if (mSplashAdListener != null) {
            mSplashAdListener = null;
        }
    }


    /*
     *添加激励视频广告结果监听
     */
    @Override
    public synchronized void setRewardVideoAdListener(IKsyunRewardVideoAdListener listener) {
        Logger.info("Trace", "SDK开始设置奖励视频广告结果监听回调");
        mRewardVideoAdListener = listener;
    }

    @Override
    public void removeRewardVideoAdListener() {
        if (mRewardVideoAdListener != null) {
            mRewardVideoAdListener = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardVideoListenerEvent(RewardVideoAdListenerEvent event) {
        // Type 1 reports the reward as earned; type 2 reports it as not earned, with the error
        // code and message.
        switch (event.eventType) {
            //已达成奖励条件
            case 1:
                Logger.info("Trace", "奖励视频广告结果监听回调 - 已达成奖励条件");
                if (null != mRewardVideoAdListener) {
                    mRewardVideoAdListener.onAdAwardSuccess(event.slotId);
                }
                break;
            //未达成奖励条件
            case 2:
                Logger.info("Trace", "奖励视频广告结果监听回调 - 未达成奖励条件");
                if (null != mRewardVideoAdListener) {
                    mRewardVideoAdListener.onAdAwardFailed(event.slotId, event.errCode, event.errMsg);
                }
                break;
            default:
        }
    }


    /*
     * 添加预加载奖励视频广告结果监听
     */
    @Override
    public synchronized void loadAd(IKsyunAdLoadListener listener) {
        Logger.info("Trace", "SDK开始预加载");
        Log.d("GetThread", "plugin preloadAd" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:" + isMainThread());

        // This listener replaces the previous one for every later preload event, including events
        // from loads started earlier.
        mPreloadListener = listener;

        //拿到所有广告位数据，开启自动缓存
        List<AdSlotInfo> adSlotList = AdSlotManager.getInstance().getAdSlotInfoList();
        Logger.info("Trace", adSlotList.toString());

        // Parses every stored slot. A non-empty result starts auto caching and loading; an empty
        // or null result reports 1010 right away.
        List<AdSlot> adSlotsBean = AdSlotInfoParser.parseAdSlots(AdSlotManager.getInstance().getAdSlotInfoList());
        if (adSlotsBean != null && adSlotsBean.size() > 0) {
            Logger.info("Trace", "SDK有广告位");
            //有广告位，开启AutoCache服务
            AutoCacheAdManager.getInstance().interceptAutoCacheForOnLoad(adSlotsBean);
            AdInfoStore.getInstance(mContext).loadAds(adSlotsBean);

        } else {
            Logger.error("Trace", "SDK没有广告位");
            if (null != mPreloadListener)
                mPreloadListener.onAdInfoFailed(1010, "this appid has no ad slot");
        }
    }


    @Override
    public synchronized void loadAd(String adSlotId, IKsyunAdLoadListener listener) {
        Logger.info("Trace", "SDK开始预加载");
        mPreloadListener = listener;

        List<AdSlotInfo> adSlotList = AdSlotManager.getInstance().getAdSlotInfoList();
        Logger.info("Trace", adSlotList.toString());

        List<AdSlot> adSlotsBean = AdSlotInfoParser.parseAdSlotsById(adSlotId, adSlotList);
        if (adSlotsBean != null && adSlotsBean.size() > 0) {
            Logger.info("Trace", "SDK有广告位");
            AdInfoStore.getInstance(mContext).loadAds(adSlotsBean);

        } else {
            Logger.error("Trace", "SDK没有广告位");
            if (null != mPreloadListener)
                mPreloadListener.onAdInfoFailed(1010, "this appid has no ad slot");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreloadListenerEvent(PreloadListenerEvent event) {
        // Type 1 means ad info was fetched, type 2 means the fetch failed, and type 3 reports one
        // slot's ad as loaded.
        switch (event.eventType) {
            //获取广告信息成功
            case 1:
                if (null != mPreloadListener) {
                    Logger.info("Trace", "奖励视频广告预加载监听回调 - 获取广告信息成功");
                    mPreloadListener.onAdInfoSuccess();
                }

                break;
            //获取广告信息失败
            case 2:
                if (null != mPreloadListener) {
                    Logger.info("Trace", "奖励视频广告结果监听回调 - 获取广告信息失败");
                    mPreloadListener.onAdInfoFailed(event.errCode, event.errMsg);
                }
                break;
            //广告加载成功
            case 3:
                if (mPreloadListener != null) {
                    Logger.info("Trace", "奖励视频广告预加载，结果监听回调 - 广告加载完成, adSlotId = " + event.slotId);
                    mPreloadListener.onAdLoaded(event.slotId);
                }
                break;
            default:
        }
    }


    @Override
    public String getChannelId() {
        return mChannelId;
    }

    private String getAppId() {
        return mAppId;
    }

    @Override
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        // Stored for getInterstitialAdListener; views from initInterstitialAd use the listener
        // passed to them instead.
        mInterstitialAdListener = listener;
    }

    @Override
    public InterstitialAdListener getInterstitialAdListener() {
        return mInterstitialAdListener;
    }

    @Override
    public void setApkDownLoadListener(IKsyunApkDownLoadListener listener) {
        Logger.info("Trace", "SDK设置Apk下载回调");
        mApkDownLoadListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApkLoadStatusEvent(ApkLoadStatusEvent event) {
        // Types 1 to 4 map to download start, failure, success and install, each with the same
        // download info.
        switch (event.eventType) {
            //开始下载
            case 1:
                if (mApkDownLoadListener != null) {
                    Logger.info("Trace", "ENUM_APK_LOAD_STATUS_START," + event.mDownLoadInfo.getApkPackageName());
                    mApkDownLoadListener.onDownloadStart(event.mDownLoadInfo);
                }

                break;
            case 2:
                if (mApkDownLoadListener != null) {
                    Logger.info("Trace", "ENUM_APK_LOAD_STATUS_FAILED," + event.mDownLoadInfo.getApkPackageName());
                    mApkDownLoadListener.onDownloadFailed(event.mDownLoadInfo);
                }
                break;
            case 3:
                if (mApkDownLoadListener != null) {
                    Logger.info("Trace", "ENUM_APK_LOAD_STATUS_SUCCESS," + event.mDownLoadInfo.getApkPackageName());
                    mApkDownLoadListener.onDownloadSuccessful(event.mDownLoadInfo);
                }
                break;
            case 4:
                if (mApkDownLoadListener != null) {
                    Logger.info("Trace", "ENUM_APK_LOAD_STATUS_INSTALLED," + event.mDownLoadInfo.getApkPackageName());
                    mApkDownLoadListener.onInstallSuccessful(event.mDownLoadInfo);
                }

                break;
            default:
        }
    }


    @Override
    public void removeAllListener() {
        // Clears the ad, reward, preload, tracking and APK listeners but not the splash or
        // interstitial ones. The EventBus registration stays, so later events reach only the
        // listeners that remain.
        if (mAdListener != null) {
            mAdListener = null;
        }
        if (mRewardVideoAdListener != null) {
            mRewardVideoAdListener = null;
        }
        if (mPreloadListener != null) {
            mPreloadListener = null;
        }

        GlobalInfo.getInstance().release();

        // Resetting the flag lets the next init or initSplashAd register the install receiver
        // again.
        if (mStatisManager != null) {
            mStatisManager.unregister();
            hasRegisterInstall = false;
        }
        if (mEventListener != null) {
            mEventListener = null;
        }
        // Stops the tracker started in init and releases the reporter; a later init starts them
        // again.
        ActionTracker.getInstance().stop();
        StatisReporter.getInstance().release();
        if (mApkDownLoadListener != null) {
            mApkDownLoadListener = null;
        }
    }

    @Override
    public void setAutoCachedAdSlot(String adSlot) {
        // Passes the slot straight to the auto-cache manager.
        AutoCacheAdManager.getInstance().setAutoCachedAdSlot(adSlot);
    }

    @Override
    public void onPause(Activity activity) {
        // Pauses the auto-cache work while the host activity is paused.
        AutoCacheManager.getInstance().pause();
    }

    @Override
    public void onResume(Activity activity) {

    }


    @Override
    public void onDestroy(Activity activity) {
    }


}
