/*
 * Routes a click on an ad to the action named by its first material entry. handleClickEvent parses
 * the ad JSON and reads interaction_type from the first element of meta_group. Landing pages open
 * through a deeplink or through the proxy web activity. Downloads go out as a request on the
 * default EventBus, and type 4 hands the URL to the system browser. Exceptions raised along the
 * way are caught and printed, so the caller of handleClickEvent sees no exception.
 */
package com.melsatix.ad.plugin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsatix.ad.plugin.bean.protocol.ad.Ad;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.ClickInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.DownloadItemInfo;
import com.melsatix.ad.plugin.bean.protocol.ad.MaterialMeta;
import org.greenrobot.eventbus.EventBus;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.statis.StatisReporter;
import com.melsatix.ad.plugin.ui.rewardvideo.DownloadManager;

public class AdClickHandler {

        /**
         * 打开webview 页面 加载链接
         *
         * @param ac
         * @param adJson
         * @param ad
         * @param materialMeta
         */
        private static void openWebViewActivity(Activity ac, String adJson, Ad ad, MaterialMeta materialMeta) throws ClassNotFoundException { //打开webVieActivity
            // The target activity is looked up by name at run time; a ClassNotFoundException goes
            // to the caller, and handleClickEvent catches it.
            Class<?> target = Class.forName("com.melsatix.ad.sdk.ui.AdProxyActivity");
            Intent intent = new Intent(ac, target);
            Bundle bundle = new Bundle();
            //传标题、广告位标识和广告数据
            String title = materialMeta.title;
            // An empty title is only logged; the page still opens, and the empty title is passed
            // along.
            if (TextUtils.isEmpty(title)) {
                Logger.error("HandleClickEvent", "title == null ");

            }
            // The event report is sent before the activity starts, so it is counted even if
            // startActivity later fails.
            StatisReporter.getInstance().reportEvent(1, 0);

            bundle.putString("key_passed_webview_title", title);
            bundle.putString("pass_ad_slotid", ad.adslot_id);
            bundle.putString("pass_ad", adJson);
            bundle.putString("plugin_class_name", "com.melsatix.ad.plugin.ui.webview.WebViewActivity");
            intent.putExtras(bundle);
            ac.startActivity(intent);

        }

        /**
         * 打开Deeplink 页面 加载链接
         *
         * @param context
         * @param ac
         * @param adJson
         * @param ad
         * @param materialMeta
         */

        private static void openDeepLink(Context context, Activity ac, String adJson, Ad ad, MaterialMeta materialMeta) {
            // Without a deeplink there is nothing to resolve, so the method logs and returns
            // without falling back to the web page.
            if (TextUtils.isEmpty(materialMeta.deeplink_url)) {
                Logger.error("HandleClickEvent", "deepLink  materialMeta.deeplink_url == null ");
            } else {
                try {
                    // parseUri with flags 0 turns the deeplink string into an intent; a malformed
                    // string throws, and the catch below swallows it.
                    Intent intent = Intent.parseUri(materialMeta.deeplink_url, 0);
                    // Adding BROWSABLE and clearing any component and selector parsed from the
                    // link forces implicit resolution, so only apps whose filters accept browsable
                    // links for this data can match.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    ComponentName component = intent.resolveActivity(context.getPackageManager());
                    if (component != null) {
                        // NEW_TASK is needed because context may be an application context, which
                        // cannot start an activity without it; setFlags also replaces any flags
                        // the parsed URI carried.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // 没有可处理的应用时改用webview打开
                        openWebViewActivity(ac, adJson, ad, materialMeta);
                    }
                } catch (Exception e) {
                    // A failure here, including one from the web fallback, is printed and the
                    // click ends without any further fallback.
                    e.printStackTrace();
                }
            }
        }
        // material type  类型等于4 开启系统浏览器打开链接

