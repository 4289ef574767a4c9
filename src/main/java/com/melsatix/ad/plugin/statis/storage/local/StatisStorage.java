/*
 * A lazily created singleton over the StatisCache table, where each row holds a StatisLog as JSON.
 * takeEvents parses rows back into StatisLog objects and deletes them from the table.
 */
package com.melsatix.ad.plugin.statis.storage.local;

import android.content.Context;

import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.statis.bean.StatisLog;
import com.melsatix.ad.plugin.statis.install.BaseStatisStore;
import com.melsatix.ad.plugin.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import static com.melsatix.ad.plugin.statis.bean.StatisConstants.DEFAUTMAXSAVECOUNT;

/**
 * Log statistics that Logger stores, waiting for the log uploader.
 */
public class StatisStorage extends BaseStatisStore {

    private static StatisStorage instance;

    /**
     * Starts at DEFAUTMAXSAVECOUNT. setMaxSaveCount replaces it, and a value of 0 or less turns
     * off the cap in BaseStatisStore.save.
     */
    private int maxSaveCount = DEFAUTMAXSAVECOUNT;

    private StatisStorage(Context context) {
        super(context);
    }

    /**
     * Only the first caller's context is kept.
     */
    public static synchronized StatisStorage getInstance(Context context) {
        if (instance == null) {
            instance = new StatisStorage(context);
        }
        return instance;
    }

    @Override
    public int getMaxSaveCount() {
        return maxSaveCount;
    }

    @Override
    public void setMaxSaveCount(int maxSaveCount) {
        this.maxSaveCount = maxSaveCount;
    }

    @Override
    public synchronized List takeEvents(Class delClass, List<Object> eventCacheList, int countToDel) {
        List<Long> ids = new ArrayList<>();
        List<StatisLog> logs = new ArrayList<>();
        // Stops at countToDel or at the end of the list, whichever comes first. For example,
        // asking for 20 of 7 rows returns 7 logs and deletes 7 ids. Every item must be a
        // StatisCache, or the cast throws.
        for (int i = 0; i < countToDel && i < eventCacheList.size(); i++) {
            StatisCache statisCache = (StatisCache) eventCacheList.get(i);
            ids.add(statisCache.getId());
            logs.add(JsonUtils.fromJson(statisCache.getContent(), StatisLog.class));
        }
        // Rows are deleted only after the whole loop finishes, so a failure inside the loop leaves
        // the table unchanged.
        deleteByIds(delClass, ids);
        return logs;
    }
}
