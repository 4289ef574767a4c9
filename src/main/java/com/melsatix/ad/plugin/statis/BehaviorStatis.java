/*
 * Holds the current ad as a shared singleton and turns ad events into tracking requests.
 * pushAdEvent and pushAdClickEvent first append a line to a local file log. They then collect the
 * current ad's tracking URLs whose event id matches, fill in macros (video progress or click
 * coordinates), and fire one GET per URL. A failed GET is retried once after 10 seconds. Send
 * settings and the store are forwarded to the StatisRecordManager given to setRecordManager; until
 * it is set, setSendConfig, startSending and initialize only log an error.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.bean.protocol.ad.Tracking;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.NetWorkRequests;
import com.melsatix.ad.plugin.network.NetworkExecutor;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseCallback;
import com.melsatix.ad.plugin.request.GlobalInfoUploader;
import com.melsatix.ad.plugin.statis.api.StatisRecordManager;
import com.melsatix.ad.plugin.statis.api.StatisStore;
import com.melsatix.ad.plugin.statis.globalInfo.bean.GlobalDataInfo;
import com.melsatix.ad.plugin.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为日志收集类;持有当前广告实例
 */
public class BehaviorStatis {
    /**
     * Created eagerly, so every caller shares the same currentAd, context and app name.
     */
    private static BehaviorStatis sInstance = new BehaviorStatis();
    /**
     * Stays null until setRecordManager is called; every method that forwards to it checks for
     * null first.
     */
    private StatisRecordManager logRecordManager;
    /**
     * Set by setCurrentAd; while it is null both push methods log an error and drop the event
     * before anything is written or sent.
     */
    private Ad currentAd;

    /**
     * Only initialize assigns this, and only with a non-null value, so a later null context keeps
     * the earlier one.
     */
    private Context context;

    /**
     * app名称 用于安装和卸载日志
     */
    private String currentAppName;

    public static BehaviorStatis getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that events pushed from several threads append whole lines one at a time;
     * event 1 writes "行为事件：落地页的曝光事件，id：1" plus a newline.
     */
    private synchronized void writeBehaviorLog(int event) {
        if (context == null) {
            Logger.error("BEHAVIOR_LOG", "writeStatisInfo   context is null");
            return;
        }
        String describe = "行为事件：" + describeEvent(event) + "，id：" + event + "\n";
        FileLogger.write(context, describe, true);
    }

    /**
     * Ids without a case, such as 102001, fall to the default and are described by the number
     * itself, giving "102001". Cases 102010 and 102011 append whatever app name was last set.
     */
    private String describeEvent(int event) {
        String describe;
        switch (event) {
            case 0:
                describe = "落地页点击事件";
                break;
            case 1:
                describe = "落地页的曝光事件";
                break;
            case 2:
                describe = "落地页的关闭事件";
                break;

            case 101000:
                describe = "视频开始播放";
                break;
            case 101002:
                describe = "视频播放结束(正常)";
                break;
            case 101009:
                describe = "中途关闭视频";
                break;
            case 101052:
                describe = "落地页回看视频";
                break;
            case 101004:
                describe = "视频播放(主动)";
                break;

            case 102009:
                describe = "开始下载APP";
                break;
            case 102000:
                describe = "下载推广APP(下载完成)";
                break;
            case 102010:
                describe = "开始安装App：" + currentAppName;
                break;
            case 102012:
                describe = "中途下载APP";
                break;
            case 102011:
                describe = "卸载app：" + currentAppName;
                break;
            default:
                describe = event + "";
        }
        return describe;
    }

