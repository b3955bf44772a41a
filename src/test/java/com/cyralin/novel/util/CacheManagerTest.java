/*
 * Checks CacheManager over a fresh temporary folder for each test: timed entries expire, plain
 * entries never do, and a read made while another thread rewrites the same key always gets a whole
 * value.
 */
package com.cyralin.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entriesExpireAfterTheirSecondsAndPlainOnesNever() {
        CacheManager cache = CacheManager.getInstance(folder.getRoot());
        // An expiry of 60 s still reads back, while -5 s is already past and reads as null.
        cache.putObjectWithExpiry("fresh", "a", 60);
        cache.putObjectWithExpiry("stale", "b", -5);
        cache.putObject("kept", "c");

        assertEquals("a", cache.getObject("fresh"));
        assertNull(cache.getObject("stale"));
        assertEquals("c", cache.getObject("kept"));
    }

    /** The shelf is written on one thread while another reads it: a read never sees it half written. */
    @Test
    public void aReadWhileAnotherThreadWritesGetsAWholeEntry() throws Exception {
        CacheManager cache = CacheManager.getInstance(folder.getRoot());
        ArrayList<String> books = new ArrayList<>(Collections.nCopies(2000, "book"));
        // The entry is written once before the writer starts. A null read can therefore only come
        // from a partial rewrite, never from a missing key.
        cache.putObject("collection", books);
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                cache.putObject("collection", books);
            }
        });
        writer.start();
        // The main thread keeps reading until the writer's 300 rewrites of the 2000-item list are
        // done.
        while (writer.isAlive()) {
            assertNotNull(cache.getObject("collection"));
        }
    }
}
