package com.cyralin.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entriesExpireAfterTheirSecondsAndPlainOnesNever() {
        CacheManager cache = CacheManager.getInstance(folder.getRoot());
        cache.putObjectWithExpiry("fresh", "a", 60);
        cache.putObjectWithExpiry("stale", "b", -5);
        cache.putObject("kept", "c");

        assertEquals("a", cache.getObject("fresh"));
        assertNull(cache.getObject("stale"));
        assertEquals("c", cache.getObject("kept"));
    }
}
