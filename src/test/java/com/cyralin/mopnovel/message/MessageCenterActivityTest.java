/*
 * Robolectric tests of the message centre screen, run against the server that ScreenTest starts
 * for each test. Each test signs a reader in and starts the screen from the intent fired by its
 * static start method. It then polls with idleUntil until the server-backed lists are filled, and
 * only then taps rows or the title bar button. The checks look at both sides: the rows in the
 * app's adapters and the Store.Account records on the server. Every check that follows a network
 * call is polled first rather than read at once.
 */
package com.cyralin.mopnovel.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.adpter.MessageListAdapter;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.stubserver.Store;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest extends ScreenTest {

    /**
     * Sign-in has to finish before the screen starts, because the screen loads the signed-in
     * reader's messages. The intent that start fires is read back from the application's shadow
     * and passed to ScreenTest.start, which also registers the controller for teardown.
     */
    private MessageCenterActivity open(String openId) throws InterruptedException {
        signIn(openId);
        Application app = RuntimeEnvironment.getApplication();
        MessageCenterActivity.start(app, null);
        return start(MessageCenterActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each id names a container whose first child is cast to RecyclerView, so the cast throws if
     * the layout puts any other view first.
     */
    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    /**
     * A row that is off screen has no view holder, so the list is scrolled and the looper idled
     * until the holder for that adapter position exists. If idleUntil times out,
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void noticesPageOnLoadMoreAndATapMarksTheMessageReadAndOpensIt() throws Exception {
        MessageCenterActivity activity = open("message-reader");
        RecyclerView notices = list(activity, R.id.noticeMsgeRecycler);
        RecyclerView messages = list(activity, R.id.userMessageRecycler);
        // Both lists are awaited together: 20 notices on the first page and 3 user messages for
        // this reader.
        idleUntil(() -> notices.getAdapter().getItemCount() == 20 && messages.getAdapter().getItemCount() == 3);
        assertEquals(20, notices.getAdapter().getItemCount());

        // The notice fragment is found among the fragment manager's fragments by its type, and a
        // is called on it with the notice refresh layout. The test then waits for the count to go
        // from 20 to 22, so positions 20 and 21 below are rows that only exist after that call.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeMsgListFragment) {
                ((NoticeMsgListFragment) fragment).a((SmartRefreshLayout) activity.findViewById(R.id.noticeMsgeRefreshLayout));
            }
        }
        idleUntil(() -> notices.getAdapter().getItemCount() == 22);
        assertEquals(22, notices.getAdapter().getItemCount());

        // The tap is expected to do three things: set the adapter row's status to 1 at once, start
        // MessageDetailActivity, and later set status 1 on the stored message with the same index.
        // Only the store check is polled, because that one waits on the server.
        tap(messages, 0);
        Store.Account account = server.store.findAccount("message-reader");
        int index = ((MessageListAdapter) messages.getAdapter()).getItem(0).getIndex();
        assertEquals(1, ((MessageListAdapter) messages.getAdapter()).getItem(0).getStatus());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        idleUntil(() -> account.messages.stream().anyMatch(message -> message.index == index && message.status == 1));
        assertTrue(account.messages.stream().anyMatch(message -> message.index == index && message.status == 1));

        tap(notices, 20);   // a notice naming a web page opens it
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookWebActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is built from server.baseUrl(), so the check holds for whatever base
        // the server was started with.
        assertEquals(server.baseUrl() + "task_center", web.getStringExtra("web_url"));
        tap(notices, 21);   // and one naming a book its detail
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("bookId"));
    }

    @Test
    public void readAllMarksEveryRowReadAndClearsTheUnreadDot() throws Exception {
        MessageCenterActivity activity = open("read-all-reader");
        RecyclerView messages = list(activity, R.id.userMessageRecycler);
        idleUntil(() -> messages.getAdapter().getItemCount() == 3);
        // Asserting that the flag starts true shows that the later false comes from read-all, not
        // from a reader who had nothing unread.
        assertTrue(AccountManager.getInstance().getAccountInfo().isUnRead());

        activity.findViewById(R.id.titleBarRightBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();
        idleUntil(() -> !AccountManager.getInstance().getAccountInfo().isUnRead());
        assertFalse(AccountManager.getInstance().getAccountInfo().isUnRead());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, ((MessageListAdapter) messages.getAdapter()).getItem(i).getStatus());
        }
        assertTrue(server.store.findAccount("read-all-reader").messages.stream().allMatch(message -> message.status == 1));
    }

    /**
     * Uses its own ActivityController instead of ScreenTest.start so that it can call recreate.
     * That controller is not in ScreenTest's started list, so the finally block takes it through
     * pause, stop and destroy, even when an assertion fails.
     */
    @Test
    public void readAllReachesTheListsOfAScreenThatWasRecreated() throws Exception {
        signIn("read-all-turner");
        Application app = RuntimeEnvironment.getApplication();
        MessageCenterActivity.start(app, null);
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        try {
            controller.recreate();   // a turn of the screen: the pager's pages come back from the fragment manager
            // controller.get() returns the new instance after recreate, and its list is the one
            // checked. The test therefore fails if read-all only reached the lists of the
            // destroyed activity.
            RecyclerView messages = list(controller.get(), R.id.userMessageRecycler);
            idleUntil(() -> messages.getAdapter().getItemCount() == 3);

            controller.get().findViewById(R.id.titleBarRightBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.text_right).performClick();
            MessageListAdapter rows = (MessageListAdapter) messages.getAdapter();
            // Only row 0 is polled. All three rows are then asserted with no further wait, so the
            // update is expected to reach every row together.
            idleUntil(() -> rows.getItem(0).getStatus() == 1);
            for (int i = 0; i < 3; i++) {
                assertEquals(1, rows.getItem(i).getStatus());
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
