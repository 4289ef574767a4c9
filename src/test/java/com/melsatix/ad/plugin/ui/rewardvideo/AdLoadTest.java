/*
 * Robolectric tests of the reward-video load path as a host drives it through host.proxy: loadAd,
 * hasAd and clearCache. Each test gets a new HostFixture from setUp and stops it in tearDown. The
 * tests then check that three views of the cache agree: the video files under
 * FileUtils.getVideoCachePath, the AdResourceCacheItem rows read through OrmPersistManager, and
 * what hasAd answers. Loads that finish later are waited on by passing HostFixture.await a
 * Callable, which looks either at the plug-in's log through ShadowLog or at host.has for a heard
 * callback.
 */
package com.melsatix.ad.plugin.ui.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsatix.ad.plugin.HostFixture;
import com.melsatix.ad.plugin.bean.OrmPersistManager;
import com.melsatix.ad.plugin.bean.business.AdResourceCacheItem;
import com.melsatix.ad.plugin.bean.protocol.ad.AdInfo;
import com.melsatix.ad.plugin.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * loadAd, hasAd and clearCache as a host calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {

    private HostFixture host;

    @Before
    public void setUp() throws Exception {
        host = new HostFixture();
        host.init("demo-app");
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, including a failing one, so each fixture is stopped
        // before the next setUp builds a new one.
        host.stop();
    }

    @Test
    public void loadedVideosAreCachedAndClearCacheEmptiesThem() throws Exception {
        host.loadAll();

        // Cached videos are expected directly in this folder, named by slot id plus ".mp4".
        File videos = new File(FileUtils.getVideoCachePath(host.activity));
        assertTrue(new File(videos, "reward-classic.mp4").isFile());
        assertTrue(new File(videos, "reward-new.mp4").isFile());
        assertTrue(host.proxy.hasAd("reward-classic"));
        assertTrue(host.proxy.hasAd("reward-new"));

        host.proxy.clearCache();
        // clearCache must remove the whole video folder, not only the files in it.
        assertFalse(videos.exists());
        assertFalse(host.proxy.hasAd("reward-classic"));
        // readObjects reads every row of the class, so a size of 0 means no cache row for any slot
        // survived.
        assertEquals(0, OrmPersistManager.getInstance(host.activity).readObjects(AdResourceCacheItem.class).size());
    }

    @Test
    public void expiredAdIsNoAd() throws Exception {
        host.loadAll();
        OrmPersistManager orm = OrmPersistManager.getInstance(host.activity);
        for (AdResourceCacheItem item : orm.queryItemsBySlotId(AdResourceCacheItem.class, "reward-new")) {
            // Expiry is in whole seconds since the epoch; for example, 5,000,500 ms gives 5,000 s,
            // and minus 1 gives 4,999, which is already past.
            item.setExpireTime((int) (System.currentTimeMillis() / 1000) - 1);
            orm.updateObject(item);
        }
        // Only the slot whose rows were aged loses its ad, so expiry is judged per slot.
        assertFalse(host.proxy.hasAd("reward-new"));
        assertTrue(host.proxy.hasAd("reward-classic"));
    }

    @Test
    public void videoWhoseDownloadFailedIsDownloadedOnTheNextLoad() throws Exception {
        // A file where the temp folder goes, so the first download cannot be written.
        final File temp = new File(FileUtils.getVideoCachePathTemp(host.activity));
        // The parent folders are made first so that createNewFile can succeed; it returns false if
        // the path already exists, which the assert turns into a failure.
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        host.proxy.loadAd("reward-classic", host.loadListener);
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition becomes true once the plug-in has logged its failed video download
                // under this tag.
                return ShadowLog.getLogsForTag("KsyLog_VideoDownload").toString().contains("下载视频 请求失败");
            }
        });
        // The blocking file must be gone before the retry, or the temp folder still cannot be
        // created.
        assertTrue(temp.delete());

        // The same slot is loaded again; the test requires that the failed attempt left nothing
        // behind that stops this download from running and being written.
        host.proxy.loadAd("reward-classic", host.loadListener);
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.has("onAdLoaded reward-classic");
            }
        });
        assertTrue(new File(FileUtils.getVideoCachePath(host.activity), "reward-classic.mp4").isFile());
    }

    @Test
    public void rewardVideoAlreadyOnDiskIsLoaded() throws Exception {
        File videos = new File(FileUtils.getVideoCachePath(host.activity));
        videos.mkdirs();
        // createNewFile makes an empty file, so a file already at the final path counts as a
        // loaded video whatever its content.
        assertTrue(new File(videos, "reward-classic.mp4").createNewFile());
        host.proxy.loadAd("reward-classic", host.loadListener);
        HostFixture.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.has("onAdLoaded reward-classic");
            }
        });
        assertTrue(host.proxy.hasAd("reward-classic"));
    }

    @Test
    public void cachedAdAndPathComeFromTheRowForNextShow() throws Exception {
        host.loadAll();
        OrmPersistManager orm = OrmPersistManager.getInstance(host.activity);
        String path = orm.queryItemsBySlotId(AdResourceCacheItem.class, "reward-classic").get(0).getResourcePath();
        // After the valid row: a row already shown, then an expired row still marked for next show.
        AdResourceCacheItem other = orm.queryItemsBySlotId(AdResourceCacheItem.class, "reward-new").get(0);
        // The id is cleared before each save so that the copy is stored as an extra row for
        // reward-classic, as the comment above describes.
        other.setId(null);
        other.setAdSlotId("reward-classic");
        other.setIsNextShow(false);
        orm.saveObject(other);
        other.setId(null);
        // The second copy is marked for the next show but expired one second ago, so it must be
        // passed over just like the shown row.
        other.setIsNextShow(true);
        other.setExpireTime((int) (System.currentTimeMillis() / 1000) - 1);
        orm.saveObject(other);
        // Both lookups must skip the shown row and the expired row and return the original valid
        // row: its ad JSON holds "ad-rc-1" and its path is the one read before the extra rows were
        // added.
        for (AdInfo info : new AdInfo[]{AdInfoStore.getInstance(host.activity).getAdInfo("reward-classic"),
                AdResourceCache.getInstance(host.activity).getValidCacheAd("reward-classic")}) {
            assertTrue(info.getAdJson().contains("ad-rc-1"));
            assertEquals(path, info.getVideoCachePath());
        }
    }

    @Test
    public void unknownSlotGives1010() {
        host.proxy.loadAd("no-such-slot", host.loadListener);
        // There is no await here, so the failure with code 1010 must already be heard by the time
        // loadAd returns.
        assertTrue(host.heard.contains("onAdInfoFailed 1010 this appid has no ad slot"));
    }
}
