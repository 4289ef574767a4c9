/*
 * Checks the local statistics store's capacity rule under Robolectric. With the cap at three,
 * saving rows a, b, c and d leaves three, and a fetch of two returns b then c and removes them.
 * Each row is a StatisCache whose content is a StatisLog in JSON, which fetchEvents parses back.
 */
package com.melsatix.ad.plugin.statis;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.bean.business.StatisCache;
import com.melsatix.ad.plugin.statis.bean.StatisLog;
import com.melsatix.ad.plugin.statis.storage.local.StatisStorage;
import com.melsatix.ad.plugin.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisStoreTest {

    private static StatisCache log(String content) {
        StatisLog log = new StatisLog();
        log.content = content;
        StatisCache cache = new StatisCache();
        cache.setContent(JsonUtils.toJson(log));
        return cache;
    }

    @Test
    public void aFullStoreDropsItsOldestThirdAndFetchingTakesTheOldestOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostFixture.dropSingletons(context);
        // HostFixture.dropSingletons runs first, so getInstance is asked for the store only after
        // it.
        StatisStorage store = StatisStorage.getInstance(context);
        store.setMaxSaveCount(3);
        for (String content : new String[]{"a", "b", "c", "d"}) {
            store.save(log(content));
        }
        // Trace: a, b and c fill the store. Then d finds it full, so the oldest third (one row, a)
        // goes before d is added, leaving b, c and d.
        assertEquals(3, store.getCount(StatisCache.class));

        List<StatisLog> fetched = store.fetchEvents(2, StatisCache.class);
        assertEquals("b", fetched.get(0).content);
        assertEquals("c", fetched.get(1).content);
        // Fetching removes the rows it returns, so only d is left.
        assertEquals(1, store.getCount(StatisCache.class));
    }
}
