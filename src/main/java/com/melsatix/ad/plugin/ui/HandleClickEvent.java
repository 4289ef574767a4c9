/*
 * Turns a tap on an ad into one action, chosen by the interaction_type of the first material
 * entry. The possible actions are an in-app web page opened through a proxy activity, a deep link,
 * a download request, or the system browser. handleClickEvent parses the ad JSON and picks the
 * branch. deepLink falls back to surfingEvent when no activity can handle the link. downLoadEvent
 * posts a DownloadItemInfo on the default EventBus unless a download is already running.
 * Exceptions on the main path are caught and printed, so a failed click has no visible effect.
 */
package com.melsatix.ad.plugin.ui;

import android.app.Activity;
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
import com.melsatix.ad.plugin.log.KsyLog;
import com.melsatix.ad.plugin.statis.StatisClient;
import com.melsatix.ad.plugin.ui.rewardvideo.KsyDownLoadManager;
import com.melsatix.ad.plugin.util.GsonUtil;

import java.util.List;

public class HandleClickEvent {

    public static final String TAG = "HandleClickEvent";

    /**
     * The ad JSON is parsed again on every call, and only meta_group entry 0 is read. For example,
     * type 1 with an empty deeplink_url goes to surfingEvent, 3 opens the page only if
     * html_snippet is non-empty, 4 opens html_snippet in a browser, and unknown types do nothing.
     */
    public static void handleClickEvent(AdInfo adInfo, Context appContext,Activity activity,ClickInfo cliclinfo) {
        try {
            Ad ad =  GsonUtil.json2Bean(adInfo.getAdJson(),Ad.class);
            if(ad==null){
                KsyLog.e(TAG, "handleClickEvent ad is  null ");
                return;
            }

            List<MaterialMeta> materialMetas=ad.getMeta_group();
            // An empty or null meta group throws here and ends in the outer catch. The null check
            // below only covers a null first element.
            MaterialMeta materialMeta  = materialMetas.get(0);

            if(materialMeta==null){
                KsyLog.e(TAG, "materialMeta == null ");
                return;
            }

            switch (materialMeta.interaction_type){
                case 1:
                    KsyLog.w("SplashView", "当前交互类型，落地页跳转；materialMeta.interaction_type = " + materialMeta.interaction_type);
                    String uri = materialMeta.deeplink_url;
                    if(TextUtils.isEmpty(uri)){
                        surfingEvent(activity, adInfo.getAdJson(),ad,materialMeta);
                    }else{
                        deepLink(appContext,  activity, adInfo.getAdJson(),ad,materialMeta);
                    }
                    break;
                case 2:
                    KsyLog.w("SplashView", "当前交互类型，直接下载；handleClickEvent materialMeta.interaction_type = " + materialMeta.interaction_type);
                    // The download manager gets the current activity before the request is posted.
                    KsyDownLoadManager.getInstance(activity.getApplicationContext()).setActivity(activity);
                    downLoadEvent(appContext, ad.getAdslot_id(), materialMeta.app_package, materialMeta.click_url, materialMeta.source, cliclinfo,materialMeta.creative_type);
                    break;
                case 3:
                    KsyLog.w("SplashView", "当前交互类型，展示类；handleClickEvent materialMeta.interaction_type = " + materialMeta.interaction_type);
                    String html_snippet=ad.getHtml_snippet();
                    if(!TextUtils.isEmpty(html_snippet)){
                        surfingEvent(activity,  adInfo.getAdJson(),ad,materialMeta);
                    }else{
                        KsyLog.w("SplashView", "html_snippet is empty!");
                    }
                    break;
                case 4:
                    // For type 4, the html_snippet field is used as the URL itself.
                    jumpSystemWeb(appContext, ad.html_snippet);
                    break;
                case 9:
                    optionalEvent(materialMeta);
                    break;
                default :
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * An empty URL is only logged. A launch failure propagates to the catch in handleClickEvent.
     */
    private static void jumpSystemWeb(Context appContext, String url) {
        if(TextUtils.isEmpty(url)){
            KsyLog.e(TAG, "jumpSystemWeb  url == null ");
        }else{
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//没有这个flag 报Calling startActivity() from outside of anActivity context requires the FLAG_ACTIVITY_NEW_TASK flag.
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            appContext.startActivity(intent);
        }
    }

    /**
     * The parsed intent gets CATEGORY_BROWSABLE, and its component and selector are cleared, so
     * only an implicit match to a browsable activity can run it. When nothing resolves, the in-app
     * page opens instead. Parse errors, launch errors and a ClassNotFoundException from
     * surfingEvent are all caught here and never reach the caller.
     */
    private static void deepLink(Context appContext, Activity activity, String adJson,Ad ad,MaterialMeta materialMeta) {
        if(TextUtils.isEmpty(materialMeta.deeplink_url)){
            KsyLog.e(TAG, "deepLink  materialMeta.deeplink_url == null ");
        }else{
            try {
                Intent intent = Intent.parseUri(materialMeta.deeplink_url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if(intent.resolveActivity(appContext.getPackageManager())!=null){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//没有这个flag 报Calling startActivity() from outside of anActivity context requires the FLAG_ACTIVITY_NEW_TASK flag.
                    appContext.startActivity(intent);
                }else{
                    surfingEvent(activity, adJson,ad,materialMeta);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static void optionalEvent(MaterialMeta materialMeta) {
    }


    //调用广告详情页WebView，WebViewActivity,在广告Java侧处理
    private static void surfingEvent(Activity activity,String adSlotJsonStr,Ad ad, MaterialMeta materialMeta)
            throws ClassNotFoundException {
        // The proxy class is loaded by name. If it is absent, the exception fires before the
        // statistic below is pushed.
        Class adProxyClazz = Class.forName("com.melsatix.ad.sdk.ui.AdProxyActivity");
        Intent intent = new Intent(activity, adProxyClazz);
        Bundle bundle=new Bundle();
        String title=materialMeta.title;
        // An empty title is only logged; it is still placed in the extras.
        if(TextUtils.isEmpty(title)){
            KsyLog.e(TAG, "title == null ");
        }
        // The event is pushed before startActivity, so it is recorded even if the launch fails.
        StatisClient.getInstance().pushAdEvent(1,0);

        bundle.putString("key_passed_webview_title", title);
        bundle.putString("pass_ad_slotid",ad.adslot_id);
        bundle.putString("pass_ad",adSlotJsonStr);
        // The extras name the plugin WebViewActivity class and carry the raw ad JSON for the proxy
        // activity to use.
        bundle.putString("plugin_class_name","com.melsatix.ad.plugin.ui.webview.WebViewActivity");
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * If a download is in progress, the user sees a toast and the request is dropped. Otherwise
     * the arguments are wrapped and posted on the default EventBus, and a subscriber elsewhere
     * handles it. handleClickEvent passes materialMeta.source as apkName.
     */
    public static void downLoadEvent(Context appContext, String adSlotid, String appPackage, String clickUrl, String apkName, ClickInfo clickInfo,int adType) {
        if (KsyDownLoadManager.getInstance(appContext).isApkDownloading()) {
            Toast.makeText(appContext, "应用已经在下载,请稍等...", Toast.LENGTH_SHORT).show();
        } else {
            DownloadItemInfo downloadItemInfo = new DownloadItemInfo(adSlotid, clickUrl, appPackage, apkName, clickInfo,adType);
            EventBus.getDefault().post(downloadItemInfo);
        }
    }









    /**
     * Opens the same proxy activity with a fixed title and empty slot id and ad JSON, and pushes
     * no statistic. A missing proxy class is caught and printed.
     */
    public static  void jumpWeb(Activity activity) {

        try {
            Class adProxyClazz = Class.forName("com.melsatix.ad.sdk.ui.AdProxyActivity");
            Intent intent = new Intent(activity, adProxyClazz);
            Bundle bundle=new Bundle();
            String title="百度";

            bundle.putString("key_passed_webview_title", title);
            bundle.putString("pass_ad_slotid","");
            bundle.putString("pass_ad","");
            bundle.putString("plugin_class_name","com.melsatix.ad.plugin.ui.webview.WebViewActivity");
            intent.putExtras(bundle);
            activity.startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }






}
