/*
 * Runs the background work behind ad video caching and app downloads, driven by EventBus events it
 * subscribes to between onCreate and onDestroy, while a heartbeat runs for the same span. Each
 * video event hands over a queue that is worked through one entry at a time: a download's terminal
 * callback polls the next entry, so only one download per queue is started by this class at once.
 * Foreground requests use mQueue and auto-cache requests use mAutoLoadQueue, and the two advance
 * independently. Entries whose URL is already cached are reported through notifyVideoCached
 * instead of being downloaded again, and APK download outcomes are posted back as
 * ApkLoadStatusEvent.
 */
package com.melsatix.ad.plugin.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.base.BasePluginService;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadItemInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadVideoInfo;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.melsatix.ad.plugin.eventbus.event.ApkLoadStatusEvent;
import com.melsatix.ad.plugin.eventbus.event.AutoCacheVideoEvent;
import com.melsatix.ad.plugin.eventbus.event.EnableScreenlog;
import com.melsatix.ad.plugin.eventbus.event.VideoUrlEvent;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.log.screenlog.ScreenLog;
import com.melsatix.ad.plugin.ui.rewardvideo.DownloadManager;
import com.melsatix.ad.plugin.utils.HeartBeatManager;
import com.melsatix.ad.sdk.DownLoadInfo;

import java.util.LinkedList;
import java.util.Queue;

public class PluginService extends BasePluginService {

  private static final String TAG = "PluginService";
  /**
   * Holds the queue from the latest VideoUrlEvent; the download callbacks read this field when
   * they fire, not the queue they started from.
   */
  private Queue<DownloadVideoInfo> mQueue = new LinkedList<>();
  /**
   * Holds the queue from the latest AutoCacheVideoEvent; it is drained by loadNextAutoCacheVideo
   * in the same chain-by-callback way as mQueue.
   */
  private Queue<DownloadVideoInfo> mAutoLoadQueue = new LinkedList<>();

