/*
 * Tests the book detail screen against the stub server. It covers the header, comments, similar
 * books, the shelf and reading buttons, sharing when WeChat and QQ are absent, the flash sale and
 * the full-book purchase. detail() opens a book the way search does and waits for its rows and
 * similar books. The helpers come from CommentScreensTest. closeScreens removes book "7" from the
 * shelf and its saved chapter, so the shelf test starts clean whatever order the tests run in.
 */
package com.cyralin.novel.ui.avtivity;

import static com.cyralin.novel.ui.avtivity.CommentScreensTest.idleUntil;
import static com.cyralin.novel.ui.avtivity.CommentScreensTest.loggedIn;
import static com.cyralin.novel.ui.avtivity.CommentScreensTest.next;
import static com.cyralin.novel.ui.avtivity.CommentScreensTest.row;
import static com.cyralin.novel.ui.avtivity.CommentScreensTest.rows;
import static com.cyralin.novel.ui.avtivity.CommentScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    @After
    public void closeScreens() {
        new CommentScreensTest().closeScreens();
        // Book "7" is on the shelf only if the shelf test ran.
        RecommendBooks added = BookDataManager.getInstance().getBook("7");   // the shelf test's book
        if (added != null) {
            BookDataManager.getInstance().removeBooks(Collections.singletonList(added), false);
        }
        // Clearing the saved chapter lets the catalogue branch see "never read" the next time.
        PreferenceHelper.getInstance().remove(ReadPreferences.getInstance().chapterKey("7"));
    }

    /** A book's detail as the search opens it, once its chapters and comments are in. */
    static BookDetailActivity detail(String bookId, int commentRows) throws Exception {
        // Opens the detail with a null argument and an empty ActiveLogInfo.
        BookDetailActivity detail = started(BookDetailActivity.class, host -> BookDetailActivity.startWithDetail(host, bookId, null, new ActiveLogInfo()));
        // Waits for 1 + commentRows rows: the header row plus one per comment shown.
        rows(detail, R.id.empty_recyclerView, 1 + commentRows);
        // the books like it come once the comments have answered (the write button needs them)
        ViewGroup likes = detail.findViewById(R.id.interestBookList);
        idleUntil(() -> likes.getChildCount() > 0);
        return detail;
    }

    /** A buy window, once it shows (its data has come, then 500 ms). */
    private static View shown(BookDetailActivity detail, int id) throws Exception {
        View window = detail.findViewById(id);
        // idleUntil advances the looper clock, so the show delay can elapse. The assertEquals
        // makes a timeout fail here and not at a later click.
        idleUntil(() -> window.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, window.getVisibility());
        return window;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aBooksDetailShowsItsHeaderFirstCommentsAndBooksLikeIt() throws Exception {
        BookDetailActivity detail = detail("1", 3);
        // The list is the first child of empty_recyclerView, and its row 0 is the header.
        View head = row((RecyclerView) ((ViewGroup) detail.findViewById(R.id.empty_recyclerView)).getChildAt(0), 0);
        assertEquals("青云剑录", text(head, R.id.tvBookListTitle));
        assertEquals("林墨白", text(head, R.id.tvBookListAuthor));
        assertEquals("玄幻", text(head, R.id.tvCatgory));
        assertEquals("修真", text(head, R.id.tvCatgory2));
        assertTrue(text(head, R.id.tvBookStatus).endsWith("连载中"));
        assertEquals("山村少年陆青拾到一柄断剑，从此踏上求道之路，一步一步走上青云山。", text(head, R.id.tvBookSummary));
        assertEquals("第10章 归山", text(head, R.id.tvNewChapter));
        // The header counts all five comments, though only three rows are shown.
        assertEquals("共5条", text(head, R.id.tvUserCommetNum));

        detail.findViewById(R.id.tvShowAll).performClick();   // 5 comments: 3 shown
        // The comment list receives the whole BookDetailBean in "book_data", which carries the id
        // "1".
        assertEquals("1", ((BookDetailBean) next(detail, BookCommentActivity.class).getIntent().getSerializableExtra("book_data")).getBookid());

        ViewGroup likes = detail.findViewById(R.id.interestBookList);
        assertEquals("山海异闻", text(likes.getChildAt(0), R.id.tvBookName));   // the same category first
        likes.getChildAt(0).performClick();
        // A similar book opens another detail screen for its own id, "5".
        assertEquals("5", next(detail, BookDetailActivity.class).getIntent().getStringExtra(BookDetailActivity.bookIdKey));
    }

    @Test
    public void theBookIsAddedToTheShelfReadAndItsLatestChapterOpened() throws Exception {
        BookDetailActivity detail = detail("7", 0);
        View head = row((RecyclerView) ((ViewGroup) detail.findViewById(R.id.empty_recyclerView)).getChildAt(0), 0);
        head.findViewById(R.id.btnJoinCollection).performClick();
        // The shelf is checked right after the click; the button text changes only later, hence
        // the wait.
        assertTrue(BookDataManager.getInstance().containsBook("7"));
        idleUntil(() -> "已在书架".equals(text(head, R.id.btnJoinCollection)));
        assertEquals("已在书架", text(head, R.id.btnJoinCollection));

        head.findViewById(R.id.btnRead).performClick();
        assertEquals(ReadActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        head.findViewById(R.id.rlBookChapter).performClick();   // never read: the catalogue
        assertEquals(BookCatalogActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Saving chapter 3 under the book's chapter key makes the next click open the reader.
        PreferenceHelper.getInstance().putInt(ReadPreferences.getInstance().chapterKey("7"), 3);
        head.findViewById(R.id.rlBookChapter).performClick();   // read before: the reader
        assertEquals(ReadActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        head.findViewById(R.id.rlBtnWriteComment).performClick();   // no comments yet: the write button
        assertEquals(WriteCommentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingEndsAtNotInstalledForWeChatAndQq() throws Exception {
        BookDetailActivity detail = detail("3", 0);
        // Each tap on the title bar's right image opens a new share dialog, taken from
        // ShadowDialog.
        detail.findViewById(R.id.titleBarRightImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWechat).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.titleBarRightImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareQq).performClick();
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFlashSaleRechargesBelowItsPriceAndBuysAtIt() throws Exception {
        // Returns the server handle so its accounts and balances can be changed.
        StubServer server = StubServer.startForTests();
        Store.Account account = loggedIn(server, "seckill-buyer");
        BookDetailActivity detail = detail("6", 0);
        View window = shown(detail, R.id.bookAcivityView);
        // The price of ¥ 0.15 is compared in coins, 0.15 × 100 = 15, against the 0 coins shown.
        assertEquals("¥ 0.15", text(window, R.id.tvActivitySeckillPrice));
        assertEquals("0书币", text(window, R.id.tvUserBalance));
        window.findViewById(R.id.btnDoBuy).performClick();   // 15 > 0: recharge
        Intent recharge = shadowOf(detail).getNextStartedActivity();
        // With too few coins the buy button opens the recharge web page, not a confirm dialog.
        assertEquals(BookWebActivity.class.getName(), recharge.getComponent().getClassName());

        server.setBalance(account.openId, 15);   // equal to the price: enough
        // A new detail screen is opened so the balance of 15 is read again.
        window = shown(detail("6", 0), R.id.bookAcivityView);
        window.findViewById(R.id.btnDoBuy).performClick();
        // Confirms in the dialog. The window hides on success; 15 − 15 leaves 0 coins, and the
        // book is recorded as "book:6".
        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();
        View bought = window;
        idleUntil(() -> bought.getVisibility() == View.GONE);
        assertEquals(0, account.coins);
        assertTrue(account.bought.contains("book:6"));
    }

    @Test
    public void theWholeBookIsBoughtWithCoinsAndAServerRefusalShowsTheAppsError() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account account = loggedIn(server, "full-buyer");
        account.mobile = "13800000004";   // the app's accounts have a phone: the purchase sends it
        server.setBalance(account.openId, 200);
        // Logging in again after changing the server record lets the app fetch the phone and the
        // balance of 200.
        loggedIn(server, account.openId);
        View window = shown(detail("4", 1), R.id.subscribeWindowView);
        // The full price of ¥ 1.20 costs 120 coins.
        assertEquals("¥ 1.20", text(window, R.id.txt_full_price));

        server.setBalance(account.openId, 100);   // the app still shows 200: the server refuses
        window.findViewById(R.id.btnDoBuy).performClick();
        // The refusal from the server shows up as this toast.
        idleUntil(() -> "购买失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("购买失败，请重试", ShadowToast.getTextOfLatestToast());

        server.setBalance(account.openId, 200);
        window.findViewById(R.id.btnDoBuy).performClick();
        idleUntil(() -> window.getVisibility() == View.GONE);
        // With 200 coins again, the purchase goes through: 200 − 120 = 80.
        assertEquals(80, account.coins);
    }
}
