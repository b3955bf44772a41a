/*
 * Each test signs an account in with a coin balance set on the stub server, then opens
 * ReadActivity the way the app does, through start() from a plain caller activity. It waits on the
 * engine's chapter state through ReaderTest's helpers and clicks pay-panel views found among those
 * actually on screen. Purchases are checked on the server's Store.Account record (its bought set
 * and coins) rather than on the app's own state. Every activity opened goes into started, so
 * leaveAsFound can destroy it and then reset the static flags the reader and the download service
 * change.
 */
package com.cyralin.novel.ui.readerengine;

import static com.cyralin.novel.ui.readerengine.ReaderTest.book;
import static com.cyralin.novel.ui.readerengine.ReaderTest.engine;
import static com.cyralin.novel.ui.readerengine.ReaderTest.idleUntil;
import static com.cyralin.novel.ui.readerengine.ReaderTest.turnIntoNextChapter;
import static com.cyralin.novel.ui.readerengine.ReaderTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.download.DownloadFileService;
import com.cyralin.novel.ui.avtivity.BookCatalogActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.view.AcivityWindowView;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;

/**
 * Paid chapters in the reader against the stub server (book 1: chapters 1005-1010 cost 10 coins
 * each; book 4 is sold whole for 120; book 6 has a flash sale): the pay panels of both page
 * styles, purchases, auto-subscribe, the low-balance float, the VIP dialog and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidReadingTest {

    /**
     * Kept so tests can set balances and read the server's store and reports.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.startForTests();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Opened as the instance is built, so it is always started.get(0); the first reader is get(1),
     * the second get(2), which the tests use to close a reader before opening the next.
     */
    private final Activity caller = open(Robolectric.buildActivity(Activity.class));
    /**
     * Set only by the download test, which starts the service itself.
     */
    private ServiceController<DownloadFileService> download;
    private Observer hub;

    @After
    public void leaveAsFound() {
        for (ActivityController<?> controller : started) {
            // Readers closed inside a test are skipped, since destroying one twice would fail.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (download != null) {
            download.get().onUnbind(null);
            download.destroy();
        }
        MessageHub.getInstance().deleteObserver(hub);
        AccountManager.getInstance().logout();
        // Static fields keep their values across tests in one process, so they are put back to
        // their defaults here.
        ReadActivity.loadState = 0;
        AcivityWindowView.freeChapterCount = 0;
        GlobalVariable.setStateOn(true);
        DownloadFileService.downloadType = 0;
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** Signs the account (made on its first login, with a phone) in with these coins, set by the server. */
    private Store.Account signedIn(String openId, int coins) throws Exception {
        AccountManager.getInstance().logout();
        // The phone number differs per account: "paid-single" (11 characters) with 15 coins gives
        // 10000000 + 11000 + 15, so "13910011015".
        AccountManager.getInstance().loginByOpenId(openId, "139" + (10000000 + openId.length() * 1000 + coins), false, "", null);
        idleUntil(() -> AccountManager.getInstance().getAccountInfo().isLogin());
        // The balance is set only after the login has created the account; the refresh then pulls
        // it, and the wait ensures the app shows the same number.
        server.setBalance(openId, coins);
        AccountManager.getInstance().refreshAccountInfo(DeviceInfo.getToken(), null);
        idleUntil(() -> String.valueOf(coins).equals(AccountManager.getInstance().getAccountInfo().getBalance()));
        // The tests read this record after purchases, so it reflects the server's charges and
        // unlocks.
        return server.store.findAccount(openId);
    }

    /** The reader opened at a chapter in a page style (2 slide, 1 curl), once the chapter shows. */
    private ReadActivity reader(String bookId, String chapterKey, int flipStyle) throws Exception {
        // Stored before start so the reader picks the page style up when it is created.
        PreferenceHelper.getInstance().putInt("flipStyle", flipStyle);
        ReadActivity.start(caller, book(bookId, chapterKey), new ActiveLogInfo());
        // The intent that start() fired from the caller is taken off its shadow and used to build
        // the reader.
        ReadActivity activity = open(Robolectric.buildActivity(ReadActivity.class, shadowOf(caller).getNextStartedActivity()));
        // The chapter number is the key modulo 1000: "1005" gives 5 and "4003" gives 3.
        int chapter = Integer.parseInt(chapterKey) % 1000;
        idleUntil(() -> engine(activity).getChapterIndex() == chapter && engine(activity).hasChapter());
        return activity;
    }

    /** The view with this id that is on screen (the slide style holds three pages), or null. */
    private static View shown(View root, int id) {
        // Depth-first search that returns the first match actually shown. The slide style keeps
        // three pages, so findViewById could return a hidden copy.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View waitShown(Activity activity, int id) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Waits until the view is on screen, then searches again, because the lambda's result is
        // not kept.
        idleUntil(() -> shown(root, id) != null);
        return shown(root, id);
    }

    private static String text(Activity activity, int id) throws Exception {
        return ((TextView) waitShown(activity, id)).getText().toString();
    }

    private static String page(ReadActivity activity) {
        return String.join("", engine(activity).getLines());
    }

    private String nextStartedUrl(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Every web page the reader opens goes through BookWebActivity, so the class is checked
        // before the URL is returned.
        assertEquals(BookWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("web_url");
    }

    @Test
    public void aPaidChapterShowsItsPaywallAndOnceBoughtItsTextMarkedBoughtInTheCatalogue() throws Exception {
        Store.Account account = signedIn("paid-single", 15);
        ReadActivity activity = reader("1", "1005", 2);
        assertEquals("章节价格 10书币", text(activity, R.id.bookChapterPice));
        assertEquals("账户余额 15书币", text(activity, R.id.bookBalanceNum));
        assertFalse(page(activity).contains("清鸣"));   // the preview: the first paragraph

        // 15 coins cover the 10-coin chapter, leaving 5.
        waitShown(activity, R.id.btnSubscription).performClick();
        idleUntil(() -> page(activity).contains("清鸣"));
        assertEquals(new HashSet<>(Arrays.asList("1005")), account.bought);
        assertEquals(5, account.coins);
        // Once the chapter is bought, no pay panel is left on screen.
        assertNull(shown(activity.getWindow().getDecorView(), R.id.llBookReadPay));

        activity.findViewById(R.id.tvBookReadToc).performClick();
        Activity catalogue = open(Robolectric.buildActivity(BookCatalogActivity.class, shadowOf(activity).getNextStartedActivity()));
        RecyclerView list = catalogue.findViewById(R.id.catalogList);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.measure(0, 0);
        // Laying the list out creates view holders for the rows read below.
        list.layout(0, 0, 320, 2000);
        // Position 4 is chapter 5, now bought, so it has no pay mark; position 5, chapter 6, still
        // has one.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgePay).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imgePay).getVisibility());
    }

    @Test
    public void theCurlPaywallBuysABatchAndABookSoldWhole() throws Exception {
        Store.Account account = signedIn("paid-batch", 200);
        ReadActivity activity = reader("1", "1005", 1);
        // The third product is the next five chapters at 90%: 5 × 10 × 0.9 = 45 coins, as checked
        // below.
        assertEquals("后5章  9折", text(activity, R.id.tvProduct3));
        waitShown(activity, R.id.bookBalanceTask).performClick();   // earn coins: the task centre
        assertEquals(TaskWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitShown(activity, R.id.bookVipTask).performClick();   // "会员再享8折": the VIP page
        assertEquals(ApiUrls.VIP_PAGE_URL, nextStartedUrl(activity));
        waitShown(activity, R.id.llProduct3).performClick();
        assertEquals("45书币", text(activity, R.id.bookCostPice));
        waitShown(activity, R.id.btnSubscription).performClick();
        idleUntil(() -> page(activity).contains("清鸣"));
        assertEquals(new HashSet<>(Arrays.asList("1005", "1006", "1007", "1008", "1009")), account.bought);
        // 200 − 45 = 155.
        assertEquals(155, account.coins);
        // Closes the first reader (index 1) before the second one opens.
        started.get(1).pause().stop().destroy();

        ReadActivity whole = reader("4", "4003", 1);
        assertEquals("120书币", text(whole, R.id.bookFullCostPice));
        waitShown(whole, R.id.btnFullSubscription).performClick();
        idleUntil(() -> engine(whole).isChapterUnlocked() && shown(whole.getWindow().getDecorView(), R.id.llBookFullReadPay) == null);
        assertTrue(account.bought.contains("book:4"));
        // The whole book costs 120 coins: 155 − 120 = 35.
        assertEquals(35, account.coins);
    }

    @Test
    public void aCurlTurnIntoABoughtChapterLeavesNoPanelAndIntoOneNotBoughtShowsTheBalance() throws Exception {
        // A three-chapter batch costs 28 coins, so buying it leaves exactly 0.
        Store.Account account = signedIn("paid-curl-turn", 28);   // the batch of three, and no coins left to auto-subscribe
        ReadActivity activity = reader("1", "1005", 1);
        waitShown(activity, R.id.llProduct2).performClick();   // chapters 5, 6 and 7
        waitShown(activity, R.id.btnSubscription).performClick();
        idleUntil(() -> account.bought.contains("1007") && page(activity).contains("清鸣")
                && "0".equals(AccountManager.getInstance().getAccountInfo().getBalance()));
        // Chapter 6 is in the bought batch, so turning into it shows no panel.
        turnIntoNextChapter(activity);
        assertNull(shown(activity.getWindow().getDecorView(), R.id.llBookReadPay));

        // Two more turns reach chapter 8, which was not bought.
        turnIntoNextChapter(activity);
        turnIntoNextChapter(activity);
        TextView balance = (TextView) waitShown(activity, R.id.bookBalanceNum);
        idleUntil(() -> "0书币".contentEquals(balance.getText()));   // chapter 8's panel once its choices came, not 5's with 28
        assertEquals("0书币", balance.getText().toString());
    }

    @Test
    public void eachProductTooDearForTheBalanceOpensTheRechargePageInstead() throws Exception {
        Store.Account account = signedIn("paid-poor", 9);
        ReadActivity single = reader("1", "1005", 2);
        waitShown(single, R.id.btnSubscription).performClick();   // 10 > 9
        assertEquals(ApiUrls.RECHARGE_URL, nextStartedUrl(single));
        started.get(1).pause().stop().destroy();

        ReadActivity batch = reader("1", "1005", 1);
        waitShown(batch, R.id.llProduct2).performClick();
        // The three-chapter batch costs 28, more than the 9 coins held.
        assertEquals("28书币", text(batch, R.id.bookCostPice));
        waitShown(batch, R.id.btnSubscription).performClick();
        assertEquals(ApiUrls.RECHARGE_URL, nextStartedUrl(batch));
        started.get(2).pause().stop().destroy();

        ReadActivity whole = reader("4", "4003", 1);
        waitShown(whole, R.id.btnFullSubscription).performClick();   // 120 > 9
        assertEquals(ApiUrls.RECHARGE_URL, nextStartedUrl(whole));
        // Lets any stray request finish, so that the checks below show that nothing was charged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(account.bought.isEmpty());
        assertEquals(9, account.coins);
    }

    @Test
    public void aBoughtChapterIsNotPaidForAgainInABatch() throws Exception {
        Store.Account account = signedIn("paid-once", 100);
        ReadActivity single = reader("1", "1007", 2);
        waitShown(single, R.id.btnSubscription).performClick();
        idleUntil(() -> account.bought.contains("1007"));
        started.get(1).pause().stop().destroy();

        ReadActivity batch = reader("1", "1006", 1);
        waitShown(batch, R.id.llProduct2).performClick();   // chapters 6, 7 and 8: 7 is bought
        // Only two of the three chapters are charged, and the price drops to 19.
        assertEquals("(实订2章)", text(batch, R.id.bookSubscriblCounts));
        assertEquals("19书币", text(batch, R.id.bookCostPice));
        waitShown(batch, R.id.btnSubscription).performClick();
        idleUntil(() -> account.bought.contains("1008"));
        // 10 for the single chapter plus 19 for the batch: 100 − 29 = 71.
        assertEquals(100 - 10 - 19, account.coins);
    }

    @Test
    public void buyingNeedsALoginAndTheWaitingPurchaseGoesOnOnceSignedIn() throws Exception {
        Store.Account account = signedIn("paid-late", 15);
        // The account exists on the server with its coins, but the reader opens logged out.
        AccountManager.getInstance().logout();
        List<Integer> codes = new ArrayList<>();
        // Records the code of every hub message so the login request can be detected.
        hub = (o, msg) -> codes.add(((NotifyMsgBean) msg).getCode());
        MessageHub.getInstance().addObserver(hub);
        ReadActivity activity = reader("1", "1005", 2);
        waitShown(activity, R.id.btnSubscription).performClick();
        idleUntil(() -> codes.contains(3));   // the app's "log in" request (MainActivity opens the login)
        assertTrue(account.bought.isEmpty());

        // No second tap is made: the login alone completes the purchase that was waiting.
        AccountManager.getInstance().loginByOpenId("paid-late", "", false, "", null);
        idleUntil(() -> page(activity).contains("清鸣"));
        assertEquals(new HashSet<>(Arrays.asList("1005")), account.bought);
    }

    @Test
    public void theMenuTogglesAndAutoSubscribeBuysThePaidChapterPagedInto() throws Exception {
        Store.Account account = signedIn("paid-auto", 100);
        ReadActivity activity = reader("1", "1004", 2);
        activity.findViewById(R.id.iv_reader_menu).performClick();
        activity.findViewById(R.id.llReaderAuto).performClick();
        activity.findViewById(R.id.llReaderNotify).performClick();
        CheckBox auto = activity.findViewById(R.id.checkBoxSubscribe);
        CheckBox notify = activity.findViewById(R.id.checkBoxNotify);
        // The check boxes change only once the server has answered each toggle.
        idleUntil(() -> auto.isChecked() && notify.isChecked());
        assertTrue(auto.isChecked() && notify.isChecked());   // as the server answered

        // Turning from chapter 4 into the paid chapter 5 with auto-subscribe on buys it without a
        // panel.
        turnIntoNextChapter(activity);
        idleUntil(() -> page(activity).contains("清鸣"));
        assertTrue(account.bought.contains("1005"));   // and 1006, fetched ahead
        // The charge is computed from the bought set's size, because chapters fetched ahead are
        // bought too, at 10 coins each.
        assertEquals(100 - 10 * account.bought.size(), account.coins);
    }

    @Test
    public void aLowBalanceShowsTheRechargeFloatAtMostOnceADay() throws Exception {
        signedIn("paid-float", 50);
        ReadActivity activity = reader("1", "1001", 2);
        // 50 coins is low enough for the recharge float to appear as the reader opens.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow charge = shadowOf(app).getLatestPopupWindow();
        assertTrue(charge.isShowing());
        charge.getContentView().findViewById(R.id.float_imageView).performClick();
        assertEquals(ApiUrls.RECHARGE_URL, nextStartedUrl(activity));
        charge.getContentView().findViewById(R.id.float_cancel).performClick();
        assertFalse(charge.isShowing());

        started.get(1).pause().resume();
        // Pausing and resuming the reader would show a new float if one were allowed; the latest
        // popup staying the same instance shows that none appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(charge == shadowOf(app).getLatestPopupWindow());   // no second float today
    }

    @Test
    public void theWholeBookDownloadOfABookNotBoughtOffersVipWhosePageStaysUnpaid() throws Exception {
        ReadActivity activity = reader("6", "6001", 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the flash sale's detail
        // No one is logged in here, and the download popup is opened on a book that has not been
        // bought.
        activity.findViewById(R.id.tvBookReadDownload).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rrFullChapter).performClick();

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("此书不是包月vip会员书籍，开通包月vip会员购买此书，可享受优惠哦~",
                ((TextView) dialog.findViewById(R.id.text_describe)).getText().toString());
        // The dialog's right button leads to the VIP page; just opening that page leaves the
        // account without VIP.
        dialog.findViewById(R.id.text_right).performClick();
        assertEquals(ApiUrls.myVipUrl, nextStartedUrl(activity));
        assertFalse(AccountManager.getInstance().isVip());
    }

    @Test
    public void downloadedChaptersAreDecryptedForOfflineReadingAndPaidOnesBoughtAtTheirRowsDiscount() throws Exception {
        download = Robolectric.buildService(DownloadFileService.class).create();
        // Binding to DownloadFileService now returns this controller's binder, so the reader talks
        // to the service started here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadFileService.class),
                download.get().onBind(new Intent()));
        Store.Account account = signedIn("paid-download", 100);
        ReadActivity activity = reader("1", "1001", 2);
        activity.findViewById(R.id.tvBookReadDownload).performClick();
        View rows = shadowOf(app).getLatestPopupWindow().getContentView();
        // The rows are filled asynchronously; the second row's discount label showing means they
        // have all arrived.
        idleUntil(() -> rows.findViewById(R.id.txtSecondVip).isShown());
        assertEquals("后续全部", ((TextView) rows.findViewById(R.id.txtSecondChapter)).getText().toString());
        assertEquals("(9.5折)", ((TextView) rows.findViewById(R.id.txtSecondVip)).getText().toString());

        rows.findViewById(R.id.rrFreeChapter).performClick();   // chapters 1-4
        TextView free = rows.findViewById(R.id.txtFreeProcess);
        // The wait also covers GlobalVariable's state being on again, so the second download does
        // not start while the first still holds it.
        idleUntil(() -> "下载完成".contentEquals(free.getText()) && GlobalVariable.isStateOn());
        rows.findViewById(R.id.rrSecondChapter).performClick();   // the rest: 5-10 at 9.5 of 10 coins each
        TextView rest = rows.findViewById(R.id.txtSecondProcess);
        idleUntil(() -> "下载完成".contentEquals(rest.getText()) && ChapterCache.getInstance().getChapterFile("1", 10) != null);
        // Each of the six paid chapters costs 9 coins: 100 − 54 = 46.
        assertEquals(100 - 6 * 9, account.coins);
        String chapter10 = server.store.bookById.get("1").chapters.get(9).text;
        // The cache file holds the chapter text encoded by CommonUtils.encode, not plain text.
        assertEquals(CommonUtils.encode(chapter10), Files.readString(FileUtils.getCacheFile("1", 10).toPath()));
        // Finishing the download reports the book id to the server.
        assertEquals("1", server.reports("cache_finish_report").get(0).params.get("bookid"));

        turnIntoNextChapter(activity);   // chapter 2 came with the reader; 3 is only downloaded
        // Taps forward at most 20 times, stopping as soon as chapter 3 is reached, so a stuck turn
        // cannot loop forever.
        for (int i = 0; i < 20 && engine(activity).getChapterIndex() == 2; i++) {
            ReaderTest.tap(activity, true);
        }
        assertEquals(3, engine(activity).getChapterIndex());
        // Chapter 3 is read from the downloaded, encoded file and shows its plain opening text.
        assertTrue(page(activity).startsWith("第一天"));
    }
}
