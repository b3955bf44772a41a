/*
 * Robolectric tests for the shelf tab of the home screen, run against a stub server that is
 * started once for the class. Each test first sets up the local shelf through BookDataManager, or
 * logs in so that the shelf is also synced to the server. It then starts MainActivity, finds the
 * BookRecommendFragment and reads its grid through cells(). Loading, syncing and the promoted book
 * all arrive asynchronously, so assertions follow waitFor, which pumps the main looper until a
 * condition holds. setUp and tearDown log out and destroy the activity so that account and shelf
 * state do not carry over between tests.
 */
package com.cyralin.novel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.mopnovel.view.fragment.BookMarketFragment;
import com.cyralin.novel.adapter.BookRecommendAdapter;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppInitializer;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.model.BookUpdateStatusInfo;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.ui.avtivity.SearchActivity;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.PathConfig;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BookRecommendFragmentTest {
    /**
     * Kept so tearDown can destroy the activity; it stays null in tests that never call
     * startShelf.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The fragment's view, set by startShelf; grid(), cells() and clickCell all search inside it.
     */
    private View root;

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the promoted books, shelf lists and sync answers below all
        // come from it.
        StubServer.startForTests();
    }

    @Before
    public void setUp() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // Logging out first means a login left by an earlier test cannot trigger a sync while this
        // test sets up its shelf.
        AccountManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        // Runs the activity's lifecycle to the end so its fragment stops reacting to later shelf
        // changes or hub messages.
        if (controller != null) controller.pause().stop().destroy();
        AccountManager.getInstance().logout();
    }

    /**
     * Polls for up to 20 s of wall-clock time, idling the main looper between 10 ms sleeps so that
     * callbacks from background work posted to it run. It never fails on timeout; it just returns,
     * and the assertion that follows reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle flushes whatever was posted by the step that made the condition true, so
        // the assertions see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chapter key is the id plus "-1" (book "3" gives "3-1", which the reader intent is
     * checked for). The read time and percent decide which book the header takes and the order of
     * the grid.
     */
    private static RecommendBooks book(String id, String readAt, float percent) {
        RecommendBooks book = new RecommendBooks();
        book.setBookid(id);
        book.setBookname("book " + id);
        book.setChapterkey(id + "-1");
        book.setIsgrounding("1");
        book.recentReadingTime = readAt;
        book.setReadPercent(percent);
        return book;
    }

    private static void shelve(RecommendBooks... books) {
        // Replaces the whole stored shelf; the copy into an ArrayList gives the store a growable
        // list, since Arrays.asList is fixed-size.
        BookDataManager.getInstance().saveCollection(new ArrayList<>(Arrays.asList(books)));
    }

    private static void login(String openId) throws InterruptedException {
        AccountManager.getInstance().loginByOpenId(openId, "", true, null, null);
        // The login finishes asynchronously, so the helper blocks until LoginUtils reports it.
        waitFor(LoginUtils::isLoggedIn);
    }

    /** Logs in and puts the books on the shelf here and on the server. */
    private static void loginWithShelf(String openId, RecommendBooks... books) throws InterruptedException {
        login(openId);
        for (RecommendBooks book : books) BookDataManager.getInstance().addToCollection(book);
        // Every stored book carries isSynchronous once it has been uploaded, so this waits until
        // the server's shelf matches the local one.
        waitFor(() -> BookDataManager.getInstance().getCollection().stream().allMatch(book -> book.isSynchronous));
    }

    private static List<String> stored() {
        List<String> ids = new ArrayList<>();
        List<RecommendBooks> books = BookDataManager.getInstance().getCollection();   // null before anything is stored
        // Turns a null collection into an empty id list so callers can compare sizes without a
        // null check.
        for (RecommendBooks book : books == null ? new ArrayList<RecommendBooks>() : books) ids.add(book.getBookid());
        return ids;
    }

    /** The app's home screen on its shelf tab; it opens on the shelf when the shelf has books. */
    private BookRecommendFragment startShelf() throws InterruptedException {
        // setup() drives the activity through create, start and resume, so the fragments exist on
        // return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (!controller.get().findViewById(R.id.menu_shelf).isSelected()) {   // an empty shelf: home opens on the store
            controller.get().findViewById(R.id.menu_shelf).performClick();
            // The 500 ms idle lets the tab switch's posted fragment work complete before the
            // fragment is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // get() throws if no BookRecommendFragment is attached, which fails the test at once.
        BookRecommendFragment shelf = (BookRecommendFragment) controller.get().getSupportFragmentManager().getFragments()
                .stream().filter(fragment -> fragment instanceof BookRecommendFragment).findFirst().get();
        root = shelf.getView();
        shadowOf(Looper.getMainLooper()).idle();
        return shelf;
    }

    private RecyclerView grid() {
        // Relies on RecyclerViewWithEmptyView holding the real RecyclerView as its first child.
        return (RecyclerView) ((RecyclerViewWithEmptyView) root.findViewById(R.id.recyclerListView)).getChildAt(0);
    }

    /** The grid's cells: book ids, "*" before the promoted one, "+" for the add cell. */
    private List<String> cells() {
        BookRecommendAdapter adapter = (BookRecommendAdapter) grid().getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecommendBooks item = adapter.getItem(i);
            // The add cell is checked first, so it is always "+" and never shown with an id.
            cells.add(item.isAdd() ? "+" : (item.isDaodu() ? "*" : "") + item.getBookid());
        }
        return cells;
    }

    private void clickCell(String cell) {
        RecyclerView grid = grid();
        // Measures at an exact 1080 px width with unbounded height, then lays out, so that every
        // cell gets a view holder. If the cell is absent, indexOf gives -1, the holder is null and
        // the click throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.findViewHolderForAdapterPosition(cells().indexOf(cell)).itemView.performClick();
    }

    private boolean storeShown() {
        // Idling 500 ms lets the fragment transaction from the click finish before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof BookMarketFragment && fragment.isVisible());
    }

    private static Intent nextStarted() {
        // Pops the oldest intent not yet read, so consecutive calls return the started activities
        // in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theShelfShowsTheReadingBookThePromotedOneItsBooksAndThePlusCell() throws Exception {
        // Book 1 has the newest read time and 30%, so it takes the header; books 2 and 3 at 0% go
        // to the grid.
        shelve(book("2", "2024-03-01 08:00:00.000", 0), book("1", "2024-05-01 08:00:00.000", 30),
                book("3", "2024-04-01 08:00:00.000", 0));
        startShelf();
        // The promoted book comes from the server later than the shelf, so the test waits for its
        // starred cell.
        waitFor(() -> cells().get(0).startsWith("*"));

        // header: the book being read; the promoted book (5: 1 and 3 are on the shelf) in front
        assertEquals("已读30.00%", ((TextView) root.findViewById(R.id.tvBookProgress)).getText().toString());
        // Book 1 is absent from the grid because it sits in the header; 3 comes before 2 because
        // it was read more recently.
        assertEquals(Arrays.asList("*5", "3", "2", "+"), cells());

        // A shelf cell opens the reader on the book's stored chapter key.
        clickCell("3");
        Intent reader = nextStarted();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("3-1", ((RecommendBooks) reader.getSerializableExtra("recommendBooksBean")).getChapterkey());
        // The header's read button opens the header book, book 1.
        root.findViewById(R.id.btnToRead).performClick();
        assertEquals("1", ((RecommendBooks) nextStarted().getSerializableExtra("recommendBooksBean")).getBookid());
        // The promoted cell opens the book's detail page, not the reader.
        clickCell("*5");
        assertEquals(BookDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickCell("+");
        assertTrue(storeShown());
    }

    @Test
    public void aShelfThatNeverHeldABookShowsThePromotedOne() throws Exception {
        // Removing the cached "collection" entry makes getCollection return null, as on a fresh
        // install.
        CacheManager.getInstance(new File(PathConfig.getCollectDir())).remove("collection");
        startShelf();
        // The emptiness check guards get(0) while the grid is still loading.
        waitFor(() -> !cells().isEmpty() && cells().get(0).startsWith("*"));
        assertTrue(cells().get(0).startsWith("*"));
    }

    @Test
    public void theSyncEntryMergesTheServersShelfWithTheLocalOne() throws Exception {
        // Book 2 has progress and the newest read time; both books are synced to the server.
        loginWithShelf("shelf_sync_entry", book("2", "2024-05-01 08:00:00.000", 50), book("3", "2024-04-01 08:00:00.000", 0));
        // book 3 stays on the server's shelf only
        shelve(BookDataManager.getInstance().getCollection().get(0));
        startShelf();
        waitFor(() -> cells().contains("3"));   // the refresh on start has shown the server's list

        // The sync entry sits in the menu popup, so the menu is opened first.
        root.findViewById(R.id.iv_recommend_menu).performClick();
        root.findViewById(R.id.ll_recommend_sync_container).performClick();
        // Gives the menu's dismissal and the sync request time to start before polling for the
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> "书架同步成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("书架同步成功", ShadowToast.getTextOfLatestToast());
        assertEquals("星河战纪", ((TextView) root.findViewById(R.id.tvBookListTitle)).getText().toString());
        // Book 3 was already shown by the start refresh, and the merge must not add a second cell
        // for it.
        assertEquals(1, cells().stream().filter("3"::equals).count());
        // The local store catches up after the toast, so its size is waited on separately.
        waitFor(() -> stored().size() == 2);
        assertEquals(Arrays.asList("2", "3"), stored());
    }

    @Test
    public void aLoginSyncsTheShelfWithTheServersListWithoutDuplicates() throws Exception {
        loginWithShelf("shelf_login_sync", book("2", "2024-02-01 08:00:00.000", 0), book("3", "2024-03-01 08:00:00.000", 0));
        AccountManager.getInstance().logout();
        // logged out, book 1 came on this device; 2 is on the server only, 3 on both
        shelve(BookDataManager.getInstance().getCollection().get(1), book("1", "2024-04-01 08:00:00.000", 0));
        startShelf();
        // Both books are at 0%, so both stay in the grid next to the promoted cell and the add
        // cell.
        waitFor(() -> cells().size() == 4);
        // Book 1 has the newer read time, so it comes before 3.
        assertEquals(Arrays.asList("*5", "1", "3", "+"), cells());

        login("shelf_login_sync");   // uploads 1, fetches 2, refreshes the grid from the server's list
        // All four parts are awaited because the upload, the fetch and the grid refresh each
        // finish on their own schedule.
        waitFor(() -> stored().size() == 3 && cells().contains("2") && cells().get(0).startsWith("*")
                && BookDataManager.getInstance().getCollection().stream().allMatch(book -> book.isSynchronous));
        // Sorted, because the merge does not fix the stored order.
        assertEquals(Arrays.asList("1", "2", "3"), stored().stream().sorted().collect(Collectors.toList()));
        // Equal sizes mean that no book appears twice in the grid after the merge.
        assertEquals(cells().size(), cells().stream().distinct().count());
        assertTrue(cells().contains("3"));
    }

    @Test
    public void editModeDeletesTheSelectedBooksAfterAConfirm() throws Exception {
        shelve(book("1", "2024-05-01 08:00:00.000", 30), book("3", "2024-04-01 08:00:00.000", 0),
                book("5", "2024-03-01 08:00:00.000", 0));
        startShelf();
        // the promoted books (1, 3, 5) are all on the shelf: none comes, and none is kept
        waitFor(() -> BookDataManager.getInstance().getRecommend() != null);
        // Book 1, with 30%, is in the header, so only 3 and 5 remain in the grid.
        assertEquals(Arrays.asList("3", "5", "+"), cells());

        root.findViewById(R.id.iv_recommend_menu).performClick();
        root.findViewById(R.id.ll_recommend_manager_container).performClick();
        // Enters selection mode, in which a cell click selects the book instead of opening it.
        root.findViewById(R.id.rlRecommendDel).performClick();
        clickCell("3");
        clickCell("5");
        TextView delete = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_recomm_delete);
        // The label counts three although only two cells were clicked. After the confirm the
        // header book is gone too, so the header book is counted as selected.
        assertEquals("删除(3)", delete.getText().toString());
        delete.performClick();
        // The dialog's right button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();
        waitFor(() -> cells().isEmpty());

        assertTrue(cells().isEmpty());
        // With an empty adapter the list shows its empty view, and the header is hidden.
        assertEquals(View.VISIBLE, ((RecyclerViewWithEmptyView) root.findViewById(R.id.recyclerListView)).getEmptyView().getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bookRecommHeadView).getVisibility());
        assertTrue(BookDataManager.getInstance().getCollection().isEmpty());
        // The empty view's add button leads to the store tab, like the "+" cell.
        root.findViewById(R.id.btnToAdd).performClick();
        assertTrue(storeShown());
    }

    @Test
    public void theSearchAndSignEntriesOpenTheirPages() throws Exception {
        // The entries are checked while logged in; both clicks start their activities at once, so
        // nextStarted is read without waiting.
        login("shelf_entries");
        shelve(book("1", "a", 30));
        startShelf();
        root.findViewById(R.id.tv_recomm_top_sreach).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.btnToSign).performClick();
        assertEquals(TaskWebActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void booksAddedOrRemovedElsewhereShowOnTheShelf() throws Exception {
        shelve(book("1", "2024-05-01 08:00:00.000", 30), book("3", "2024-04-01 08:00:00.000", 0));
        startShelf();
        waitFor(() -> cells().get(0).startsWith("*"));

        // The book is stored first; the hub message that follows is what the fragment reacts to.
        BookDataManager.getInstance().addToCollection(book("7", "2024-06-01 08:00:00.000", 0));
        BookUpdateStatusInfo added = new BookUpdateStatusInfo();
        added.bookId = "7";
        added.status = 0;
        MessageHub.getInstance().postData(1, added);
        waitFor(() -> cells().contains("7"));
        // Index 0 is the promoted cell and book 1 is in the header, so the grid body reads 7
        // (newest) and 3, then the add cell.
        assertEquals(Arrays.asList("7", "3", "+"), cells().subList(1, 4));

        BookUpdateStatusInfo removed = new BookUpdateStatusInfo();
        removed.bookId = "3";
        // Only a message is posted here, yet book 3 leaves both the grid and the stored shelf.
        MessageHub.getInstance().postData(20, removed);
        waitFor(() -> !cells().contains("3"));
        assertFalse(cells().contains("3"));
        assertEquals(Arrays.asList("1", "7"), stored());
    }

    @Test
    public void aBookBeingReadThatJoinsAShelfWithNoneTakesTheHeader() throws Exception {
        // The only book is at 0%, so the header starts with no book being read.
        shelve(book("3", "2024-04-01 08:00:00.000", 0));
        startShelf();
        waitFor(() -> cells().contains("3"));

        BookDataManager.getInstance().addToCollection(book("7", "2024-06-01 08:00:00.000", 20));
        BookUpdateStatusInfo added = new BookUpdateStatusInfo();
        added.bookId = "7";
        added.status = 0;
        MessageHub.getInstance().postData(1, added);
        TextView progress = root.findViewById(R.id.tvBookProgress);
        // The new book's 20% is shown with two decimals once the message has been handled.
        waitFor(() -> "已读20.00%".equals(progress.getText().toString()));
        assertEquals("已读20.00%", progress.getText().toString());
    }

    @Test
    public void deletingRemovesCachedChaptersOnlyWhenAsked() throws Exception {
        BookDataManager shelf = BookDataManager.getInstance();
        shelve(book("1", "a", 0), book("2", "b", 0));
        File chapter1 = FileUtils.getCacheFile("1", 1), chapter2 = FileUtils.getCacheFile("2", 1);
        for (File file : new File[]{chapter1, chapter2}) {
            // The chapter cache files are created by hand, with their directories, so their
            // deletion can be observed.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        // The flag decides whether cached chapters go too: false keeps book 1's file and true
        // deletes book 2's. The books passed in are new objects, so removal matches stored books
        // without using the same instances.
        shelf.removeBooks(Arrays.asList(book("1", "a", 0)), false);
        shelf.removeBooks(Arrays.asList(book("2", "b", 0)), true);
        assertTrue(chapter1.exists());
        assertFalse(chapter2.exists());
        assertTrue(shelf.getCollection().isEmpty());
        // getBook no longer finds a removed book by its id.
        assertNull(shelf.getBook("2"));
    }
}
