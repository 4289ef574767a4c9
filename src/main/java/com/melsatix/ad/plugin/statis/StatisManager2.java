package com.melsatix.ad.plugin.statis;

import android.content.res.AssetManager;

/**
 * Holds the plug-in's assets while a screen that reports statistics is open.
 */
public class StatisManager2 {

    private static final StatisManager2 instance = new StatisManager2();

    private AssetManager assets;

    public static StatisManager2 getInstance() {
        return instance;
    }

    public void init(AssetManager assets) {
        this.assets = assets;
    }

    public void release() {
        assets = null;
    }
}
