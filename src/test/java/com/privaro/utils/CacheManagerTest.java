/*
 * Checks CacheManager's typed save and read, its expiry times in milliseconds, and its two clears.
 * The second test also looks into the SharedPreferences file named like the cache, to see which
 * entries are really removed.
 */
package com.privaro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void typedValuesReadBackUntilTheirTimeIsUp() throws Exception {
        CacheManager cache = CacheManager.getInstance(app, "cache-typed");
        // save returns the cache, so calls chain; 1L << 40 = 1099511627776 is beyond int range, so
        // a long must come back whole.
        cache.save("s", "text").save("i", 7).save("l", 1L << 40).save("d", 2.5).save("b", true);
        assertEquals("text", cache.read("s", ""));
        assertEquals(7, cache.read("i", 0));
        assertEquals(1L << 40, cache.read("l", 0L));
        assertEquals(2.5, cache.read("d", 0.0), 0);
        assertTrue(cache.read("b", false));
        assertEquals("default", cache.read("missing", "default"));

        // Lives 500 ms; the 600 ms sleep below passes that time.
        cache.save("soon", "gone", 500);
        assertEquals("gone", cache.read("soon", "default"));
        Thread.sleep(600);
        assertEquals("default", cache.read("soon", "default"));
        assertEquals("text", cache.read("s", "")); // saved without a time: never expires
    }

    @Test
    public void clearExpiredRemovesOnlyExpiredEntriesAndClearRemovesAll() throws Exception {
        CacheManager cache = CacheManager.getInstance(app, "cache-clear");
        SharedPreferences stored = app.getSharedPreferences("cache-clear", Context.MODE_PRIVATE);
        // kept has no time, later has 60 s and soon has 1 ms; the 50 ms sleep leaves only soon
        // expired.
        cache.save("kept", "a").save("later", "b", 60_000).save("soon", "c", 1);
        Thread.sleep(50);

        // Expired entries must leave the stored file itself, not only stop being read.
        cache.clearExpirationTime();
        assertTrue(stored.contains("kept"));
        assertTrue(stored.contains("later"));
        assertFalse(stored.contains("soon"));

        cache.clear();
        assertTrue(stored.getAll().isEmpty());
        assertEquals("none", cache.read("kept", "none"));
    }
}
