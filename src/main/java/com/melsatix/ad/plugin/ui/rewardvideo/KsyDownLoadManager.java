package com.melsatix.ad.plugin.ui.rewardvideo;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.R;
import com.melsatix.ad.plugin.bean.business.ApkDownloadInfoCache;
import com.melsatix.ad.plugin.bean.business.LoadIngAdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadItemInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import com.melsatix.ad.plugin.cache.ResCacheManager;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.ApkLoadStatusEvent;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.network.NetWorkClient;
import com.melsatix.ad.plugin.network.base.LoadFileListener;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.ProgressInfo;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.silentinstall.ipc.KsyunIpcManager;
import com.melsatix.ad.plugin.silentinstall.manager.KsyunSilentInstallManager;
import com.melsatix.ad.plugin.statis.InstallUtil;
import com.melsatix.ad.plugin.statis.StatisClient;
import com.melsatix.ad.plugin.statis.manager.sdkEventCache.SdkEventManager;
import com.melsatix.ad.plugin.util.DialogUtil;
import com.melsatix.ad.plugin.util.FileProvider;
import com.melsatix.ad.plugin.util.FileUtils;
import com.melsatix.ad.plugin.util.MD5Utils;
import com.melsatix.ad.plugin.util.NetUtils;
import com.melsatix.ad.plugin.util.PluginUtil;
import com.melsatix.ad.sdk.DownLoadInfo;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsyDownLoadManager {

    private static volatile KsyDownLoadManager mInstance = null;
    private Context mContext;
    private DownloadManager downloadManager;
    private String mApkUrl;
    private String mRealVideoPath;
    private String mCacheVideoPath;
    private Activity mActivity;
    private static final String mApkSuffix ="" +
            ".apk";
    private HashMap<Long, DownloadStatus> mDownLoadMap = new HashMap<>();
    private HashMap<String, List<LoadIngAdInfo>> mLoadIngMap = new HashMap<>();
    private static final Object lockObject= new Object();
    private long downloadApkId;
    private List<Long> downloadIds = new ArrayList<>();

    public KsyDownLoadManager(Context context){
        mContext = context;
    }

    public static KsyDownLoadManager getInstance(Context context){
        if (mInstance == null) {
            synchronized (KsyunPreloadManager.class) {
                if (mInstance == null) {
                    mInstance = new KsyDownLoadManager(context);
                }
            }
        }
        return mInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public interface DownloadVideoStatus {

        void onDownloadStart();

        void onDownloadCurrent();

        void onDownloadSuccess();

        void onDownloadFailed();

        void onResponseSuccess();

        void onResponseError(Error error);

    }



    public interface DownloadStatus {
          void onDownloadSuccessful();

        void onDownloadFailed();

        void onDownloadPending();

        void onDownloadPause();

        void onDownloadRunning();

        void downloadProgress(int progres);
    }



    public void changeResourceCacheState(String adKey, String slotId, int state, String filePath) {
        KsyCacheManager.getInstance(mContext).changeCacheState(adKey,slotId,state,filePath);
    }



    public void downloadVideo(final String adKey,final String adSlotId,final String videoUrl, DownloadVideoStatus downloadVideoStatus){
        String[] urlArr = videoUrl.split("/");

        mRealVideoPath = FileUtils.getVideoCachePath(mContext);
        mCacheVideoPath = FileUtils.getVideoCachePathTemp(mContext);

        File logFileTemp = new File(mCacheVideoPath);
        File realFileTemp = new File(mRealVideoPath);
        if (!logFileTemp.exists()) {
            logFileTemp.mkdir();
        }

        if (!realFileTemp.exists()) {
            realFileTemp.mkdir();
        }

        File file = new File(mCacheVideoPath, urlArr[urlArr.length - 1]);
        File realFile = new File(mRealVideoPath, urlArr[urlArr.length - 1]);

        KsyLog.i("VideoDownload","file = " + file);
        int netType = NetUtils.getNetType(mContext);
        KsyLog.i("VideoDownload","netType = " + netType);
        if (netType == 4) {
            KsyLog.w("VideoDownload","请注意下载使用网络：WIFI");
            downLoadVideoWithFile(adKey,adSlotId,videoUrl,downloadVideoStatus,file,realFile);
        } else {
            if (!KsyunAdSdkProxy.getInstance().getCloseSdkMobileLoad()){
                KsyLog.w("VideoDownload","请注意下载使用网络：Mobile NetWork");
                downLoadVideoWithFile(adKey, adSlotId, videoUrl, downloadVideoStatus, file, realFile);
            } else {
                KsyLog.w("VideoDownload","关闭 Mobile网络下载");
            }

        }
    }

    private void downLoadVideoWithFile(String adKey, String adSlotId, String videoUrl,
                                       DownloadVideoStatus downloadVideoStatus, File file, File realFile) {
        if (!file.exists() && !realFile.exists()) {
            if (!TextUtils.isEmpty(videoUrl)) {
                //避免多次重复下载，先判断当前是否正在下载
                if (!mLoadIngMap.containsKey(videoUrl)) {
                    // 文件不存在   --->去下载
                    KsyLog.i("VideoDownload","下载视频  文件不存在 --->去下载 videoUrl = " + videoUrl);
                    KsyLog.i("LOADED_VIDEO","下载视频  文件不存在 --->去下载 videoUrl = " + videoUrl);
                    downloadVideoAction(adKey, adSlotId, videoUrl, getDownloadVideoPath(videoUrl),
                            downloadVideoStatus);
                }
                // 加入LoadingList
                cacheLoadingAdInfo(videoUrl,adSlotId,adKey);
                //保存命中率
                SdkEventManager.getInstance(mContext).saveAdHit(adSlotId,adKey,false);
            } else {
                KsyLog.e("VideoDownload","下载视频失败，地址为空, adSlotId = " + adSlotId);
            }
        } else {
            KsyLog.i("VideoDownload","下载视频  video exists ");
            KsyLog.i("LOADED_VIDEO","下载视频  video exists");
            if (file.exists() && !realFile.exists()){
                KsyLog.w("LOADED_VIDEO",adSlotId +",临时文件 exists, 真实文件不存在");
                // 加入 LoadingList
                cacheLoadingAdInfo(videoUrl,adSlotId,adKey);
                //保存命中率
                SdkEventManager.getInstance(mContext).saveAdHit(adSlotId,adKey,false);
            }
            if (realFile.exists()){
                KsyLog.w("LOADED_VIDEO",adSlotId +",临时文件 exists, 真实文件都存在");
                //保存命中率
                SdkEventManager.getInstance(mContext).saveAdHit(adSlotId,adKey,true);
                //如果存在，需要通知数据库
                changeResourceCacheState(adKey, adSlotId, 1, getDownloadVideoPathTrue(videoUrl));
                downloadVideoStatus.onDownloadSuccess();
            }

        }
    }

    public void downloadAutoCacheVideo(DownloadVideoInfo downloadVideoInfo, DownloadVideoStatus downloadVideoStatus){
        if (downloadVideoInfo == null) {
            KsyLog.e("AUTOCACHEADMANAGER","videoInfo = null");
        } else {
            String[] urlArr = downloadVideoInfo.getVideoUrl().split("/");

            mRealVideoPath = FileUtils.getVideoCachePath(mContext);
            mCacheVideoPath = FileUtils.getVideoCachePathTemp(mContext);

            File logFileTemp = new File(mCacheVideoPath);
            File realFileTemp = new File(mRealVideoPath);
            if (!logFileTemp.exists()) {
                logFileTemp.mkdir();
            }

            if (!realFileTemp.exists()) {
                realFileTemp.mkdir();
            }

            File file = new File(mCacheVideoPath, urlArr[urlArr.length - 1]);
            File realFile = new File(mRealVideoPath, urlArr[urlArr.length - 1]);

            KsyLog.i("AUTOCACHEADMANAGER","file = " + file);
            int netType = NetUtils.getNetType(mContext);
            KsyLog.i("AUTOCACHEADMANAGER","netType = " + netType);
            if (netType == 4) {
                autocacheLoadVideoWithFile(downloadVideoInfo,downloadVideoStatus,file,realFile);
            } else {
                if (!KsyunAdSdkProxy.getInstance().getCloseSdkMobileLoad()){
                    KsyLog.w("VideoDownload","请注意下载使用网络：Mobile NetWork");
                    autocacheLoadVideoWithFile(downloadVideoInfo, downloadVideoStatus, file, realFile);
                } else {
                    KsyLog.w("VideoDownload","关闭 Mobile网络下载");
                }

            }
        }
    }

    private void autocacheLoadVideoWithFile(DownloadVideoInfo videoInfo, DownloadVideoStatus downloadVideoStatus, File file, File realFile) {
        if (!file.exists() && !realFile.exists()) {
            if (!TextUtils.isEmpty(videoInfo.getVideoUrl())) {
                //自动缓存请求视频，避免多次重复下载，先判断当前是否正在下载
                if (!mLoadIngMap.containsKey(videoInfo.getVideoUrl())) {
                    KsyLog.i("AUTOCACHEADMANAGER","不存在缓存文件，" + videoInfo.getVideoUrl());
                    downloadAutoCacheVideo(videoInfo.getAdKey(), videoInfo.getAdSlotId(),
                            videoInfo.getVideoUrl(), getDownloadVideoPath(videoInfo.getVideoUrl()),
                            downloadVideoStatus);
                }
                // 加入LoadingList
                cacheLoadingAdInfo(videoInfo.getVideoUrl(),videoInfo.getAdSlotId(),videoInfo.getAdKey());
                //保存命中率
                SdkEventManager.getInstance(mContext).saveAdHit(videoInfo.getAdSlotId(),videoInfo.getAdKey(),false);
            } else {
                KsyLog.e("AUTOCACHEADMANAGER","下载地址为空, adSlotId = " + videoInfo.getAdSlotId());
            }
        } else {
            KsyLog.i("AUTOCACHEADMANAGER","下载视频 wifi环境 video exists ");
            if (file.exists() && !realFile.exists()){
                KsyLog.w("AUTOCACHEADMANAGER","临时文件 exists, 真实文件    不存在");
                // 加入LoadingList
                cacheLoadingAdInfo(videoInfo.getVideoUrl(),videoInfo.getAdSlotId(),videoInfo.getAdKey());
                //保存命中率
                SdkEventManager.getInstance(mContext).saveAdHit(videoInfo.getAdSlotId(),videoInfo.getAdKey(),false);
            }
            if (realFile.exists()){
                KsyLog.w("AUTOCACHEADMANAGER","临时文件 exists, 真实文件    都存在");
                //保存命中率
                SdkEventManager.getInstance(mContext).saveAdHit(videoInfo.getAdSlotId(),videoInfo.getAdKey(),true);
                //如果存在，需要通知数据库
                changeResourceCacheState(videoInfo.getAdKey(),videoInfo.getAdSlotId(),1, getDownloadVideoPathTrue(videoInfo.getVideoUrl()));
                downloadVideoStatus.onDownloadSuccess();
            }

        }
    }

    private void cacheLoadingAdInfo(String videoUrl,String slotId,String adKey) {
        if (mLoadIngMap.containsKey(videoUrl)){
            //map中已经加入此videoUrl
            KsyLog.i("LOADED_VIDEO","LoadingMap 中 ---- 缓存过此 videoUrl = " + videoUrl);
                List<LoadIngAdInfo> loadIngAdInfos = mLoadIngMap.get(videoUrl);
                boolean isExit = false;
                for (LoadIngAdInfo e : loadIngAdInfos) {
                    if (e.getAdSlotId().equals(slotId))
                        isExit = true;
                }
                if(!isExit){
                    KsyLog.i("LOADED_VIDEO","LoadingMap 中 slotId 不重复，正常添加");
                    mLoadIngMap.get(videoUrl).add(new LoadIngAdInfo(slotId,adKey));
                } else {
                    KsyLog.i("LOADED_VIDEO","LoadingMap 中 slotId 重复，不添加");
                }
        } else {
            //map中还没有缓存过此videoUrl
            KsyLog.i("LOADED_VIDEO","LoadingMap 中还没有缓存过此videoUrl");
            List<LoadIngAdInfo> loadIngAdInfos = new ArrayList<>();
            loadIngAdInfos.add(new LoadIngAdInfo(slotId,adKey));
            mLoadIngMap.put(videoUrl,loadIngAdInfos);
        }
    }

    private void downloadAutoCacheVideo(final String adKey, final String adSlotId,final String videoUrl, String downloadPath, final DownloadVideoStatus downloadVideoStatus) {
        NetWorkClient.get(videoUrl, downloadPath, new NetWorkCallBack() {
            @Override
            public void onResponse(Response response) {
                KsyLog.i("AUTOCACHEADMANAGER","video path = " + response);
                downloadVideoStatus.onResponseSuccess();
            }

            @Override
            public void onError(Error error) {
                downloadVideoStatus.onResponseError(error);
                deleteErrorVideo(videoUrl);

            }
        }, new LoadFileListener() {
            @Override
            public void OnLoadListener(ProgressInfo progress) {
                if (progress.getStatueCode() == 10000) {
                    downloadVideoStatus.onDownloadStart();
                } else if (progress.getStatueCode() == 10001) {
                    downloadVideoStatus.onDownloadCurrent();
                } else if (progress.getStatueCode() == 10002) {
                    //下载成功，缓存地址
                    ResCacheManager.getInstance().addCache(getDownloadVideoPath(videoUrl), videoUrl);
                    KsyLog.i("AUTOCACHEADMANAGER","getDownloadVideoPathTrue(videoUrl) = "
                            + getDownloadVideoPathTrue(videoUrl) + " >>> DOWNLOAD_FILE_DONE ");
                    dealLoadIngCache(videoUrl);
                    downloadVideoStatus.onDownloadSuccess();

                } else if (progress.getStatueCode() == 10003) {
                    KsyLog.i("AUTOCACHEADMANAGER","getDownloadVideoPathTrue(videoUrl) = "
                            + getDownloadVideoPathTrue(videoUrl) + " >>> DOWNLOAD_FILE_FAIL ");
                    deleteErrorVideo(videoUrl);
                    changeResourceCacheState(adKey,adSlotId,2,"");
                    downloadVideoStatus.onDownloadFailed();
                }
            }
        });
    }


    private void downloadVideoAction(final String adKey,final String adSlotId, final String videoUrl, String downloadPath, final DownloadVideoStatus downloadVideoStatus) {
        NetWorkClient.get(videoUrl, downloadPath, new NetWorkCallBack() {
            @Override
            public void onResponse(Response response) {
                KsyLog.i("VideoDownload","video path = " + response);
                downloadVideoStatus.onResponseSuccess();
                KsyLog.i("VideoDownload","下载视频 请求成功 --> response.toString() " + response.toString());
            }

            @Override
            public void onError(Error error) {
                downloadVideoStatus.onResponseError(error);
                KsyLog.e("VideoDownload","下载视频 请求失败 --> error.getMessage() " + error.getMessage() + ">>>error.getErrorCode() ="+ error.getErrorCode());
                deleteErrorVideo(videoUrl);

            }
        }, new LoadFileListener() {
            @Override
            public void OnLoadListener(ProgressInfo progress) {
                if (progress.getStatueCode() == 10000) {
                    downloadVideoStatus.onDownloadStart();
                    KsyLog.i("VideoDownload","下载视频 HttpRequestManager.DOWNLOAD_FILE_START ");
                } else if (progress.getStatueCode() == 10001) {
                    downloadVideoStatus.onDownloadCurrent();
                } else if (progress.getStatueCode() == 10002) {
                    //下载成功，缓存地址
                    ResCacheManager.getInstance().addCache(getDownloadVideoPath(videoUrl), videoUrl);
                    KsyLog.i("VideoDownload","getDownloadVideoPath(videoUrl) = " + getDownloadVideoPath(videoUrl) + " >>> DOWNLOAD_FILE_DONE ");
                    KsyLog.i("VideoDownload","getDownloadVideoPathTrue(videoUrl) = " + getDownloadVideoPathTrue(videoUrl) + " >>> DOWNLOAD_FILE_DONE ");
                    dealLoadIngCache(videoUrl);
                    downloadVideoStatus.onDownloadSuccess();

                } else if (progress.getStatueCode() == 10003) {
                    deleteErrorVideo(videoUrl);
                    changeResourceCacheState(adKey,adSlotId,2,"");
                    KsyLog.e("VideoDownload","onDownloadFailed");
                    downloadVideoStatus.onDownloadFailed();
                }
            }
        });
    }


    private void dealLoadIngCache(String videoUrl) {
        if (mLoadIngMap.size() > 0) {
            if (mLoadIngMap.containsKey(videoUrl)) {
                List<LoadIngAdInfo> loadIngAdInfos = mLoadIngMap.get(videoUrl);
                for(LoadIngAdInfo e:loadIngAdInfos) {
                    KsyLog.w("LOADED_VIDEO","dealLoadIngCache  post ENUM_PRELOAD_LISTENER_EVENT_ON_AD_LOADED," + e.getAdSlotId());
                    changeResourceCacheState(e.getAdKey(), e.getAdSlotId(), 1, getDownloadVideoPathTrue(videoUrl));
                    EventBus.getDefault().post(new PreloadListenerEvent(3, e.getAdSlotId(), 0, ""));
                }
                mLoadIngMap.remove(videoUrl);
            } else {
                KsyLog.e("LOADED_VIDEO","LoadIngMap not contain videoUrl = " + videoUrl);
            }

        } else {
            KsyLog.w("LOADED_VIDEO","LoadIngMap size is 0");
        }
    }

    private void showApkDownloadDialog(final DownloadItemInfo downloadInfo, final DownloadStatus downloadStatus){
        if (mActivity == null){
            KsyLog.e("REWARD_VIDEO","mActivity == null ");
            downloadApk(downloadInfo,downloadStatus);
        } else {
            if (downloadInfo.getAdType() == 2) {
                downloadApk(downloadInfo,downloadStatus);
            } else {
                DialogUtil.getInstants(mActivity).CreateDialog(mActivity.getResources().getString(R.string.hint_message),
                        mActivity.getResources().getString(R.string.cancle), mActivity.getResources().getString(R.string.sure), new DialogUtil.DialogClick() {
                            @Override
                            public void onClick() {

                                mActivity = null;
                            }
                        }, new DialogUtil.DialogClick() {
                            @Override
                            public void onClick() {
                                if (!TextUtils.isEmpty(downloadInfo.getApkDownloadUrl())) {
                                    downloadApk(downloadInfo, downloadStatus);
                                } else {
                                    KsyLog.e("REWARD_VIDEO", "apkUrl == null ");
                                }

                                mActivity = null;
                            }
                        }, true);
            }

        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Map.Entry<Long, DownloadStatus> downloadEntry : mDownLoadMap.entrySet()) {
                checkStatus(downloadEntry.getKey(), downloadEntry.getValue());
                KsyLog.i("VideoDownload","downloadEntry.getKey() = " + String.valueOf(downloadEntry.getKey())+">>>downloadEntry.getValue() ="+String.valueOf(downloadEntry.getValue()));

            }
        }
    };

    //下载插件apk
    public void downloadPlugin(String downloadUrl, String fileName, DownloadStatus downloadStatus) {
        long downloadApkId;
        File downloadFile = new File(FileUtils.getPluginCacheDir(mContext), fileName);
        KsyLog.d("AppDownload", "downloadPlugin: " + downloadFile.getPath());
        if (downloadFile.exists()) {
            KsyLog.d("AppDownload", fileName + "已存在");
        } else {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setAllowedOverRoaming(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDestinationUri(Uri.fromFile(downloadFile));
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadApkId = downloadManager.enqueue(request);
                mDownLoadMap.put(downloadApkId, downloadStatus);
                mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载apk
     */
    public void downloadApkAction(DownloadItemInfo downloadInfo, DownloadStatus downloadStatus) {
        mApkUrl= downloadInfo.getApkDownloadUrl();
        int apkStatus = checkDownload(mApkUrl,downloadInfo.getApkPackageName());
        KsyLog.i("AppDownload"," downloadApkAction apkStatus = "+apkStatus);
        ClickInfo clickInfo = downloadInfo.getClickInfo();
        if (clickInfo == null) {
            KsyLog.e("AdBehavior","clickInfo == null不合理，触发下载肯定有点击事件");
        } else {
            StatisClient.getInstance().pushAdEventClick(0, clickInfo.down_x, clickInfo.down_y,
                    clickInfo.up_x, clickInfo.up_y, clickInfo.duration);
        }
        InstallUtil.setPackageName(downloadInfo.getApkPackageName());
        switch (apkStatus){
            case 1:
                KsyLog.i("AppDownload"," downloadApkAction 本地已经有apk，直接安装 ---> ");
                //MIUI环境且已安装游戏中心时走静默安装，否则默认安装
                if (KsyunSilentInstallManager.getInstance().isInMIUIEnv() &&
                        KsyunSilentInstallManager.getInstance().isInstallGameCenterApp(mContext)){
                    KsyunApkInfo apkInfo = new KsyunApkInfo();
                    apkInfo.apkDownloadUrl = downloadInfo.getApkDownloadUrl();
                    apkInfo.apkDownloadPath = getDownloadApkFile(downloadInfo.getApkDownloadUrl()).getAbsolutePath();
                    apkInfo.apkName = TextUtils.isEmpty(downloadInfo.getApkName())? getApkName(downloadInfo.getApkDownloadUrl()):downloadInfo.getApkName();
                    apkInfo.apkPackageName = downloadInfo.getApkPackageName();
                    KsyunSilentInstallManager.getInstance().setKsyunApkInfo(apkInfo);
                    KsyunSilentInstallManager.getInstance().init(mContext);
                    KsyunSilentInstallManager.getInstance().bindGameCenterService(new KsyunIpcManager.ServiceConnectionListener() {
                        @Override
                        public void onServiceConnected() {
                            KsyLog.d("SilentInstall","本地已经有apk,开始静默安装");
                            KsyunSilentInstallManager.getInstance().silentInstallApk();
                        }
                        @Override
                        public void onServiceConnectFail() {
                            KsyLog.d("SilentInstall","本地已经有apk,开始默认安装");
                            launchInstall(downloadInfo.getApkDownloadUrl(),downloadInfo.getApkName());
                        }
                        @Override
                        public void onServiceDisconnected() {
                        }
                    });
                }else {
                    launchInstall(downloadInfo.getApkDownloadUrl(),downloadInfo.getApkName());
                }
                break;
            case 2:
                KsyLog.i("AppDownload"," downloadApkAction 已经安装，直接打开 ---> ");
                //进入app
                openApkAction(downloadInfo.getApkPackageName());
                break;
            case 3:
                KsyLog.i("AppDownload"," downloadApkAction 去下载 ---> ");
                //去下载
                downloadApkJudge(downloadInfo,downloadStatus);
                break;
        }
    }

    private void downloadApkJudge(final DownloadItemInfo downloadInfo, final DownloadStatus downloadStatus) {

        String apkUrl = downloadInfo.getApkDownloadUrl();
        String packageName = downloadInfo.getApkPackageName();
        String apkName = downloadInfo.getApkName();
        int netType = NetUtils.getNetType(mContext);
        KsyLog.i("AppDownload"," 下载apk 网络状态 netType = " + netType);
        if (netType == 4) {
            if (!TextUtils.isEmpty(apkUrl)) {
                KsyLog.i("AppDownload", " 下载apk wifi环境 --->去下载 apkUrl = " + apkUrl);
                //miui环境 && 已经安装游戏中心
                if (KsyunSilentInstallManager.getInstance().isInMIUIEnv() &&
                        KsyunSilentInstallManager.getInstance().isInstallGameCenterApp(mContext)) {
                    //获取数据进行保存
                    KsyunApkInfo apkInfo = new KsyunApkInfo();
                    apkInfo.apkDownloadUrl = apkUrl;
                    apkInfo.apkDownloadPath = getDownloadApkFile(apkUrl).getAbsolutePath();
                    apkInfo.apkName = TextUtils.isEmpty(apkName) ? getApkName(apkUrl) : apkName;
                    apkInfo.apkPackageName = packageName;
                    KsyunSilentInstallManager.getInstance().setKsyunApkInfo(apkInfo);
                    KsyunSilentInstallManager.getInstance().init(mContext);
                    KsyunSilentInstallManager.getInstance().bindGameCenterService(new KsyunIpcManager.ServiceConnectionListener() {
                        @Override
                        public void onServiceConnected() {
                            KsyLog.d("SilentInstall", "连接成功，initGameCenter");
                            KsyunSilentInstallManager.getInstance().initGameCenter();
                            pushEventForClickAndMidDownLoad(downloadInfo);
                        }

                        @Override
                        public void onServiceConnectFail() {
                            KsyLog.d("SilentInstall", "第一次连接失败，默认下载逻辑");
                            downloadApk(downloadInfo,downloadStatus);
                        }

                        @Override
                        public void onServiceDisconnected() {
                        }
                    });
                } else {
                    downloadApk(downloadInfo,downloadStatus);
                }
            }  else {
                KsyLog.e("AppDownload"," 下载apk wifi环境  apkUrl == null ");
            }
        } else {
            if (!KsyunAdSdkProxy.getInstance().getCloseSdkMobileLoad()){
                KsyLog.w("VideoDownload","请注意下载使用网络：Mobile NetWork");
                showApkDownloadDialog(downloadInfo, downloadStatus);
            } else {
                KsyLog.w("VideoDownload","关闭 Mobile网络下载");
            }
        }


    }

    public void pushEventForClickAndMidDownLoad(DownloadItemInfo downloadInfo) {
        ClickInfo clickInfo = downloadInfo.getClickInfo();
        if (clickInfo == null) {
            KsyLog.e("AdBehavior","clickInfo == null不合理，触发下载肯定有点击事件");
        } else {
            if (clickInfo.isMidCilck) {
                StatisClient.getInstance().pushAdEvent(102012, clickInfo.duration);
            }
        }
    }

    public void downloadApk(DownloadItemInfo downloadInfo,DownloadStatus downloadStatus) {
        String url = downloadInfo.getApkDownloadUrl();
        String packageName = downloadInfo.getApkPackageName();
        String apkName = downloadInfo.getApkName();

        Toast.makeText(mContext, "应用开始下载...", Toast.LENGTH_SHORT).show();
        StatisClient.getInstance().pushAdEvent(102009,0);

        pushEventForClickAndMidDownLoad(downloadInfo);
        EventBus.getDefault().post(new ApkLoadStatusEvent(1, new DownLoadInfo(downloadInfo.getAdslotId(),downloadInfo.getApkName(),downloadInfo.getApkPackageName())));

        mApkUrl = url;
        KsyLog.i("AppDownload","getDownloadApkFile(url) = "+getDownloadApkFile(url));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setTitle(apkName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(getDownloadApkFile(url)));
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadApkId = downloadManager.enqueue(request);
        mDownLoadMap.put(downloadApkId, downloadStatus);
        ApkDownloadInfoCache apkDownloadInfoCache = new ApkDownloadInfoCache();
        apkDownloadInfoCache.setDownloadApkId(downloadApkId);
        apkDownloadInfoCache.setApkPackageName(packageName);
        KsyApkInfoCacheManager.getInstance(mContext).saveSingleData(apkDownloadInfoCache);
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 获取视频地址
     */
    public String getDownloadVideoPath(String videoUrl) {
        String[] urlArr = videoUrl.split("/");
        //下载过程中使用临时目录
        mCacheVideoPath = FileUtils.getVideoCachePathTemp(mContext);
        if (mCacheVideoPath != null) {
            KsyLog.i("VideoDownload"," mCacheVideoPath = "+mCacheVideoPath);
            File logFileTemp = new File(mCacheVideoPath);
            if (!logFileTemp.exists()) {
                logFileTemp.mkdir();
            }
        } else {
            KsyLog.i("VideoDownload","mCacheVideoPath == null ");
        }
        String downLoadUrl = mCacheVideoPath + File.separator + urlArr[urlArr.length - 1];
        KsyLog.i("VideoDownload","downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null) {
            downLoadUrl = "";
        }
        return downLoadUrl;
    }

    public String getDownloadVideoPathTrue(String videoUrl) {
        String[] urlArr = videoUrl.split("/");
        String mCacheVideoPathTrue = FileUtils.getVideoCachePath(mContext);
        if (mCacheVideoPathTrue != null) {
            KsyLog.i("VideoDownload"," mCacheVideoPathTrue = " + mCacheVideoPathTrue);
            File logFileTemp = new File(mCacheVideoPathTrue);
            if (!logFileTemp.exists()) {
                logFileTemp.mkdir();
            }
        } else {
            KsyLog.i("VideoDownload"," mCacheVideoPath == null ");
        }
        String downLoadUrl = mCacheVideoPathTrue + File.separator + urlArr[urlArr.length - 1];
        KsyLog.i("VideoDownload"," downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null) {
            downLoadUrl = "";
        }
        return downLoadUrl;
    }


    private void deleteErrorVideo(String videoUrl) {
        String videoPath = getDownloadVideoPath(videoUrl);
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        } else{
            KsyLog.e("VideoDownload","videoPath == null ");
        }

    }

    public String getCacheVideoPath(String videoUrl) {
        String[] urlArr = videoUrl.split("/");
        mCacheVideoPath = FileUtils.getVideoCachePath(mContext);
        KsyLog.i("VideoDownload","获取下载视频路径 mCacheVideoPath = " + mCacheVideoPath);
        String downLoadUrl = mCacheVideoPath + File.separator + urlArr[urlArr.length - 1];
        KsyLog.i("VideoDownload","获取下载视频路径 downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null) {
            downLoadUrl = "";
        }
        return downLoadUrl;
    }

    private String getApkName(String url) {
        String apkName = MD5Utils.md5(url) + mApkSuffix;
        if (TextUtils.isEmpty(apkName)) {
            apkName = "";
        }
        return apkName;
    }

    private File getDownloadApkFile(String apkUrl) {
        KsyLog.d("AppDownload","getApkName(apkUrl) = "+getApkName(apkUrl));
        File file = new File(FileUtils.getApkCachePath(mContext), getApkName(apkUrl));
        if (file == null) {
            file = null;
        }
        return file;
    }

    private void checkStatus(long downloadId, DownloadStatus downloadStatus) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        int columnIndexBytesDownLoadSoFar;
        int columnIndexBytesTotal;
        if (cursor.moveToFirst()) {
            columnIndexBytesDownLoadSoFar = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            columnIndexBytesTotal =  cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            int bytes_downloaded = cursor.getInt(columnIndexBytesDownLoadSoFar);
            int bytes_total = cursor.getInt(columnIndexBytesTotal);

            if (bytes_total != 0) {
                int pro = (int) ((bytes_downloaded * 100L) / bytes_total);
                downloadStatus.downloadProgress(pro);
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            KsyLog.i("AppDownload"," checkStatus status = "+status);
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    downloadStatus.onDownloadPending();
                    break;
                case DownloadManager.STATUS_PAUSED:
                    downloadStatus.onDownloadPause();
                    KsyLog.i("AppDownload", downloadId + " DownloadManager.STATUS_PAUSED ");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    KsyLog.i("AppDownload", downloadId + "STATUS_RUNNING");
                    downloadStatus.onDownloadRunning();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    downloadStatus.onDownloadSuccessful();
                    KsyLog.i("AppDownload","STATUS_SUCCESSFUL downloadId ="+downloadId+">>downloadApkId = "+downloadApkId);
                    if (downloadId == downloadApkId) {
                        StatisClient.getInstance().pushAdEvent(102000,0);
                        String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        launchInstall(mApkUrl, title);
                    }
                    break;

                case DownloadManager.STATUS_FAILED:
                    KsyLog.e("AppDownload", downloadId + "STATUS_FAILED");
                    downloadStatus.onDownloadFailed();
                    break;
            }

        }
        cursor.close();
    }

    public int checkDownload(String apkUrl,String packageName) {
        int apkStutus = 1;
        //1 =  本地已经有apk，直接安装； 2 = 已经安装；3 = 重新下载
        if (isApkAlreadyInstalled(packageName)) {
            KsyLog.i("AppDownload", packageName + " Installed");
            apkStutus = 2;
        } else if (FileUtils.isExistsApk(getDownloadApkFile(apkUrl))) {
            KsyLog.i("AppDownload", apkUrl + " existsApk");
        } else {
            KsyLog.i("AppDownload", packageName + " download =" + apkUrl);
            apkStutus = 3;
        }
        return apkStutus;
    }

    public void launchInstall(String apkUrl, String title) {
        File downloadFile = getDownloadApkFile(apkUrl);
        KsyLog.e("AppDownload","launchInstall downloadFile = "+downloadFile );
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            if (mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        } catch (Throwable e) {
            KsyLog.e("AppDownload"," e = "+e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                KsyLog.i("AppDownload", "mContext.getPackageName() = " + mContext.getPackageName());
                Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", downloadFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Throwable throwable) {
                KsyLog.e("AppDownload", "launchInstall error=" + throwable);
                throwable.printStackTrace();
            }
        } else {
            intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        KsyunApkInfo ksyunApkInfo = new KsyunApkInfo();
        ksyunApkInfo.apkDownloadUrl = apkUrl;
        ksyunApkInfo.apkName = title;
        SdkEventManager.getInstance(mContext).saveInstallEvent(ksyunApkInfo,1,1);
        StatisClient.getInstance().pushAdEvent(102010, 0);
    }

    public boolean isApkAlreadyInstalled( String packageName) {
        final boolean isInstall = isInstalled(packageName);
        return isInstall;
    }

    private boolean isInstalled(String packageName) {
        try {
            synchronized (lockObject){
                mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
        } catch (PackageManager.NameNotFoundException e) {
            KsyLog.e("AppDownload", packageName + " NameNotFoundException = ");
            e.printStackTrace();
            return false;
        }catch (RuntimeException e){
            KsyLog.e("AppDownload","RuntimeException e = "+e.getMessage());
            return false;
        }
        return true;
    }

    private void openApkAction(String apkPackageName) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(apkPackageName);
            if (intent == null) {
                KsyLog.e("AppDownload","openApkAction intent == null");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            KsyLog.e("AppDownload","openApkAction error");
            e.printStackTrace();
        }
    }

    public void deleteVideo() {
        ArrayList<String> exprieResourcePaths = KsyCacheManager.getInstance(mContext).checkExprieResourcePaths();
        if (exprieResourcePaths!= null) {
            if(exprieResourcePaths.size()>0){
                FileUtils.deleteExpireVideo(exprieResourcePaths);
                KsyLog.i("VideoDownload"," 删除过期视频  ----> 成功");
            } else {
                KsyLog.i("VideoDownload","exprieResourcePaths.size() == 0 ---->不需要删除 ");
            }
        } else {
            KsyLog.i("VideoDownload","exprieResourcePaths == null -->不需要删除");
        }
    }

    public boolean isApkDownloading() {
        downloadIds = KsyApkInfoCacheManager.getInstance(mContext).checkCacheSize();
        KsyLog.i("AppDownload","downloadIds.size() = "+downloadIds.size());
        Cursor cursor =null;
        if (downloadIds.size() == 0)
            return false;
        long[] downloadIdsArray = PluginUtil.toArray(downloadIds);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadIdsArray).setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        cursor = downloadManager.query(query);
        boolean result = cursor.moveToFirst();
        KsyLog.i("AppDownload","result = "+result);
        PluginUtil.closeQuietly(cursor);
        return result;
    }


    public void clearCacheAction() {

        File videoFileTemp = new File(FileUtils.getVideoCachePath(mContext));
        KsyLog.i("VideoDownload","videoFileTemp = "+videoFileTemp+">>>>FileUtils.getVideoCachePath(mContext) = "+FileUtils.getVideoCachePath(mContext));

        File apkFile = new File(FileUtils.getApkCachePath(mContext));
        KsyLog.i("VideoDownload","apkFile ="+apkFile +">>FileUtils.getApkCachePath(mContext) = "+FileUtils.getApkCachePath(mContext));

        File videoCachePathTemp = new File(FileUtils.getVideoCachePathTemp(mContext));
        KsyLog.i("VideoDownload","videoCachePathTemp = "+videoFileTemp +">>>>FileUtils.videoCachePathTemp(mContext) = "+FileUtils.getVideoCachePathTemp(mContext));

        boolean isSuccessTemp = FileUtils.deleteDir(videoCachePathTemp);
        if (isSuccessTemp) {
            KsyLog.i("VideoDownload","Successfully deleted  videoCachePathTemp: ");
        } else {
            KsyLog.e("VideoDownload","Failed to deleted   videoCachePathTemp ");
        }

        boolean isSuccess = FileUtils.deleteDir(videoFileTemp);
        if (isSuccess) {
            KsyLog.i("VideoDownload","Successfully deleted video directory: ");
        } else {
            KsyLog.e("VideoDownload","Failed to deleted video directory ");
        }

        boolean isSuccess2 = FileUtils.deleteDir(apkFile);
        if (isSuccess2) {
            KsyLog.i("VideoDownload","Successfully deleted apk directory: ");
        } else {
            KsyLog.e("VideoDownload","Failed to deleted apk directory ");
        }

        boolean isPrepareSuccess = FileUtils.cleanAutoCacheInfo(mContext);
        if (isPrepareSuccess){
            KsyLog.i("VideoDownload","Successfully deleted auto directory: ");
        } else {
            KsyLog.e("VideoDownload","Failed to deleted auto directory ");
        }
        boolean cleanStatisAndDeviceInfo = FileUtils.cleanStatisAndDeviceInfo(mContext);
        if (cleanStatisAndDeviceInfo){
            KsyLog.i("VideoDownload","Successfully deleted auto directory: statisAndDeviceInfo");
        } else {
            KsyLog.e("VideoDownload","Failed to deleted auto directory statisAndDeviceInfo");
        }

        KsyCacheManager.getInstance(mContext).clearDbCache();

    }

    public boolean checkFileIsExists(String vvideoUrl){
        boolean isExists = false;
        String videoPath = getCacheVideoPath(vvideoUrl);
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                isExists = true;
            }
            KsyLog.e("VideoDownload","video cache is exists="+isExists);
        }else{
            KsyLog.e("VideoDownload",vvideoUrl+" videoPath == null ");
            isExists = false;
        }
        return isExists;
    }
}
