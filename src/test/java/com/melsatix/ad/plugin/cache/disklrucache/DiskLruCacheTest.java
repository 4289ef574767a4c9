/*
 * Checks the disk cache's eviction order, and that its files carry the entry key as their name.
 */
package com.melsatix.ad.plugin.cache.disklrucache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;

public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes one entry of zeroed bytes into value 0 and commits it.
     */
    private static void put(DiskLruCache cache, String key, int bytes) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(new byte[bytes]);
        out.close();
        editor.commit();
    }

    @Test
    public void entriesKeepTheirNameAndTheLeastRecentlyUsedGoFirst() throws Exception {
        File dir = folder.getRoot();
        DiskLruCache cache = DiskLruCache.open(dir, 410, 1, 250);
        put(cache, "a.mp4", 100);
        put(cache, "b.mp4", 100);
        assertTrue(new File(dir, "a.mp4").isFile());
        // Reading a makes b the least recently used entry.
        cache.get("a.mp4");
        // The third 100-byte entry brings the total to 300, above the 250 given to open, so b is
        // evicted.
        put(cache, "c.mp4", 100);

        assertTrue(new File(dir, "a.mp4").isFile());
        assertFalse(new File(dir, "b.mp4").exists());
        assertNull(cache.get("b.mp4"));

        DiskLruCache.Editor aborted = cache.edit("d.mp4");
        aborted.newOutputStream(0).close();
        aborted.abort();
        // The aborted edit leaves no file, so only the two live entries are listed.
        assertEquals(2, dir.list().length);
    }
}