    /**
     * 发送行为日志
     *
     * @param requestUrl 日志的url
     */
    private void sendBehaviorData(final String requestUrl) {
        // Each URL gets its own request, and success only logs.
        NetWorkRequests.getAlternate(requestUrl, new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.info("BEHAVIOR_LOG", "send behavior data success  requestUrl = " + requestUrl);
            }

            @Override
            public void onError(Error error) {
                // The retry uses the URL carried by the error, not the captured requestUrl.
                String reRequestUrl = error.getRequestUrl();
                Logger.error("BEHAVIOR_LOG", "send behavior data failed  requestUrl = " + reRequestUrl);
                scheduleRetry(reRequestUrl);
            }
        });
    }

    /**
     * The 10 second wait runs on a NetworkExecutor thread, so the callback thread is not blocked;
     * an interrupt during the wait drops the retry after printing the stack trace.
     */
    private void scheduleRetry(final String requestUrl) {
        NetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                    resendBehaviorData(requestUrl);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重发行为日志
     *
     * @param requestUrl 日志的url
     */
    private void resendBehaviorData(final String requestUrl) {
        // A failure here is only logged and not rescheduled, so each URL is attempted at most
        // twice.
        NetWorkRequests.getAlternate(requestUrl, new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
            }

            @Override
            public void onError(Error error) {
                Logger.error("BEHAVIOR_LOG", "repeat send behavoir data failed  requestUrl = " + error.getRequestUrl());
            }
        });

    }

    /**
     * 设置发送配置参数
     *
     * @param sendIntervalSec 发送间隔
     * @param countToSend     需要发送的日志条数
     * @param maxSaveCount    最大缓存条数
     * @return BehaviorStatis
     */
    public BehaviorStatis setSendConfig(long sendIntervalSec, int countToSend, int maxSaveCount) {
        // Values are passed through unchanged and the manager decides their units; the timer
        // manager reads the interval as seconds and ignores zeros.
        if (logRecordManager != null) {
            logRecordManager.setLoopTimeToSend(sendIntervalSec);
            logRecordManager.setCountNeedToSend(countToSend);
            logRecordManager.setMaxSaveCount(maxSaveCount);
        } else {
            Logger.error("LOG_RECORD", "mLogRecordManager == null");
        }
        // Returns the singleton so calls can be chained: setRecordManager, then setSendConfig,
        // then startSending.
        return sInstance;
    }

    /**
     * 设置日志存储并开始发送
     */
    public BehaviorStatis startSending(StatisStore statisStore) {
        if (logRecordManager != null) {
            logRecordManager.startSending(statisStore);
        } else {
            Logger.error("LOG_RECORD", "mLogRecordManager == null");
        }
        return sInstance;
    }

    /**
     * 设置管理器
     *
     * @return BehaviorStatis
     */
    public BehaviorStatis setRecordManager(StatisRecordManager timerRecordManager) {
        // Replaces any earlier manager without stopping it.
        this.logRecordManager = timerRecordManager;
        return sInstance;
    }

    /**
     * 上报事件
     *
     * @param event    类型
     * @param position 当前位置，毫秒数 ；部分事件需要拼接此字段
     */
    public void pushAdEvent(int event, int position) {
        // position is only used by the video events below; other callers can pass 0.
        Logger.info("BEHAVIOR_LOG", "pushAdEvent" + "    value = " + event + "position  = " + position);

        if (currentAd == null) {
            Logger.error("BEHAVIOR_LOG", "currentAd is null,please init Ad first");
            return;
        }

        // 写入本地行为日志
        writeBehaviorLog(event);

        //1.遍历事件
        List<Tracking> adTracking = currentAd.ad_tracking;

        List<String> adRequestUrls = new ArrayList<>();

        // Several Tracking entries may match the same event, and each of their URLs is added, so
        // duplicates are sent separately.
        if (adTracking != null && adTracking.size() > 0) {
            for (Tracking tracking : adTracking) {

                if (tracking.tracking_event == event && tracking.tracking_url != null && tracking.tracking_url.size() > 0) {
                    adRequestUrls.addAll(tracking.tracking_url);
                }
            }
        }

        //2.曝光事件时加入win_notice_url
        if (event == 1) {
            List<MaterialMeta> metaGroup = currentAd.meta_group;
            if (metaGroup != null) {
                for (MaterialMeta meta : metaGroup) {
                    Logger.debug("AD_EXPOSURE MaterialMeta meta_group：" + meta.win_notice_url);
                    if (meta.win_notice_url != null && meta.win_notice_url.size() > 0) {
                        adRequestUrls.addAll(meta.win_notice_url);
                    }
                }
            }
        }


        //3.不需要替换${PROGRESS}宏
        List<String> adRequestUrlsResult = adRequestUrls;
        //4.如果是视频 那么需要替换${PROGRESS}宏
        if (event == 101000
                || event == 101002
                || event == 101009
                || event == 101052) {
            // Only the four listed video events get substitution: position 15000 turns
            // "...p=${PROGRESS}" into "...p=15000". Event 101004 is not listed, so its URLs keep
            // the macro text.
            List<String> adRequestUrlsViideo = new ArrayList<>();
            for (String url : adRequestUrls) {
                if (url.contains("${PROGRESS}")) {
                    url = url.replace("${PROGRESS}", String.valueOf(position));
                }
                adRequestUrlsViideo.add(url);
            }
            adRequestUrlsResult = adRequestUrlsViideo;
        }

        //5.发送请求
        if (adRequestUrlsResult.size() > 0) {
            // With no matching URLs nothing is sent, but the local log line has already been
            // written.
            for (String url : adRequestUrlsResult) {
                sendBehaviorData(url);
            }
        }
    }

    /**
     * 上报点击事件
     *
     * @param event 类型
     * @param mDownX 按下的x坐标
     * @param mDownY 按下的y坐标
     * @param mUpX 抬起的x坐标
     * @param mUpY 抬起的y坐标
     */
    public void pushAdClickEvent(int event, int mDownX, int mDownY, int mUpX, int mUpY) {
        // Same flow as pushAdEvent, except that the substituted macros are touch coordinates
        // instead of progress.
        Logger.info("BEHAVIOR_LOG", "pushAdEventClick" + "    value = " + event);

        if (currentAd == null) {
            Logger.error("BEHAVIOR_LOG", "currentAd is null,please init Ad first");
            return;
        }

        // 写入本地行为日志
        writeBehaviorLog(event);

        //1.遍历事件
        List<Tracking> adTracking = currentAd.ad_tracking;

        List<String> adRequestUrls = new ArrayList<>();

        if (adTracking != null && adTracking.size() > 0) {
            for (Tracking tracking : adTracking) {

                if (tracking.tracking_event == event && tracking.tracking_url != null && tracking.tracking_url.size() > 0) {
                    adRequestUrls.addAll(tracking.tracking_url);
                }
            }
        }


        //3.不需要替换宏
        List<String> adRequestUrlsResult = adRequestUrls;
        //4.如果是Banner点击事件 那么需要替换宏 ${DOWN_X}/${DOWN_Y}/${UP_X}/${UP_Y}
        if (event == 0) {
            // For event 0, substitution happens only when a URL contains all four macros. Down
            // (10,20) and up (12,22) give DOWN_X=10, DOWN_Y=20, UP_X=12, UP_Y=22. A URL with only
            // some of the macros is sent with all of them unreplaced.
            List<String> adRequestUrlsBanner = new ArrayList<>();
            for (String url : adRequestUrls) {
                Logger.info("AD_CLICK url：" + url);

                if (url.contains("${DOWN_X}") && url.contains("${DOWN_Y}")
                        && url.contains("${UP_X}") && url.contains("${UP_Y}")) {
                    url = url.replace("${DOWN_X}", String.valueOf(mDownX)).replace("${DOWN_Y}", String.valueOf(mDownY))
                            .replace("${UP_X}", String.valueOf(mUpX)).replace("${UP_Y}", String.valueOf(mUpY));
                }
                Logger.info("AD_CLICK new  url：" + url);

                adRequestUrlsBanner.add(url);
            }
            adRequestUrlsResult = adRequestUrlsBanner;
        }

        //5.发送请求
        if (adRequestUrlsResult.size() > 0) {
            for (String url : adRequestUrlsResult) {
                sendBehaviorData(url);
            }
        }
    }

    /**
     * Must run after setRecordManager. The timer manager's start throws if that manager was
     * created without a context.
     */
    public void initialize(Context context) {

        if (context != null) {
            this.context = context;
        }
        if (logRecordManager != null) {
            logRecordManager.start();
        } else {
            Logger.error("LOG_RECORD", "mLogRecordManager == null");
        }
    }


    public void setCurrentAd(Ad currentAd) {
        this.currentAd = currentAd;
    }

    public void sendGlobalInfo(GlobalDataInfo globalDataInfo) {
        // Upload failures are only logged; unlike behavior URLs, there is no retry.
        GlobalInfoUploader.upload(globalDataInfo, new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                Logger.info("GLOBALSTATIS", "send global info success");
            }

            @Override
            public void onError(Error error) {
                Logger.info("GLOBALSTATIS", "send global info failed error = " + error.getErrorCode() + ":  " + error.getMessage());

            }
        });
    }

    /**
     * 设置appName,用于安装和卸载上报
     */
    public void setCurrentAppName(String currentAppName) {
        // Read by describeEvent for the install and uninstall log labels.
        this.currentAppName = currentAppName;
    }
}
