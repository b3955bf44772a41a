/*
 * Robolectric tests for the reading-history, tag and recommend-more book lists, run against a
 * local stub server whose store the tests read to set up and check server-side state. `reader`
 * signs in and uploads read records, waiting after each until the server's shelf has grown. `open`
 * then builds a screen from an intent carrying an `ActiveLogInfo` under "json_log". Screens load
 * on their own, so every step polls with the shared `idleUntil` until the list or the store shows
 * the expected state. Message-hub codes are collected per test so navigation that goes through the
 * hub can be asserted.
 */
package com.cyralin.novel.ui.avtivity;

import static com.cyralin.novel.ui.avtivity.SearchActivityTest.clickRow;
import static com.cyralin.novel.ui.avtivity.SearchActivityTest.idleUntil;
import static com.cyralin.novel.ui.avtivity.SearchActivityTest.rows;
import static com.cyralin.novel.ui.avtivity.SearchActivityTest.startedBookId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.BookListCommAdapter;
import com.cyralin.novel.adapter.BookReadLogAdapter;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.task.TaskManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

    private StubServer server;
    private final List<Integer> hubCodes = new ArrayList<>();

    @Before
    public void setUp() {
        // Kept so that `clickReported` and the store accessors can reach the same server the
        // screens talk to.
        server = StubServer.startForTests();
        // a device has an id; Robolectric has none, and the search and the click report send it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "lists-test");
        // JUnit makes a fresh test instance for each test, so `hubCodes` starts empty and holds
        // only the codes posted from this test on.
        MessageHub.getInstance().addObserver((o, msg) -> hubCodes.add(((NotifyMsgBean) msg).getCode()));
    }

    @After
    public void signOut() {
        // Runs after every test, even a failing one, so a signed-in account never carries into the
        // next test.
        AccountManager.getInstance().logout();   // later tests sign in afresh
    }

    private <T extends Activity> T open(Class<T> type, ActiveLogInfo info) {
        // `info` may be null; the history screen is opened with no log info at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("json_log", info);
        // `setup()` drives the screen through create, start and resume, so its first load has
        // already been requested on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ActiveLogInfo list(String title, String traceNum) {
        ActiveLogInfo info = new ActiveLogInfo();
        info.hTag = title;
        info.traceNum = traceNum;
        return info;
    }

    /** The tap on book 3 reached the server with the list's trace number. */
    private static boolean clickReported(StubServer server) {
        // Any of the recorded "active_log" reports may match; both the book id and the trace
        // number must agree, so a report from another list does not count.
        for (Store.Report report : server.reports("active_log")) {
            if ("3".equals(report.params.get("bookid")) && "trace-7".equals(report.params.get("tracenum"))) {
                return true;
            }
        }
        return false;
    }

    private List<String> bookIds(RecyclerView rows) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // The cast holds only for lists backed by `BookListCommAdapter`, which the tag list
            // is; the history list uses another adapter.
            ids.add(((BookListCommAdapter) rows.getAdapter()).getItem(i).getBookid());
        }
        return ids;
    }

    /** Signs in and reads a chapter of each book (book id, chapter key), the last one latest. */
    private Store.Account reader(String openId, String... reads) throws Exception {
        // Sign-in is asynchronous, so the account's presence and token are polled for next.
        AccountManager.getInstance().loginByOpenId(openId, "", true, "", null);
        // Waiting for the token to match `DeviceInfo.getToken()` makes later uploads run as this
        // account rather than a half-finished sign-in.
        idleUntil(() -> account(openId) != null && DeviceInfo.getToken().equals(account(openId).token));
        Store.Account account = account(openId);
        // `reads` comes in pairs, so an odd count would overrun the array on its last step.
        for (int i = 0; i < reads.length; i += 2) {
            TaskManager.getInstance().uploadReadRecord(reads[i], reads[i + 1]);
            // Counts the reads so far, for example i = 2 gives 2; it is a fresh local each pass so
            // the lambda can capture it. Each pair must name a different book, or the shelf never
            // reaches this size.
            int read = i / 2 + 1;
            idleUntil(() -> shelf(account).size() == read);
        }
        return account;
    }

    // the server works on its store on its own threads, holding the store's lock
    private Store.Account account(String openId) {
        synchronized (server.store) {
            return server.store.findAccount(openId);
        }
    }

    private String lastRead(Store.Account account) {
        synchronized (server.store) {
            // Takes the last key in the shelf's iteration order, which the history test expects to
            // be the book read most recently. It throws on an empty shelf.
            return new ArrayList<>(account.shelf.keySet()).get(account.shelf.size() - 1);
        }
    }

    private Set<String> shelf(Store.Account account) {
        synchronized (server.store) {
            // Copied under the lock so the caller can inspect it while server threads keep
            // changing the shelf.
            return new HashSet<>(account.shelf.keySet());
        }
    }

    @Test
    public void theHistoryPagesTheBooksReadAndATapResumesWhereReadingStopped() throws Exception {
        // Book 3 is read last, so the history should list it before book 1.
        reader("history-reader", "1", "1003", "3", "3002");
        ReadLogActivity activity = open(ReadLogActivity.class, null);
        RecyclerView rows = rows(activity.findViewById(R.id.recyclerListView));
        idleUntil(() -> rows.getChildCount() == 2);
        BookReadLogAdapter adapter = (BookReadLogAdapter) rows.getAdapter();
        assertEquals("3", adapter.getItem(0).getBookid());
        assertEquals("1", adapter.getItem(1).getBookid());

        activity.a(null);   // load-more past the last page keeps the list
        // The condition never holds, so the looper runs for the full second and a late page answer
        // would have time to change the count.
        idleUntil(() -> false, 1000);
        assertEquals(2, adapter.getItemCount());

        TaskManager.getInstance().uploadReadRecord("1", "1003");   // book 1 is read again
        // Waits until the server has moved book 1 to the end of the shelf; otherwise the refresh
        // below could still return the old order.
        idleUntil(() -> lastRead(account("history-reader")).equals("1"));
        activity.a_(null);   // a pull starts again from page 1
        idleUntil(() -> "1".equals(adapter.getItem(0).getBookid()));
        assertEquals(List.of("1", "3"), List.of(adapter.getItem(0).getBookid(), adapter.getItem(1).getBookid()));

        // After the refresh, row 1 is book 3, last read at chapter 3002.
        clickRow(rows, 1);
        assertEquals("3002", adapter.getItem(1).getChapterkey());
        assertEquals(ReadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageModeDeletesTheSelectedBooksHereAndOnTheServer() throws Exception {
        // Book 5 is read last, so it is row 0 in the history.
        Store.Account account = reader("deleting-reader", "2", "2001", "5", "5001");
        ReadLogActivity activity = open(ReadLogActivity.class, null);
        RecyclerView rows = rows(activity.findViewById(R.id.recyclerListView));
        idleUntil(() -> rows.getChildCount() == 2);

        activity.findViewById(R.id.tv_readlog_top_rightBtn).performClick();   // 管理
        clickRow(rows, 0);      // selects book 5
        activity.findViewById(R.id.tv_readlog_top_rightBtn).performClick();   // 删除
        // Confirms the delete in the dialog; without this click nothing is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();
        // Both the local list and the server's shelf must drop book 5, since the delete goes to
        // both.
        idleUntil(() -> rows.getAdapter().getItemCount() == 1 && !shelf(account).contains("5"));
        assertEquals("2", ((BookReadLogAdapter) rows.getAdapter()).getItem(0).getBookid());
        assertEquals(Set.of("2"), shelf(account));
    }

    @Test
    public void anEmptyHistorySendsTheReaderToTheStore() throws Exception {
        // No reads are uploaded, so the server returns an empty history.
        reader("new-reader");
        ReadLogActivity activity = open(ReadLogActivity.class, null);
        View empty = activity.findViewById(R.id.layEmpty);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnToAdd).performClick();
        idleUntil(() -> hubCodes.contains(18));
        // The button both finishes the history screen and posts code 18 to the hub.
        assertTrue(activity.isFinishing());
        assertTrue(hubCodes.contains(18));
    }

    @Test
    public void aTagListsItsBooksInThreeOrdersAndGoesHomeOnTheRightButton() throws Exception {
        // A tag list is opened with no trace number.
        TagBookActivity activity = open(TagBookActivity.class, list("古言", null));
        RecyclerView rows = rows(activity.findViewById(R.id.recyclerListView));
        idleUntil(() -> rows.getChildCount() == 3);
        assertEquals(List.of("7", "10", "12"), bookIds(rows));   // most popular first

        activity.findViewById(R.id.tvOrderNew).performClick();
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        // Newest order reverses the popularity order for this tag's three books.
        assertEquals(List.of("12", "10", "7"), bookIds(rows));
        activity.findViewById(R.id.tvOrderOver).performClick();   // none is finished
        // The finished filter leaves no book, so the list empties and the empty view shows.
        idleUntil(() -> activity.findViewById(R.id.layEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());

        activity.findViewById(R.id.tvOrderPopularity).performClick();
        idleUntil(() -> rows.getChildCount() == 3);
        // Back in popularity order, row 1 is book 10.
        clickRow(rows, 1);
        assertEquals("10", startedBookId(activity));

        activity.findViewById(R.id.titleBarRightBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The right button starts `MainActivity` and also posts code 18, which may arrive a little
        // later.
        idleUntil(() -> hubCodes.contains(18));
        assertTrue(hubCodes.contains(18));
    }

    @Test
    public void recommendMoreListsItsBooksAndReportsTheClick() throws Exception {
        // "trace-7" is the trace number `clickReported` looks for in the tap's report.
        RecommMoreActivity activity = open(RecommMoreActivity.class, list("都市", "trace-7"));
        RecyclerView rows = rows(activity.findViewById(R.id.recyclerListView));
        idleUntil(() -> rows.getChildCount() == 1);
        clickRow(rows, 0);
        assertEquals("3", startedBookId(activity));
        // The report is sent in the background after the book screen starts, so it is polled for.
        idleUntil(() -> clickReported(server));
        assertTrue(clickReported(server));
    }
}
