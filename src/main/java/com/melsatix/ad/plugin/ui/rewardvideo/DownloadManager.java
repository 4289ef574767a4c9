/*
 * Handles two kinds of download for the ad plugin: reward videos fetched over HTTP into a
 * temporary directory and then recorded as cached, and APK files handed to Android's system
 * DownloadManager and then installed or opened. Video requests pass through a network check and
 * the mobile-data switch, then either report an existing file or start or join one in-flight
 * download per URL. Slots waiting on that URL are tracked in mLoadIngMap and are all notified when
 * it completes. APK downloads are tracked by system download id in mDownLoadMap. A broadcast
 * receiver, registered when the first id is added, polls each id on completion and launches the
 * installer.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.app.Activity;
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
import com.melsatix.ad.plugin.cache.AutoCacheManager;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.ApkLoadStatusEvent;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.ProgressInfo;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.silentinstall.ipc.KsyunIpcManager;
import com.melsatix.ad.plugin.silentinstall.manager.KsyunSilentInstallManager;
import com.melsatix.ad.plugin.statis.StatisManager;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.statis.cache.SdkEventReporter;
import com.melsatix.ad.plugin.utils.DialogUtils;
import com.melsatix.ad.plugin.utils.FileProvider;
import com.melsatix.ad.plugin.utils.FileUtils;
import com.melsatix.ad.plugin.utils.MD5Utils;
import com.melsatix.ad.plugin.utils.NetworkUtils;
import com.melsatix.ad.plugin.utils.PluginUtil;
import com.melsatix.ad.sdk.DownLoadInfo;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers normally reach this through getInstance, so that the in-flight maps and the registered
 * receiver are shared. The public constructor builds a separate instance whose maps start empty
 * and whose receiver is registered independently.
 */
