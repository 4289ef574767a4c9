/*
 * Singleton store for queued SDK events that builds on BaseStatisStore and overrides its save cap
 * and its take step. The take step turns the first cached rows into SdkEvent objects and deletes
 * those rows by id.
 */
package com.melsatix.ad.plugin.statis.cache;

import android.content.Context;

import com.melsatix.ad.plugin.bean.business.SdkEventCache;
import com.melsatix.ad.plugin.utils.JsonUtils;
import com.melsatix.ad.plugin.statis.install.BaseStatisStore;
import com.melsatix.ad.plugin.statis.bean.SdkEvent;

import java.util.ArrayList;
import java.util.List;

public class SdkEventStore extends BaseStatisStore {

    private static volatile SdkEventStore instance;

    /**
     * Stays 0 until setMaxSaveCount is called on this store.
     */
    private int maxSaveCount;

    public SdkEventStore(Context context) {
        super(context);
    }

    public static SdkEventStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkEventStore.class) {
                if (instance == null) {
                    instance = new SdkEventStore(context);
                }
            }
        }

        return instance;
    }

    @Override
    public int getMaxSaveCount() {
        return maxSaveCount;
    }

    @Override
    public synchronized List takeEvents(Class delClass, List<Object> eventCacheList, int countToDel) {
        List<Long> statisCacheIds = new ArrayList<>();
        List<SdkEvent> sdkEvents = new ArrayList<>();

        // Clamps the request to the rows on hand; asking for 120 with 45 rows takes 45.
        if (countToDel > eventCacheList.size()) {
            countToDel = eventCacheList.size();
        }

        for (int i = 0; i < countToDel; i++) {
            SdkEventCache sdkEventCache = (SdkEventCache) eventCacheList.get(i);

            // A null entry still counts toward countToDel but is neither returned nor deleted. For
            // 3 requested with one null, 2 events come back.
            if (sdkEventCache != null) {
                statisCacheIds.add(sdkEventCache.getId());

                // 将 SdkEventCache 转换为 SdkEvent
                SdkEvent sdkEvent = JsonUtils.fromJson(sdkEventCache.getContent(), SdkEvent.class);
                sdkEvents.add(sdkEvent);
            }
        }

        // Deletes all taken rows in one call after the loop, so an exception while parsing leaves
        // every row in the store.
        deleteByIds(delClass, statisCacheIds);

        return sdkEvents;
    }

    @Override
    public void setMaxSaveCount(int maxSaveCount) {
        this.maxSaveCount = maxSaveCount;
    }
}