  @Override
  public IBinder onBind(Intent intent) {
    return super.onBind(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registration must come before any event is posted, or the @Subscribe handlers below never
    // run; onDestroy undoes it.
    EventBus.getDefault().register(this);
    HeartBeatManager.getInstance().start(getContext());
    Log.d(TAG, "onCreate: ");
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy: ");
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    HeartBeatManager.getInstance().stop();
    // The overlay is only hidden when screen logging is enabled, matching the case in which the
    // EnableScreenlog handler would have shown it.
    if (KsyunAdSdkProxy.getInstance().enableScreenLog()) {
      ScreenLog.hide(this);
    }

  }

  /**
   * Starts a chain of video downloads; each later entry is picked up by loadNextVideo from a
   * callback of the previous download.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(VideoUrlEvent event) {
    Logger.info("VideoDownload", "视频下载事件接收=" + event.toString());
    if (event != null && event.getQueue().size() > 0) {
      // Replacing the field drops whatever was left of the previous event's queue, and an
      // in-flight download's callbacks will continue with this new queue.
      mQueue = event.getQueue();
      if (mQueue != null) {
        // The first entry is downloaded without the isCached check that loadNextVideo applies to
        // later entries.
        final DownloadVideoInfo videoInfo = mQueue.poll();
        if (videoInfo != null) {
          if(videoInfo.getAdSlotId() != null
              && videoInfo.getAdKey() != null
              &&videoInfo.getVideoUrl() != null){
            Logger.info("VideoDownload","videoInfo.getVideoUrl() = " + videoInfo.getVideoUrl());
            Logger.debug("LOADED_VIDEO", "receive downloadevent videoInfo = " + videoInfo.getAdSlotId()+",videoUrl = "+videoInfo.getVideoUrl());
            downloadVideo(videoInfo.getAdSlotId(), videoInfo.getAdKey(), videoInfo.getVideoUrl());
          }else{
            Logger.info("VideoDownload"," videoInfo.getVideoUrl() == null ");
            // An entry missing slot id, key or URL is skipped so the rest of the queue still gets
            // processed.
            loadNextVideo();
          }
        } else {
          Logger.info("VideoDownload","videoInfo == null ");
        }
      } else {
        Logger.info("VideoDownload","VideoUrlEvent event mQueue.poll() == null ");
      }

    } else {
      Logger.info("VideoDownload","VideoUrlEvent event == null ");
    }
  }

  /**
   * Starts the auto-cache chain; later entries are handled by loadNextAutoCacheVideo from the
   * download callbacks.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AutoCacheVideoEvent autoCacheVideoEvent) {
    if (autoCacheVideoEvent == null) {
      Logger.error("AUTOCACHEADMANAGER", "onEvent autoCacheVideoEvent = null");
    } else {
      mAutoLoadQueue = autoCacheVideoEvent.getQueue();
      if (mAutoLoadQueue != null && mAutoLoadQueue.size() > 0) {
          // The first entry goes straight to download, without the null-field and cache checks
          // used for later entries.
          final DownloadVideoInfo downloadVideoInfo = mAutoLoadQueue.poll();
          if (downloadVideoInfo != null) {
            downloadAutoCacheVideo(downloadVideoInfo);
          } else {
            Logger.warn("AUTOCACHEADMANAGER", "onEvent downloadVideoInfo = null");

          }
      } else {
        Logger.warn("AUTOCACHEADMANAGER", "onEvent mAutoLoadQueue = null or size  == 0");
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EnableScreenlog screenlog) {

    // Showing the overlay before logging makes sure the message lands in a visible log view.
    ScreenLog.show(getContext());
    ScreenLog.log(screenlog.logmsg);

  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadItemInfo info) {
    Logger.error("AppDownload", "");
    // Both the URL and the package name are required before DownloadManager is asked to fetch the
    // APK.
    if (null != info) {
      if (null != info.getApkDownloadUrl() && null != info.getApkPackageName()) {
        Logger.info("AppDownload", "info.getApkDownloadUrl() = " + info.getApkDownloadUrl()+">>"+ "info.getApkPackageName() =" + info.getApkPackageName());
        downloadApk(info);
      } else {
        Logger
            .info("AppDownload","下载失败，apk下载事件 " +
                "info.getApkDownloadUrl() = " + info.getApkDownloadUrl() +", getApkPackageName() = "+info.getApkPackageName());
      }

    } else {
      Logger.info("AppDownload", "apk下载 事件接收 onEvent DownloadItemInfo info == null ---->下载失败 ");
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "onStartCommand: ");
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Only success and failure produce an ApkLoadStatusEvent, each carrying the ad slot, APK name
   * and package taken from info; pause, running, pending and progress callbacks only log.
   */
  private void downloadApk(final DownloadItemInfo info) {
    DownloadManager.getInstance(getContext())
        .downloadApk(info, new DownloadManager.DownloadStatusListener() {
          @Override
          public void onDownloadSuccessful() {
            Logger.info("Trace","apk下载回调  onDownloadSuccessful  " );
            EventBus.getDefault().post(new ApkLoadStatusEvent(3,new DownLoadInfo(info.getAdslotId(),info.getApkName(),info.getApkPackageName())));

          }

          @Override
          public void onDownloadFailed() {
            Logger.error("Trace","apk下载回调 onDownloadFailed  " );
            EventBus.getDefault().post(new ApkLoadStatusEvent(2,new DownLoadInfo(info.getAdslotId(),info.getApkName(),info.getApkPackageName())));

          }

          @Override
          public void onDownloadPause() {
            Logger.info("Trace","apk下载回调  onDownloadPause  " );
          }

          @Override
          public void onDownloadRunning() {
            Logger.info("Trace","apk下载回调  onDownloadRunning  " );
          }

          @Override
          public void onDownloadPending() {
            Logger.info("Trace","apk下载回调  onDownloadPending  " );

          }

          @Override
          public void downloadProgress(int progress) {
            Logger.info("Trace","apk下载回调 downloadProgress  " );
          }
        });
  }

  /**
   * Of the callbacks here, only onError, onFail and onSuccess advance mQueue; after onPause or
   * onResume nothing moves until one of those three arrives.
   */
  private void downloadVideo(final String adSlotId, final String adKey, final String videoUrl) {

    DownloadManager.getInstance(getContext())
        .download(adKey, adSlotId, videoUrl, new DownloadManager.DownloadCallback() {

          @Override
          public void onStart() {
            Logger.info("VideoDownload", "" + adSlotId);
          }

          @Override
          public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
            Logger.info("VideoDownload",
                "下载奖励视频失败" + error.getErrorCode() + ",message = " + error.getMessage());
            loadNextVideo();
          }

          @Override
          public void onResume() {
          }

          @Override
          public void onPause() {
            Logger.info("VideoDownload", "" + adSlotId);
          }

          @Override
          public void onSuccess() {
            Logger.info("VideoDownload", ""+adSlotId);
            //下载成功
            if (mQueue != null) {
              // Skipping the call on an empty queue avoids loadNextVideo polling null and logging
              // the end-of-queue message.
              if (mQueue.size() > 0) {
                loadNextVideo();
              }
            } else {
              Logger.info("VideoDownload","downloadVideoonDownloadSuccess" +
                  "mQueue.poll() == null ");
            }
          }

          @Override
          public void onFail() {
            Logger.error("VideoDownload","" + adSlotId);
            loadNextVideo();
          }

        });
  }

