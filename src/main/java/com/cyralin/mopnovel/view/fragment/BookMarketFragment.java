/*
 * A paged book market screen in which each tab shows its own MpNovelView page. The tab order
 * depends on whether the account is male and on whether the free channel is visible. initListener
 * registers with MessageHub, wires pull-to-refresh and search, and builds the pages and tabs; only
 * the first page loads at once, and the others load when they are first selected. Pull-to-refresh
 * refreshes the pages already loaded and sets a 10 s timeout through the handler. Lifecycle
 * callbacks pass show, hide, refresh and release on to loaded pages only. Certain MessageHub codes
 * rebuild the tab set and reload every titled page.
 */
package com.cyralin.mopnovel.view.fragment;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.c;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.adpter.MutipleTouchViewPager;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.constant.TabKeys;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.SearchActivity;
import com.cyralin.novel.view.CommonRefreshHeader;
import com.cyralin.novel.view.FloatWindowView;
import com.cyralin.novel.view.MpNovelView;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.date.DateUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Description : 书城
 */
public class BookMarketFragment extends BaseFragment implements Observer {
    /**
     * tabTitles and tabKeys are parallel arrays: the title at index i is paired with the key at
     * index i in tabKeyMap, so their order must stay aligned.
     */
    private static String[] tabTitles = new String[]{CommonUtils.getString(R.string.tab_recommend),
            CommonUtils.getString(R.string.tab_male),
            CommonUtils.getString(R.string.tab_girl),
            CommonUtils.getString(R.string.tab_free)};
    private static String[] tabKeys = new String[]{TabKeys.RECOMMEND, TabKeys.MALE, TabKeys.GIRL, TabKeys.FREE};
    /**
     * This starts as a length-3 placeholder; updateTabTitles replaces it with three or four titles
     * before any page is built.
     */
    private static String[] activeTabTitles = new String[tabTitles.length - 1];
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<MpNovelView> novelViews;
    /**
     * This is the position of the last page selected in the pager, 0 until a selection is made;
     * refreshCurrentView reloads this page.
     */
    private int currentTab;
    private CommonRefreshHeader refreshHeader;
    private SmartRefreshLayout refreshLayout;
    private FloatWindowView floatWindow;

    private boolean loading;

    /**
     * This is true from the start of a pull refresh until finishRefresh runs, and lets a late
     * timeout message tell whether the refresh is still open.
     */
    private boolean refreshing;

    /**
     * This is the message id for the refresh timeout posted from the refresh callback.
     */
    private final int refreshWhat = 1100;

    public boolean isFirstLoad = true;

