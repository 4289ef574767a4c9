/*
 * Keeps one shared instance that stores APK download records through the persistence manager and
 * lists their download ids. getInstance keeps the context from the very first call. Later calls
 * get the same instance whatever context they pass, so every read and write goes through that
 * first context.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import android.content.Context;

import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.ApkDownloadInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The APK downloads handed to the system download manager, kept so that a running one is found
 * again.
 */
public class KsyApkInfoCacheManager {

    /**
     * Created lazily under the class lock in getInstance and never cleared.
     */
    private static KsyApkInfoCacheManager mInstance;
    private Context mContext;

    private KsyApkInfoCacheManager(Context context) {
        mContext = context;
    }

    public static synchronized KsyApkInfoCacheManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new KsyApkInfoCacheManager(context);
        }
        return mInstance;
    }

    public long saveSingleData(ApkDownloadInfoCache cache) {
        // Passes the record to the persistence manager and returns the long its saveObject gives
        // back.
        return OrmPersistManager.getInstance(mContext).saveObject(cache);
    }

    /**
     * The download ids of all recorded APK downloads.
     */
    public List<Long> getDownloadIds() {
        // Holds one id per stored record, in the order readObjects returns them, so duplicate ids
        // are kept. With no records the list is empty.
        List<Long> ids = new ArrayList<>();
        for (ApkDownloadInfoCache cache : OrmPersistManager.getInstance(mContext).readObjects(ApkDownloadInfoCache.class)) {
            ids.add(cache.getDownloadApkId());
        }
        return ids;
    }
}
