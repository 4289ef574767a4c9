/*
 * Carries one app install report: the APK's download URL, name and package, the install type and
 * status, and the device it ran on. It is serialized to JSON as the content of an SdkEvent.
 */
package com.melsatix.ad.plugin.statis.bean;

import com.melsatix.ad.plugin.statis.globalInfo.bean.Device;
import com.ksyunsilentinstall.ipc.aidl.KsyunApkInfo;

public class InstallEvent {
    /**
     * Values for install_status, passed in as plain ints by callers of saveInstallEvent.
     */
    public static final  int INSTALL_STATUS_START = 1;
    public static final  int INSTALL_STATUS_SUCCESS = 2;

    /**
     * Values for install_type: a normal install or a silent one.
     */
    public static final  int TYPE_DEFAULT_INSTALL = 1;
    public static final  int TYPE_SILENT_INSTALL = 2;

    /**
     * Defaults to empty strings, so an event built without setApkInfo still serializes these three
     * fields as "".
     */
    private String apk_download_url = "";
    private String apk_name = "";
    private String apk_package_name = "";
    private int install_status;
    private int install_type;

    private Device device;

    /**
     * Copies three public fields from the AIDL info object, so a null argument throws here.
     */
    public void setApkInfo(KsyunApkInfo ksyunApkInfo) {
        this.apk_download_url = ksyunApkInfo.apkDownloadUrl;
        this.apk_name = ksyunApkInfo.apkName;
        this.apk_package_name = ksyunApkInfo.apkPackageName;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setInstall_status(int install_status) {
        this.install_status = install_status;
    }

    public void setInstall_type(int install_type) {
        this.install_type = install_type;
    }
}
