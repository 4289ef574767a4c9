/*
 * Turns ad behaviour events into a local record and a set of tracking requests. For an event code,
 * reportAd first writes a labelled line to the statistics file and screen log and posts a
 * BehaviorEvent, then gathers every tracking URL of the ad whose tracking_event equals that code,
 * plus win-notice URLs for code 1. Placeholders in those URLs are filled from the call's progress,
 * the server time and the last recorded click, and each URL is sent as a GET whose result is only
 * logged. setAd and setContext must be called first: without an ad nothing is reported, and
 * without a context the local record is skipped but the URLs are still sent.
 */
package com.melsatix.ad.plugin.statis;

import android.content.Context;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import com.melsatix.ad.plugin.bean.protocol.ad.Tracking;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.eventbus.event.BehaviorEvent;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.log.screenlog.ScreenLog;
import com.melsatix.ad.plugin.network.HttpRequestHelper;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.statis.base.AdReporter;
import com.melsatix.ad.plugin.utils.FileUtils;
import com.melsatix.ad.plugin.utils.HeartBeatManager;

import java.util.ArrayList;
import java.util.List;

public class AdBehaviorReporter implements AdReporter {

  private Context context;
  private Ad ad;
  /**
   * The click coordinates stay at their last values, zero before any click, and are substituted
   * into URLs of every later event as well.
   */
  private int downX = 0;
  private int downY = 0;
  private int upX = 0;
  private int upY = 0;
  /**
   * Set from the progress of the last click and passed as the click-progress value of later
   * pushAdEvent reports.
   */
  private int duration = 0;

  /**
   * 对事件描述进行转换
   */
  private String describeEvent(int value) {
    // Codes without a label fall back to their decimal text, so 5 is described as "5".
    String event = "" + value;
    switch (value) {
      case 0:
        event = "点击事件";
        break;
      case 1:
        event = "落地页的曝光";
        break;
      case 2:
        event = "落地页的关闭";
        break;
      case 3:
        event = "广告展现";
        break;
      case 4:
        event = "点击跳过";
        break;
      case 101000:
        event = "视频开始播放";
        break;
      case 101002:
        event = "视频播放结束(正常)";
        break;
      case 101009:
        event = "中途关闭视频";
        break;
      case 101052:
        event = "落地页回看视频";
        break;
      case 102000:
        event = "下载推广APP(下载完成)";
        break;
      case 102001:
        event = "安装完成";
        break;
      case 102009:
        event = "开始下载APP";
        break;
      case 102010:
        event = "开始安装App";
        break;
      case 102011:
        event = "卸载app";
        break;
      case 102012:
        event = "中途下载APP";
        break;
    }
    return event;
  }

  private void reportAd(int value, int duration, int progress, Ad ad) {
    if (ad == null) {
      Logger.error("AdBehavior", "currentAd is null,please init Ad first");
      Logger.error("eventReportwithLog", "currentAd is null,please init Ad first");

      return;
    }
    // The local record is written before any URL is collected, so it is kept even when the ad has
    // no matching tracking entries.
    writeStatisInfo(value, ad.adslot_id);
    List<String> urls = new ArrayList<>();
    collectTrackingUrls(value, ad.ad_tracking, urls);
    addWinNoticeUrls(value, ad, urls);
    sendUrls(urls, progress, duration);
  }

  private void addWinNoticeUrls(int value, Ad ad, List<String> urls) {
    // Code 1 is the one describeEvent labels as landing-page exposure; only then are the
    // win-notice URLs of every material added.
    if (value == 1) {
      if (ad.meta_group != null) {
        for (MaterialMeta meta : ad.meta_group) {
          Logger.debug("AD_EXPOSURE MaterialMeta meta_group："+meta.win_notice_url);
          if (meta.win_notice_url != null && meta.win_notice_url.size() > 0) {
            urls.addAll(meta.win_notice_url);
          }
        }
      }
    }
  }

  private void collectTrackingUrls(int value, List<Tracking> tracking, List<String> urls) {
    if (tracking != null && tracking.size() > 0) {
      for (Tracking trackingTemp : tracking) {
        // Every tracking entry with a matching code contributes, and URLs repeated across entries
        // are sent once per occurrence.
        if (trackingTemp.tracking_event == value) {
          if (trackingTemp.tracking_url != null && trackingTemp.tracking_url.size() > 0) {
            urls.addAll(trackingTemp.tracking_url);
          }
        }
      }
    }
  }

  private void sendBehaviorData(final String requestUrl) {
    HttpRequestHelper.getStreamed(requestUrl, new ResponseListener() {
      @Override
      public void onError(com.melsatix.ad.plugin.network.bean.Error error) {
        String requestUrl = error.getRequestUrl();
        Logger.error("AdBehavior",
            "send behavior data failed，"
                + "error.message = " + error.getMessage() + "，"
                + "requestUrl = " + requestUrl);
      }

      @Override
      public void onResponse(Response response) {
        Logger.info("AdBehavior", "send behavior data success "
            + " requestUrl = " + requestUrl);
      }
    });
  }

