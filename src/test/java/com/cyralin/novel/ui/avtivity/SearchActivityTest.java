/*
 * Robolectric tests for the search screen: keyword history, paged results, suggestions and hot
 * searches. Before each test the stub server is started, a device id is set, and a fresh
 * `SearchActivity` is built. The static helpers for idling, reaching a wrapped list, tapping a row
 * and reading the started book's id are also used by `BookListsTest`.
 */
package com.cyralin.novel.ui.avtivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.view.SearchView;
import com.cyralin.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private SearchView searchView;

    @Before
    public void open() {
        StubServer.startForTests();
        // a device has an id; Robolectric has none, and the search and the click report send it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "lists-test");
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The custom `SearchView` is the first child of the search content container; the paging
        // test calls it directly.
        searchView = (SearchView) ((ViewGroup) activity.findViewById(R.id.search_content)).getChildAt(0);
    }

    /** Runs the main looper (its clock too) until done, while the server's answers come in. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds is the default wait; the helper returns without failing when it ends.
        idleUntil(done, 10_000);
    }

    static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Runs posted work and timers for 10 ms of looper time, then sleeps 5 ms of real time
            // so that answers from the server threads can come in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The adapter of a list that RecyclerViewWithEmptyView wraps. */
    static RecyclerView rows(View list) {
        // Returns the wrapper's first child, which is the `RecyclerView` itself.
        return (RecyclerView) ((ViewGroup) list).getChildAt(0);
    }

    /** Taps a row once the list has laid it out. */
    static void clickRow(RecyclerView rows, int position) throws InterruptedException {
        // The holder is null until the row is laid out, so tapping earlier would throw.
        idleUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String startedBookId(android.app.Activity from) {
        // The read removes the intent, so each call checks the next screen started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(BookDetailActivity.bookIdKey);
    }

    private void search(String keyword, boolean byButton) {
        EditText input = activity.findViewById(R.id.edit_search);
        input.setText(keyword);
        if (byButton) {
            activity.findViewById(R.id.btn_search).performClick();
        } else {
            // Both ways of starting a search are used, so each is covered.
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    private AdapterView<?> list(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theHistoryKeepsTheLastTenSearchesNewestFirstAcrossRestartsUntilCleared() throws Exception {
        // Searches 词0 to 词11, alternating the button (even i) and the keyboard action.
        for (int i = 0; i < 12; i++) {
            search("词" + i, i % 2 == 0);
        }
        // Repeating 词5 moves it to the front instead of adding a second entry. The ten kept are
        // 词5, 词11, 词10 down to 词6, then 词4, 词3 and 词2; 词0 and 词1 are dropped.
        search("词5", true);
        AdapterView<?> history = list(R.id.layout_history);
        assertEquals(10, history.getCount());
        assertEquals("词5", history.getItemAtPosition(0));
        assertEquals("词11", history.getItemAtPosition(1));
        assertEquals("词2", history.getItemAtPosition(9));

        // Building a new screen shows that the history outlives the old one.
        open();
        history = list(R.id.layout_history);
        assertEquals(10, history.getCount());
        activity.findViewById(R.id.clear_history).performClick();
        assertEquals(0, history.getCount());

        // A blank keyword gives a toast and is not added to the history.
        search("  ", true);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, history.getCount());
    }

    @Test
    public void aSearchPagesItsResultsToTheEndAndATapOpensTheBook() throws Exception {
        EditText input = activity.findViewById(R.id.edit_search);
        input.setText("玄幻");
        // Typing alone shows suggestions, before any search is sent.
        idleUntil(() -> list(R.id.layout_edit_search).getVisibility() == View.VISIBLE);   // suggestions while typing
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = rows(activity.findViewById(R.id.search_recyclerListView));
        idleUntil(() -> results.getAdapter().getItemCount() > 0 && results.getChildCount() > 0);
        assertEquals(2, results.getAdapter().getItemCount());

        // Asks for the next page directly; the server has none, so a toast shows and the two
        // results stay.
        searchView.search(true);   // what load-more asks at a full page: the server has no more
        idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, results.getAdapter().getItemCount());

        // Row 1 of the results is book 5.
        clickRow(results, 1);
        assertEquals("5", startedBookId(activity));
    }

    @Test
    public void nothingFoundShowsBooksToLike() throws Exception {
        search("没有这本书", true);
        RecyclerView results = rows(activity.findViewById(R.id.search_recyclerListView));
        // A search with no match still fills the list with other books.
        idleUntil(() -> results.getAdapter().getItemCount() > 0);
        assertTrue(results.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_recyclerListView).getVisibility());
    }

    @Test
    public void suggestionsAndHotSearchesOpenTheirBook() throws Exception {
        AdapterView<?> hot = list(R.id.hotSearchGridView);
        idleUntil(() -> hot.getAdapter() != null);
        assertEquals("1", ((com.cyralin.novel.bean.BookHotSearchBean) hot.getItemAtPosition(0)).getBookId());
        // A hot search tap opens its book, and its name enters the history.
        hot.performItemClick(null, 0, 0);
        assertEquals("1", startedBookId(activity));

        ((EditText) activity.findViewById(R.id.edit_search)).setText("神医");
        AdapterView<?> suggestions = list(R.id.layout_edit_search);
        idleUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals("都市神医", ((BookDetailBean) suggestions.getItemAtPosition(0)).getBookname());
        // A suggestion tap opens book 3 and puts "都市神医" at the top of the history, above the hot
        // search's book.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("3", startedBookId(activity));
        AdapterView<?> history = list(R.id.layout_history);
        assertEquals("都市神医", history.getItemAtPosition(0));
        assertEquals("青云剑录", history.getItemAtPosition(1));
    }
}
