/*
 * Stand-in for the APK record of the outside silent-install (game centre) app, which the plug-in
 * fills and hands to that app over IPC. Only the fields the plug-in uses.
 */
package com.ksyunsilentinstall.ipc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class KsyunApkInfo implements Parcelable {
    public String apkDownloadUrl;
    public String apkDownloadPath;
    public String apkName;
    public String apkPackageName;

    public KsyunApkInfo() {
    }

    private KsyunApkInfo(Parcel in) {
        apkDownloadUrl = in.readString();
        apkDownloadPath = in.readString();
        apkName = in.readString();
        apkPackageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(apkDownloadUrl);
        out.writeString(apkDownloadPath);
        out.writeString(apkName);
        out.writeString(apkPackageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KsyunApkInfo> CREATOR = new Creator<KsyunApkInfo>() {
        @Override
        public KsyunApkInfo createFromParcel(Parcel in) {
            return new KsyunApkInfo(in);
        }

        @Override
        public KsyunApkInfo[] newArray(int size) {
            return new KsyunApkInfo[size];
        }
    };
}