    // 下拉刷新超时后结束刷新
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The refreshWhat message arrives 10 s after a pull; it ends the refresh only if
            // finishRefresh has not already cleared refreshing.
            switch (msg.what) {
                case refreshWhat:
                    if (refreshing) {
                        finishRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static BookMarketFragment newInstance(Bundle bundle) {
        BookMarketFragment bookMarketFragment = new BookMarketFragment();
        if (bookMarketFragment != null) {
            bookMarketFragment.setArguments(bundle);
        }
        return bookMarketFragment;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_market_layout;
    }

    @Override
    public void initListener() {
        // This registration is paired with deleteObserver in onDestroyView, and update then
        // receives MessageHub notifications.
        MessageHub.getInstance().addObserver(this);
        floatWindow = (FloatWindowView) rootView.findViewById(R.id.module_bookmark_float);
        floatWindow.setType(2);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smarkLayout);
        refreshLayout.b(true);
        // The refresh callback marks a refresh as in progress, refreshes only the pages that have
        // already loaded, and queues the timeout message.
        refreshLayout.a(new c() {
            @Override
            public void a_(com.scwang.smartrefresh.layout.a.h refreshLayout) {
                refreshing = true;
                for (MpNovelView novelView : novelViews) {
                    if (novelView.isLoaded()) {
                        novelView.refresh();
                    }
                }
                // 10 * 1000 gives a 10000 ms delay before the handler forces the refresh to end.
                handler.sendEmptyMessageDelayed(refreshWhat, 10 * 1000);
            }
        });
        refreshHeader = (CommonRefreshHeader) rootView.findViewById(R.id.refreshHeader);
        refreshHeader.setTextTips(R.string.common_refresh_tips);
        rootView.findViewById(R.id.iv_to_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.getInstance().reportEvent("73");
                SearchActivity.start(getActivity());
            }
        });
        // Pages do not exist before this call, so novelViews stays null until then; the lifecycle
        // methods check for that.
        initViewPagerAndTabs();
    }

    private void initNovelViews() {
        novelViews = new ArrayList<>();
        // The inner loop acts only when j == i, so the effect is tabKeyMap.put(tabTitles[i],
        // tabKeys[i]); for example, i = 1 maps the male tab title to TabKeys.MALE.
        for (int i = 0; i < tabTitles.length; i++) {
            for (int j = 0; j < tabKeys.length; j++) {
                if (j == i) {
                    tabKeyMap.put(tabTitles[i], tabKeys[j]);
                }
            }
        }
        updateTabTitles();
        // One empty page is created for each active title, so there are three or four pages, all
        // sharing requestListener.
        for (String title : activeTabTitles) {
            MpNovelView novelView = new MpNovelView(getActivity());
            novelView.setRequestListener(requestListener);
            novelViews.add(novelView);
        }
        // The recommend title is first in both orderings, so page 0 always loads the recommend key
        // here.
        novelViews.get(0).load(tabKeyMap.get(activeTabTitles[0]), getActivity());
    }

    /**
     * Lookup is by the displayed title string, so every title has to be distinct for each key to
     * be found.
     */
    private Map<String, String> tabKeyMap = new HashMap<>();

    private void initViewPagerAndTabs() {
        initNovelViews();
        viewPager = (MutipleTouchViewPager) rootView.findViewById(R.id.vp_book_category);
        // A limit of 4 keeps up to four pages on each side of the current one, so with at most
        // four pages none is destroyed once it has been created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The key comes from the active title at this position, because the order depends
                // on the user; for a non-male user, position 1 is the girl tab and loads
                // TabKeys.GIRL.
                if (!novelViews.get(position).isLoaded()) {
                    novelViews.get(position).load(tabKeyMap.get(activeTabTitles[position]), getActivity());
                }
                currentTab = position;
                // Positions 0 to 3 each report their own event id; any other position reports
                // nothing.
                if (position == 0) {
                    ReportManager.getInstance().reportEvent("224");
                }
                if (position == 1) {
                    ReportManager.getInstance().reportEvent("281");
                }
                if (position == 2) {
                    ReportManager.getInstance().reportEvent("282");
                }
                if (position == 3) {
                    ReportManager.getInstance().reportEvent("301");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count comes from the titles, not from novelViews, so pages added beyond the
                // current titles are never shown.
                return activeTabTitles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(novelViews.get(position));
            }

            // Pages are built in advance: the adapter attaches the existing view and returns it as
            // the page key, which isViewFromObject compares by identity.
            @Override
            public Object instantiateItem(final ViewGroup container, int position) {
                container.addView(novelViews.get(position));
                return novelViews.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return activeTabTitles[position];
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_book_category);

        // The first colour is for unselected tab text and the second is for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_color), getResources().getColor(R.color.theme));
        for (int i = 0; i < activeTabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(activeTabTitles[i]));
        }
        tabLayout.setupWithViewPager(viewPager);
        postTabPadding(tabLayout);
    }

    /**
     * The padding work is posted to the tab layout so it runs later on the UI thread, after the
     * tabs just added have had a chance to be measured.
     */
    public void postTabPadding(final TabLayout mTlTabs) {
        mTlTabs.post(new Runnable() {
            @Override
            public void run() {
                setTabPadding(mTlTabs, 0, 0);
            }
        });
    }


    /**
     * 清除每个tab的padding，用左右margin让文字居中
     */
    public void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        // The LinearLayout holding the tab views is reached by reading TabLayout's declared field
        // slidingTabIndicator through reflection.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The dip values are turned into pixels using the system display metrics; for example, 8
        // dip at density 2.0 gives 16 px. The callers here pass 0.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) child;
                int count = ll.getChildCount();
                int widthone = 0;
                // widthone ends up as the measured width of the last TextView in the tab, or 0 if
                // the tab has none.
                for (int j = 0; j < count; j++) {
                    if (ll.getChildAt(j) instanceof TextView) {
                        TextView tv = (TextView) ll.getChildAt(j);
                        widthone = tv.getMeasuredWidth();
                    }
                }
                child.setPadding(0, 0, 0, 0);

                // A width of 0 with weight 1 gives every tab an equal share of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // The margin is half of the leftover width; for example, a 200 px tab with 80 px
                // of text gives 60 px on each side. A result of 0, such as when nothing has been
                // measured yet, keeps the last non-zero margin instead.
                int tabMargin = (child.getMeasuredWidth() - widthone) / 2;
                if (tabMargin != 0) {
                    this.tabMargin = tabMargin;
                }
                params.rightMargin = this.tabMargin;
                params.leftMargin = this.tabMargin;
                child.setLayoutParams(params);
                child.invalidate();
            }
        }
    }

    /**
     * This holds the last non-zero side margin computed, and it is shared by every tab and every
     * setTabPadding call; it is 0 until one is found.
     */
    private int tabMargin;

    @Override
    public void initPresenter() {
        // This reloads the selected page only if it has been loaded; before the pages exist it
        // does nothing.
        refreshCurrentView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown or hidden is passed on only to pages that have loaded; pages that have never
        // loaded are skipped.
        if (!hidden) {
            if (novelViews != null) {
                for (MpNovelView novelView : novelViews) {
                    if (novelView.isLoaded()) {
                        novelView.onShow();
                    }
                }
            }
        } else {
            if (novelViews != null) {
                for (MpNovelView novelView : novelViews) {
                    if (novelView.isLoaded()) {
                        novelView.onHide();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loaded pages are told they are hidden whenever the fragment pauses, and onResume shows
        // them again.
        if (novelViews != null) {
            for (MpNovelView novelView : novelViews) {
                if (novelView.isLoaded()) {
                    novelView.onHide();
                }
            }
        }
    }

    /**
     * A value of 0 means the fragment has not resumed yet. elapsedRealtime counts from boot,
     * including sleep, so changes to the wall clock do not affect the gap.
     */
    private long lastResumeTime;

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only records the time. Later resumes refresh loaded pages when
        // formatTimeAgo reports hours or days, i.e. after an hour or more, and then reset the
        // clock.
        if (lastResumeTime == 0) {
            lastResumeTime = SystemClock.elapsedRealtime();
        } else {
            String timeStr = DateUtils.formatTimeAgo(SystemClock.elapsedRealtime() - lastResumeTime);
            if (!TextUtils.isEmpty(timeStr) && (timeStr.contains("小时前") || timeStr.contains("天前"))) {
                lastResumeTime = SystemClock.elapsedRealtime();
                if (novelViews != null) {
                    for (MpNovelView novelView : novelViews) {
                        if (novelView.isLoaded()) {
                            novelView.refresh();
                        }
                    }
                }
            }
        }
        // Loaded pages get onShow on every resume, after any refresh above.
        if (novelViews != null) {
            for (MpNovelView novelView : novelViews) {
                if (novelView.isLoaded()) {
                    novelView.onShow();
                }
            }
        }
    }

    /**
     * Clearing refreshing first makes a timeout message that is still queued do nothing.
     */
    public void finishRefresh() {
        refreshing = false;
        if (refreshLayout != null) {
            refreshLayout.l();
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is removed before the loaded pages are released, so a notification during
        // teardown does not rebuild the tabs.
        MessageHub.getInstance().deleteObserver(this);
        if (novelViews != null) {
            for (MpNovelView novelView : novelViews) {
                if (novelView.isLoaded()) {
                    novelView.release();
                }
            }
        }
        super.onDestroyView();
    }

    public void refreshCurrentView() {
        // currentTab is always a shown position, and novelViews holds at least as many pages as
        // there are titles, so the get stays in range.
        if (novelViews != null && novelViews.get(currentTab).isLoaded()) {
            novelViews.get(currentTab).reload();
        }
    }

    /**
     * All pages share one listener. End and error both call the layout's l() as finishRefresh
     * does, but they leave refreshing set, so the timeout message still calls finishRefresh later.
     */
    MpNovelView.RequestListener requestListener = new MpNovelView.RequestListener() {
        @Override
        public void onRequestStart() {
            loading = false;
            if (Build.VERSION.SDK_INT >= 17) {
            }
        }

        @Override
        public void onRequestEnd() {
            loading = false;
            refreshLayout.l();
        }

        @Override
        public void onRequestError() {
            loading = true;
            refreshLayout.l();
        }
    };

    private void updateTabTitles() {
        // Male accounts get recommend, male, girl, and all others get recommend, girl, male.
        if (AccountManager.getInstance().isMale()) {
            activeTabTitles = new String[]{CommonUtils.getString(R.string.tab_recommend),
                    CommonUtils.getString(R.string.tab_male), CommonUtils.getString(R.string.tab_girl)};
        } else {
            activeTabTitles = new String[]{CommonUtils.getString(R.string.tab_recommend),
                    CommonUtils.getString(R.string.tab_girl), CommonUtils.getString(R.string.tab_male)};
        }
        // For example, a non-male account with the free channel visible ends up with recommend,
        // girl, male, free.
        if (AppSettings.getInstance().isFreeChannelVisible()) {
            String[] tempTitles = new String[activeTabTitles.length + 1];
            System.arraycopy(activeTabTitles, 0, tempTitles, 0, activeTabTitles.length);
            tempTitles[tempTitles.length - 1] = CommonUtils.getString(R.string.tab_free);
            activeTabTitles = tempTitles;
        }
    }

    /**
     * The tabs are rebuilt from the current titles, and then every titled page is reset and loaded
     * with the key for its new title.
     */
    private void refreshTabs() {
        updateTabTitles(); //更新tab标题
        if (tabLayout != null && viewPager != null) {
            tabLayout.removeAllTabs();
            tabLayout.setTabTextColors(getResources().getColor(R.color.text_color), getResources().getColor(R.color.theme));
            for (String title : activeTabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(title));
            }
            postTabPadding(tabLayout);

            // Adds pages when the free tab appears. Pages are never removed, so the list can be
            // longer than the titles; getCount reports only the titled ones.
            if (activeTabTitles.length > novelViews.size()) {
                // Tracing 3 pages and 4 titles: at i = 0 the bound is 4 - 3 = 1, so one page is
                // added; at i = 1 the bound is 4 - 4 = 0, and the loop stops.
                for (int i = 0; i < activeTabTitles.length - novelViews.size(); i++) {
                    MpNovelView novelView = new MpNovelView(appContext);
                    novelView.setRequestListener(requestListener);
                    novelViews.add(novelView);
                }
            }
            for (int i = 0; i < activeTabTitles.length; i++) { // 动态显示男生女生频道tab
                MpNovelView mpNovelView = novelViews.get(i);
                // reset comes before load, so a page whose position now carries a different title
                // starts again with the new key. Pages beyond the titles are left as they are.
                mpNovelView.reset();
                mpNovelView.load(tabKeyMap.get(activeTabTitles[i]), getActivity());

            }

            // The adapter is notified so that getCount and getPageTitle report the new titles.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The instanceof test also rejects null. Only codes 24, 0 and 27 rebuild the tabs; every
        // other notification is ignored.
        if (arg != null && arg instanceof NotifyMsgBean) {
            NotifyMsgBean notifyMsgBean = (NotifyMsgBean) arg;
            if (notifyMsgBean.getCode() == 24
                    || notifyMsgBean.getCode() == 0
                    || notifyMsgBean.getCode() == 27) {
                refreshTabs();
            }
        }
    }
}
