/*
 * Downloads and caches reward-video assets, plugin files and advertised APKs, and then installs or
 * opens the app. Videos go through NetWorkRequests into a temp directory and are moved to the
 * video cache when the done status arrives. The cache state is recorded in AdResourceCache, and
 * ads waiting on the same URL are notified over EventBus. Plugins and APKs are queued with the
 * system DownloadManager. Their ids map to callbacks in downloadEntries, and one completion
 * receiver is registered while that map is non-empty. The receiver polls every tracked id, and a
 * finished APK then goes to launchInstall.
 */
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
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.NetWorkRequests;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseCallback;
import com.melsatix.ad.plugin.statis.BehaviorStatis;
import com.melsatix.ad.plugin.statis.InstallUtil;
import com.melsatix.ad.plugin.util.CommonUtil;
import com.melsatix.ad.plugin.util.DialogHelper;
import com.melsatix.ad.plugin.util.FileLogger;
import com.melsatix.ad.plugin.util.Md5Util;
import com.melsatix.ad.plugin.util.NetworkUtil;
import com.melsatix.ad.plugin.util.UriUtils;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.PreloadListenerEvent;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.ProgressInfo;
import com.melsatix.ad.plugin.network.bean.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance. Every field below is shared state of that one instance,
 * and none of the maps is synchronized.
 */
public class RewardVideoDownloader {

    /**
     * Created lazily. The Context passed on the first getInstance call is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    private static RewardVideoDownloader instance = null;
    private Context context;
    private DownloadManager downloadManager;
    private long downloadApkId;
    private String cachePath;
    private String tempCachePath;
    private String videoCachePath;
    private Activity activity;
    private String apkUrl;

    /**
     * Maps a DownloadManager id to its callback. An entry is added on enqueue and removed only
     * when checkDownloadStatus sees a successful or failed status. Its size decides when the
     * receiver is registered and unregistered.
     */
    private HashMap<Long, DownloadCallback> downloadEntries = new HashMap<>();

    /**
     * A subset of the ids in downloadEntries that belong to APK downloads, so that a successful
     * completion can be routed to launchInstall with the original URL.
     */
    private HashMap<Long, String> apkUrls = new HashMap<>();

    /**
     * Maps a video URL to the ads that asked for it while its temp file already existed.
     * dealLoadingCache drains these entries when that download finishes.
     */
    private HashMap<String,List<LoadIngAdInfo>> loadingAds = new HashMap();

    // DownloadManager 的下载 id（非广告 id）集合，用于检查是否有未完成的下载
    private List<Long> downloadIds = new ArrayList<>();

