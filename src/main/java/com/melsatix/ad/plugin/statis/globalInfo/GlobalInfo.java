/*
 * Holds one process-wide GlobalDataInfo describing the host app, the device and its network, and
 * uploads it through StatisRequest. init rebuilds the object, fills in the app fields and the user
 * agent, then calls collect to fill the device and network fields and send to post them.
 * collectAndSend repeats only the last two steps, with no callback. Every getter reads the same
 * static object, so later requests see whatever collect last wrote. Before init, getDeviceInfo
 * returns an object built without a context.
 */
package com.melsatix.ad.plugin.statis.globalInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.network.ResponseParser;
import com.melsatix.ad.plugin.network.bean.Error;
import com.melsatix.ad.plugin.network.bean.Response;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.request.StatisRequest;
import com.melsatix.ad.plugin.statis.business.STReportDataRsp;
import com.melsatix.ad.plugin.statis.globalInfo.bean.App;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Device;
import com.melsatix.ad.plugin.statis.globalInfo.bean.GlobalDataInfo;
import com.melsatix.ad.plugin.statis.globalInfo.bean.RamInfo;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Size;
import com.melsatix.ad.plugin.statis.globalInfo.bean.UdId;
import com.melsatix.ad.plugin.statis.globalInfo.bean.Version;
import com.melsatix.ad.plugin.utils.NetworkUtils;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the plug-in knows of the app and the device, sent with requests and statistics.
 */
public class GlobalInfo {

    private static final String TAG = "GLOBALSTATIS";

    private static final GlobalInfo instance = new GlobalInfo();

    /**
     * Static and replaced on every init, so a reference taken from getDeviceInfo before init still
     * points to the older object.
     */
    private static GlobalDataInfo globalDataInfo = new GlobalDataInfo.Builder().build();

    /**
     * Null if the WebView user agent could not be read during init.
     */
    private String userAgent;

    public static GlobalInfo getInstance() {
        return instance;
    }

    /**
     * The collected info itself, for callers that add to it (such as the GPU fields).
     */
    public static GlobalDataInfo getDeviceInfo() {
        return globalDataInfo;
    }

    public App getApp() {
        return globalDataInfo.getApp();
    }

    public Device getDevice() {
        return globalDataInfo.getDevice();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Collects the app, device and network info, then sends it; the callback hears whether the
     * server took it.
     */
    public void init(String appId, Context context, Activity activity, KsyunAdSdkConfig config,
                     final GlobalInfoCallback callback) {
        // A fresh object on each init drops any fields that callers added to the previous one
        // through getDeviceInfo.
        globalDataInfo = new GlobalDataInfo.Builder().context(context).build();
        globalDataInfo.setAppId(appId);
        globalDataInfo.setAppPackage(context.getPackageName());
        try {
            // If the lookup of the app's own package fails, the version falls back to 0.0.0.
            // Version.parse turns, for example, "2.3.1-beta" into 2.3.1.
            globalDataInfo.setAppVersionName(Version.parse(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            globalDataInfo.setAppVersionName(new Version(0, 0, 0));
        }
        globalDataInfo.setChannelId(KsyunAdSdkProxy.getInstance().getChannelId());
        globalDataInfo.setSdkVersion(Version.parse(KsyunAdSdkProxy.getInstance().getSdkVersion()));
        try {
            // A RuntimeException here, such as one from a missing WebView, is only logged and
            // leaves userAgent as it was.
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            Logger.error(TAG, "no user agent: " + e.getMessage());
        }
        // collect has to finish before send, because the request carries the object exactly as it
        // stands.
        collect(context);
        send(callback);
    }

    /**
     * Collects the device info again, for instance once the phone-state permission is granted,
     * and sends it.
     */
    public void collectAndSend(Context context) {
        collect(context);
        send(null);
    }

    /**
     * Nothing runs in the background here, and the collected info stays for later requests.
     */
    public void release() {
    }

    private void collect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        // A smallest width of 600 dp or more gives 2, anything smaller gives 1. For example, 411
        // gives 1 and 800 gives 2.
        globalDataInfo.setDeviceType(configuration.smallestScreenWidthDp >= 600 ? 2 : 1);
        globalDataInfo.setOsType(1);
        globalDataInfo.setOsVersion(Version.parse(Build.VERSION.RELEASE));
        globalDataInfo.setVendor(Build.MANUFACTURER);
        globalDataInfo.setModel(Build.MODEL);
        globalDataInfo.setScreenSize(new Size(metrics.widthPixels, metrics.heightPixels));
        // The screen type carries the density in dpi, for example 480, not a density bucket name.
        globalDataInfo.setScreenType(metrics.densityDpi);
        // The first ABI in the list is the preferred one; an empty array gives an empty string.
        globalDataInfo.setCpuInfo(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        globalDataInfo.setUniqueInfo(new UdId(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), readImei(context)));
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem and totalMem are both counted in bytes.
        globalDataInfo.setRamInfo(new RamInfo(memoryInfo.availMem, memoryInfo.totalMem));
        // Shifting right by 20 turns bytes into MiB, so 4294967296 bytes of RAM gives 4096. The
        // second value is this process's heap limit, also in MiB.
        globalDataInfo.setMemoryInfo((int) (memoryInfo.totalMem >> 20), (int) (Runtime.getRuntime().maxMemory() >> 20));
        globalDataInfo.setConnectionType(NetworkUtils.getNetworkType(context));
        globalDataInfo.setIPv4(readIpv4());
        // Milliseconds divided by 1000 and cast to int, giving whole seconds.
        globalDataInfo.setTimestamp((int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Empty unless the phone-state permission is granted and the system still hands it out.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    private String readImei(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission and throws SecurityException without
            // it. That exception, any other RuntimeException and a missing telephony service all
            // give an empty string.
            String imei = telephony == null ? null : telephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private String readIpv4() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first non-loopback IPv4 address is returned. For example, a Wi-Fi address is chosen
            // over 127.0.0.1. With no match, the result is an empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "no ipv4: " + e.getMessage());
        }
        return "";
    }

    private void send(final GlobalInfoCallback callback) {
        StatisRequest.sendGlobalInfo(globalDataInfo, new ResponseListener() {
            @Override
            public void onError(Error error) {
                Logger.error(TAG, "send global info failed " + error.getErrorCode() + ": " + error.getMessage());
                // The callback is null when the send comes from collectAndSend.
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Response response) {
                // A reply counts as taken only when its errno is 0. Any other errno is reported to
                // the callback as a failure, the same as a transport error.
                boolean taken = ResponseParser.parse(response, STReportDataRsp.class).getErrno() == 0;
                Logger.info(TAG, "send global info, taken = " + taken);
                if (callback != null) {
                    if (taken) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
