package com.melsatix.ad.plugin.bean.business;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class SdkEventCache {
    @Id(autoincrement = true)
    private Long Id;

    private String Content;

    public String getContent() {
        return this.Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    @Generated(hash = 1914315006)
    public SdkEventCache(Long Id, String Content) {
        this.Id = Id;
        this.Content = Content;
    }

    @Generated(hash = 1548290183)
    public SdkEventCache() {
    }
}