public class DownloadManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    private static volatile DownloadManager mInstance = null;
    private Context mContext;
    /**
     * System download service handle, assigned on every enqueue. checkStatus queries through it,
     * so it relies on downloadPlugin or startApkDownload having run in this instance first.
     */
    private android.app.DownloadManager downloadManager;
    private String mApkUrl;
    /**
     * Final video directory, reassigned on each download call; getCacheVideoPath writes the same
     * directory into mCacheVideoPath instead.
     */
    private String mRealVideoPath;
    /**
     * Temporary video directory, reassigned by download, downloadAutoCache and
     * getDownloadVideoPath, and overwritten with the final directory by getCacheVideoPath.
     */
    private String mCacheVideoPath;
    /**
     * Activity used only to host the mobile-network confirmation dialog; either dialog button sets
     * it back to null.
     */
    private Activity mActivity;
    private static final String APK_SUFFIX = ".apk";
    /**
     * Maps system download id to its listener. The receiver is registered when this map grows to
     * one entry and unregistered when a broadcast leaves it empty.
     */
    private HashMap<Long, DownloadStatusListener> mDownLoadMap = new HashMap<>();
    /**
     * Holds only ids enqueued by startApkDownload. An id found here on success triggers
     * launchInstall, so plugin downloads finish without an install.
     */
    private HashMap<Long, String> mApkUrlMap = new HashMap<>();
    /**
     * Maps video URL to the slots waiting for it. A key's presence means an HTTP download is in
     * flight. dealLoadIngCache removes it on success and deleteErrorVideo removes it on error.
     */
    private HashMap<String, List<LoadIngAdInfo>> mLoadIngMap = new HashMap<>();
    /**
     * Serialises only the package-manager lookups in isInstalled; the HashMaps here are used
     * without it.
     */
    private static final Object lockObject= new Object();
    /**
     * Id of the last download enqueued by startApkDownload, used only in the success log;
     * downloadPlugin uses a local of the same name and leaves this unchanged.
     */
    private long downloadApkId;
    /**
     * Refilled from the persisted APK cache on each isApkDownloading call.
     */
    private List<Long> downloadIds = new ArrayList<>();

    public DownloadManager(Context context){
        mContext = context;
    }

    /**
     * The context passed by the first caller is kept for the life of the instance; contexts passed
     * later are ignored.
     */
    public static DownloadManager getInstance(Context context){
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Must be called before a mobile-network downloadApk for the confirmation dialog to appear;
     * without it the download starts straight away.
     */
    public void attachActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Callbacks for video downloads. onStart and onResume come from progress codes, and onPause
     * comes when the HTTP response arrives. onSuccess fires on completion or when the final file
     * already exists, and onFail or onError on failure.
     */
    public interface DownloadCallback {

        void onStart();

        void onError(Error error);

        void onResume();

        void onPause();

        void onSuccess();

        void onFail();

    }



    /**
     * Callbacks for system-managed APK and plugin downloads, invoked from checkStatus each time a
     * completion broadcast arrives; downloadProgress receives a percentage from 0 to 100.
     */
    public interface DownloadStatusListener {
          void onDownloadSuccessful();

        void onDownloadFailed();

        void onDownloadPending();

        void onDownloadPause();

        void onDownloadRunning();

        void downloadProgress(int progress);
    }



    /**
     * Callers pass state 1 with the final-directory path when a video is ready, and state 2 with
     * an empty path when its download failed.
     */
    public void notifyVideoCached(String adKey, String slotId, int state, String filePath) {
        AdCacheDatabase.getInstance(mContext).changeCacheState(adKey,slotId,state,filePath);
    }



    /**
     * Names the local file after the URL's last path segment, so a URL ending in /ads/clip.mp4
     * maps to clip.mp4 in both the temporary and final directories. Two URLs with the same last
     * segment share one file.
     */
    public void download(final String adKey,final String adSlotId,final String videoUrl, DownloadCallback downloadVideoStatus){
        // A null URL throws here, before the empty check in downLoadVideoWithFile. Java's split
        // drops trailing empty strings, so a URL ending in a slash uses the segment before it, and
        // an empty URL yields one empty segment.
        String[] urlArr = videoUrl.split("/");

        mRealVideoPath = FileUtils.getVideoCachePath(mContext);
        mCacheVideoPath = FileUtils.getVideoCachePathTemp(mContext);

        File tempDir = new File(mCacheVideoPath);
        File cacheDir = new File(mRealVideoPath);
        // mkdir creates only the last directory level, so this relies on the parent cache
        // directory already existing.
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        File file = new File(mCacheVideoPath, urlArr[urlArr.length - 1]);
        File realFile = new File(mRealVideoPath, urlArr[urlArr.length - 1]);

        Logger.info("VideoDownload","file = " + file);
        int netType = NetworkUtils.getNetworkType(mContext);
        Logger.info("VideoDownload","netType = " + netType);
        if (netType == NetworkUtils.NETWORK_WIFI) {
            Logger.warn("VideoDownload","请注意下载使用网络：WIFI");
            downLoadVideoWithFile(adKey,adSlotId,videoUrl,downloadVideoStatus,file,realFile);
        } else {
            // With mobile download switched off, the request ends here and the callback is never
            // invoked.
            if (!KsyunAdSdkProxy.getInstance().getCloseSdkMobileLoad()){
                Logger.warn("VideoDownload","请注意下载使用网络：Mobile NetWork");
                downLoadVideoWithFile(adKey, adSlotId, videoUrl, downloadVideoStatus, file, realFile);
            } else {
                Logger.warn("VideoDownload","关闭 Mobile网络下载");
            }

        }
    }

    /**
     * Decides by which files exist. If neither exists, it downloads and records a miss. A
     * temporary file without a final file is treated as unfinished and handled the same way. If
     * the final file exists, it records a hit, marks the slot cached, posts the preload event and
     * reports success. When both exist, only the final-file branch acts.
     */
    private void downLoadVideoWithFile(String adKey, String adSlotId, String videoUrl,
                                       DownloadCallback downloadVideoStatus, File file, File realFile) {
        if (!file.exists() && !realFile.exists()) {
            if (!TextUtils.isEmpty(videoUrl)) {
                //避免多次重复下载，先判断当前是否正在下载
                if (!mLoadIngMap.containsKey(videoUrl)) {
                    // 文件不存在   --->去下载
                    Logger.info("VideoDownload","下载视频  文件不存在 --->去下载 videoUrl = " + videoUrl);
                    Logger.info("LOADED_VIDEO","下载视频  文件不存在 --->去下载 videoUrl = " + videoUrl);
                    downloadVideoAction(adKey, adSlotId, videoUrl, getDownloadVideoPath(videoUrl),
                            downloadVideoStatus);
                }
                // 加入LoadingList
                cacheLoadingAdInfo(videoUrl,adSlotId,adKey);
                //保存命中率
                SdkEventReporter.getInstance(mContext).saveAdHit(adSlotId,adKey,false);
            } else {
                Logger.error("VideoDownload","下载视频失败，地址为空, adSlotId = " + adSlotId);
            }
        } else {
            Logger.info("VideoDownload","下载视频  video exists ");
            Logger.info("LOADED_VIDEO","下载视频  video exists");
            // A leftover temporary file is downloaded again to the same temporary path unless that
            // URL is already in flight.
            if (file.exists() && !realFile.exists()){
                Logger.warn("LOADED_VIDEO",adSlotId +",临时文件 exists, 真实文件不存在");
                if (!mLoadIngMap.containsKey(videoUrl)) {
                    downloadVideoAction(adKey, adSlotId, videoUrl, getDownloadVideoPath(videoUrl), downloadVideoStatus);
                }
                // 加入 LoadingList
                cacheLoadingAdInfo(videoUrl,adSlotId,adKey);
                //保存命中率
                SdkEventReporter.getInstance(mContext).saveAdHit(adSlotId,adKey,false);
            }
            if (realFile.exists()){
                Logger.warn("LOADED_VIDEO",adSlotId +",临时文件 exists, 真实文件都存在");
                //保存命中率
                SdkEventReporter.getInstance(mContext).saveAdHit(adSlotId,adKey,true);
                //如果存在，需要通知数据库
                notifyVideoCached(adKey, adSlotId, 1, getCachedPath(videoUrl));
                // Posts the same event that dealLoadIngCache posts after a fresh download, so
                // listeners see one shape whether the video was cached or just fetched.
                EventBus.getDefault().post(new PreloadListenerEvent(3, adSlotId, 0, ""));
                downloadVideoStatus.onSuccess();
            }

        }
    }

    /**
     * Same flow as download but driven by a DownloadVideoInfo. A null info is only logged, with no
     * callback. Unlike download, it logs no WIFI warning, and a cache hit posts no
     * PreloadListenerEvent.
     */
    public void downloadAutoCache(DownloadVideoInfo downloadVideoInfo, DownloadCallback downloadVideoStatus){
        if (downloadVideoInfo == null) {
            Logger.error("AUTOCACHEADMANAGER","videoInfo = null");
        } else {
            String[] urlArr = downloadVideoInfo.getVideoUrl().split("/");

            mRealVideoPath = FileUtils.getVideoCachePath(mContext);
            mCacheVideoPath = FileUtils.getVideoCachePathTemp(mContext);

            File tempDir = new File(mCacheVideoPath);
            File cacheDir = new File(mRealVideoPath);
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            File file = new File(mCacheVideoPath, urlArr[urlArr.length - 1]);
            File realFile = new File(mRealVideoPath, urlArr[urlArr.length - 1]);

            Logger.info("AUTOCACHEADMANAGER","file = " + file);
            int netType = NetworkUtils.getNetworkType(mContext);
            Logger.info("AUTOCACHEADMANAGER","netType = " + netType);
            if (netType == NetworkUtils.NETWORK_WIFI) {
                autocacheLoadVideoWithFile(downloadVideoInfo,downloadVideoStatus,file,realFile);
            } else {
                if (!KsyunAdSdkProxy.getInstance().getCloseSdkMobileLoad()){
                    Logger.warn("VideoDownload","请注意下载使用网络：Mobile NetWork");
                    autocacheLoadVideoWithFile(downloadVideoInfo, downloadVideoStatus, file, realFile);
                } else {
                    Logger.warn("VideoDownload","关闭 Mobile网络下载");
                }

            }
        }
    }

    /**
     * Mirrors downLoadVideoWithFile, but starts downloads through downloadAutoCacheVideo and reads
     * URL, slot and key from videoInfo.
     */
    private void autocacheLoadVideoWithFile(DownloadVideoInfo videoInfo, DownloadCallback downloadVideoStatus, File file, File realFile) {
        if (!file.exists() && !realFile.exists()) {
            if (!TextUtils.isEmpty(videoInfo.getVideoUrl())) {
                //自动缓存请求视频，避免多次重复下载，先判断当前是否正在下载
                if (!mLoadIngMap.containsKey(videoInfo.getVideoUrl())) {
                    Logger.info("AUTOCACHEADMANAGER","不存在缓存文件，" + videoInfo.getVideoUrl());
                    downloadAutoCacheVideo(videoInfo.getAdKey(), videoInfo.getAdSlotId(),
                            videoInfo.getVideoUrl(), getDownloadVideoPath(videoInfo.getVideoUrl()),
                            downloadVideoStatus);
                }
                // 加入LoadingList
                cacheLoadingAdInfo(videoInfo.getVideoUrl(),videoInfo.getAdSlotId(),videoInfo.getAdKey());
                //保存命中率
                SdkEventReporter.getInstance(mContext).saveAdHit(videoInfo.getAdSlotId(),videoInfo.getAdKey(),false);
            } else {
                Logger.error("AUTOCACHEADMANAGER","下载地址为空, adSlotId = " + videoInfo.getAdSlotId());
            }
        } else {
            Logger.info("AUTOCACHEADMANAGER","下载视频 wifi环境 video exists ");
            if (file.exists() && !realFile.exists()){
                Logger.warn("AUTOCACHEADMANAGER","临时文件 exists, 真实文件    不存在");
                if (!mLoadIngMap.containsKey(videoInfo.getVideoUrl())) {
                    downloadAutoCacheVideo(videoInfo.getAdKey(), videoInfo.getAdSlotId(),
                            videoInfo.getVideoUrl(), getDownloadVideoPath(videoInfo.getVideoUrl()),
                            downloadVideoStatus);
                }
                // 加入LoadingList
                cacheLoadingAdInfo(videoInfo.getVideoUrl(),videoInfo.getAdSlotId(),videoInfo.getAdKey());
                //保存命中率
                SdkEventReporter.getInstance(mContext).saveAdHit(videoInfo.getAdSlotId(),videoInfo.getAdKey(),false);
            }
            if (realFile.exists()){
                Logger.warn("AUTOCACHEADMANAGER","临时文件 exists, 真实文件    都存在");
                //保存命中率
                SdkEventReporter.getInstance(mContext).saveAdHit(videoInfo.getAdSlotId(),videoInfo.getAdKey(),true);
                //如果存在，需要通知数据库
                notifyVideoCached(videoInfo.getAdKey(),videoInfo.getAdSlotId(),1, getCachedPath(videoInfo.getVideoUrl()));
                // No PreloadListenerEvent is posted on this path; only the caller's callback and
                // the database learn of the hit.
                downloadVideoStatus.onSuccess();
            }

        }
    }

    /**
     * Adds a slot once per URL. For example, with the URL mapped to [A], slot A leaves the list
     * unchanged, while slot B makes it [A, B]. Only slot ids are compared, so an existing slot
     * keeps its first adKey.
     */
    private void cacheLoadingAdInfo(String videoUrl,String slotId,String adKey) {
        if (mLoadIngMap.containsKey(videoUrl)){
            //map中已经加入此videoUrl
            Logger.info("LOADED_VIDEO","LoadingMap 中 ---- 缓存过此 videoUrl = " + videoUrl);
                List<LoadIngAdInfo> loadIngAdInfos = mLoadIngMap.get(videoUrl);
                boolean isAdded = false;
                // The loop does not stop at a match; it scans the whole list, and any one match
                // suppresses the add.
                for (LoadIngAdInfo e : loadIngAdInfos) {
                    if (e.getAdSlotId().equals(slotId))
                        isAdded = true;
                }
                if(!isAdded){
                    Logger.info("LOADED_VIDEO","LoadingMap 中 slotId 不重复，正常添加");
                    // Appends through a second lookup of the same list object read above.
                    mLoadIngMap.get(videoUrl).add(new LoadIngAdInfo(slotId,adKey));
                } else {
                    Logger.info("LOADED_VIDEO","LoadingMap 中 slotId 重复，不添加");
                }
        } else {
            //map中还没有缓存过此videoUrl
            Logger.info("LOADED_VIDEO","LoadingMap 中还没有缓存过此videoUrl");
            List<LoadIngAdInfo> loadIngAdInfos = new ArrayList<>();
            loadIngAdInfos.add(new LoadIngAdInfo(slotId,adKey));
            mLoadIngMap.put(videoUrl,loadIngAdInfos);
        }
    }

    /**
     * Starts the HTTP download of videoUrl into the temporary path. The response listener reports
     * the request outcome, and the progress listener drives every other callback. Completion marks
     * all waiting slots cached with the final-directory path from getCachedPath, though the bytes
     * were written to downloadPath.
     */
    private void downloadAutoCacheVideo(final String adKey, final String adSlotId,final String videoUrl, String downloadPath, final DownloadCallback downloadVideoStatus) {
        HttpRequestHelper.download(videoUrl, downloadPath, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                Logger.info("AUTOCACHEADMANAGER","video path = " + response);
                // The HTTP response is reported to the caller as onPause; completion is reported
                // only through the progress codes below.
                downloadVideoStatus.onPause();
            }

            @Override
            public void onError(Error error) {
                downloadVideoStatus.onError(error);
                // Removes the URL from the in-flight map so a later request can restart it, and
                // deletes the partial temporary file. Other slots waiting on this URL get no
                // notification.
                deleteErrorVideo(videoUrl);

            }
        }, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progress) {
                // Status codes are compared as literals, each mapped to one callback; any other
                // code is ignored.
                if (progress.getStatueCode() == 10000) {
                    downloadVideoStatus.onStart();
                } else if (progress.getStatueCode() == 10001) {
                    downloadVideoStatus.onResume();
                } else if (progress.getStatueCode() == 10002) {
                    //下载成功，缓存地址
                    AutoCacheManager.getInstance().addCache(getDownloadVideoPath(videoUrl), videoUrl);
                    Logger.info("AUTOCACHEADMANAGER","getCachedPath(videoUrl) = "
                            + getCachedPath(videoUrl) + " >>> DOWNLOAD_FILE_DONE ");
                    // Must run before onSuccess so that the database rows and preload events for
                    // every waiting slot exist by the time the caller continues.
                    dealLoadIngCache(videoUrl);
                    downloadVideoStatus.onSuccess();

                } else if (progress.getStatueCode() == 10003) {
                    Logger.info("AUTOCACHEADMANAGER","getCachedPath(videoUrl) = "
                            + getCachedPath(videoUrl) + " >>> DOWNLOAD_FILE_FAIL ");
                    // Only the requesting slot is marked state 2. The other waiting slots are
                    // dropped from the map by deleteErrorVideo without any database update.
                    deleteErrorVideo(videoUrl);
                    notifyVideoCached(adKey,adSlotId,2,"");
                    downloadVideoStatus.onFail();
                }
            }
        });
    }


    /**
     * Same flow as downloadAutoCacheVideo for requests made through download, with extra logging
     * of each transition.
     */
    private void downloadVideoAction(final String adKey,final String adSlotId, final String videoUrl, String downloadPath, final DownloadCallback downloadVideoStatus) {
        HttpRequestHelper.download(videoUrl, downloadPath, new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                Logger.info("VideoDownload","video path = " + response);
                // As in the auto-cache path, the HTTP response becomes onPause and success waits
                // for the progress code.
                downloadVideoStatus.onPause();
                Logger.info("VideoDownload","下载视频 请求成功 --> response.toString() " + response.toString());
            }

            @Override
            public void onError(Error error) {
                downloadVideoStatus.onError(error);
                Logger.error("VideoDownload","下载视频 请求失败 --> error.getMessage() " + error.getMessage() + ">>>error.getErrorCode() ="+ error.getErrorCode());
                // Clears the in-flight entry and the partial file so the next request starts over.
                deleteErrorVideo(videoUrl);

            }
        }, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progress) {
                if (progress.getStatueCode() == 10000) {
                    downloadVideoStatus.onStart();
                    Logger.info("VideoDownload","下载视频 HttpRequestManager.DOWNLOAD_FILE_START ");
                } else if (progress.getStatueCode() == 10001) {
                    downloadVideoStatus.onResume();
                } else if (progress.getStatueCode() == 10002) {
                    //下载成功，缓存地址
                    AutoCacheManager.getInstance().addCache(getDownloadVideoPath(videoUrl), videoUrl);
                    Logger.info("VideoDownload","getDownloadVideoPath(videoUrl) = " + getDownloadVideoPath(videoUrl) + " >>> DOWNLOAD_FILE_DONE ");
                    Logger.info("VideoDownload","getCachedPath(videoUrl) = " + getCachedPath(videoUrl) + " >>> DOWNLOAD_FILE_DONE ");
                    dealLoadIngCache(videoUrl);
                    downloadVideoStatus.onSuccess();

                } else if (progress.getStatueCode() == 10003) {
                    // Clears the in-flight entry before the failing slot's database row is set to
                    // state 2.
                    deleteErrorVideo(videoUrl);
                    notifyVideoCached(adKey,adSlotId,2,"");
                    Logger.error("VideoDownload","onDownloadFailed");
                    downloadVideoStatus.onFail();
                }
            }
        });
    }


    /**
     * For each waiting slot, writes state 1 with the final path and posts a preload event, then
     * forgets the URL. For example, {u: [A, B]} gives two database updates and two events, and
     * leaves the map without u. The next request for u then goes back through the file checks.
     */
    private void dealLoadIngCache(String videoUrl) {
        if (mLoadIngMap.size() > 0) {
            if (mLoadIngMap.containsKey(videoUrl)) {
                List<LoadIngAdInfo> loadIngAdInfos = mLoadIngMap.get(videoUrl);
                for(LoadIngAdInfo e:loadIngAdInfos) {
                    Logger.warn("LOADED_VIDEO","dealLoadIngCache  post ENUM_PRELOAD_LISTENER_EVENT_ON_AD_LOADED," + e.getAdSlotId());
                    notifyVideoCached(e.getAdKey(), e.getAdSlotId(), 1, getCachedPath(videoUrl));
                    EventBus.getDefault().post(new PreloadListenerEvent(3, e.getAdSlotId(), 0, ""));
                }
                mLoadIngMap.remove(videoUrl);
            } else {
                Logger.error("LOADED_VIDEO","LoadIngMap not contain videoUrl = " + videoUrl);
            }

        } else {
            Logger.warn("LOADED_VIDEO","LoadIngMap size is 0");
        }
    }

    /**
     * Reached only on mobile networks. Without an activity, the download starts with no prompt and
     * no URL check. Ad type 2 also skips the prompt. Otherwise a confirmation dialog decides, and
     * only a confirm with a non-empty URL starts the download.
     */
    private void showApkDownloadDialog(final DownloadItemInfo downloadInfo, final DownloadStatusListener downloadStatus){
        if (mActivity == null){
            Logger.error("REWARD_VIDEO","mActivity == null ");
            startApkDownload(downloadInfo, downloadStatus);
        } else {
            if (downloadInfo.getAdType() == 2) {
                startApkDownload(downloadInfo, downloadStatus);
            } else {
                DialogUtils.getInstance(mActivity).showDialog(mActivity.getResources().getString(R.string.hint_message),
                        mActivity.getResources().getString(R.string.cancle), mActivity.getResources().getString(R.string.sure), new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onClick() {

                                // Clearing the activity after either button means each
                                // attachActivity allows one dialog; later mobile downloads without
                                // a new attach start without asking.
                                mActivity = null;
                            }
                        }, new DialogUtils.DialogButtonListener() {
                            @Override
                            public void onClick() {
                                if (!TextUtils.isEmpty(downloadInfo.getApkDownloadUrl())) {
                                    startApkDownload(downloadInfo, downloadStatus);
                                } else {
                                    Logger.error("REWARD_VIDEO", "apkUrl == null ");
                                }

                                // Cleared after the download is started, so startApkDownload still
                                // runs while the activity is attached.
                                mActivity = null;
                            }
                        }, true);
            }

        }
    }

    /**
     * On each completion broadcast, polls every tracked download id, not just the one that
     * finished, so pending, paused and running states are reported too.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Iterates over a copy because checkStatus removes finished and failed ids from
            // mDownLoadMap during the loop.
            for (Map.Entry<Long, DownloadStatusListener> downloadEntry : new HashMap<>(mDownLoadMap).entrySet()) {
                checkStatus(downloadEntry.getKey(), downloadEntry.getValue());
                Logger.info("VideoDownload","downloadEntry.getKey() = " + String.valueOf(downloadEntry.getKey())+">>>downloadEntry.getValue() ="+String.valueOf(downloadEntry.getValue()));

            }
            // Unregisters once nothing is tracked; downloadPlugin and startApkDownload register
            // again when the map grows back to one entry.
            if (mDownLoadMap.isEmpty()) {
                mContext.unregisterReceiver(this);
            }
        }
    };

    //下载插件apk
    public void downloadPlugin(String downloadUrl, String fileName, DownloadStatusListener downloadStatus) {
        // This local id leaves the field downloadApkId unchanged.
        long downloadApkId;
        File downloadFile = new File(FileUtils.getPluginCacheDir(mContext), fileName);
        Logger.debug("AppDownload", "downloadPlugin: " + downloadFile.getPath());
        // An existing plugin file ends the call without any listener callback.
        if (downloadFile.exists()) {
            Logger.debug("AppDownload", fileName + "已存在");
        } else {
            try {
                android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(downloadUrl));
                request.setAllowedOverRoaming(false);
                // A hidden notification needs the DOWNLOAD_WITHOUT_NOTIFICATION permission.
                // Without it, enqueue throws a SecurityException, which the catch below turns into
                // onDownloadFailed.
                request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDestinationUri(Uri.fromFile(downloadFile));
                downloadManager = (android.app.DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadApkId = downloadManager.enqueue(request);
                // Not added to mApkUrlMap, so checkStatus reports success for this id but never
                // starts an install.
                mDownLoadMap.put(downloadApkId, downloadStatus);
                if (mDownLoadMap.size() == 1) {
                    mContext.registerReceiver(receiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
            }catch (Exception e){
                e.printStackTrace();
                downloadStatus.onDownloadFailed();
            }
        }
    }

    /**
     * 下载apk
     */
    public void downloadApk(final DownloadItemInfo downloadInfo, final DownloadStatusListener downloadStatus) {
        // Kept in the field, though the steps below read the URL from downloadInfo again.
        mApkUrl= downloadInfo.getApkDownloadUrl();
        // Returns 1 when the APK file is already downloaded, 2 when the package is installed, and
        // 3 when it must be downloaded.
        int apkStatus = checkDownload(mApkUrl,downloadInfo.getApkPackageName());
        Logger.info("AppDownload"," downloadApkAction apkStatus = "+apkStatus);
        ClickInfo clickInfo = downloadInfo.getClickInfo();
        // The click is reported before the branch, so installing, opening and downloading all
        // count it.
        if (clickInfo == null) {
            Logger.error("AdBehavior","clickInfo == null不合理，触发下载肯定有点击事件");
        } else {
            StatisReporter.getInstance().reportClick(0, clickInfo.down_x, clickInfo.down_y,
                    clickInfo.up_x, clickInfo.up_y, clickInfo.duration);
        }
        StatisManager.trackPackage(downloadInfo.getApkPackageName());
        switch (apkStatus){
            case 1:
                Logger.info("AppDownload"," downloadApkAction 本地已经有apk，直接安装 ---> ");
                //MIUI环境且已安装游戏中心时走静默安装，否则默认安装
                if (KsyunSilentInstallManager.getInstance().isInMIUIEnv() &&
                        KsyunSilentInstallManager.getInstance().isInstallGameCenterApp(mContext)){
                    KsyunApkInfo apkInfo = new KsyunApkInfo();
                    apkInfo.apkDownloadUrl = downloadInfo.getApkDownloadUrl();
                    // Uses the same path that startApkDownload writes to, so the silent installer
                    // reads the file checkDownload just found.
                    apkInfo.apkDownloadPath = getDownloadApkFile(downloadInfo.getApkDownloadUrl()).getAbsolutePath();
                    // Without an APK name, falls back to the MD5 of the URL plus .apk, which is
                    // also the local file name.
                    apkInfo.apkName = TextUtils.isEmpty(downloadInfo.getApkName())? getApkName(downloadInfo.getApkDownloadUrl()):downloadInfo.getApkName();
                    apkInfo.apkPackageName = downloadInfo.getApkPackageName();
                    // Order matters: the APK info is set and the manager initialised before
                    // binding. The install runs only once the service connects, and a failed
                    // connection falls back to launchInstall.
                    KsyunSilentInstallManager.getInstance().setKsyunApkInfo(apkInfo);
                    KsyunSilentInstallManager.getInstance().init(mContext);
                    KsyunSilentInstallManager.getInstance().bindGameCenterService(new KsyunIpcManager.ServiceConnectionListener() {
                        @Override
                        public void onServiceConnected() {
                            Logger.debug("SilentInstall","本地已经有apk,开始静默安装");
                            KsyunSilentInstallManager.getInstance().silentInstallApk();
                        }
                        @Override
                        public void onServiceConnectFail() {
                            Logger.debug("SilentInstall","本地已经有apk,开始默认安装");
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
                Logger.info("AppDownload"," downloadApkAction 已经安装，直接打开 ---> ");
                //进入app
                openApkAction(downloadInfo.getApkPackageName());
                break;
            case 3:
                Logger.info("AppDownload"," downloadApkAction 去下载 ---> ");
                //去下载
                downloadApkJudge(downloadInfo,downloadStatus);
                break;
        }
    }

    /**
     * On WIFI with a non-empty URL, either hands the download to the silent-install manager or
     * enqueues a system download. On mobile networks, shows the confirmation dialog unless mobile
     * download is switched off, in which case nothing happens and no callback fires.
     */
    private void downloadApkJudge(final DownloadItemInfo downloadInfo, final DownloadStatusListener downloadStatus) {

        String apkUrl = downloadInfo.getApkDownloadUrl();
        String packageName = downloadInfo.getApkPackageName();
        String apkName = downloadInfo.getApkName();
        int netType = NetworkUtils.getNetworkType(mContext);
        Logger.info("AppDownload"," 下载apk 网络状态 netType = " + netType);
        if (netType == NetworkUtils.NETWORK_WIFI) {
            if (!TextUtils.isEmpty(apkUrl)) {
                Logger.info("AppDownload", " 下载apk wifi环境 --->去下载 apkUrl = " + apkUrl);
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
                            Logger.debug("SilentInstall", "连接成功，initGameCenter");
                            // On this path no system download is enqueued, so downloadStatus
                            // receives no callbacks and no id enters mDownLoadMap.
                            KsyunSilentInstallManager.getInstance().initGameCenter();
                            pushEventForClickAndMidDownLoad(downloadInfo);
                        }

                        @Override
                        public void onServiceConnectFail() {
                            Logger.debug("SilentInstall", "第一次连接失败，默认下载逻辑");
                            // A failed first connection falls back to the system download with its
                            // notification and listener.
                            startApkDownload(downloadInfo, downloadStatus);
                        }

                        @Override
                        public void onServiceDisconnected() {
                        }
                    });
                } else {
                    startApkDownload(downloadInfo, downloadStatus);
                }
            }  else {
                // An empty URL on WIFI is only logged; downloadStatus is not told.
                Logger.error("AppDownload"," 下载apk wifi环境  apkUrl == null ");
            }
        } else {
            if (!KsyunAdSdkProxy.getInstance().getCloseSdkMobileLoad()){
                Logger.warn("VideoDownload","请注意下载使用网络：Mobile NetWork");
                // The URL is checked only inside the dialog's confirm handler, and not at all when
                // no activity is attached.
                showApkDownloadDialog(downloadInfo, downloadStatus);
            } else {
                Logger.warn("VideoDownload","关闭 Mobile网络下载");
            }
        }


    }

    /**
     * Reports an extra event only when the click is flagged isMidCilck, passing the click
     * duration.
     */
    public void pushEventForClickAndMidDownLoad(DownloadItemInfo downloadInfo) {
        ClickInfo clickInfo = downloadInfo.getClickInfo();
        if (clickInfo == null) {
            Logger.error("AdBehavior","clickInfo == null不合理，触发下载肯定有点击事件");
        } else {
            if (clickInfo.isMidCilck) {
                StatisReporter.getInstance().reportEvent(102012, clickInfo.duration);
            }
        }
    }

    /**
     * Enqueues a visible system download of the APK and records its id in both maps. It also
     * persists the id with the package name, so isApkDownloading can find it after a restart. The
     * receiver is registered on the first tracked id.
     */
    private void startApkDownload(DownloadItemInfo downloadInfo, DownloadStatusListener downloadStatus) {
        String url = downloadInfo.getApkDownloadUrl();
        String packageName = downloadInfo.getApkPackageName();
        String apkName = downloadInfo.getApkName();

        // Toast.makeText needs a Looper on the calling thread, so this must run on the main thread
        // or another looper thread.
        Toast.makeText(mContext, "应用开始下载...", Toast.LENGTH_SHORT).show();
        StatisReporter.getInstance().reportEvent(102009,0);

        pushEventForClickAndMidDownLoad(downloadInfo);
        // Event state 1 is posted before enqueue, so listeners hear of the start even if enqueue
        // then throws.
        EventBus.getDefault().post(new ApkLoadStatusEvent(1, new DownLoadInfo(downloadInfo.getAdslotId(),downloadInfo.getApkName(),downloadInfo.getApkPackageName())));

        mApkUrl = url;
        Logger.info("AppDownload","getDownloadApkFile(url) = "+getDownloadApkFile(url));
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        // The title set here is read back from the download row in checkStatus and passed to
        // launchInstall.
        request.setTitle(apkName);
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Writes to the MD5-named file in the APK cache, the same file checkDownload and
        // launchInstall look for.
        request.setDestinationUri(Uri.fromFile(getDownloadApkFile(url)));
        downloadManager = (android.app.DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadApkId = downloadManager.enqueue(request);
        mDownLoadMap.put(downloadApkId, downloadStatus);
        // Keeps the URL per id so that, on success, checkStatus can rebuild the same file path for
        // the installer.
        mApkUrlMap.put(downloadApkId, url);
        ApkDownloadInfoCache apkDownloadInfoCache = new ApkDownloadInfoCache();
        apkDownloadInfoCache.setDownloadApkId(downloadApkId);
        apkDownloadInfoCache.setApkPackageName(packageName);
        KsyApkInfoCacheManager.getInstance(mContext).saveSingleData(apkDownloadInfoCache);
        if (mDownLoadMap.size() == 1) {
            mContext.registerReceiver(receiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * 获取视频地址
     */
    public String getDownloadVideoPath(String videoUrl) {
        // Builds the temporary-directory path. For example, a temporary directory ending in /temp
        // and a URL ending in /clip.mp4 give /temp/clip.mp4. If the directory lookup returns null,
        // string concatenation yields a path beginning with "null".
        String[] urlArr = videoUrl.split("/");
        //下载过程中使用临时目录
        mCacheVideoPath = FileUtils.getVideoCachePathTemp(mContext);
        if (mCacheVideoPath != null) {
            Logger.info("VideoDownload"," mCacheVideoPath = "+mCacheVideoPath);
            File tempDir = new File(mCacheVideoPath);
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
        } else {
            Logger.info("VideoDownload","mCacheVideoPath == null ");
        }
        String downLoadUrl = mCacheVideoPath + File.separator + urlArr[urlArr.length - 1];
        Logger.info("VideoDownload","downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null) {
            downLoadUrl = "";
        }
        return downLoadUrl;
    }

    /**
     * Same naming as getDownloadVideoPath but in the final directory; it creates that directory if
     * needed and changes no fields.
     */
    public String getCachedPath(String videoUrl) {
        String[] urlArr = videoUrl.split("/");
        String mCacheVideoPathTrue = FileUtils.getVideoCachePath(mContext);
        if (mCacheVideoPathTrue != null) {
            Logger.info("VideoDownload"," mCacheVideoPathTrue = " + mCacheVideoPathTrue);
            File cacheDir = new File(mCacheVideoPathTrue);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
        } else {
            Logger.info("VideoDownload"," mCacheVideoPath == null ");
        }
        String downLoadUrl = mCacheVideoPathTrue + File.separator + urlArr[urlArr.length - 1];
        Logger.info("VideoDownload"," downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null) {
            downLoadUrl = "";
        }
        return downLoadUrl;
    }


    /**
     * Drops the in-flight entry first so the next request for this URL can start over, then
     * deletes only the temporary file; any final file is left in place.
     */
    private void deleteErrorVideo(String videoUrl) {
        mLoadIngMap.remove(videoUrl);
        String videoPath = getDownloadVideoPath(videoUrl);
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        } else{
            Logger.error("VideoDownload","videoPath == null ");
        }

    }

    /**
     * Returns the final-directory path without creating the directory. It also stores the final
     * directory in mCacheVideoPath until the next getDownloadVideoPath or download call resets it.
     */
    public String getCacheVideoPath(String videoUrl) {
        String[] urlArr = videoUrl.split("/");
        mCacheVideoPath = FileUtils.getVideoCachePath(mContext);
        Logger.info("VideoDownload","获取下载视频路径 mCacheVideoPath = " + mCacheVideoPath);
        String downLoadUrl = mCacheVideoPath + File.separator + urlArr[urlArr.length - 1];
        Logger.info("VideoDownload","获取下载视频路径 downLoadUrl = " + downLoadUrl);
        if (downLoadUrl == null) {
            downLoadUrl = "";
        }
        return downLoadUrl;
    }

    /**
     * Hashing the URL gives each URL one stable file name, so a repeat request for the same URL
     * finds the earlier file.
     */
    private String getApkName(String url) {
        String apkName = MD5Utils.md5(url) + APK_SUFFIX;
        if (TextUtils.isEmpty(apkName)) {
            apkName = "";
        }
        return apkName;
    }

    /**
     * Places the MD5-named file in the APK cache directory; startApkDownload, checkDownload and
     * launchInstall all build the path this way.
     */
    private File getDownloadApkFile(String apkUrl) {
        Logger.debug("AppDownload","getApkName(apkUrl) = "+getApkName(apkUrl));
        File file = new File(FileUtils.getApkCachePath(mContext), getApkName(apkUrl));
        if (file == null) {
            file = null;
        }
        return file;
    }

    /**
     * Reads one download's row and reports progress and status to its listener. Success and
     * failure remove the id from mDownLoadMap, while pending, paused and running keep it for the
     * next broadcast.
     */
    private void checkStatus(long downloadId, DownloadStatusListener downloadStatus) {
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        int columnIndexBytesDownLoadSoFar;
        int columnIndexBytesTotal;
        // If the row is gone, for example after the user cancels, nothing is reported and the id
        // stays in mDownLoadMap.
        if (cursor.moveToFirst()) {
            columnIndexBytesDownLoadSoFar = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            columnIndexBytesTotal =  cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            int bytes_downloaded = cursor.getInt(columnIndexBytesDownLoadSoFar);
            int bytes_total = cursor.getInt(columnIndexBytesTotal);

            // A total of -1 means the size is not yet known; the guard skips progress then and
            // avoids dividing by zero.
            if (bytes_total > 0) {
                // The 100L forces long arithmetic. For example, 30,000,000 of 60,000,000 bytes
                // gives 3,000,000,000 / 60,000,000 = 50, whereas 30,000,000 * 100 in int
                // arithmetic would overflow.
                int progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                downloadStatus.downloadProgress(progress);
            }
            int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
            Logger.info("AppDownload"," checkStatus status = "+status);
            switch (status) {
                case android.app.DownloadManager.STATUS_PENDING:
                    downloadStatus.onDownloadPending();
                    break;
                case android.app.DownloadManager.STATUS_PAUSED:
                    downloadStatus.onDownloadPause();
                    Logger.info("AppDownload", downloadId + " android.app.DownloadManager.STATUS_PAUSED ");
                    break;
                case android.app.DownloadManager.STATUS_RUNNING:
                    Logger.info("AppDownload", downloadId + "STATUS_RUNNING");
                    downloadStatus.onDownloadRunning();
                    break;
                case android.app.DownloadManager.STATUS_SUCCESSFUL:
                    // Removed before the callback so a second broadcast arriving meanwhile cannot
                    // report success twice.
                    mDownLoadMap.remove(downloadId);
                    downloadStatus.onDownloadSuccessful();
                    Logger.info("AppDownload","STATUS_SUCCESSFUL downloadId ="+downloadId+">>downloadApkId = "+downloadApkId);
                    if (mApkUrlMap.containsKey(downloadId)) {
                        StatisReporter.getInstance().reportEvent(102000,0);
                        String title = cursor.getString(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TITLE));
                        // remove returns the stored URL and clears it, so the install starts once
                        // per id.
                        launchInstall(mApkUrlMap.remove(downloadId), title);
                    }
                    break;

                case android.app.DownloadManager.STATUS_FAILED:
                    mDownLoadMap.remove(downloadId);
                    // Clears both maps so a failed id never reaches the install branch.
                    mApkUrlMap.remove(downloadId);
                    Logger.error("AppDownload", downloadId + "STATUS_FAILED");
                    downloadStatus.onDownloadFailed();
                    break;
            }

        }
        // Also runs when no row matched, so the cursor is closed on every path.
        cursor.close();
    }

    /**
     * The installed check comes first. A package that is installed and also has its APK file
     * present returns 2, so the app is opened rather than reinstalled.
     */
    public int checkDownload(String apkUrl,String packageName) {
        int apkStatus = 1;
        //1 =  本地已经有apk，直接安装； 2 = 已经安装；3 = 重新下载
        if (isApkAlreadyInstalled(packageName)) {
            Logger.info("AppDownload", packageName + " Installed");
            apkStatus = 2;
        } else if (FileUtils.isExistsApk(getDownloadApkFile(apkUrl))) {
            Logger.info("AppDownload", apkUrl + " existsApk");
        } else {
            Logger.info("AppDownload", packageName + " download =" + apkUrl);
            apkStatus = 3;
        }
        return apkStatus;
    }

    /**
     * Starts the system package installer on the MD5-named APK and records an install event. For
     * apps targeting below N it uses a file URI. On N and later devices it uses a content URI from
     * FileProvider. If the first attempt throws, execution falls through to the version branch and
     * tries again.
     */
    public void launchInstall(String apkUrl, String title) {
        File downloadFile = getDownloadApkFile(apkUrl);
        Logger.error("AppDownload","launchInstall downloadFile = "+downloadFile );
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Apps targeting below N may still pass file URIs on any device, so this branch
            // returns early with a plain file URI.
            if (mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        } catch (Throwable e) {
            Logger.error("AppDownload"," e = "+e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Logger.info("AppDownload", "mContext.getPackageName() = " + mContext.getPackageName());
                // The authority is the host package name plus .fileprovider.
                Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", downloadFile);
                // Lets the installer read the content URI it receives.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Throwable throwable) {
                Logger.error("AppDownload", "launchInstall error=" + throwable);
                throwable.printStackTrace();
            }
        } else {
            // Reached only on devices below N while targeting N or later; file URIs still work
            // there.
            intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        // Recorded after the installer is started, whether or not the user finishes the install; a
        // failure in the N branch is caught and still reaches this point.
        KsyunApkInfo ksyunApkInfo = new KsyunApkInfo();
        ksyunApkInfo.apkDownloadUrl = apkUrl;
        ksyunApkInfo.apkName = title;
        SdkEventReporter.getInstance(mContext).saveInstallEvent(ksyunApkInfo,1,1);
        StatisReporter.getInstance().reportEvent(102010, 0);
    }

    public boolean isApkAlreadyInstalled( String packageName) {
        return isInstalled(packageName);
    }

    /**
     * Treats any package whose info can be loaded as installed. A missing package, or any runtime
     * failure from the package manager, counts as not installed.
     */
    private boolean isInstalled(String packageName) {
        try {
            synchronized (lockObject){
                mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppDownload", packageName + " NameNotFoundException = ");
            e.printStackTrace();
            return false;
        }catch (RuntimeException e){
            Logger.error("AppDownload","RuntimeException e = "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * A package with no launcher activity has no launch intent, so the call only logs and returns.
     */
    private void openApkAction(String apkPackageName) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(apkPackageName);
            if (intent == null) {
                Logger.error("AppDownload","openApkAction intent == null");
                return;
            }
            // Needed because mContext may not be an activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Logger.error("AppDownload","openApkAction error");
            e.printStackTrace();
        }
    }

    /**
     * Asks the cache database for expired resource paths and deletes those files; a null or empty
     * list does nothing.
     */
    public void deleteVideo() {
        ArrayList<String> exprieResourcePaths = AdCacheDatabase.getInstance(mContext).checkExprieResourcePaths();
        if (exprieResourcePaths!= null) {
            if(exprieResourcePaths.size()>0){
                FileUtils.deleteExpireVideo(exprieResourcePaths);
                Logger.info("VideoDownload"," 删除过期视频  ----> 成功");
            } else {
                Logger.info("VideoDownload","exprieResourcePaths.size() == 0 ---->不需要删除 ");
            }
        } else {
            Logger.info("VideoDownload","exprieResourcePaths == null -->不需要删除");
        }
    }

    /**
     * Returns true if any persisted APK download id is still pending, running or paused. The
     * status constants are bit flags, so OR-ing them matches any of the three.
     */
    public boolean isApkDownloading() {
        downloadIds = KsyApkInfoCacheManager.getInstance(mContext).getDownloadIds();
        Logger.info("AppDownload","downloadIds.size() = "+downloadIds.size());
        Cursor cursor =null;
        // Returns before building the query, so an empty persisted list never touches the download
        // service.
        if (downloadIds.size() == 0)
            return false;
        long[] downloadIdsArray = PluginUtil.toArray(downloadIds);
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterById(downloadIdsArray).setFilterByStatus(
                android.app.DownloadManager.STATUS_PENDING | android.app.DownloadManager.STATUS_RUNNING | android.app.DownloadManager.STATUS_PAUSED);
        android.app.DownloadManager downloadManager = (android.app.DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        cursor = downloadManager.query(query);
        boolean result = cursor.moveToFirst();
        Logger.info("AppDownload","result = "+result);
        // Closed before returning so the result does not hold the cursor open.
        PluginUtil.closeQuietly(cursor);
        return result;
    }


    /**
     * Deletes the temporary video, final video and APK directories, then the auto-cache and
     * statistics files, then the database cache. Each failure is only logged, so later steps still
     * run. mLoadIngMap and mDownLoadMap are left as they are.
     */
    public void clearCache() {

        File videoFileTemp = new File(FileUtils.getVideoCachePath(mContext));
        Logger.info("VideoDownload","videoFileTemp = "+videoFileTemp+">>>>FileUtils.getVideoCachePath(mContext) = "+FileUtils.getVideoCachePath(mContext));

        File apkFile = new File(FileUtils.getApkCachePath(mContext));
        Logger.info("VideoDownload","apkFile ="+apkFile +">>FileUtils.getApkCachePath(mContext) = "+FileUtils.getApkCachePath(mContext));

        File videoCachePathTemp = new File(FileUtils.getVideoCachePathTemp(mContext));
        Logger.info("VideoDownload","videoCachePathTemp = "+videoFileTemp +">>>>FileUtils.videoCachePathTemp(mContext) = "+FileUtils.getVideoCachePathTemp(mContext));

        boolean isSuccessTemp = FileUtils.deleteDir(videoCachePathTemp);
        if (isSuccessTemp) {
            Logger.info("VideoDownload","Successfully deleted  videoCachePathTemp: ");
        } else {
            Logger.error("VideoDownload","Failed to deleted   videoCachePathTemp ");
        }

        boolean isSuccess = FileUtils.deleteDir(videoFileTemp);
        if (isSuccess) {
            Logger.info("VideoDownload","Successfully deleted video directory: ");
        } else {
            Logger.error("VideoDownload","Failed to deleted video directory ");
        }

        boolean isSuccess2 = FileUtils.deleteDir(apkFile);
        if (isSuccess2) {
            Logger.info("VideoDownload","Successfully deleted apk directory: ");
        } else {
            Logger.error("VideoDownload","Failed to deleted apk directory ");
        }

        boolean isPrepareSuccess = FileUtils.cleanAutoCacheInfo(mContext);
        if (isPrepareSuccess){
            Logger.info("VideoDownload","Successfully deleted auto directory: ");
        } else {
            Logger.error("VideoDownload","Failed to deleted auto directory ");
        }
        boolean cleanStatisAndDeviceInfo = FileUtils.cleanStatisAndDeviceInfo(mContext);
        if (cleanStatisAndDeviceInfo){
            Logger.info("VideoDownload","Successfully deleted auto directory: statisAndDeviceInfo");
        } else {
            Logger.error("VideoDownload","Failed to deleted auto directory statisAndDeviceInfo");
        }

        // Runs last, after the files its rows point to have been removed.
        AdCacheDatabase.getInstance(mContext).clearDbCache();

    }

    /**
     * Counts only a file in the final directory; a temporary file from an unfinished download
     * returns false. This call also writes the final directory into mCacheVideoPath through
     * getCacheVideoPath.
     */
    public boolean isCached(String videoUrl){
        boolean isExists = false;
        String videoPath = getCacheVideoPath(videoUrl);
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                isExists = true;
            }
            Logger.error("VideoDownload","video cache is exists="+isExists);
        }else{
            Logger.error("VideoDownload",videoUrl+" videoPath == null ");
            isExists = false;
        }
        return isExists;
    }
}
