/*
 * Exercises each ad slot against the stub server with the config's ad switches on: the reader's
 * chapter middle, chapter end and bottom banner, the book end and the book detail. Screens are
 * opened from a plain caller activity through helpers that record every controller in started.
 * That lets @After close them all, switch the ads off, set book 1's type back, empty the AdCache
 * lists and restore the font size and flip style read when the instance was created. Reports are
 * read back from the stub server's ad_report records made since that moment. Shown ads are found
 * by walking the view tree from the window's decor view.
 */
package com.cyralin.mopnovel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.view.BookOverAdFragment;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookOverActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ads with the cloud config's ad switches on (a server call switches them), on a free book
 * (book 5) against the stub server: the server's ads (DSP) per slot, the ad SDK's stand-in after
 * them, and the reports of what was shown and clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AdsTest {
    /**
     * Static and set once per class, so all tests share one server and its store.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.startForTests();
    }

    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Activity caller = started(Robolectric.buildActivity(Activity.class));
    private final int fontSize = ReadPreferences.getInstance().getFontSize();
    private final int flipStyle = PreferenceHelper.getInstance().getInt("flipStyle", 2);
    /**
     * Reports older than this belong to earlier tests, and reports() ignores them.
     */
    private final long since = System.currentTimeMillis();

    @Before
    public void adsOnAndBook1Free() throws Exception {
        switchAds(true);
        server.store.bookById.get("1").booktype = "2";   // its first chapter is long enough for a chapter-middle ad
    }

    @After
    public void adsOffAndScreensClosed() throws Exception {
        // Every screen this test opened is paused, stopped and destroyed unless it is already
        // destroyed, so none stays alive into the next test.
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        switchAds(false);
        // Sets book 1 back to type "0" whatever it was before the test.
        server.store.bookById.get("1").booktype = "0";
        // The ad caches are static, so a test would otherwise see ads fetched by an earlier one.
        for (List<?> list : new List<?>[]{AdCache.chapterMiddleSdkAds, AdCache.chapterEndSdkAds, AdCache.bookEndSdkAds,
                AdCache.bottomAdList, AdCache.backupAdList, AdCache.chapterMiddleDspAds, AdCache.chapterEndDspAds,
                AdCache.bookEndDspAds}) {
            list.clear();
        }
        AdCache.pageDspAds.clear();
        ReadPreferences.getInstance().setFontSize(fontSize);
        PreferenceHelper.getInstance().putInt("flipStyle", flipStyle);
    }

    /** The server's switches, as the app fetches them (MainActivity does at start). */
    private static void switchAds(boolean on) throws Exception {
        server.setAdsOn(on);
        // The check reads the app's current values. When @After switches off after a test that
        // already did, it returns at once.
        if (AppSettings.getInstance().isChapterTailApp() == on && AppSettings.getInstance().isChapterBottomApp() == on) {
            return;   // a fetch would still be on its way when the next switch's answer comes
        }
        AppSettings.getInstance().fetchHideTaskConfig();
        // Waits until both the tail and bottom switches read as requested. On timeout it returns
        // quietly and later assertions fail instead.
        idleUntil(() -> AppSettings.getInstance().isChapterTailApp() == on && AppSettings.getInstance().isChapterBottomApp() == on);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs against a 20 s wall-clock deadline. Each pass idles 10 ms of looper time and sleeps
        // 10 ms of real time, so answers from the stub server on other threads can arrive. It
        // never throws on timeout, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private <T extends Activity> T started(ActivityController<T> controller) {
        // The controller is recorded before setup() runs create through resume, so @After reaches
        // it too.
        started.add(controller);
        return controller.setup().get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // The shadow removes the intent it returns, so each started screen is followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return started(Robolectric.buildActivity(type, intent));
    }

    /**
     * This test's reports of the ad with this id (the ad SDK's and the app's own have none) on this
     * page type, in order (any, for null).
     */
    private List<String> reports(String advid, String pagetype) {
        List<String> events = new ArrayList<>();
        for (Store.Report report : server.reports("ad_report")) {
            // A null advid matches every report whatever its page type; otherwise both advid and
            // pagetype must match. A report with ggtype 0, bookid 1 and event 1 becomes "0/1/1".
            if (report.time >= since && (advid == null || advid.equals(report.params.get("advid"))
                    && pagetype.equals(report.params.get("pagetype")))) {
                events.add(report.params.get("ggtype") + "/" + report.params.get("bookid") + "/" + report.params.get("event"));
            }
        }
        Collections.sort(events);   // each report is a call of its own: they may arrive in any order
        return events;
    }

    /** The ad's reports once they are as expected, or as they stand after the wait: each is a call of its own. */
    private String reports(String advid, String pagetype, String expected) throws InterruptedException {
        // Compares against the list's printed form, such as "[0/1/1, 0/1/2]". Returning the
        // current list instead of asserting lets the caller's assertEquals show what actually
        // arrived.
        idleUntil(() -> expected.equals(reports(advid, pagetype).toString()));
        return reports(advid, pagetype).toString();
    }

    /** The shown ad view of this class under view with this title (any, for null), or null. */
    private static <T extends View> T shownAd(View view, Class<T> type, String title) {
        // A view matches when it is an instance of type, is shown, and, when a title is given, its
        // title TextView (chosen by title()) has that text. The search is depth-first and the
        // first match wins.
        if (type.isInstance(view) && view.isShown() && (title == null
                || title.equals(((TextView) view.findViewById(title(type))).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shownAd(((ViewGroup) view).getChildAt(i), type, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int title(Class<?> type) {
        // Banner ads keep their title in tv_bottom_title; every other ad class is looked up by
        // feed_orgin_iv_title.
        return type == BannerAdFrameLayout.class ? R.id.tv_bottom_title : R.id.feed_orgin_iv_title;
    }

    private ReadActivity reader(String bookId, String chapterKey) throws Exception {
        RecommendBooks book = new RecommendBooks();
        book.setBookid(bookId);
        book.setBookname("书" + bookId);
        book.setChapterkey(chapterKey);
        book.setIsgrounding("1");
        ReadActivity.start(caller, book, new ActiveLogInfo());
        ReadActivity reader = next(caller, ReadActivity.class);
        // The reader builds its page after setup, so the test waits until reader_view exists
        // before turning pages.
        idleUntil(() -> reader.findViewById(R.id.reader_view) != null);
        return reader;
    }

    /** A tap at the right edge of the reading page: the next page. */
    private static void nextPage(ReadActivity reader) {
        View page = ((ViewGroup) reader.findViewById(R.id.flReadWidget)).getChildAt(0);
        // Tapping at 90% of the page width lands inside the right edge; the height is halved so
        // the tap is vertically centred.
        float x = page.getWidth() * 0.9f, y = page.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The up event ends the gesture at the same point 50 ms later. The 500 ms idle lets the
        // page turn and the work it posts run on the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The ad view of this class and title that shows in the screen, or null. */
    private static <T extends View> T shown(Activity screen, Class<T> type, String title) {
        return shownAd(screen.getWindow().getDecorView(), type, title);
    }

    private static <T extends View> T waitFor(Activity screen, Class<T> type, String title) throws Exception {
        idleUntil(() -> shown(screen, type, title) != null);
        // The view is looked up again after the wait, and assertNotNull uses the title as its
        // failure message.
        T ad = shown(screen, type, title);
        assertNotNull(title, ad);
        return ad;
    }

    @Test
    public void theChapterMiddleShowsTheServersAdAheadOfTheSdksAndTheChapterEndTheSdks() throws Exception {
        PreferenceHelper.getInstance().putInt("flipStyle", 2);
        ReadPreferences.getInstance().setFontSize(40);   // chapter 1: two pages, the second one the ad page
        ReadActivity reader = reader("1", "1001");
        idleUntil(() -> !AdCache.pageDspAds.isEmpty());   // the next page's ad, asked for ahead
        // Fetching the next page's ad ahead of time must not send a report for it yet.
        assertTrue(reports("m1", "neiye_chapter_middle").isEmpty());

        nextPage(reader);
        View middle = waitFor(reader, NativeStreamAdFrameLayout.class, "秋日书单：十本好书限时免费");
        assertEquals(1, AdCache.chapterMiddleSdkAds.size());   // the ad SDK's waited
        // The ad is now shown, so one report is expected; the click below must add a second with
        // event 2.
        assertEquals("[0/1/1]", reports("m1", "neiye_chapter_middle", "[0/1/1]"));
        middle.performClick();
        // The click opens BookWebActivity, whose web_url ends with the ad page for advid m1.
        assertTrue(next(reader, BookWebActivity.class).getIntent().getStringExtra("web_url").endsWith("ad_page?advid=m1"));
        assertEquals("[0/1/1, 0/1/2]", reports("m1", "neiye_chapter_middle", "[0/1/1, 0/1/2]"));

        nextPage(reader);   // chapter 2 ends on its first page; the server has no chapter-end ads
        waitFor(reader, NativeStreamAdFrameLayout.class, "Ad");
        // The chapter-end ad has no server id, so its report is matched under an empty advid.
        assertEquals("[2/1/1]", reports("", "neiye_chapter_end", "[2/1/1]"));
    }

    @Test
    public void theBookEndShowsItsAdWhoseClickOpensTheAdvertisedBook() throws Exception {
        BookDetailBean book = new BookDetailBean();
        book.setBookid("5");
        book.setBooktype("2");
        BookOverActivity.start(caller, book, new ActiveLogInfo());
        BookOverActivity over = next(caller, BookOverActivity.class);
        waitFor(over, BookOverAdFragment.class, "读完了？《星河战纪》等你开篇").performClick();
        // Clicking the book-end ad opens the detail of book 2, the advertised book, and not book
        // 5, which was just finished.
        assertEquals("2", next(over, BookDetailActivity.class).getIntent().getStringExtra(BookDetailActivity.bookIdKey));
        assertEquals("[0/5/1, 0/5/2]", reports("e1", "bookend", "[0/5/1, 0/5/2]"));
    }

    @Test
    public void aFreeBooksDetailShowsItsAd() throws Exception {
        BookDetailActivity.startWithDetail(caller, "5", null, new ActiveLogInfo());
        waitFor(next(caller, BookDetailActivity.class), NativeStreamAdFrameLayout.class, "阅读打卡赢书币");
        // Waits for exactly one report, so a duplicate report of the same showing fails the
        // assertion.
        idleUntil(() -> reports("d1", "bookdetail_ad1").size() == 1);
        assertEquals(1, reports("d1", "bookdetail_ad1").size());
    }

    @Test
    public void theBottomBannerShowsTheServersAdsForTheBookReadOneEvery30s() throws Exception {
        AdController.getInstance().refresh();
        idleUntil(() -> AdCache.bottomAdList.size() == 2);   // the banner's ads came before the reader opens
        ReadActivity reader = reader("5", "5001");
        waitFor(reader, BannerAdFrameLayout.class, "书城周末特价");
        assertEquals("[0/5/1]", reports("b1", "neiyechapterbottom", "[0/5/1]"));   // the book's id, not the chapter's

        // Thirty seconds of looper time bring the banner's rotation to the second server ad, b2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(reader, BannerAdFrameLayout.class, "《大唐行商记》限时折扣").performClick();
        assertEquals("4", next(reader, BookDetailActivity.class).getIntent().getStringExtra(BookDetailActivity.bookIdKey));
        assertEquals("[0/5/1, 0/5/2]", reports("b2", "neiyechapterbottom", "[0/5/1, 0/5/2]"));
    }

    @Test
    public void withTheSwitchesOffNoAdShows() throws Exception {
        // The switches go off before any screen opens. The switchAds(false) in @After then finds
        // them already off and returns.
        switchAds(false);
        ReadActivity reader = reader("1", "1001");
        nextPage(reader);
        nextPage(reader);
        BookDetailActivity.startWithDetail(caller, "5", null, new ActiveLogInfo());
        BookDetailActivity detail = next(caller, BookDetailActivity.class);
        // Two seconds of looper time give any ad the chance to appear before the test checks that
        // none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        for (Activity screen : new Activity[]{reader, detail}) {
            // With a null title, any shown BaseAdFragment view in the window counts.
            assertNull(shownAd(screen.getWindow().getDecorView(), BaseAdFragment.class, null));
        }
        // reports(null, null) takes every ad_report sent since this test began, for any ad and any
        // page.
        assertTrue(reports(null, null).isEmpty());
    }
}
