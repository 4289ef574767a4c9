/*
 * Turns ad behavior events into tracking-URL requests and a local record. Callers set a Context
 * and a current Ad, then report events by integer code. Each report goes through
 * pushEventForUrlList: it writes the event to a local file and posts it on EventBus, collects the
 * ad's tracking URLs for that code (plus win-notice URLs for code 1), fills placeholder macros in
 * each URL and sends a GET for every result. pushAdEventClick stores click coordinates and
 * duration in fields that later reports reuse, so the instance carries state between calls.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.bean.protocol.ad.Tracking;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.BehaviorEvent;
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.log.screenlog.LogScreenManager;
import com.melsatix.ad.plugin.network.NetWorkClient;
import com.melsatix.ad.plugin.network.base.NetWorkCallBack;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.statis.base.IBehaviorEvent;
import com.melsatix.ad.plugin.util.FileUtils;
import com.melsatix.ad.plugin.util.HeartBeatsUtil;

import java.util.ArrayList;
import java.util.List;

public class BehaviorEventManager implements IBehaviorEvent {
    public static final String TAG = "eventReportwithLog";
    private Context mContext;
    public static final String NEW_URL_TEST = "NEW_URL_TEST";
    public static final String PROGRESS = "${PROGRESS}";
    /**
     * CLI_TIMESTAMP and CLICK_PROGRESS are written percent-encoded (%7B and %7D are the braces),
     * so they match only URLs that already carry the braces in that encoded form.
     */
    public static final String CLI_TIMESTAMP = "%7Bcli_timestamp%7D";
    /**
     * Last click gesture, kept in fields so reportEvent can fill the coordinate macros of any
     * later URL, not only the click's own; all four start at 0.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    private int mUpX = 0;
    private int mUpY = 0;
    /**
     * Set only by pushAdEventClick; pushAdEvent passes it on as the duration, so a non-click
     * report still fills CLICK_PROGRESS with the last click's duration (0 before any click).
     */
    private int mDuration = 0;
    public static final String CLICK_PROGRESS = "%7Bclick_progress%7D";
    /**
     * Ad used by pushAdEvent, pushAdEventClick and the exposure step; while it is unset those
     * reports only log an error.
     */
    private Ad mCurrentAd;

    @Override
    public void setCurrentAd(Ad ad) {
        mCurrentAd = ad;
    }

    @Override
    public Ad getCurrentAd() {
        return mCurrentAd;
    }

    @Override
    public void setContext(Context context) {
        // Without a context, writeStatisInfo skips the local record, but the tracking URLs are
        // still sent.
        this.mContext = context;
    }

    @Override
    public void pushAdEvent(int value, int position) {
        // The position argument becomes the ${PROGRESS} value in every matched URL.
        KsyLog.i("AdBehavior", "pushAdEvent value = " + value + "，position = " + position);
        KsyLog.i(TAG, "pushAdEvent value = " + switchEventName(value) + "，position = " + position);
        //上报事件
        pushEventForUrlList(value, mDuration, position, mCurrentAd);
    }

    @Override
    public void pushAdEventClick(int value, int downX, int downY, int upX, int upY, int duration) {
        // The coordinates must be stored before reporting because reportEvent reads them from the
        // fields, not from parameters; position is passed as 0, so ${PROGRESS} becomes 0 in click
        // URLs.
        mDownX = downX;
        mDownY = downY;
        mUpX = upX;
        mUpY = upY;
        mDuration = duration;
        KsyLog.i("AdBehavior", "pushAdEventClick value = " + value + "，duration = " + duration + "，downX = " + downX + "，downY = " + downY + "，upX = " + upX + "，upY = " + upY);
        KsyLog.i(TAG, "pushAdEventClick value = " + switchEventName(value) + "，duration = " + duration + "，downX = " + downX + "，downY = " + downY + "，upX = " + upX + "，upY = " + upY);
        //上报事件
        pushEventForUrlList(value, duration, 0, mCurrentAd);
    }

    @Override
    public void pushAdInstallEvent(int value, Ad ad) {
        KsyLog.i("AdBehavior", "pushAdEventClick value = " + value);
        KsyLog.i(TAG, "pushAdInstallEvent value = " + switchEventName(value));
        //上报事件
        pushEventForUrlList(value, 0, 0, ad);
    }

    /**
     * 请求上报列表，并组成新的url列表，传输数据
     *
     * @param value
     * @param duration
     * @param position
     * @param ad
     */
    private void pushEventForUrlList(int value, int duration, int position, Ad ad) {
        // A null ad stops everything, including the local record.
        if (ad != null) {
            //记录到本地
            writeStatisInfo(value, ad.adslot_id);
            List<Tracking> trackingList = ad.ad_tracking;
            //埋点上报（view/click）
            List<String> urlList = new ArrayList<>();

            //请求当前事件的上报列表
            getTrackingListForValue(value, trackingList, urlList);

            //判断是否有曝光上报
            adExposure(value, urlList);

            //形成新url,请求发送数据
            reportEvent(urlList, position, duration);
        } else {
            KsyLog.e("AdBehavior", "currentAd is null,please init Ad first");
            KsyLog.e(TAG, "currentAd is null,please init Ad first");
        }
    }

    /**
     * 拼装新url
     * 1.新的上报会跟随进度毫秒数
     *
     * @param urlList
     * @param position
     * @param duration
     */
    private void reportEvent(List<String> urlList, int position, int duration) {
        // Each URL is rewritten by a fixed sequence of replacements; the tests look at the
        // original e but replace in str. Example: "...p=${PROGRESS}&d=%7Bclick_progress%7D" with
        // position 1500 and duration 200 becomes "...p=1500&d=200".
        List<String> list = new ArrayList<>();
        for (String e : urlList) {
            String str = e;
            //将进度更新到url中
            if (e.contains(PROGRESS)) {
                String progress = str.replace(PROGRESS, String.valueOf(position));
                str = progress;
            }
            //动态上报当前时间
            if (e.contains(CLI_TIMESTAMP)) {
                // The corrected time is read again for each URL that contains the macro.
                String cli_timestamp = str.replace(CLI_TIMESTAMP, String.valueOf(HeartBeatsUtil.getInstance().getCorrectTime()));
                str = cli_timestamp;
            }
            //替换四个值，有的需要多个值，有的要一个值
            if (e.contains("${DOWN_X}") && e.contains("${DOWN_Y}") && e.contains("${UP_X}") && e.contains("${UP_Y}")) {
                String path = str.replace("${DOWN_X}", String.valueOf(mDownX)).replace("${DOWN_Y}"
                        , String.valueOf(mDownY)).replace("${UP_X}", String.valueOf(mUpX)).replace("${UP_Y}", String.valueOf(mUpY));
                str = path;
            }
            //替换点击间隔
            if (e.contains(CLICK_PROGRESS)) {
                String path = str.replace(CLICK_PROGRESS, String.valueOf(duration));
                str = path;
            }
            list.add(str);
        }
        if (list.size() > 0) {
            //上报url
            for (String e : list) {
                KsyLog.i(TAG, "上报url e : " + e);
                //进行数据上传
                sendBehaviorInfo(e);
            }
        }
    }

    /**
     * 获取上报事件
     *
     * @param value
     * @param trackingList
     * @param urlList
     */
    private void getTrackingListForValue(int value, List<Tracking> trackingList, List<String> urlList) {
        // Every Tracking entry whose tracking_event equals the code adds all its URLs, so several
        // matching entries are concatenated in list order.
        if (trackingList != null && trackingList.size() > 0) {
            for (Tracking e : trackingList) {
                if (e.tracking_event == value) {
                    if (e.tracking_url != null && e.tracking_url.size() > 0) {
                        urlList.addAll(e.tracking_url);
                    }
                }
            }
        }
    }

    private void adExposure(int value, List<String> urlList) {
        // Code 1 (named as the landing-page exposure in switchEventName) also sends every
        // material's win_notice_url entries, taken from mCurrentAd.
        if (value == 1) {
            if (mCurrentAd.meta_group != null) {
                for (MaterialMeta e : mCurrentAd.meta_group) {
                    KsyLog.d("AD_EXPOSURE MaterialMeta meta_group：" + e.win_notice_url);
                    if (e.win_notice_url != null && e.win_notice_url.size() > 0) {
                        urlList.addAll(e.win_notice_url);
                    }
                }
            }
        }
    }


    /**
     * The outcome is only logged; on error the URL is read from the error object.
     */
    private void sendBehaviorInfo(final String URL) {
        //发送数据
        NetWorkClient.getWithByteCallback(URL, new NetWorkCallBack() {
            @Override
            public void onResponse(Response resp) {
                //返回成功数据
                KsyLog.i("AdBehavior", "send behavior data success  requestUrl = " + URL);
            }

            @Override
            public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
                //返回错误
                String requestUrl = error.getRequestUrl();
                KsyLog.e("AdBehavior", "send behavior data failed，error.message = " + error.getMessage() + "，requestUrl = " + requestUrl);
            }
        });
    }

    /**
     * 记录行为数据到本地文件
     *
     * @param event
     */
    synchronized
    public void writeStatisInfo(int event, String adslotid) {
        // synchronized serializes the EventBus post and the file write across threads.
        if (mContext == null) {
            KsyLog.e("AdBehavior", "writeStatisInfo   context is null");
            return;
        }
        try {
            String eventName = switchEventName(event);
            // Subscribers receive the readable event name and the slot id, not the numeric code.
            EventBus.getDefault().post(new BehaviorEvent(eventName, adslotid));
            String str = "行为事件：" + eventName + "，id：" + event;
            LogScreenManager.log(str);
            // Any exception from posting or saving is printed and swallowed, so URL reporting
            // still goes ahead.
            FileUtils.saveStatisInfo(
                    mContext,
                    str
                            + "\n", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps event codes to the display names used in logs and the local file; unknown codes come
     * back as their decimal text, e.g. 7 gives "7".
     */
    private String switchEventName(int event) {
        String eventName = "";
        switch (event) {
            case 0:
                eventName = "点击事件";
                break;
            case 1:
                eventName = "落地页的曝光";
                break;
            case 2:
                eventName = "落地页的关闭";
                break;
            case 3:
                eventName = "广告展现";
                break;
            case 4:
                eventName = "点击跳过";
                break;
            case 101000:
                eventName = "视频开始播放";
                break;
            case 101002:
                eventName = "视频播放结束(正常)";
                break;
            case 101009:
                eventName = "中途关闭视频";
                break;
            case 101052:
                eventName = "落地页回看视频";
                break;
            case 102000:
                eventName = "下载推广APP(下载完成)";
                break;
            case 102001:
                eventName = "安装完成";
                break;
            case 102009:
                eventName = "开始下载APP";
                break;
            case 102010:
                eventName = "开始安装App";
                break;
            case 102011:
                eventName = "卸载app";
                break;
            case 102012:
                eventName = "中途下载APP";
                break;
            default:
                eventName += event;
                break;
        }
        return eventName;
    }
}
