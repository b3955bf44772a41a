/*
 * These tests drive ReadActivity under Robolectric. Each test asks ReadActivity.start to start the
 * reader from a blank caller activity, builds the reader from the intent the caller recorded, and
 * idles the main looper until the page engine has a chapter. Page turns are synthetic down/up
 * touch events followed by 500 ms of looper time. Preferences such as flipStyle and the font size
 * are written before the reader is started. Every controller a test builds is kept in a list, so
 * teardown can destroy whatever is still open and take book 6 off the shelf again.
 */
package com.cyralin.novel.ui.readerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.BookCatalogActivity;
import com.cyralin.novel.ui.avtivity.BookOverActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.ui.readerengine.view.FlipReaderPageView;
import com.cyralin.novel.ui.readerengine.view.PageFlipView;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.utils.AutoReadManager;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The reader as the shelf, the detail screen, the history and the catalogue open it, against the
 * stub server (book 1: chapters 1001-1010, the first four free; book 5: free, chapters 5001-5005).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * The stub server is started once for the whole class, not once per test.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    @Before
    public void aFewLinesAPage() {
        // This runs before each test, so each one starts at font size 40 whatever an earlier test
        // stored; the settings test sets its own size after this.
        ReadPreferences.getInstance().setFontSize(40);
    }

    /**
     * Builds the book record that ReadActivity.start takes: its name is "书" plus the id, and
     * grounding is "1". The withdrawn-book test changes grounding afterwards, and teardown passes
     * a null chapter key.
     */
    static RecommendBooks book(String id, String chapterKey) {
        RecommendBooks book = new RecommendBooks();
        book.setBookid(id);
        book.setBookname("书" + id);
        book.setChapterkey(chapterKey);
        book.setIsgrounding("1");
        return book;
    }

    /** Idles the main looper until done, for up to 20 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each step, so a condition that is already true returns
        // at once. On timeout the loop just ends, and the assertion that follows fails instead.
        // Each round advances the looper clock by 10 ms and also sleeps 10 ms of real time, so
        // work on other threads can post its result back.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Holds every controller made through started(), including the caller's, for teardown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** A screen the reader is started from (the shelf, detail, history). */
    private final Activity caller = started(Robolectric.buildActivity(Activity.class)).get();

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup();
    }

    @After
    public void closeScreensAndTheShelf() {
        for (ActivityController<?> controller : started) {
            // Readers a test has already destroyed itself are skipped, and such tests also drop
            // them from the list.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Only leavingABookNotOnTheShelfAsksToAddIt adds book 6. Removing it keeps that book off
        // the shelf for the tests that follow.
        if (BookDataManager.getInstance().containsBook("6")) {
            BookDataManager.getInstance().removeBooks(Collections.singletonList(book("6", null)), true);
        }
    }

    /** The reader the caller's last start made, once its page shows. */
    ActivityController<ReadActivity> reader() throws Exception {
        // getNextStartedActivity pops the caller's recorded intent, so each call consumes one
        // start. A second call for the same start would find no intent.
        ActivityController<ReadActivity> reader = started(Robolectric.buildActivity(ReadActivity.class,
                shadowOf(caller).getNextStartedActivity()));
        idleUntil(() -> engine(reader.get()).hasChapter());
        return reader;
    }

    static ReaderPageView view(ReadActivity activity) {
        // The page view is looked up again on every call because a style change replaces it with a
        // view of another class.
        return (ReaderPageView) ((FrameLayout) activity.findViewById(R.id.flReadWidget)).getChildAt(0);
    }

    static PageFactory engine(ReadActivity activity) {
        return view(activity).pageEngine;
    }

    /** A tap at the right edge (next page) or the left (previous), and the turn's animation. */
    static void tap(ReadActivity activity, boolean next) {
        // 0.9 and 0.1 of the width are taps near the right and left edges.
        tap(view(activity), next ? 0.9f : 0.1f);
    }

    /** A tap at a share of the width, half way down. */
    static void tap(ReaderPageView view, float share) {
        float x = view.screenWidth * share;
        long time = SystemClock.uptimeMillis();
        // The down and up events are 50 ms apart at the same point, so the view sees a tap rather
        // than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.screenHeight / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, view.screenHeight / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Pages on to the next chapter's first page (the next chapter is fetched ahead first). */
    static void turnIntoNextChapter(ReadActivity activity) throws Exception {
        int chapter = engine(activity).getChapterIndex();
        // The test waits until AutoBuyManager holds the next chapter's content, so the taps don't
        // stop at a chapter that is still loading.
        idleUntil(() -> AutoBuyManager.getInstance().getCachedContent(chapter + 1) != null);
        // At most 20 taps are made. If the chapter index hasn't changed by then, the assertions
        // below fail.
        for (int i = 0; i < 20 && engine(activity).getChapterIndex() == chapter; i++) {
            tap(activity, true);
        }
        assertEquals(chapter + 1, engine(activity).getChapterIndex());
        assertEquals(0, engine(activity).getContentOffset());
    }

    /**
     * Shared by the two style tests: flipStyle 2 is expected to give PageFlipView and 1 to give
     * FlipReaderPageView. Chapter indexes count from 1 while the chapters list counts from 0, so
     * after turning from index 1 to index 2 the new title is at chapters.get(1). One tap back must
     * land on the last page of chapter 1.
     */
    private void pagesTurnAcrossAChapterEnd(int flipStyle, Class<?> style) throws Exception {
        PreferenceHelper.getInstance().putInt("flipStyle", flipStyle);
        ReadActivity.start(caller, book("1", "1001"), new ActiveLogInfo());
        ReadActivity activity = reader().get();
        assertTrue(style.isInstance(view(activity)));
        assertEquals(1, engine(activity).getChapterIndex());

        turnIntoNextChapter(activity);
        assertEquals("第2章 山门", engine(activity).chapters.get(1).getTitle());
        tap(activity, false);
        assertEquals(1, engine(activity).getChapterIndex());
        assertTrue(engine(activity).isChapterEnd());
    }

    @Test
    public void slidePagesTurnAcrossAChapterEnd() throws Exception {
        pagesTurnAcrossAChapterEnd(2, PageFlipView.class);
    }

    @Test
    public void curlPagesTurnAcrossAChapterEnd() throws Exception {
        pagesTurnAcrossAChapterEnd(1, FlipReaderPageView.class);
    }

    @Test
    public void theDetailOpensAtItsChapterAndTheShelfAtTheSavedPage() throws Exception {
        ReadActivity.start(caller, book("1", "1001"), new ActiveLogInfo());
        ActivityController<ReadActivity> reader = reader();
        assertEquals(1, engine(reader.get()).getChapterIndex());
        tap(reader.get(), true);
        int page = engine(reader.get()).getContentOffset();
        int begin = engine(reader.get()).getBeginPos();
        assertTrue(page > 0);
        reader.pause().stop().destroy();
        started.remove(reader);

        // The shelf's "continue" opens the saved page, not the chapter's start.
        ReadActivity.start(caller, book("1", "1001"), false, new ActiveLogInfo());
        ReadActivity again = reader().get();
        assertEquals(1, engine(again).getChapterIndex());
        assertEquals(page, engine(again).getContentOffset());
        assertEquals(begin, engine(again).getBeginPos());
    }

    @Test
    public void theCatalogueMarksTheChapterReadAndATapOpensAnother() throws Exception {
        // Starting at chapter 1002 and opening the contents starts BookCatalogActivity, which is
        // built from that intent.
        ReadActivity.start(caller, book("1", "1002"), new ActiveLogInfo());
        ActivityController<ReadActivity> reader = reader();
        reader.get().findViewById(R.id.tvBookReadToc).performClick();
        Intent intent = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), intent.getComponent().getClassName());
        Activity catalogue = started(Robolectric.buildActivity(BookCatalogActivity.class, intent)).get();
        RecyclerView list = (RecyclerView) catalogue.findViewById(R.id.catalogList);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The list gets a 320×2000 layout, because RecyclerView only creates view holders for rows
        // it has laid out; without it the lookups below return null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // Adapter positions count from 0, so position 4 is the fifth chapter, the first paid one,
        // and it shows the pay icon.
        View locked = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgePay);
        assertEquals(View.VISIBLE, locked.getVisibility());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // A click on position 3 starts the reader for chapter index 4. That intent is handed to
        // the existing reader through newIntent instead of building a second reader.
        reader.newIntent(shadowOf(catalogue).getNextStartedActivity());
        idleUntil(() -> engine(reader.get()).getChapterIndex() == 4 && engine(reader.get()).hasChapter());
        assertEquals(4, engine(reader.get()).getChapterIndex());
    }

    @Test
    public void settingsAreKeptAndTheNewPageStyleTakesOver() throws Exception {
        // The reader starts with slide style 2 and size 20. Pressing font minus should give 19,
        // and the simulation switch should store style 1 and replace the page view. getInt
        // defaults to 2, so a missing key fails the first assertion.
        PreferenceHelper.getInstance().putInt("flipStyle", 2);
        ReadPreferences.getInstance().setFontSize(20);
        ReadActivity.start(caller, book("1", "1001"), new ActiveLogInfo());
        ReadActivity activity = reader().get();
        activity.findViewById(R.id.tvBookReadSettings).performClick();
        activity.findViewById(R.id.tvFontsizeMinus).performClick();
        activity.findViewById(R.id.tvSpecialSimulation).performClick();

        assertEquals(1, PreferenceHelper.getInstance().getInt("flipStyle", 2));
        assertTrue(view(activity) instanceof FlipReaderPageView);
        assertEquals(19, ReadPreferences.getInstance().getFontSize());
        assertEquals(19, engine(activity).fontSize);
    }

    @Test
    public void theLastPageLeadsToTheBooksEnd() throws Exception {
        // Book 5 opens at its last chapter, index 5. Each forward tap is followed by a check of
        // the application's shadow for a started activity, for at most 20 taps; the loop stops at
        // the first start found, which must be BookOverActivity.
        ReadActivity.start(caller, book("5", "5005"), new ActiveLogInfo());
        ReadActivity activity = reader().get();
        Intent over = null;
        for (int i = 0; i < 20 && over == null; i++) {
            tap(activity, true);
            over = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(BookOverActivity.class.getName(), over.getComponent().getClassName());
        assertEquals(5, engine(activity).getChapterIndex());
    }

    @Test
    public void aCentreTapShowsTheMenuBarsAndTheFooterTakesTheBattery() throws Exception {
        ReadActivity.start(caller, book("1", "1001"), new ActiveLogInfo());
        ReadActivity activity = reader().get();
        // A tap at half the width hits neither edge, so no page turns and the top and bottom bars
        // appear instead.
        tap(view(activity), 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBookReadTop).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBookReadBottom).getVisibility());

        // idle() delivers the battery broadcast. The expected 10.00% is taken on the first page of
        // chapter 1 of book 1's ten chapters.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(37, engine(activity).getBatteryLevel());
        assertEquals("10.00%", engine(activity).getReadProgress());
    }

    @Test
    public void autoReadTurnsThePageWhenItsTimeIsUp() throws Exception {
        ReadActivity.start(caller, book("1", "1001"), new ActiveLogInfo());
        ReadActivity activity = reader().get();
        activity.findViewById(R.id.tvBookReadAuto).performClick();
        // The test waits TICKS_PER_PAGE times 50 ms plus 600 ms and expects exactly one turn, to
        // page offset 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoReadManager.TICKS_PER_PAGE * 50 + 600));
        assertEquals(1, engine(activity).getContentOffset());
    }

    @Test
    public void aWithdrawnBookShowsBooksToReadInstead() throws Exception {
        RecommendBooks withdrawn = book("3", "3001");
        withdrawn.setIsgrounding("0");
        ReadActivity.start(caller, withdrawn, new ActiveLogInfo());
        // The reader is built directly rather than through reader(), which would wait for a
        // chapter. This test waits for the recommended-books view instead.
        ReadActivity activity = started(Robolectric.buildActivity(ReadActivity.class,
                shadowOf(caller).getNextStartedActivity())).get();
        View books = activity.findViewById(R.id.intereste_book_view);
        idleUntil(() -> books.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_book_tip_view).getVisibility());
    }

    @Test
    public void leavingABookNotOnTheShelfAsksToAddIt() throws Exception {
        ReadActivity.start(caller, book("6", "6001"), new ActiveLogInfo());
        ReadActivity activity = reader().get();
        // Back on a book that isn't on the shelf opens a dialog. Its right button must add the
        // book and finish the reader.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();

        assertTrue(BookDataManager.getInstance().containsBook("6"));
        assertTrue(activity.isFinishing());
    }
}
