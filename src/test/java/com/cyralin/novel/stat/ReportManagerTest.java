/*
 * Checks that ReportManager.reportEvent caches a click log in AppLogger's store. It also checks
 * that a connectivity broadcast to NetChangeOrUnlockReceiver uploads the cached logs to the stub
 * server's batch_log and empties the cache. cachedLogs() flattens the nested cache into one list.
 */
package com.cyralin.novel.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyralin.mopnovel.NetChangeOrUnlockReceiver;

import com.cyralin.novel.data.AppInitializer;
import com.cyralin.novel.task.TaskManagerTest;
import com.cyralin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    /**
     * Reads through a new AppLogger on every call and flattens the map of maps of lists in data
     * into one list.
     */
    private List<LogEntry> cachedLogs() {
        List<LogEntry> logs = new ArrayList<>();
        for (Map<String, List<LogEntry>> byParams : new AppLogger().getCachedEvents().data.values()) {
            for (List<LogEntry> entries : byParams.values()) logs.addAll(entries);
        }
        return logs;
    }

    @Test
    public void aReportedEventIsCachedInTheDatabaseAsAClickLog() throws Exception {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // Advances the main looper clock by 100 ms, then polls with real 20 ms sleeps up to 100
        // times, about 2 s, until the entry appears.
        ReportManager.instance = null;   // a singleton left by an earlier test holds that test's database
        ReportManager.getInstance().reportEvent("255");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 100 && cachedLogs().isEmpty(); i++) Thread.sleep(20);

        List<LogEntry> logs = cachedLogs();
        assertEquals(1, logs.size());
        assertEquals("1", logs.get(0).type);
        // The content is fields joined by "$@$". Everything up to the last separator is compared,
        // so the final field goes unchecked and the event id 255 sits third.
        assertEquals("null$@$null$@$255$@$null$@$null", logs.get(0).content.substring(0, logs.get(0).content.lastIndexOf("$@$")));
    }

    @Test
    public void cachedEventsAreUploadedWhenTheNetworkIsBackAndLeaveTheCache() throws Exception {
        StubServer server = StubServer.startForTests();
        // The singleton is dropped for the same reason as in the test above.
        ReportManager.instance = null;
        ReportManager.getInstance().reportEvent("256");
        TaskManagerTest.idleUntil(() -> !cachedLogs().isEmpty());

        // Calls onReceive directly with a CONNECTIVITY_ACTION intent, as the system would when the
        // network returns.
        new NetChangeOrUnlockReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TaskManagerTest.idleUntil(() -> cachedLogs().isEmpty());
        assertTrue(cachedLogs().isEmpty());
        // Finds the event in the uploaded body by its id between separators.
        assertTrue(server.reports("batch_log").stream().anyMatch(report -> report.body.contains("$@$256$@$")));
    }
}