  /**
   * Takes the next auto-cache entry and either downloads it or, for cached or incomplete entries,
   * handles it and recurses. With a queue of cached A, incomplete B, uncached C: A is reported
   * cached, B is logged, C is downloaded, and C's callback resumes the chain.
   */
  private void loadNextAutoCacheVideo() {

      if(mAutoLoadQueue == null){
        Logger.error("PluginService"," mVideoInfoQueue == null");
      }else{
        final DownloadVideoInfo videoInfo = mAutoLoadQueue.poll();
        if (videoInfo != null) {
          if(videoInfo.getAdSlotId() != null
              && videoInfo.getAdKey() != null
              &&videoInfo.getVideoUrl() != null){
            if (!DownloadManager.getInstance(getContext())
                .isCached(videoInfo.getVideoUrl())) {
              downloadAutoCacheVideo(videoInfo);
            } else {
              // The cached path is looked up by URL so listeners get the existing file instead of
              // a new download.
              DownloadManager.getInstance(getContext()).notifyVideoCached(videoInfo.getAdKey(),videoInfo.getAdSlotId(),
                  1,DownloadManager.getInstance(getContext()).getCachedPath(videoInfo.getVideoUrl()));
              loadNextAutoCacheVideo();
            }
          }else{
            Logger.error("PluginService"," videoInfo.getVideoUrl() == null");
            loadNextAutoCacheVideo();
          }
        } else {
          Logger.info("PluginService"," downloadVideoqueue.poll == null");
        }
      }

  }

  /**
   * Every terminal callback, success or not, moves on to the next entry, so one failed video does
   * not stop the remaining auto-cache queue.
   */
  private void downloadAutoCacheVideo(final DownloadVideoInfo info) {

    DownloadManager.getInstance(getContext())
        .downloadAutoCache(info, new DownloadManager.DownloadCallback() {
          @Override
          public void onStart() {
            Logger.info("PluginService", "" + info.getAdSlotId());

          }

          @Override
          public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
            Logger.info("PluginService",
                "下载奖励视频失败" + error.getErrorCode() + ",message = " + error.getMessage());
            loadNextAutoCacheVideo();
          }

          @Override
          public void onResume() {

          }

          @Override
          public void onPause() {
            Logger.info("PluginService", ""
                + info.getAdSlotId());

          }

          @Override
          public void onSuccess() {
            Logger.info("PluginService", ""
                + info.getAdSlotId());
            //下载成功
            loadNextAutoCacheVideo();

          }

          @Override
          public void onFail() {
            Logger.error("PluginService", "" + info.getAdSlotId());
            loadNextAutoCacheVideo();
          }

        });
  }

  /**
   * Same selection as loadNextAutoCacheVideo but over mQueue: cached entries are reported and
   * skipped, incomplete ones are logged and skipped, and the recursion ends at the first entry
   * that needs a download or when poll returns null.
   */
  private void loadNextVideo() {

    final DownloadVideoInfo videoInfo = mQueue.poll();
    if (videoInfo != null) {
      if(videoInfo.getAdSlotId() != null&&videoInfo.getAdKey() != null&&videoInfo.getVideoUrl() != null){
        if (!DownloadManager.getInstance(getContext())
            .isCached(videoInfo.getVideoUrl())) {
          downloadVideo(videoInfo.getAdSlotId(), videoInfo.getAdKey(), videoInfo.getVideoUrl());
        } else {
          DownloadManager.getInstance(getContext()).notifyVideoCached(videoInfo.getAdKey(),videoInfo.getAdSlotId(),
              1,DownloadManager.getInstance(getContext()).getCachedPath(videoInfo.getVideoUrl()));
          loadNextVideo();
        }
      }else{
        Logger.info("VideoDownload"," videoInfo.getVideoUrl() == null");
        loadNextVideo();
      }

    } else {
      Logger.info("VideoDownload","onDownloadSuccessvideoInfo== null ");

    }
  }


}
