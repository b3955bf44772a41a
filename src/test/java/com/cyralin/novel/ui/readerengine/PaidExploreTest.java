package com.cyralin.novel.ui.readerengine;

import static com.cyralin.novel.ui.readerengine.ReaderTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaidExploreTest {
    @Test
    public void explore() throws Exception {
        StubServer server = StubServer.startForTests();
        AccountManager.getInstance().logout();
        AccountManager.getInstance().loginByOpenId("paid-x", "", false, "", null);
        idleUntil(() -> AccountManager.getInstance().getAccountInfo().isLogin());
        Store.Account account = server.store.findAccount("paid-x");
        server.setBalance("paid-x", 100);
        PreferenceHelper.getInstance().putInt("flipStyle", 2);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ReadActivity.start(caller, book("1", "1005"), new ActiveLogInfo());
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        idleUntil(() -> engine(activity).getChapterIndex() == 5 && engine(activity).hasChapter());
        Thread.sleep(500); idleUntil(() -> false == true); 
        PageFactory e = engine(activity);
        System.out.println("EXPLORE chapter=" + e.getChapterIndex() + " has=" + e.hasChapter() + " lines=" + e.getLines() + " pay=" + e.isPayChapter() + " unlocked=" + e.isChapterUnlocked() + " read=" + e.getChapterRead());
        View page = view(activity).getChildAt(view(activity).getChildCount() - 1);
        View pay = page.findViewById(R.id.llBookReadPay);
        System.out.println("EXPLORE paneltype=" + page.findViewById(R.id.readLoadShowView).getClass() + " vis=" + page.findViewById(R.id.readLoadShowView).getVisibility() + " payvis=" + (pay == null ? null : pay.getVisibility()));
        System.out.println("EXPLORE price=" + ((TextView) page.findViewById(R.id.bookChapterPice)).getText() + " bal=" + ((TextView) page.findViewById(R.id.bookBalanceNum)).getText());
        page.findViewById(R.id.btnSubscription).performClick();
        idleUntil(() -> account.bought.contains("1005"));
        idleUntil(() -> false);
        System.out.println("EXPLORE bought=" + account.bought + " coins=" + account.coins + " lines=" + engine(activity).getLines() + " unlocked=" + engine(activity).isChapterUnlocked() + " started=" + shadowOf(activity).getNextStartedActivity());
    }
}
