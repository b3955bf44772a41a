/*
 * Hosts a two-tab message center. A ViewPager's adapter builds a notice list fragment at position
 * 0 and a message list fragment at position 1, and the pager is joined to a TabLayout whose
 * indicator spacing is adjusted by reflection after setup. onCreate runs initTitleBar, then
 * initViews (which ends in initData), then reportActiveLog, so the ActiveLogInfo extra has already
 * been read when it is reported. The title bar's right button opens a confirm dialog whose confirm
 * path asks this activity's presenter for a read-all. The answer arrives in onStatusResult, which
 * forwards it to whichever fragments exist and clears the account's unread flag on success.
 */
package com.cyralin.mopnovel.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.contract.MessageContract;
import com.cyralin.mopnovel.presenter.MessagePresenter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.view.CommonDialog;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * @description 消息会話
 */

public class MessageCenterActivity extends BaseActivity implements MessageContract.MessageStatusView {

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Maps pager position (0 or 1) to the fragment getItem built for it, so a later getItem call
     * for the same position reuses that fragment instead of constructing another.
     */
    private HashMap<Integer, BaseFragment> fragmentCache;
    /**
     * Last fragment looked up or created in getItem; it follows construction order, not the page
     * on screen, since onPageSelected never updates it.
     */
    private BaseFragment currentFragment;
    private String[] tabTitles = {"通知", "消息"};
    private CommonDialog commonDialog;
    //用户活动上报
    private ActiveLogInfo activeLog;
    /**
     * Created in initData with this activity as its status view; only the read-all confirm in
     * showReadAllDialog uses it.
     */
    private MessagePresenter presenter;
    /**
     * Both fields are set in getItem and again in instantiateItem, which also catches fragments
     * the FragmentManager restores without calling getItem, so onStatusResult can reach them; each
     * stays null until its page is first instantiated.
     */
    private NoticeMsgListFragment noticeFragment;
    private MessageListFragment messageFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen, and
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task by finishing the activities
     * above it; the log travels under "json_log", the key initData reads back.
     */
    public static void start(Context context, ActiveLogInfo activeLog) {
        context.startActivity(new Intent(context, MessageCenterActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("json_log", activeLog));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTitleBar();
        initViews();
        reportActiveLog();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.messageTitleBar);
        titleBar.showBottomLine(false);
        titleBar.setTitelText(getString(R.string.user_message));
        // The right image keeps its space but is not drawn.
        titleBar.setRightImageVisibility(View.INVISIBLE);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        titleBar.showRightText(true);
        titleBar.setRightTextColor(R.color.text_color5);
        titleBar.showRightBtn(true);
        titleBar.setRightBtnText(CommonUtils.getString(R.string.read_all));
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                showReadAllDialog();
            }
        });
    }

    //初始化页面控件
    private void initViews() {
        fragmentCache = new HashMap<>();
        //顶部table
        tabLayout = findViewById(R.id.tabsMessage);
        viewPager = findViewById(R.id.viewPagerMessage);
        // With only two pages, a limit of 2 keeps both fragments attached once created, so
        // switching tabs does not destroy a list and drop its loaded items.
        viewPager.setOffscreenPageLimit(2);
        //设置tab的样式
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_color7), getResources().getColor(R.color.theme));

        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Init Tabs
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));

        //设置tab与viewpager相关联
        tabLayout.setupWithViewPager(viewPager);
        // Called after setupWithViewPager, which rebuilds the tabs from the adapter, so the
        // visible labels come from getPageTitle reading the same tabTitles array.
        adjustTabIndicator();
        // initData runs last here, which is why onCreate can call reportActiveLog directly after
        // initViews and find activeLog already set.
        initData();
    }

    public void adjustTabIndicator() {
        // Deferred through post so the reflection runs after the tab setup queued by onCreate,
        // when the tab strip already holds one child per tab.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // 60 dip on each side; on a display with density 3.0 that becomes 180 px left and
                // 180 px right of every tab.
                setTabIndicatorMargins(tabLayout, 60, 60);
            }
        });
    }

    /**
     * Reads TabLayout's private tab strip field by reflection ("slidingTabIndicator" in support
     * library 28), so this depends on the support library's internal field name.
     */
    public void setTabIndicatorMargins(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // applyDimension multiplies by the system display density and the int cast truncates, e.g.
        // 60 dip at density 2.625 gives 157.5 and becomes 157 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        int childCount = llTab.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip, with the margins
            // taken out of that share; padding is zeroed first so only the margins set the
            // spacing.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.rightMargin = right;
            params.leftMargin = left;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * The "json_log" extra is optional; without it activeLog stays null and reportActiveLog sends
     * nothing.
     */
    private void initData() {
        if (getIntent().hasExtra("json_log")) {
            activeLog = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        presenter = new MessagePresenter(this);
    }

    private void reportActiveLog() {
        if (activeLog != null) {
            ReportManager.getInstance().sendActiveLog(activeLog);
        }
    }

    /**
     * Built once on the first tap and kept in commonDialog; later taps only show it again.
     */
    private void showReadAllDialog() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(this);
            commonDialog.init();
            commonDialog.setContent("是否确定已读？");
            commonDialog.setTitleVisibility(View.GONE);
            commonDialog.setRightText(getString(R.string.confirm));
            commonDialog.setLeftText(getString(R.string.cancel));
            commonDialog.build();
            commonDialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onDialogClickListener(int viewId) {
                    if (viewId == R.id.text_left) {
                        commonDialog.dismissDialog();
                    } else if (viewId == R.id.text_right) {
                        // The read-all passes -1 and 0, where the list fragments pass a message's
                        // index and their own type number; the result comes back through
                        // onStatusResult.
                        presenter.updateMessageStatus(-1, 0);
                        commonDialog.dismissDialog();
                        ReportManager.getInstance().reportEvent("153");
                    }
                }
            });
        }
        commonDialog.showDialog();
    }

    /**
     * Fixed at two pages whose titles come from tabTitles, so getCount and the array must change
     * together.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds when one exists, which
            // after recreation is not one this adapter's getItem built; copying it into the fields
            // keeps them on the live instances.
            Object item = super.instantiateItem(container, position);
            if (item instanceof NoticeMsgListFragment) {
                noticeFragment = (NoticeMsgListFragment) item;
            } else if (item instanceof MessageListFragment) {
                messageFragment = (MessageListFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // 获取当前position对应的Fragment
            //根据tab的下标来切换fragment
            Fragment fragment;
            // Positions 0 and 1 are the only real pages; any other position gets a plain empty
            // Fragment.
            if (position == 0) {
                currentFragment = fragmentCache.get(0);
                // First request for position 0 creates the notice list and records it in the
                // cache, so later calls reuse it.
                if (currentFragment == null) {
                    noticeFragment = new NoticeMsgListFragment();
                    currentFragment = noticeFragment;
                    fragmentCache.put(0, currentFragment);
                }
                fragment = noticeFragment;
            } else if (position == 1) {
                currentFragment = fragmentCache.get(1);
                if (currentFragment == null) {
                    messageFragment = new MessageListFragment();
                    currentFragment = messageFragment;
                    fragmentCache.put(1, currentFragment);
                }
                fragment = messageFragment;
            } else {
                fragment = new Fragment();
            }
            return fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still on screen as the activity goes away and drops the reference to
        // it.
        if (commonDialog != null) {
            commonDialog.dismissDialog();
            commonDialog = null;
        }
    }

    /**
     * Also called with success false; the fragments' onReadStateChanged then changes nothing and
     * the unread flag keeps its value.
     */
    @Override
    public void onStatusResult(boolean success, int messageType) {
        // Only the read-all goes through this presenter. Both fragments are told, because a
        // read-all affects both tabs; either may still be null if its page was never created.
        if (messageFragment != null) {
            messageFragment.onReadStateChanged(success);
        }
        if (noticeFragment != null) {
            noticeFragment.onReadStateChanged(success);
        }
        if (success) {
            // 全部已读后首页菜单不再显示红点
            AccountManager.getInstance().getAccountInfo().setUnRead(false);
        }
    }

    @Override
    public void onStatusFailed() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