    /**
     * A completion broadcast re-checks every tracked download, not only the one that finished, so
     * other downloads also report progress and status.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Iterates over a copy because checkDownloadStatus removes finished ids from
            // downloadEntries. Iterating the live map would throw ConcurrentModificationException.
            for (Map.Entry<Long, DownloadCallback> downloadEntry : new HashMap<>(downloadEntries).entrySet()) {
                checkDownloadStatus(downloadEntry.getKey(), downloadEntry.getValue());
                Logger.i("DOWNLOAD","downloadEntry.getKey() = " + downloadEntry.getKey()+">>>"+"downloadEntry.getValue() ="+downloadEntry.getValue());
            }
            // Unregisters once nothing is tracked. The enqueue paths register again when the map
            // grows back to exactly one entry.
            if (downloadEntries.isEmpty()) {
                RewardVideoDownloader.this.context.unregisterReceiver(this);
            }
        }
    };

    /**
     * The public constructor bypasses the singleton. A separate instance would have its own maps
     * and receiver.
     */
    public RewardVideoDownloader(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation. The first caller's context becomes the one used for file paths,
     * system services and starting activities.
     */
    public static RewardVideoDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoDownloader(context);
                }
            }
        }
        return instance;
    }


    /**
     * The activity is needed later for the mobile-network confirmation dialog and for the toast in
     * downloadApkFile.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes the cache state for one ad slot. In this class, state 1 with the final cache path is
     * written on every success path, and state 2 with an empty path on a download failure.
     */
    public void saveVideoState(String adKey,String adSlotId,int cacheState,String cacheUrl){
        AdResourceCache.getInstance(context).updateCacheState(adKey,adSlotId, cacheState, cacheUrl);
    }

    /**
     * The plugin is saved as pluginName inside the plugin directory, so that name alone decides
     * whether a download is skipped.
     */
    public void downloadPlugin(final String url, final String pluginName, final DownloadCallback downloadCallback) {
        final File file = new File(FileLogger.getPluginPath(context), pluginName);

        Logger.log("DOWNLOAD", "downloadPlugin: " + file.getPath());

        // When the file already exists, nothing is enqueued and downloadCallback is not called at
        // all.
        if(file.exists()){
            Logger.log("DOWNLOAD", pluginName + "已存在");
        }else{
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setAllowedOverRoaming(false);
                // Plugin downloads have a hidden notification, unlike APK downloads, which are
                // shown to the user.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDestinationUri(Uri.fromFile(file));

                // Stored in the field because checkDownloadStatus queries through this instance
                // when the broadcast arrives.
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                long downloadId = downloadManager.enqueue(request);
                downloadEntries.put(downloadId, downloadCallback);
                // Registers only when this is the first tracked download, which avoids registering
                // the same receiver twice while others are pending.
                if (downloadEntries.size() == 1) {
                    context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
            } catch (Exception e) {
                // Any failure while building or enqueueing the request is reported through
                // onFailed, and nothing is added to the maps.
                e.printStackTrace();
                downloadCallback.onFailed();
            }
        }
    }

    /**
     * When mobile loading is disabled and the device is not on the network type checked below,
     * this method returns without calling requestCallback.
     */
    public void loadVideo(String adKey, String adSlotId, String videoUrl,RequestCallback requestCallback) {
        // The file name is the last path segment of the URL. For example, a URL ending in
        // a/b/clip.mp4 gives clip.mp4 in both the temp and the cache directory.
        String[] splitVideoUrl = videoUrl.split("/");
        videoCachePath = FileLogger.getVideoCachePath(context);
        tempCachePath = FileLogger.getVideoTempPath(context);
        File tempAssertFiles = new File(tempCachePath);
        File assertFiles = new File(videoCachePath);
        // Both directories are created up front so that the existence checks in
        // handleVideoDownload look at real folders.
        if(!tempAssertFiles.exists()){
            tempAssertFiles.mkdir();
        }
        if (!assertFiles.exists()) {
            assertFiles.mkdir();
        }
        File file = new File(tempAssertFiles,splitVideoUrl[splitVideoUrl.length - 1]);
        File fileTrue = new File(assertFiles,splitVideoUrl[splitVideoUrl.length - 1]);
        Logger.i("DOWNLOAD", "file = " + file);
        int netType = NetworkUtil.getNetworkType2(context);
        Logger.i("DOWNLOAD", "netType = " + netType);
        // 4 为 wifi
        if (netType == 4) {
            // With netType 4, the download starts without checking the mobile-network setting.
            handleVideoDownload(adKey,adSlotId,videoUrl,requestCallback,file,fileTrue);
        } else {
            // On any other network type, downloading continues only when the SDK flag for closing
            // mobile-network loading is off.
            if(!KsyunAdSdkProxy.getInstance().getCloseSdkMobileNetworkLoad()){
                Logger.w("DOWNLOAD", "请注意下载使用网络：Mobile NetWork");
                handleVideoDownload(adKey, adSlotId, videoUrl, requestCallback, file, fileTrue);
            }else{
                Logger.w("DOWNLOAD", "请注意已关闭移动网络加载视频");
            }
        }
    }

    /**
     * Receives file as the temp copy and fileTrue as the final cached copy. Which of them exist
     * decides between downloading, waiting and reporting done.
     */
    private void handleVideoDownload(String adKey, String adSlotId, String videoUrl,RequestCallback requestCallback,File file, File fileTrue) {
        // Neither copy exists, so nothing is in flight and nothing is cached. The video is fetched
        // into the temp path. An empty URL is only logged, and the callback is not called.
        if (!file.exists() && !fileTrue.exists()) {
            if (!TextUtils.isEmpty(videoUrl)) {
                Logger.i("DOWNLOAD", " 下载视频 wifi环境  文件已经不存在 --->去下载 videoUrl = " + videoUrl);
                requestVideoDownload(adKey,adSlotId,videoUrl,getTempVideoPath(videoUrl),requestCallback);
            } else {
                Logger.e("DOWNLOAD", "下载视频失败，地址为空"+", adSlotId = "+adSlotId);
            }
        } else {
            Logger.i("DOWNLOAD", "下载视频 wifi环境 video exists ");
            Logger.i("LOADED_SUCCESSE", "下载视频 wifi环境 video exists");
            // Only the temp copy exists, which this code treats as a download still in progress.
            // The ad is queued and notified later through dealLoadingCache rather than through
            // requestCallback.
            if(file.exists()&&!fileTrue.exists()){
                Logger.w("LOADED_SUCCESSE","临时文件 exists, 真实文件    不存在");
                addLoadingAd(videoUrl, adSlotId,adKey);
            }
            // The final copy exists, so the cache state is recorded and completion is reported at
            // once without a network request.
            if(fileTrue.exists()){
                Logger.w("LOADED_SUCCESSE","临时文件 exists, 真实文件    都存在");
                saveVideoState(adKey,adSlotId, 1, getCacheVideoPath(videoUrl));
                requestCallback.onDownloadDone();
            }
        }
    }

    /**
     * Groups waiting ads by URL. An ad is added only if its slot id is not already in the list, so
     * repeated loads of one slot produce one notification.
     */
    private void addLoadingAd(String videoUrl, String adSlotId,String adKey) {
        if(loadingAds.containsKey(videoUrl)){
            Logger.i("LOADED_SUCCESSE", "LoadingMap 中 ---- 缓存过此 videoUrl = "+videoUrl);
            // Compares slot ids only. Two entries with the same slot but different ad keys keep
            // the first ad key.
            boolean isRepeatAdSlotId = false;
            List<LoadIngAdInfo> loadIngAdInfolist = loadingAds.get(videoUrl);
            for(LoadIngAdInfo loadIngAdInfo : loadIngAdInfolist){
                if(loadIngAdInfo.getAdSlotId().equals(adSlotId)){
                    isRepeatAdSlotId = true;
                }
            }
            if(!isRepeatAdSlotId){
                Logger.i("LOADED_SUCCESSE", "LoadingMap 中 不重复，正常添加");
                loadingAds.get(videoUrl).add(new LoadIngAdInfo(adSlotId,adKey));
            }else{
                Logger.i("LOADED_SUCCESSE", "LoadingMap 中 slotId 重复，不添加");
            }
        }else{
            Logger.i("LOADED_SUCCESSE", "LoadingMap 中还没有缓存过此"+"videoUrl");
            List<LoadIngAdInfo> loadingAdlist = new ArrayList<>();
            loadingAdlist.add(new LoadIngAdInfo(adSlotId,adKey));
            loadingAds.put(videoUrl,loadingAdlist);
        }
    }

    /**
     * The response callback and the progress listener are separate paths. requestCallback receives
     * onResponse or onRequestError from the first, and the start, progress, done and failed events
     * from the second.
     */
    private void requestVideoDownload(final String adKey, final String adSlotId, final String videoUrl,String requestParam,final RequestCallback requestCallback) {
        NetWorkRequests.download(videoUrl, requestParam, new ResponseCallback() {
            @Override
            public void onFailure(Error error) {
                String errMsg = error.getMessage();
                requestCallback.onRequestError(error);
                Logger.e("DOWNLOAD"," 下载视频 请求失败 --> error.getMessage() "+errMsg+">>>error.getErrorCode() ="+error.getErrorCode());
                // Removes the partial temp file. If it stayed, the next loadVideo would see only
                // the temp copy and queue the ad forever instead of retrying.
                deleteVideoFile(videoUrl);
            }

            @Override
            public void onSuccess(Response response) {
                String responseMsg = response.toString();
                Logger.i("DOWNLOAD", " video path = "+response);
                requestCallback.onResponse();
                Logger.i("DOWNLOAD"," 下载视频 请求成功 --> response.toString() "+responseMsg);
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                // Each status code maps to one requestCallback event: 10000 to start, 10001 to
                // progress, 10002 to done and 10003 to failed. Other codes are ignored.
                if (progressInfo.getStatueCode() == 10000) {
                    requestCallback.onDownloadStart();
                    Logger.i("DOWNLOAD"," 下载视频 HttpRequestManager.DOWNLOAD_FILE_START ");
                }else if (progressInfo.getStatueCode() == 10001) {
                    requestCallback.onDownloadProgress();
                }else if (progressInfo.getStatueCode() == 10002) {
                    // Moves the file before recording state so that the path saved in
                    // AdResourceCache points at the file in the cache directory.
                    FileLogger.moveFile(getTempVideoPath(videoUrl),getCacheVideoPath(videoUrl));
                    Logger.i("DOWNLOAD","getDownloadVideoPath(videoUrl) = " + getTempVideoPath(videoUrl)+" >>> "+"DOWNLOAD_FILE_DONE ");
                    Logger.i("DOWNLOAD","getDownloadVideoPathTrue(videoUrl) = " + getCacheVideoPath(videoUrl)+" >>> "+"DOWNLOAD_FILE_DONE ");
                    saveVideoState(adKey,adSlotId,1,getCacheVideoPath(videoUrl));
                    // Notifies the ads that were queued while this download ran, before the
                    // caller's own onDownloadDone.
                    dealLoadingCache(videoUrl);
                    requestCallback.onDownloadDone();
                }else if (progressInfo.getStatueCode() == 10003) {
                    // Same cleanup as onFailure, so a failed transfer leaves neither copy and a
                    // later load starts over.
                    deleteVideoFile(videoUrl);
                    saveVideoState(adKey,adSlotId,2,"");
                    Logger.e("DOWNLOAD", " onDownloadFailed ... ");
                    requestCallback.onDownloadFailed();
                }
            }
        });
    }

    /**
     * For each ad waiting on this URL, saves its cache state under its own key and slot, then
     * posts a PreloadListenerEvent with type 3 for its slot.
     */
    private void dealLoadingCache(String videoUrl) {
        if(loadingAds.size()>0){
            if(loadingAds.containsKey(videoUrl)){
                List<LoadIngAdInfo> loadingAdList = loadingAds.get(videoUrl);
                for(LoadIngAdInfo loadingAd:loadingAdList){
                    Logger.w("LOADED_SUCCESSE", "dealLoadIngCache  post ENUM_PRELOAD_LISTENER_EVENT_ON_AD_LOADED");
                    saveVideoState(loadingAd.getAdKey(),loadingAd.getAdSlotId(),1,getCacheVideoPath(videoUrl));
                    EventBus.getDefault().post(new PreloadListenerEvent(3, loadingAd.getAdSlotId(),0,""));
                }
                // Drops the entry after notifying so that a later completion for the same URL does
                // not notify these ads again.
                loadingAds.remove(videoUrl);
            }else{
                Logger.e("LOADED_SUCCESSE", "LoadIngMap not contain "+"videoUrl = "+videoUrl);
            }
        }else{
            Logger.w("LOADED_SUCCESSE", "LoadIngMap size is 0");
        }

    }

    /**
     * Builds the temp-directory path for the URL's last segment. As a side effect it creates the
     * directory and overwrites the tempCachePath field.
     */
    public String getTempVideoPath(String videoUrl){
        String[] splitVideoUrl = videoUrl.split("/");
        tempCachePath = FileLogger.getVideoTempPath(context);
        if(tempCachePath!=null){
            Logger.i("DOWNLOAD"," mCacheVideoPath = " + tempCachePath);
            File videoFileTemp = new File(tempCachePath);
            if (!videoFileTemp.exists()) {
                videoFileTemp.mkdir();
            }
        }
        else{
            Logger.i("DOWNLOAD","mCacheVideoPath == null ");
        }
        // Plain concatenation. For example, a temp directory d and the URL segment clip.mp4 give
        // d, the separator, then clip.mp4.
        String downLoadUrl = tempCachePath + File.separator + splitVideoUrl[splitVideoUrl.length - 1];
        Logger.i("DOWNLOAD","downLoadUrl = " + downLoadUrl);
        return downLoadUrl == null ? "":downLoadUrl;
    }

    /**
     * Like getTempVideoPath, but for the final video cache directory. It also creates that
     * directory and updates cachePath.
     */
    public String getCacheVideoPath(String videoUrl){
        String[] splitVideoUrl = videoUrl.split("/");
        cachePath = FileLogger.getVideoCachePath(context);
        if(cachePath!=null){
            Logger.i("DOWNLOAD"," mCacheVideoPathTrue = " + cachePath);
            File videoFile = new File(cachePath);
            if (!videoFile.exists()) {
                videoFile.mkdir();
            }
        }
        else{
            Logger.i("DOWNLOAD"," mCacheVideoPath == null ");
        }
        String downLoadUrl = cachePath + File.separator + splitVideoUrl[splitVideoUrl.length - 1];
        Logger.i("DOWNLOAD"," downLoadUrl = " + downLoadUrl);
        return downLoadUrl == null ? "":downLoadUrl;
    }

    /**
     * Builds the final cache path without creating any directory. The result is stored in
     * tempCachePath, even though the value is the video cache directory.
     */
    public String getVideoPath(String videoUrl){
        String[] splitVideoUrl = videoUrl.split("/");
        tempCachePath = FileLogger.getVideoCachePath(context);
        Logger.i("DOWNLOAD","获取下载视频路径 mCacheVideoPath = " + tempCachePath);
        String downLoadUrl = tempCachePath + File.separator + splitVideoUrl[splitVideoUrl.length - 1];
        Logger.i("DOWNLOAD","获取下载视频路径 downLoadUrl = " + downLoadUrl);
        return downLoadUrl == null ? "":downLoadUrl;
    }


    /**
     * The paths come from AdResourceCache. Null and empty lists are both treated as having nothing
     * to delete.
     */
    public void deleteExpiredVideos() {
        ArrayList<String> exprieResourcePaths = AdResourceCache.getInstance(context).getExpiredResourcePaths();
        if(exprieResourcePaths!=null){
            if(exprieResourcePaths.size()>0){
                FileLogger.deleteFiles(exprieResourcePaths);
                Logger.i("DOWNLOAD"," 删除过期视频  ----> 成功");
            }else{
                Logger.i("DOWNLOAD","exprieResourcePaths.size() == 0 ---->不需要删除 ");
            }
        }else{
            Logger.i("DOWNLOAD","exprieResourcePaths == null -->不需要删除");
        }
    }

    /**
     * Deletes only the temp copy. A video already moved into the cache directory is left
     * untouched.
     */
    private void deleteVideoFile(String videoUrl) {
        String videoPath = getTempVideoPath(videoUrl);
        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                videoFile.delete();
            }
        } else {
            Logger.e("DOWNLOAD", "videoPath == null ");
        }
    }

    /**
     * Callback for video downloads. The methods are invoked from the callbacks inside
     * requestVideoDownload, and onDownloadDone also from handleVideoDownload when the file is
     * already cached.
     */
    public interface RequestCallback{
        void onResponse();
        void onRequestError(Error error);
        void onDownloadStart();
        void onDownloadProgress();
        void onDownloadDone();
        void onDownloadFailed();
    }

    /**
     * Deletes the temp, video and APK directories independently, so one failure is logged and the
     * others are still attempted.
     */
    public void clearCache() {
        File videoFileTemp = new File(FileLogger.getVideoCachePath(context));
        Logger.i("DOWNLOAD","videoFileTemp = "+videoFileTemp+">>>>"+"FileUtils.getVideoCachePath(mContext) = "+FileLogger.getVideoCachePath(context));
        File apkFile = new File(FileLogger.getApkCachePath(context));
        Logger.i("DOWNLOAD","apkFile ="+apkFile+">>"+"FileUtils.getApkCachePath(mContext) = "+FileLogger.getApkCachePath(context));
        File videoCachePathTemp = new File(FileLogger.getVideoTempPath(context));
        Logger.i("DOWNLOAD","videoCachePathTemp = "+videoFileTemp+">>>>"+"FileUtils.videoCachePathTemp(mContext) = "+FileLogger.getVideoTempPath(context));
        if(FileLogger.deleteFile(videoCachePathTemp)){
            Logger.i("DOWNLOAD","Successfully deleted "+" videoCachePathTemp: ");
        }
        else {
            Logger.e("DOWNLOAD", "Failed to deleted"+ "   videoCachePathTemp ");
        }
        if (FileLogger.deleteFile(videoFileTemp)) {
            Logger.i("DOWNLOAD","Successfully deleted video directory: ");
        } else {
            Logger.e("DOWNLOAD", "Failed to deleted video directory ");
        }
        if (FileLogger.deleteFile(apkFile)) {
            Logger.i("DOWNLOAD","Successfully deleted apk directory: ");
        } else {
            Logger.e("DOWNLOAD","Failed to deleted apk directory ");
        }
        // Clears the cache records last so that no stored state keeps pointing at files that were
        // just deleted.
        AdResourceCache.getInstance(context).clearAll();

    }

    //Apk
    // 返回值：1 本地已有 apk，2 已安装，3 需要下载
    public int getApkStatus(String apkUrl, String packageName) {
        // Starts at 1, meaning a local APK exists. An installed package wins over any local file.
        // For example, not installed with no file present gives 3.
        int apkStatus = 1;
        boolean isAppInstalled = isInstalled(packageName);
        if (isAppInstalled) {
            Logger.i("DOWNLOAD"," Installed ---> ");
            apkStatus = 2;
        } else {
            File downLoadApkFile = getDownloadApkFile2(apkUrl);
            if (FileLogger.fileExists(downLoadApkFile)) {
                Logger.i("DOWNLOAD"," existsApk --->");
            } else {
                Logger.i("DOWNLOAD"," download --->");
                apkStatus = 3;
            }
        }
        return apkStatus;
    }

    /**
     * Remembers the URL and records the event and the install for the package before branching, so
     * all three outcomes are counted the same way.
     */
    public void downloadApkAction(final String apkUrl, final String packageName, final DownloadCallback callback) {
        this.apkUrl = apkUrl;
        int apkActionType = getApkStatus(apkUrl,packageName);
        Logger.i("DOWNLOAD"," downloadApkAction apkStatus = "+apkActionType);
        BehaviorStatis.getInstance().pushAdEvent(102009, 0);
        InstallUtil.recordInstall(packageName);
        // Status 3 downloads, 2 launches the installed app and 1 installs the APK already on disk.
        // getApkStatus returns no other value.
        switch (apkActionType) {
            case 3:
                Logger.i("DOWNLOAD", " downloadApkAction " + "去下载 ---> ");
                downloadApkByNetwork(apkUrl, packageName, callback);
                break;

            case 2:
                Logger.i("DOWNLOAD", " downloadApkAction "+"已经安装，直接打开 ---> ");
                launchApp(packageName);
                break;
            case 1:
                Logger.i("DOWNLOAD"," downloadApkAction "+"本地已经有apk，直接安装 ---> ");
                launchInstall(apkUrl);
                break;
        }
    }

    /**
     * With netType 4 the download starts directly. On any other network the user has to confirm in
     * a dialog first.
     */
    private void downloadApkByNetwork(String apkUrl, String packageName, DownloadCallback callback) {
        int netType = NetworkUtil.getNetworkType2(context);
        Logger.i("DOWNLOAD", " 下载apk 网络状态 netType = " + netType);
        if (netType == 4) {
            if (!TextUtils.isEmpty(apkUrl)) {
                Logger.i("DOWNLOAD", " 下载apk wifi环境 --->去下载" + " apkUrl = " + apkUrl);
                downloadApkFile(apkUrl, packageName, callback);
            } else {
                Logger.e("DOWNLOAD", " 下载apk wifi环境 "+" apkUrl == null ");
            }
        } else {
            // The dialog needs the activity from setActivity. Without it the download does not
            // start, and only an error is logged.
            showDownloadDialog(apkUrl, packageName, callback);
        }
    }

    /**
     * The first callback handles cancel and does nothing. The second confirms and starts the
     * download, provided the URL is not empty.
     */
    private void showDownloadDialog(final String apkUrl, final String packageName, final DownloadCallback callback) {
        if (activity == null) {
            Logger.e("REWARD_VIDEO","mActivity == null ");
        }else{
            DialogHelper.getInstance(activity).showDialog(
                    activity.getResources().getString(R.string.hint_message),
                    activity.getResources().getString(R.string.cancle),
                    activity.getResources().getString(R.string.sure),
                    new DialogHelper.Callback() {
                        @Override
                        public void onAction() {
                            // do nothing
                        }
                    },
                    new DialogHelper.Callback() {
                        @Override
                        public void onAction() {
                            if (!TextUtils.isEmpty(apkUrl)) {
                                downloadApkFile(apkUrl, packageName, callback);
                            } else {
                                Logger.e("REWARD_VIDEO","apkUrl == null ");
                            }
                        }
                    }, true);
        }
    }

    /**
     * Names the file by the MD5 of the URL plus .apk, so one URL always maps to the same file.
     * getApkStatus relies on this to find an earlier download.
     */
    private String getApkName2(String apkUrl) {
        String fileUrlMd5 = Md5Util.md5(apkUrl) + ".apk";
        return TextUtils.isEmpty(fileUrlMd5) ? "" : fileUrlMd5;
    }

    /**
     * Requires a non-null activity because the start toast is built from it, and setActivity must
     * be called first.
     */
    public void downloadApkFile(final String apkUrl, final String packageName, final DownloadCallback callback) {
        this.apkUrl = apkUrl;
        Toast.makeText(activity,activity.getResources().getString(R.string.apk_download_start),Toast.LENGTH_SHORT).show();
        Logger.i("DOWNLOAD","getDownloadApkFile(url) = "+getDownloadApkFile2(apkUrl));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setAllowedOverRoaming(false);

        // The notification is visible for APKs, unlike the hidden plugin downloads.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(Uri.fromFile(getDownloadApkFile2(apkUrl)));

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadApkId = downloadManager.enqueue(request);

        downloadEntries.put(downloadApkId, callback);
        // Marks this id as an APK so that a successful completion leads to launchInstall. The
        // downloadApkId field keeps only the most recent id.
        apkUrls.put(downloadApkId, apkUrl);
        ApkDownloadInfoCache downloadInfoCache = new ApkDownloadInfoCache();
        downloadInfoCache.setDownloadApkId(downloadApkId);
        downloadInfoCache.setApkPackageName(packageName);
        // Persists the id and package name. hasPendingDownloads later reads ids from this store
        // instead of from the in-memory maps.
        DownloadRecordStore.getInstance(context).saveRecord(downloadInfoCache);
        // Registers the receiver only when this is the first tracked download, in the same way as
        // downloadPlugin.
        if (downloadEntries.size() == 1) {
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Joins the APK cache directory with the MD5-based name. The result is never null, because the
     * constructor call always returns an object.
     */
    private File getDownloadApkFile2(String downloadUrl) {
        Logger.i("DOWNLOAD","getApkName(apkUrl) = "+getApkName2(downloadUrl));
        File downLoadApkFile = new File(FileLogger.getApkCachePath(context), getApkName2(downloadUrl));
        return downLoadApkFile == null ? null : downLoadApkFile;
    }

    /**
     * Opens the system installer for the APK that belongs to this URL. Both branches add
     * FLAG_ACTIVITY_NEW_TASK because the start may come from a non-activity context.
     */
    private void launchInstall(String apkUrl) {
        File downloadFile = getDownloadApkFile2(apkUrl);
        Logger.e("DOWNLOAD"," launchInstall downloadFile = " + downloadFile);
        Intent it = new Intent(Intent.ACTION_VIEW);
        // 7.0以上需要授予读权限给系统安装器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later, the file is shared through a provider with the package name
            // plus .fileprovider as authority. Any failure, such as a missing provider, is caught
            // and only logged.
            try {
                Logger.i("DOWNLOAD","mContext.getPackageName() = " + context.getPackageName());
                Uri uriForFile = UriUtils.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        downloadFile);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                it.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } catch (Throwable e) {
                Logger.e("DOWNLOAD", " e = "+e);
            }
        } else {
            // Before Android N, a plain file URI is passed without a grant flag, and exceptions
            // are not caught here.
            it.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    /**
     * Pushes the launch event before looking up the launch intent, so the event is counted even
     * when the package has no launchable activity.
     */
    private void launchApp(String packageName) {
        try {
            BehaviorStatis.getInstance().pushAdEvent(102010,0);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // A null intent means the package has no launcher entry, and nothing is started.
            if(intent==null){
                Logger.e("DOWNLOAD", "intent == null");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("DOWNLOAD", "e = "+e);
        }
    }

    /**
     * Returns true when getPackageInfo succeeds. A missing package shows up only as
     * NameNotFoundException, which maps to false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("DOWNLOAD"," e = "+e);
            installed = false;
        }
        return installed;
    }

    public boolean isInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    /**
     * Reads the persisted APK ids, so downloads from earlier sessions are also checked. The result
     * replaces the downloadIds field.
     */
    public boolean hasPendingDownloads() {
        boolean hasPending = false;
        downloadIds = DownloadRecordStore.getInstance(context).getDownloadIds();
        Logger.i("DOWNLOAD","downloadIds.size() = "+downloadIds.size());
        // An empty id list skips the query and returns false.
        if(downloadIds.size() != 0){
            long[] ids = CommonUtil.toLongArray(downloadIds);
            // The status filter is a bitmask, so one query matches pending, running or paused
            // rows.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(ids).setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
            DownloadManager downLoadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downLoadManager.query(query);
            // True when at least one row matches any of the three statuses.
            hasPending =  cursor.moveToFirst();
            Logger.i("DOWNLOAD","result = "+hasPending);
            CommonUtil.closeQuietly(cursor);
        }
        return hasPending;
    }

    /**
     * Needs the downloadManager field to be set, which the enqueue paths do before they add any
     * entry that the receiver could poll.
     */
    private void checkDownloadStatus(long downloadId, DownloadCallback callback) {
        DownloadManager.Query queryDm = new DownloadManager.Query();
        queryDm.setFilterById(downloadId);
        Cursor c = downloadManager.query(queryDm);
        if (c.moveToFirst()) {
            int totalColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int currentColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long totalSize = c.getLong(totalColumn);
            long loadedSize = c.getLong(currentColumn);
            // Progress is reported only when the total size is positive, so an unknown size is
            // skipped. The product is a long. For example, 512 of 2048 bytes gives 25.
            if (totalSize > 0) {
                int progressPercent = (int) (loadedSize * 100 / totalSize);
                callback.onProgress(progressPercent);
            }
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Logger.i("DOWNLOAD"," checkStatus status = " + status);
            // Pending, running and paused keep the entry tracked. Successful and failed remove it,
            // which is what finally lets the receiver unregister.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    callback.onPaused();
                    Logger.i("DOWNLOAD"," DownloadManager.STATUS_PAUSED ");
                    break;
                case DownloadManager.STATUS_PENDING:
                    callback.onPending();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Logger.i("DOWNLOAD","STATUS_RUNNING ---> ");
                    callback.onRunning();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Removes the entry before calling back, so a callback that starts another
                    // download sees an accurate map size.
                    downloadEntries.remove(downloadId);
                    callback.onSuccess();
                    Logger.i("DOWNLOAD","STATUS_SUCCESSFUL downloadId ="+downloadId+">>"+"downloadApkId = "+downloadApkId);
                    // Only APK ids lead to installation. remove returns the stored URL and also
                    // clears the mapping.
                    if(apkUrls.containsKey(downloadId)){
                        BehaviorStatis.getInstance().pushAdEvent(102000, 0);
                        launchInstall(apkUrls.remove(downloadId));
                    }
                    break;
                // Also clears the APK mapping so that a failed id cannot later trigger an install.
                case DownloadManager.STATUS_FAILED:
                    downloadEntries.remove(downloadId);
                    apkUrls.remove(downloadId);
                    Logger.e("DOWNLOAD","STATUS_FAILED ---> ");
                    callback.onFailed();
                    break;
            }
        }
        c.close();
    }

    /**
     * Callback for DownloadManager downloads. Status methods are invoked from checkDownloadStatus
     * on completion broadcasts, and onFailed also from downloadPlugin when enqueueing throws.
     */
    public interface DownloadCallback {
        void onPending();

        void onRunning();

        void onPaused();

        void onSuccess();

        void onFailed();

        void onProgress(int progress);
    }

    /**
     * Checks only the final cache directory through getVideoPath. A file that is still in the temp
     * directory does not count as cached.
     */
    public boolean isVideoCached(String videoUrl) {
        boolean isVideoExists = true;
        String path = getVideoPath(videoUrl);
        if (!TextUtils.isEmpty(path)) {
            File mFile = new File(path);
            if (!mFile.exists()) {
                isVideoExists = false;
            }
        } else {
            isVideoExists = false;
            Logger.e("DOWNLOAD", "videoPath == null ");
        }
        return isVideoExists;
    }
}