        private static void jumpSystemWeb(Context context, String url) {
            // An empty URL is only logged and nothing opens.
            if (TextUtils.isEmpty(url)) {
                Logger.error("HandleClickEvent", "jumpSystemWeb  url == null ");
            } else {
                Intent intent = new Intent();
                // NEW_TASK allows a non-activity context, such as the application context passed
                // by InterstitialAdView, to start the browser.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no app handles ACTION_VIEW for this URI, startActivity throws, and
                // handleClickEvent's catch absorbs it.
                context.startActivity(intent);
            }

        }

        /**
         * 下载
         *
         * @param context
         * @param adSlotId
         * @param appPackage
         * @param clickUrl
         * @param source
         */
        public static void startDownload(Context context, String adSlotId, String appPackage, String clickUrl, String source, ClickInfo clickInfo, int creativeType) {
            // Only one APK download runs at a time; while one is in progress the request is
            // dropped with a toast, not queued.
            if (DownloadManager.getInstance(context).isApkDownloading()) {
                Toast.makeText(context, "应用已经在下载,请稍等...", Toast.LENGTH_SHORT).show();
                return;
            }
            // This method only posts the request; the download itself is started by whichever
            // subscriber receives DownloadItemInfo on the default EventBus.
            EventBus.getDefault().post(new DownloadItemInfo(adSlotId, clickUrl, appPackage,
                    source, clickInfo, creativeType));

        }

        /**
         * context is used for deeplinks, downloads and the browser, and ac for the web activity
         * and for attaching to the download manager, so each path needs its own argument non-null.
         */
        public static void handleClickEvent(AdInfo adInfo, Context context, Activity ac, ClickInfo clickInfo) {
            try {
                Ad ad = JsonUtils.fromJson(adInfo.getAdJson(), Ad.class);
                if (ad == null) {
                    Logger.error("HandleClickEvent", "handleClickEvent ad is  null ");
                    return;
                }
                // Only the first material entry is used; an empty or null meta_group throws here,
                // and the catch at the end swallows it.
                MaterialMeta materialMeta = ad.getMeta_group().get(0);
                if (materialMeta == null) {
                    Logger.error("HandleClickEvent", "materialMeta == null ");
                    return;
                } else {
                    // Any interaction_type not listed below matches no case, so the click does
                    // nothing.
                    switch (materialMeta.interaction_type) {

                        case 1:
                            Logger.warn("SplashView", "当前交互类型，落地页跳转；materialMeta.interaction_type = " + materialMeta.interaction_type);
                            // A deeplink takes priority when present; openDeepLink itself falls
                            // back to the web activity if no app resolves it.
                            if (TextUtils.isEmpty(materialMeta.deeplink_url)) {
                                openWebViewActivity(ac, adInfo.getAdJson(), ad, materialMeta);
                            } else {
                                openDeepLink(context, ac, adInfo.getAdJson(), ad, materialMeta);
                            }
                            break;
                        case 2:
                            Logger.warn("SplashView", "当前交互类型，直接下载；handleClickEvent materialMeta.interaction_type = " + materialMeta.interaction_type);
                            // The download manager is bound to the current activity before the
                            // download request is posted.
                            DownloadManager.getInstance(ac.getApplicationContext()).attachActivity(ac);
                            startDownload(context, ad.getAdslot_id(), materialMeta.app_package, materialMeta.click_url, materialMeta.source, clickInfo, materialMeta.creative_type);
                            break;
                        case 3:
                            Logger.warn("SplashView", "当前交互类型，展示类；handleClickEvent materialMeta.interaction_type = " + materialMeta.interaction_type);
                            // Type 3 needs html_snippet to render; without it the click is logged
                            // and ignored.
                            if (TextUtils.isEmpty(ad.getHtml_snippet())) {
                                Logger.warn("SplashView", "html_snippet is empty!");
                            } else {
                                openWebViewActivity(ac, adInfo.getAdJson(), ad, materialMeta);
                            }
                            break;
                        case 4:
                            // Type 4 uses html_snippet as the URL for the system browser, not as
                            // markup.
                            jumpSystemWeb(context, ad.html_snippet);
                            break;
                        case 9:
                            //自定义交互类型
                            handleCustomClick(materialMeta);
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    private static void handleCustomClick(MaterialMeta materialMeta) {
        // 交互类型为9时的处理，当前为空实现
    }
}
