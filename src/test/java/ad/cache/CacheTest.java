/*
 * Checks three caches against a Robolectric application set up with AdLoader.init before each
 * test. AdCache.getCacheFile must map a URL to a fixed file name in a subdirectory of the cache
 * directory. Once that subdirectory exceeds 10 MB it must delete the other files in it, but leave
 * files outside it alone. NativeAdCache must keep at most 100 positions, dropping the oldest, and
 * remove a position stored with null. LauncherAdManager.loadCachedAd must take from preferences
 * only an unexpired ad with a non-empty token.
 */
package ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ad.model.Advertisement;
import app.ad.model.NativeAd;
import app.ad.support.AdCache;
import app.ad.support.AdPrefs;
import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.bean.User;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdLoader.init(app, "app-id", "app-key", new User.Builder().build());
    }

    @Test
    public void adCacheNamesFilesByMd5AndTrimsPast10Mb() throws Exception {
        File file = AdCache.getCacheFile("https://example.com/a.png", app);
        // The expected name is a fixed 32-character hex string inside the cache directory's
        // subdirectory.
        assertEquals(new File(new File(app.getCacheDir(), "bainu-ad"), "8c11d92f07c76baf29e49afd2301deb2"), file);
        assertTrue(file.createNewFile());
        File other = new File(file.getParentFile(), "other");
        try (RandomAccessFile big = new RandomAccessFile(other, "rw")) {
            // Exactly 10 MB (10,485,760 bytes) plus the empty file is still kept, so trimming
            // starts only above that total.
            big.setLength(10 * 1024 * 1024);
        }
        AdCache.getCacheFile("https://example.com/a.png", app);
        assertTrue(other.exists());
        try (RandomAccessFile big = new RandomAccessFile(other, "rw")) {
            big.setLength(10 * 1024 * 1024 + 1);
        }
        // At 10,485,761 bytes the other file is deleted, while the file just requested survives
        // and is returned again.
        assertEquals(file, AdCache.getCacheFile("https://example.com/a.png", app));
        assertFalse(other.exists());
        assertTrue(file.exists());
        // A large file directly in the cache directory lies outside the subdirectory and is
        // neither counted nor removed.
        File outside = new File(app.getCacheDir(), "other-component");
        try (RandomAccessFile big = new RandomAccessFile(outside, "rw")) {
            big.setLength(10 * 1024 * 1024 + 1);
        }
        AdCache.getCacheFile("https://example.com/a.png", app);
        assertTrue(outside.exists());
    }

    @Test
    public void nativeAdCacheKeeps100PositionsAndRemovesNullAds() {
        NativeAdCache cache = new NativeAdCache();
        Advertisement<NativeAd> ad = new Advertisement<>(new NativeAd());
        // Storing 101 positions, 0 through 100, into a 100-entry cache evicts exactly position-0,
        // the first one stored.
        for (int i = 0; i <= 100; i++) cache.storeAd("position-" + i, ad);
        assertEquals(100, cache.cache.size());
        assertFalse(cache.cache.containsKey("position-0"));
        assertTrue(cache.cache.containsKey("position-100"));
        // Storing null removes the key instead of keeping a null entry, so the size goes from 100
        // to 99.
        cache.storeAd("position-50", null);
        assertFalse(cache.cache.containsKey("position-50"));
        assertEquals(99, cache.cache.size());
    }

    @Test
    public void launcherAdManagerTakesOnlyUsableUnexpiredAds() throws Exception {
        long now = System.currentTimeMillis();
        String usable = "{\"url\":\"https://example.com/a\",\"type\":1,\"token\":\"t\",\"expireTime\":" + (now + 60_000)
                + ",\"creative\":{\"url\":\"https://example.com/a.png\"}}";
        LauncherAdManager manager = LauncherAdManager.INSTANCE;
        // Two stored ads that parse but must be rejected: one that expired a millisecond ago and
        // one with an empty token.
        for (String stored : new String[] {
                new JSONObject(usable).put("expireTime", now - 1).toString(),
                new JSONObject(usable).put("token", "").toString()}) {
            // Reset first, so a null afterwards shows that loadCachedAd left the field unset, not
            // that an earlier ad stayed.
            manager.launcherAd = null;
            AdPrefs.putPref("launcher-ad", stored, app);
            manager.loadCachedAd();
            assertNull(stored, manager.launcherAd);
        }
        // The usable ad expires 60 seconds after now, so it is taken and its token t is read back.
        AdPrefs.putPref("launcher-ad", usable, app);
        manager.loadCachedAd();
        assertEquals("t", manager.launcherAd.token);
    }
}
