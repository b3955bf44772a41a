/*
 * Robolectric tests for the book comment list, a comment's detail with its replies, and the
 * comment editor, all run against the stub server. Static helpers open each screen the way the app
 * would: a bare host activity runs the screen's start method, and `next` builds the screen from
 * the intent the host recorded. Every controller built is kept in `opened` so that teardown can
 * destroy the screens and sign out. Lists are wrappers whose first child is the `RecyclerView`,
 * and each counts one header row before its entries, so `rows` waits for `1 + n` items.
 */
package com.cyralin.novel.ui.avtivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.util.JsonUtils;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {

    /**
     * Static so the static helpers can register screens; `closeScreens` empties it after each
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    /** Leaves the sandbox as the test found it: its screens destroyed, nobody signed in. */
    @After
    public void closeScreens() {
        // Destroys in reverse order of opening, so a started screen goes before the host that
        // started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
        AccountManager.getInstance().logout();
    }

    /** Idles the main looper until done, for up to 20 s of real time. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Returns quietly when time runs out; the callers assert afterwards, so a timeout surfaces
        // as a failed assertion.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advancing the looper's clock runs posted work and timers, and the real sleep lets
            // the server's threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Signs the account in (made on its first login) and returns it. */
    static Store.Account loggedIn(StubServer server, String openId) throws Exception {
        // Signing out first means `isLogin()` can only turn true through this login, not an
        // earlier one.
        AccountManager.getInstance().logout();
        AccountManager.getInstance().loginByOpenId(openId, "", false, "", null);
        idleUntil(() -> AccountManager.getInstance().getAccountInfo().isLogin());
        // The account exists in the store only after its first login has reached the server.
        return server.store.findAccount(openId);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs a start method from a screen, as the app does, and opens the screen it started. */
    static <T extends Activity> T started(Class<T> type, Consumer<Activity> start) {
        // A plain `Activity` gives the start method a screen to call; it is registered in `opened`
        // too.
        Activity host = open(Activity.class, null);
        start.accept(host);
        return next(host, type);
    }

    static BookDetailBean book(String id) {
        BookDetailBean book = new BookDetailBean();
        book.setBookid(id);
        return book;
    }

    /** The list (row 0 is its header) once it has count rows. */
    static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        // The id names a wrapper, and its first child is the `RecyclerView`.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
        idleUntil(() -> list.getAdapter().getItemCount() == count);
        // If the wait timed out, this assertion reports the wrong count.
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** Row i, scrolled into view. */
    static View row(RecyclerView list, int i) {
        // A row is bound only once it is laid out on screen; without the scroll and idle,
        // `findViewHolderForAdapterPosition` returns null for rows further down.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reading the intent removes it, so each started screen is opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static void send(Activity activity, String text, int button) {
        ((EditText) activity.findViewById(R.id.editComment)).setText(text);
        activity.findViewById(button).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aBooksCommentsListUnderTheBookAndOpenTheirDetail() throws Exception {
        BookCommentActivity list = started(BookCommentActivity.class, host -> BookCommentActivity.start(host, book("1"), new ActiveLogInfo()));
        // Book 1 has five comments, which with the header makes six rows.
        RecyclerView rows = rows(list, R.id.bookCommentRecyclerView, 1 + 5);
        // The title arrives after the rows, so it is polled for before it is asserted.
        idleUntil(() -> "青云剑录".equals(text(row(rows, 0), R.id.tvBookListTitle)));
        assertEquals("青云剑录", text(row(rows, 0), R.id.tvBookListTitle));   // from the chapter list
        assertEquals("共5条", text(row(rows, 0), R.id.tvUserCommetNum));
        assertEquals("追更中，作者加油！", text(row(rows, 1), R.id.tvCommentContent));   // newest first

        // Row 5 is the last comment, which has two replies.
        row(rows, 5).performClick();
        CommentDateilActivity detail = next(list, CommentDateilActivity.class);
        rows(detail, R.id.commentDetailRecyclerView, 1 + 2);
    }

    @Test
    public void aCommentsDetailTakesRepliesToItAndToAReplyLikesAndReports() throws Exception {
        String openId = "comment-replier";
        loggedIn(StubServer.startForTests(), openId);
        // With "replynum" at 2, the detail is expected to show the header plus two replies.
        Comment comment = JsonUtils.fromJson("{\"commentid\":\"101\",\"bookid\":\"1\",\"replynum\":2}", Comment.class);
        CommentDateilActivity detail = started(CommentDateilActivity.class, host -> CommentDateilActivity.start(host, comment, null));
        RecyclerView rows = rows(detail, R.id.commentDetailRecyclerView, 1 + 2);
        assertEquals("回复 云游客：别剧透啊。", text(row(rows, 1), R.id.tvCommentContent));

        // With no reply target chosen, the text is sent as a reply to the comment; the header
        // total then rises to 3.
        send(detail, "我也觉得", R.id.btnSubimtComment);
        rows(detail, R.id.commentDetailRecyclerView, 1 + 3);
        assertEquals("全部回复（3）", text(row(rows, 0), R.id.tvReplyTotal));

        // Tapping a reply makes its author the target, which the input's hint shows.
        row(rows, 3).performClick();   // 云游客's reply
        assertEquals("回复云游客: ", ((EditText) detail.findViewById(R.id.editComment)).getHint().toString());
        send(detail, "好的", R.id.btnSubimtComment);
        rows(detail, R.id.commentDetailRecyclerView, 1 + 4);
        // A reply to a reply is listed first, with the target's name put in front.
        assertEquals("回复 云游客：好的", text(row(rows, 1), R.id.tvCommentContent));

        // The header tap after the reply sets the comment itself as the target again, so "顶" is
        // sent with no prefix.
        row(rows, 4).performClick();   // 云游客's reply again, then the header: a reply to the comment
        row(rows, 0).performClick();
        send(detail, "顶", R.id.btnSubimtComment);
        rows(detail, R.id.commentDetailRecyclerView, 1 + 5);
        assertEquals("顶", text(row(rows, 1), R.id.tvCommentContent));

        View head = row(rows, 0).findViewById(R.id.ItemBookCommentView);
        head.findViewById(R.id.tvPraiseNum).performClick();
        // The first tap likes the comment: the count becomes 1 and the view is selected.
        idleUntil(() -> "1".equals(text(head, R.id.tvPraiseNum)));
        assertTrue(head.findViewById(R.id.tvPraiseNum).isSelected());
        head.findViewById(R.id.tvPraiseNum).performClick();
        // A second tap only shows a toast and leaves the count at 1.
        idleUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(head, R.id.tvPraiseNum));

        detail.findViewById(R.id.titleBarRightBtn).performClick();
        // The report goes out only after the dialog's right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();
        idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeletedCommentSaysSo() throws Exception {
        // The server has no comment "999", so the detail loads as deleted.
        Comment gone = JsonUtils.fromJson("{\"commentid\":\"999\",\"bookid\":\"1\"}", Comment.class);
        CommentDateilActivity detail = started(CommentDateilActivity.class, host -> CommentDateilActivity.start(host, gone, null));
        View deleted = detail.findViewById(R.id.load_delete);
        idleUntil(() -> deleted.getVisibility() == View.VISIBLE);
        assertEquals("该书评已删除", text(deleted, R.id.commonLoadTip));
        // The report button is hidden for a deleted comment.
        assertEquals(View.GONE, detail.findViewById(R.id.titleBarRightBtn).getVisibility());
    }

    @Test
    public void aCommentIsWrittenWithItsStarsAndThenListedFirst() throws Exception {
        loggedIn(StubServer.startForTests(), "comment-writer");
        BookCommentActivity list = started(BookCommentActivity.class, host -> BookCommentActivity.start(host, book("2"), null));
        // Book 2 has no comments, so only the header row is there.
        rows(list, R.id.bookCommentRecyclerView, 1);
        list.findViewById(R.id.tvComment).performClick();
        WriteCommentActivity write = next(list, WriteCommentActivity.class);

        ((ViewGroup) write.findViewById(R.id.ratingbar)).getChildAt(3).performClick();   // 4 stars
        send(write, "星河壮阔，好看", R.id.titleBarRightBtn);
        // Sending finishes the editor and starts a fresh comment list for the book.
        idleUntil(write::isFinishing);
        BookCommentActivity listed = next(write, BookCommentActivity.class);
        RecyclerView rows = rows(listed, R.id.bookCommentRecyclerView, 1 + 1);
        assertEquals("星河壮阔，好看", text(row(rows, 1), R.id.tvCommentContent));
        ViewGroup stars = row(rows, 1).findViewById(R.id.commentRating);
        // Stars 0 to 3 show as on and star 4 as off, matching the four stars chosen.
        assertEquals(R.drawable.star_on, shadowOf(((ImageView) stars.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_off, shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void writingNeedsLoginRefusesEmojiKeeps500CharsAndAsksOnLeaving() throws Exception {
        List<Integer> codes = new ArrayList<>();
        Observer hub = (o, arg) -> codes.add(((NotifyMsgBean) arg).getCode());
        // Only this test listens on the hub, and the listener is removed once code 3 has been
        // seen.
        MessageHub.getInstance().addObserver(hub);
        AccountManager.getInstance().logout();
        WriteCommentActivity write = started(WriteCommentActivity.class, host -> WriteCommentActivity.start(host, book("3"), true, null));
        // Signed out, a send posts code 3 instead of sending.
        send(write, "好书", R.id.titleBarRightBtn);
        idleUntil(() -> codes.contains(3));
        assertTrue(codes.contains(3));   // the app opens the login screen on code 3
        MessageHub.getInstance().deleteObserver(hub);

        loggedIn(StubServer.startForTests(), "comment-emoji");
        // The added character is a surrogate pair, which the editor refuses; the screen stays
        // open.
        send(write, "好书\uD83D\uDE00", R.id.titleBarRightBtn);
        assertEquals("含有非法字符，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 501; i++) {
            longText.append('字');
        }
        ((EditText) write.findViewById(R.id.editComment)).setText(longText);
        // The 501-character text is cut to 500, and the counter then shows none left.
        assertEquals(500, ((EditText) write.findViewById(R.id.editComment)).length());
        assertEquals("0/500", text(write.getWindow().getDecorView(), R.id.txtLeftNum));

        // Leaving with text in the box asks first; the dialog's left button then closes the
        // editor.
        write.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_left).performClick();   // 否
        assertTrue(write.isFinishing());
    }
}
