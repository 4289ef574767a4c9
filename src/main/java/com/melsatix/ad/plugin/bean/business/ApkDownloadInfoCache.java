package com.melsatix.ad.plugin.bean.business;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ApkDownloadInfoCache {
    @Id(autoincrement = true)
    private Long Id;

    private long downloadApkId;

    private String apkPackageName;

    public String getApkPackageName() {
        return this.apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public long getDownloadApkId() {
        return this.downloadApkId;
    }

    public void setDownloadApkId(long downloadApkId) {
        this.downloadApkId = downloadApkId;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    @Generated(hash = 922095607)
    public ApkDownloadInfoCache(Long Id, long downloadApkId, String apkPackageName) {
        this.Id = Id;
        this.downloadApkId = downloadApkId;
        this.apkPackageName = apkPackageName;
    }

    @Generated(hash = 66195471)
    public ApkDownloadInfoCache() {
    }
}