  /**
   * Placeholder checks test the original url while replacements build on filledUrl, and
   * String.replace swaps every occurrence. For "x?p=${PROGRESS}" and progress 15 the sent URL is
   * "x?p=15".
   */
  private void sendUrls(List<String> urls, int progress, int clickProgress) {
    List<String> newUrls = new ArrayList<>();
    for (String url : urls) {
      String filledUrl = url;
      if (url.contains("${PROGRESS}")) {
        filledUrl = filledUrl.replace("${PROGRESS}", String.valueOf(progress));
      }
      // The percent-encoded form %7B...%7D is the URL-encoded brace pair, matched literally as it
      // appears in the tracking URL.
      if (url.contains("%7Bcli_timestamp%7D")) {
        filledUrl = filledUrl.replace("%7Bcli_timestamp%7D",
            String.valueOf(HeartBeatManager.getInstance().getServerTime()));
      }
      // Coordinates are filled only when all four placeholders are present; a URL carrying just
      // some of them keeps those placeholders unchanged.
      if (url.contains("${DOWN_X}") && url.contains("${DOWN_Y}") &&
          url.contains("${UP_X}") && url.contains("${UP_Y}")) {
        filledUrl = filledUrl.replace("${DOWN_X}", String.valueOf(downX))
            .replace("${DOWN_Y}", String.valueOf(downY))
            .replace("${UP_X}", String.valueOf(upX))
            .replace("${UP_Y}", String.valueOf(upY));
      }
      if (url.contains("%7Bclick_progress%7D")) {
        filledUrl = filledUrl.replace("%7Bclick_progress%7D", String.valueOf(clickProgress));
      }
      newUrls.add(filledUrl);
    }
    if (newUrls.size() > 0) {
      for (String s : newUrls) {
        Logger.info("eventReportwithLog","上报url e : "+ s);
        sendBehaviorData(s);
      }
    }

  }

  @Override
  public Ad getAd() {
    return ad;
  }


  @Override
  public void pushAdEvent(int event, int progress) {
    Logger.info("AdBehavior", "pushAdEvent value = " + event + "，position = " + progress);
    Logger.info("eventReportwithLog",
        "pushAdEvent value = " + describeEvent(event) + "，position = " + progress);
    // The stored duration from the last click is reused here as the click-progress value.
    reportAd(event, duration, progress, ad);
  }

  @Override
  public void pushAdEventClick(int event, int dx, int dy, int ux, int uy, int progress) {
    downX = dx;
    downY = dy;
    upX = ux;
    upY = uy;
    // The click's progress is stored as duration and the report passes 0 as progress, so
    // ${PROGRESS} becomes 0 while %7Bclick_progress%7D gets this value.
    duration = progress;
    Logger.info("AdBehavior",
        "pushAdEventClick value = " + event + "，duration = " + progress
        + "，downX = " + downX + "，downY = " + downY + ""
        + upX + "" + upY);
    Logger.info("eventReportwithLog",
        "pushAdEventClick value = " + describeEvent(event) + "，duration = " + progress
            + "，downX = " + downX + "，downY = " + downY + ""
            + upX + "" + upY);
    reportAd(event, duration, 0, ad);

  }

  @Override
  public void pushAdInstallEvent(int value, Ad ad) {
    Logger.info("AdBehavior", "pushAdEventClick" + " value = " + value);
    Logger.info("eventReportwithLog",
        "pushAdInstallEvent value = " + describeEvent(value));
    // Uses the ad passed in rather than the stored one, so an install can be reported against the
    // ad that started the download.
    reportAd(value, 0, 0, ad);
  }


  /**
   * 向文件中写入数据
   */
  public synchronized void writeStatisInfo(int event, String adSlotId) {
    // Without a context neither the file write nor the BehaviorEvent happens.
    if (context == null) {
      Logger.error("AdBehavior", "writeStatisInfo   context is null");
      return;
    }
    try {

      String eventstr = describeEvent(event);
      EventBus.getDefault().post(new BehaviorEvent(eventstr, adSlotId));
      // The line is the label followed by the code, for example code 3 gives "广告展现3".
      String temp = "" + eventstr + "" + event;
      ScreenLog.log(temp);
      // The append flag keeps earlier lines; any exception from posting, logging or writing is
      // printed and swallowed so reporting continues.
      FileUtils.writeStatisInfo(context, temp + "\n", true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setContext(Context context) {
    this.context = context;
  }

  @Override
  public void setAd(Ad ad) {
    this.ad = ad;
  }

}
