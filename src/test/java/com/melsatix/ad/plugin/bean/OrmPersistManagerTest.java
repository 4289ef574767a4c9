/*
 * Exercises OrmPersistManager against the Robolectric application's database. It saves three cache
 * items across two slots, queries them by slot, by key and by conditions, and updates two rows
 * through one entity object. It then deletes by id and by class while a row of another class
 * survives.
 */
package com.melsatix.ad.plugin.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.business.StatisCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrmPersistManagerTest {

    private static AdResourceCacheItem item(String adKey, String slot, String url) {
        AdResourceCacheItem item = new AdResourceCacheItem();
        item.setAdKey(adKey);
        item.setAdSlotId(slot);
        item.setVideoUrl(url);
        item.setIsNextShow(true);
        return item;
    }

    @Test
    public void saveQueryUpdateDeleteRoundTrip() throws Exception {
        // Clearing the singletons first gives the manager an empty database.
        HostFixture.dropSingletons(RuntimeEnvironment.getApplication());
        OrmPersistManager orm = OrmPersistManager.getInstance(RuntimeEnvironment.getApplication());
        long first = orm.saveObject(item("k1", "slot-a", "u1"));
        orm.saveObject(item("k2", "slot-a", "u2"));
        orm.saveObject(item("k3", "slot-b", "u3"));
        // saveObject returns the new row's id, which is above 0 on success.
        assertTrue(first > 0);

        assertEquals(2, orm.queryItemsBySlotId(AdResourceCacheItem.class, "slot-a").size());
        assertEquals("u2", orm.queryItemsByAdkey(AdResourceCacheItem.class, "k2", "slot-a").get(0).getVideoUrl());
        assertEquals(1, orm.queryItemsByConditions(AdResourceCacheItem.class, "k3", "slot-b", "u3").size());

        // One entity reused for two rows: each row keeps its own values.
        List<AdResourceCacheItem> slotA = orm.queryItemsBySlotId(AdResourceCacheItem.class, "slot-a");
        AdResourceCacheItem reused = slotA.get(0);
        reused.setIsNextShow(false);
        // The first update writes isNextShow false to the first slot-a row; the same object is
        // then given the second row's id and key.
        orm.updateObject(reused);
        reused.setId(slotA.get(1).getId());
        reused.setAdKey("k2");
        reused.setIsNextShow(true);
        orm.updateObject(reused);
        assertEquals(1, orm.queryItemsByAutoCache(AdResourceCacheItem.class, false, false).size());
        // The first row still holds k1, although the entity last carried k2.
        assertEquals("k1", orm.queryItemsByAdkey(AdResourceCacheItem.class, "k1", "slot-a").get(0).getAdKey());

        orm.delete(AdResourceCacheItem.class, Collections.singletonList(first));
        // Deleting by the first id leaves two of the three rows.
        assertEquals(2, orm.readObjects(AdResourceCacheItem.class).size());

        StatisCache log = new StatisCache();
        log.setContent("line");
        orm.saveObject(log);
        orm.deleteAllObject(AdResourceCacheItem.class);
        assertEquals(0, orm.readObjects(AdResourceCacheItem.class).size());
        // deleteAllObject empties only its own class's table.
        assertEquals("line", orm.readObjects(StatisCache.class).get(0).getContent());
    }
}
