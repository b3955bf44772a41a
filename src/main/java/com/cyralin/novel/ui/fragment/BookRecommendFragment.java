/*
 * Shows the user's bookshelf as a grid, with a header card for the book being read, one randomly
 * picked recommendation flagged daodu at the front, and an "add" placeholder at the end. Data
 * comes in three ways: presenter callbacks (showBooks, showShelfRecommend, showEmptyShelf),
 * MessageHub notifications through update, and refresh through a_. Each path rebuilds bookList,
 * the list handed to the adapter, and then calls refreshTitleBar and usually the presenter. Edit
 * mode adds checkboxes and a delete popup; deletion removes books from storage off the main thread
 * and then fixes up the list. Scroll and drag listeners move a parallax view and recolor the title
 * bar.
 */
package com.cyralin.novel.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.c;
import com.scwang.smartrefresh.layout.e.b;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.BookRecommendAdapter;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.callback.DoneCallback;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.RecommendBookSync;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.AnimationUtils;
import com.cyralin.novel.util.ArgbEvaluator;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.model.BookUpdateStatusInfo;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.ui.avtivity.SearchActivity;
import com.cyralin.novel.ui.presenter.RecommendPresenter2;
import com.cyralin.novel.ui.contract.RecommendContract;
import com.cyralin.novel.view.BookRecommHeadView;
import com.cyralin.novel.view.CommonDialog;
import com.cyralin.novel.view.FloatWindowView;
import com.cyralin.novel.view.customdialog.BookDeletePopWindow;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.recyclerview.ScrollGridLayoutManager;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @ClassName : BookRecommendFragment
 * @Description : 推荐界面
 */

public class BookRecommendFragment extends BaseFragment implements View.OnClickListener, c,
    BookRecommendAdapter.OnItemClickListener, RecommendContract.View, Observer {

  /**
   * Static, so it is shared by all instances; while true, every onResume asks the presenter to
   * reload recommended books.
   */
  public static boolean sRefreshOnResume = false;
  /**
   * Set at the end of initListener and read through isInitialized; being static, it stays true
   * after this fragment is destroyed.
   */
  private static boolean sInitialized = false;
  /**
   * The last index picked for displaying the recommend
   */
  private static int lastPickIndex = -1;

  private RecyclerViewWithEmptyView recyclerView;
  private BookRecommendAdapter adapter;
  private TextView titleView;
  private ImageView searchButton;
  private ImageView menuButton;
  /**
   * Shown only in edit mode, where it takes the place of menuButton.
   */
  private TextView rightButton;//done
  private LinearLayout menuContainer;
  /**
   * Supplied by the host; the empty view's add button and the placeholder item both forward clicks
   * to it, and they do nothing while it is null.
   */
  private View.OnClickListener emptyClickListener;
  /**
   * Built once on first use; confirmDelete replaces its click listener on every call so that it
   * acts on the current selection.
   */
  private CommonDialog confirmDialog;
  private FloatWindowView floatWindow;
  /**
   * Created by showDeletePopup and set back to null by dismissDeletePopup; updateSelectedCount
   * writes to it only while it exists.
   */
  private BookDeletePopWindow deletePopWindow;
  // smartRefreshLayout
  private SmartRefreshLayout refreshLayout;
  private RelativeLayout titleBar;
  private View titleDivider;
  private BookRecommHeadView headView;

  // 书架的书
  private List<RecommendBooks> bookList = new ArrayList<RecommendBooks>();
  // 缓存推荐表书籍
  private List<RecommendBooks> cachedBooks = new ArrayList<RecommendBooks>();
  // 推荐的书籍（刷新接口从推荐表中获取）
  private List<RecommendBooks> candidates = new ArrayList<RecommendBooks>();
  /**
   * True from enterEditMode until exitEditMode, a confirmed delete or the popup's dismiss; it
   * turns item clicks into selection toggles and makes a_ return without loading.
   */
  private boolean editMode;
  /**
   * The menu layout is inflated into menuContainer only on the first toggleMenu call.
   */
  private boolean menuInflated;
  /**
   * Half of the header drag offset; the parallax translation is this value minus scrollY.
   */
  private int parallaxOffset = 0;
  /**
   * Scroll position clamped to the scroll listener's threshold, so the parallax stops moving once
   * the title bar is fully opaque.
   */
  private int scrollY = 0;
  /**
   * Blends title bar and divider colors by scroll fraction.
   */
  private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
  /**
   * Passed to loadRecommendBooks by a_ and then set back to true; the sync menu item sets it to
   * false, so only the refresh that follows a manual sync passes false.
   */
  private boolean autoSyncFlag = true;
  /**
   * Index of the recommendation last drawn from candidates.
   */
  private int candidateIndex = -1;
  private NestedScrollView scrollView;
  /**
   * The last scroll position reported by the scroll view
   */
  private int lastScrollY = 0;
  /**
   * Holds the latest draw; pickRandomIndex returns this field, not the result of its recursive
   * call, so the final redraw is what callers get.
   */
  private int randomIndex;
  /**
   * Created lazily in getLayoutId.
   */
  private RecommendPresenter2 presenter;

  /**
   * Left empty; newInstance is the factory used to create the fragment.
   */
  public BookRecommendFragment() {
  }

  /**
   * 创建fragment
   */
  public static BookRecommendFragment newInstance() {

    return new BookRecommendFragment();
  }

  /**
   * Host hook for "add book" clicks; see emptyClickListener.
   */
  public void setEmptyClickListener(View.OnClickListener listener) {

    emptyClickListener = listener;
  }

  /**
   * Left empty; views and listeners are set up in initListener, and the presenter is created in
   * getLayoutId.
   */
  @Override
  public void initPresenter() {

  }

  @Override
  public void initView() {

  }

  @Override
  public void initData() {

  }

  /**
   * The presenter is created here, and only if it is still null. initListener and the later
   * callbacks dereference it, so this method has to run before them.
   */
  @Override
  public int getLayoutId() {

    if (presenter == null) {
      presenter = new RecommendPresenter2(this);
    }
    return R.layout.fragment_recommend_layout;
  }

  /**
   * Lets other code check whether any instance has completed initListener.
   */
  public static boolean isInitialized() {

    return sInitialized;
  }

  /**
   * Registers with MessageHub, binds the views, and seeds bookList from the stored shelf. The
   * first non-daodu book with readPercent above zero moves to the header, and a placeholder item
   * is appended. Then the drag and scroll listeners are wired. Requires rootView to be inflated
   * already.
   */
  @Override
  public void initListener() {

    // Paired with deleteObserver in onDestroy, so update stops receiving notifications once the
    // fragment is gone.
    MessageHub.getInstance().addObserver(this);
    titleBar =
        rootView.findViewById(R.id.recommTitleBarLayout);
    titleDivider = rootView.findViewById(R.id.v_titleBarWidget_bottomDivider);
    searchButton
        = rootView.findViewById(R.id.tv_recomm_top_sreach);
    searchButton.setOnClickListener(this);
    recyclerView =
        rootView
            .findViewById(R.id.recyclerListView);
    // The grid sits inside scrollView, whose scroll listener below drives the title bar, and the
    // layout manager is built with 3.
    ScrollGridLayoutManager gridLayoutManager = new ScrollGridLayoutManager(getFragmentActivity(), 3);
    gridLayoutManager.setScrollEnabled(false);
    recyclerView.setLayoutManager(gridLayoutManager);

    rightButton =
        rootView
            .findViewById(R.id.tv_recomm_top_rightBtn);
    rightButton.setOnClickListener(this);
    // Hidden until enterEditMode shows it.
    rightButton.setVisibility(View.GONE);
    titleView =
        rootView
            .findViewById(R.id.tv_recomm_topbar_centerTilte);
    // The adapter is given bookList itself, which every later method mutates and then notifies.
    adapter = new BookRecommendAdapter(getFragmentActivity(), bookList);
    menuButton =
        rootView.findViewById(R.id.iv_recommend_menu);
    menuButton.setOnClickListener(this);
    menuContainer =
        rootView.findViewById(R.id.ll_menu_container);

    // The empty view may be absent. When it exists, its add button is routed to onClick, and its
    // layout height is the screen height minus b.a(90.0F).
    View emptyView = recyclerView.getEmptyView();
    if (emptyView != null) {
      emptyView.findViewById(R.id.btnToAdd).setOnClickListener(this);
      RelativeLayout emptyLayout = emptyView.findViewById(R.id.rl_empty_view);
      FrameLayout.LayoutParams layoutParams =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              ScreenUtils.getScreenHeight() - b.a(90.0F));
      emptyLayout.setLayoutParams(layoutParams);
    }

    adapter.setOnItemClickListener(this);
    refreshLayout = rootView.findViewById(R.id.refreshLayout);
    refreshLayout.a(this);
    refreshLayout.a(false);
    headView = rootView.findViewById(R.id.bookRecommHeadView);
    // localBooks points to the same list object as cachedBooks, so removing the reading book and
    // appending the placeholder below also changes cachedBooks.
    cachedBooks = BookDataManager.getInstance().getShelfBooks();
    List<RecommendBooks> localBooks = cachedBooks;
    if (localBooks != null && localBooks.size() > 0) {
      // Example: for a shelf [A daodu, B 0%, C 30%, D 50%], A is skipped as daodu and B has no
      // progress, so C goes to the header and the break stops the search; the list becomes [A, B,
      // D, +].
      for (int i = 0; i < localBooks.size(); i++) {
        if (!localBooks.get(i).isDaodu()) {
          if (localBooks.get(i).getReadPercent() > 0) { // 有正在阅读的书籍
            setReadingBook(localBooks.get(i));
            localBooks.remove(i);
            break;
          }
        }
      }
      // The placeholder is added only when the shelf has books. An empty shelf leaves bookList
      // empty, so isEmptyState can report true.
      RecommendBooks recommendBooks = new RecommendBooks(); // 添加“+”的item
      recommendBooks.setAdd(true);
      localBooks.add(recommendBooks);
      bookList.addAll(localBooks);
    }

    recyclerView.setAdapter(adapter);
    // Logged-out users load from the local cache here; logged-in users are handled in
    // onActivityCreated.
    if (!LoginUtils.isLoggedIn()) {
      presenter.loadShelfBooks(cachedBooks, true);
    }

    floatWindow =
        rootView.findViewById(R.id.module_recomm_float);
    floatWindow.setType(1);
    View parallax = rootView.findViewById(R.id.parallax);
    scrollView = rootView.findViewById(R.id.scrollView);

    scrollView.clearFocus();
    // Both callbacks apply the same drag effect. The parallax moves by half the offset less
    // scrollY; for example, offset 120 with scrollY 20 gives a translation of 40. Unless the shelf
    // is empty, the three title controls fade as percent goes from 0 to 1.
    refreshLayout.a(new com.scwang.smartrefresh.layout.d.f() {

      @Override
      public void a(com.scwang.smartrefresh.layout.a.e refreshLayout, float percent, int offset,
                    int headerHeight, int maxDragHeight) {
        parallaxOffset = offset / 2;
        parallax.setTranslationY(parallaxOffset - scrollY);
        if (!isEmptyState()) {
          // Math.min caps percent at 1, so dragging past the header height gives alpha 0 rather
          // than a negative value.
          menuButton.setAlpha(1 - Math.min(percent, 1));
          titleView.setAlpha(1 - Math.min(percent, 1));
          searchButton.setAlpha(1 - Math.min(percent, 1));
        }
      }

      @Override
      public void b(com.scwang.smartrefresh.layout.a.e refreshLayout, float percent, int offset,
                    int headerHeight, int maxDragHeight) {
        parallaxOffset = offset / 2;
        parallax.setTranslationY(parallaxOffset - scrollY);
        if (!isEmptyState()) {
          menuButton.setAlpha(1 - Math.min(percent, 1));
          titleView.setAlpha(1 - Math.min(percent, 1));
          searchButton.setAlpha(1 - Math.min(percent, 1));
        }
      }

    });
    scrollView
        .setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
          // The scroll distance over which the title bar goes from clear to opaque, taken from
          // b.a(48).
          private int threshold = b.a(48);

          @Override
          public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                     int oldScrollX, int oldScrollY) {
            // The check uses the previous position. A jump from 0 straight past the threshold
            // still lands here once, is clamped to fraction 1 (fully opaque), and stores the
            // clamped value in lastScrollY. The next event then takes the else branch.
            if (lastScrollY < threshold) {
              // The parameter scrollY shadows the field; it is clamped first, then copied into the
              // field, and the clamped value is what lastScrollY later receives.
              scrollY = Math.min(threshold, scrollY);
              BookRecommendFragment.this.scrollY = scrollY > threshold ? threshold : scrollY;
              parallax.setTranslationY(parallaxOffset - BookRecommendFragment.this.scrollY);
              if (isEmptyState()) {
                return;
              }
              // When the clamped position equals the content height minus the viewport height, the
              // page is scrolled to its end, so dark icons are used. The return also skips
              // updating lastScrollY.
              if (scrollY == v.getChildAt(0).getMeasuredHeight()
                  - v.getMeasuredHeight()) {
                searchButton.setImageResource(R.drawable.ic_search_black);
                titleView.setTextColor(CommonUtils.getColor(R.color.text_color));
                menuButton.setImageDrawable(getResources().getDrawable(R.drawable.read_menu));
                return;
              } else {
                // Example: if the threshold is 144 and the scroll is 72, the fraction is 0.5, so
                // the alpha channel of both colors is halfway between 0x00 and 0xff.
                float fraction = (float) BookRecommendFragment.this.scrollY / (float) threshold;
                int bgColor = colorEvaluator.evaluateColor(fraction, 0x00ffffff, 0xffffffff);
                int dividerColor = colorEvaluator.evaluateColor(fraction, 0x00ffffff, 0xffe8e8e8);
                titleBar.setBackgroundColor(bgColor);
                titleDivider.setBackgroundColor(dividerColor);
                searchButton.setImageResource(R.drawable.icon_search_white);
                titleView.setTextColor(CommonUtils.getColor(R.color.white));
                menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_recommend_menu)
                );
              }
            } else {
              // Past the threshold the background keeps its last blended color, and only the icons
              // and title switch to dark.
              searchButton.setImageResource(R.drawable.ic_search_black);
              titleView.setTextColor(CommonUtils.getColor(R.color.text_color));
              menuButton.setImageDrawable(getResources().getDrawable(R.drawable.read_menu));
            }
            lastScrollY = scrollY;
          }
        });

    // The bar starts fully transparent over the header; refreshTitleBar below switches it to
    // opaque if the shelf is empty.
    titleBar.setBackgroundColor(0);
    titleDivider.setBackgroundColor(0);
    refreshTitleBar();
    // The header book can be selected in edit mode, so a tap on it recounts the selection.
    headView.setTopClickListener(new DoneCallback() {
      @Override
      public void onDone() {
        updateSelectedCount();
      }
    });
    headView.setFocusable(true);
    sInitialized = true;
  }

  /**
   * Switches between two layouts. The empty state hides the header, makes the bar opaque with dark
   * icons, and moves refreshLayout down by b.a(43.0F). The other branch runs only when the header
   * is currently hidden, so repeated calls on a populated shelf leave the scroll-driven colors
   * alone.
   */
  public void refreshTitleBar() {
    if (isEmptyState()) {
      headView.setVisibility(View.GONE);
      titleBar.setBackgroundColor(0xffffffff);
      titleDivider.setBackgroundColor(0xffe8e8e8);
      searchButton.setImageResource(R.drawable.icon_search_black);
      titleView.setTextColor(CommonUtils.getColor(R.color.text_color));
      menuButton.setImageDrawable(getResources().getDrawable(R.drawable.read_menu));
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT);
      params.setMargins(0, b.a(43.0F), 0, 0);
      refreshLayout.setLayoutParams(params);
    } else if (headView.getVisibility() == View.GONE) {
      headView.setVisibility(View.VISIBLE);
      titleBar.setBackgroundColor(0);
      titleDivider.setBackgroundColor(0);
      searchButton.setImageResource(R.drawable.icon_search_white);
      titleView.setTextColor(CommonUtils.getColor(R.color.white));
      menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_recommend_menu));
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT);
      params.setMargins(0, 0, 0, 0);
      refreshLayout.setLayoutParams(params);
    }
  }

  /**
   * Empty only when there are no grid items, placeholder included, and the header has no book; a
   * populated shelf always carries the placeholder, so it never counts as empty.
   */
  public boolean isEmptyState() {
    return bookList.size() == 0 && headView.getBookDetail() == null;
  }

  /**
   * Skips a null book, a book with zero progress, and the case of no live activity. Callers remove
   * the book from bookList whatever this method does.
   */
  private void setReadingBook(RecommendBooks book) {
    if (book == null || book.getReadPercent() == 0) {
      return;
    }
    // This method skips a missing (detached) or finishing activity.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    headView.setData(book);
  }

  /**
   * For a logged-in user, starts the background sync and then calls p() on refreshLayout.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    if (DeviceInfo.isLoggedIn()) {
      syncBooks();
      refreshLayout.p();
    }
  }

  /**
   * In edit mode a tap toggles the item's selection, except on the placeholder or the
   * recommendation. Otherwise there are three cases. An item without a book id goes to the host
   * listener. A daodu item opens the detail page. A shelf book saves its latest row, clears its
   * local-recommend flag and opens the reader.
   */
  @Override
  public void onItemClick(int index, View v) {
    if (editMode) {
      if (adapter.getItem(index).isAdd() || adapter.getItem(index).isDaodu()) {
        return;
      }
      adapter.getItem(index).isSeleted = !adapter.getItem(index).isSeleted;
      adapter.notifyItemChanged(index);
      updateSelectedCount();
    } else {
      RecommendBooks recommendBooks = adapter.getItem(index);
      // The placeholder is a bare RecommendBooks with no book id, so this branch catches it;
      // TextUtils.isEmpty treats null and "" alike.
      if (TextUtils.isEmpty(recommendBooks.getBookid())) { //empty book
        if (emptyClickListener != null) {
          emptyClickListener.onClick(v);
          ReportManager.getInstance().reportEvent("214");
        }
      } else if (recommendBooks.isDaodu()) {
        ActiveLogInfo activeLogInfo = new ActiveLogInfo();
        activeLogInfo.isoutlink = "0";
        activeLogInfo.urlto = "xiangqing";
        activeLogInfo.urlfrom = "shujia";
        activeLogInfo.level1 = "shujia";
        // The ActiveLogInfo fields name where the navigation came from and where it goes, for the
        // log.
        BookDetailActivity.startClearTop(activity, recommendBooks.getBookid(), "", activeLogInfo);
        ReportManager.getInstance().reportEvent("255");
      } else {
        // The latest section row is stored as the book's extra, and update reads it back through
        // getBookExtra when a status 2 notification arrives.
        BookDataManager.getInstance().saveBookExtra(recommendBooks.getBookid(), recommendBooks.getLatestSectionRow());
        BookDataManager.getInstance().updateChapterKey(recommendBooks.getBookid(), recommendBooks.getLatestSectionRow());
        if (adapter.getItem(index).isLocalRecommend) {
          adapter.getItem(index).isLocalRecommend = false;
        }
        adapter.notifyItemChanged(index);
        ActiveLogInfo activeLogInfo = new ActiveLogInfo();
        activeLogInfo.isoutlink = "0";
        activeLogInfo.urlto = "neiye";
        activeLogInfo.urlfrom = "shujia";
        // Only these five fields are copied into a new object, which is what the reader receives.
        RecommendBooks eBook = new RecommendBooks();
        eBook.setBookid(recommendBooks.getBookid());
        eBook.setBookname(recommendBooks.getBookname());
        eBook.setChapterkey(recommendBooks.getChapterkey());
        eBook.setIsgrounding(recommendBooks.getIsgrounding());
        eBook.setBooktype(recommendBooks.getBooktype());

        // The reader is started through a different overload depending on whether the current
        // chapter is already downloaded.
        if ((ReadPreferences.getInstance().isChapterDownloaded(recommendBooks.getBookid(), recommendBooks.getChapterkey()))) {
          ReadActivity.start(activity, eBook, false, activeLogInfo);
        } else {
          ReadActivity.start(activity, eBook, activeLogInfo);
        }
        hideMenu();
      }
    }
  }

  /**
   * Counts the selected grid items and adds one if the header book is selected; for example, two
   * grid items plus the header give 3. The count is pushed to the delete popup only while it
   * exists.
   */
  public void updateSelectedCount() {
    int selected = 0;
    for (RecommendBooks recommendBooks : bookList) {
      selected = recommendBooks.isSeleted ? selected + 1 : selected;
    }
    if ((headView.getBookDetail() != null && headView.getBookDetail().isSeleted)) {
      selected += 1;
    }
    if (deletePopWindow != null) {
      deletePopWindow.setSelectedCount(selected);
    }
  }

  /**
   * Merges a server book list with the local shelf. Each server book takes its reading state from
   * the matching local book, and its chapter key is settled. The list is sorted by recency, the
   * reading book moves to the header, and a placeholder is appended. New or changed books are then
   * saved off the main thread. A null or empty list still clears bookList, so the grid empties.
   */
  @Override
  public void showBooks(List<RecommendBooks> list, boolean refreshing) {
    List<RecommendBooks> beanList = BookDataManager.getInstance().getShelfBooks();
    List<RecommendBooks> checkedTimeList = new ArrayList<>();
    bookList.clear();
    if (list != null && list.size() > 0) {
      if (beanList != null) {
        // Walking from the end puts the server's first book last in checkedTimeList, so convert
        // stamps it no earlier than the others.
        for (int i = list.size() - 1; i >= 0; i--) {
          RecommendBooks recommendBooks = list.get(i);
          recommendBooks.isSynchronous = true;
          boolean notExists = true;
          boolean endKeyChanged = false;
          for (int j = 0; j < beanList.size(); j++) {
            RecommendBooks localBook = beanList.get(j);
            // Books are matched with RecommendBooks.equals, and progress, last-read data and the
            // local-recommend flag are copied from the stored copy.
            if (localBook.equals(recommendBooks)) {
              recommendBooks.recentReadingTime = localBook.recentReadingTime;
              recommendBooks.lastRead = localBook.lastRead;
              recommendBooks.lastChapter = localBook.lastChapter;
              recommendBooks.isLocalRecommend = localBook.isLocalRecommend;
              recommendBooks.setReadPercent(localBook.getReadPercent());
              notExists = false;
              // Example: local end key k5, server end key k7. On a refresh the stored chapter key
              // is kept, and fills an empty one. Otherwise the book jumps to k7 and is queued as
              // changed.
              if (refreshing || recommendBooks.getEndkey().equals(localBook.getEndkey())) {
                if (TextUtils.isEmpty(recommendBooks.getChapterkey()) && !TextUtils.isEmpty(localBook.getChapterkey())) {
                  recommendBooks.setChapterkey(localBook.getChapterkey());
                }
              } else {
                recommendBooks.setChapterkey(recommendBooks.getEndkey());
                endKeyChanged = true;
              }
              break;
            }
          }
          // A book missing from BookDataManager starts at its end key, even if it matched a shelf
          // entry above.
          if (BookDataManager.getInstance().getBook(recommendBooks.getBookid()) == null) {
            recommendBooks.setChapterkey(recommendBooks.getEndkey());
          }
          if (notExists || endKeyChanged) {
            checkedTimeList.add(recommendBooks);
          }
        }
        bookList.addAll(list);
      } else {
        // no local records: start every book at its last chapter
        for (RecommendBooks book : list) {
          book.setChapterkey(book.getEndkey());
        }
        bookList.addAll(list);
      }
      // Sorted before the header pick, so the reading book taken below is the first eligible one
      // in recency order.
      Collections.sort(bookList,
          new BookDataManager.BookRecencyComparator());
      // cachedBooks now points to the same list as bookList, so the placeholder added below is
      // also in the list passed to loadShelfBooks.
      cachedBooks = bookList;
      for (int i = 0; i < bookList.size(); i++) {
        if (!bookList.get(i).isDaodu()) {
          // Unlike initListener, the header here also requires isgrounding to equal "1".
          if (bookList.get(i).getReadPercent() > 0 && "1".equals(bookList.get(i).getIsgrounding())) {
            // 有正在阅读的书籍
            setReadingBook(bookList.get(i));
            bookList.remove(i);
            break;
          }
        }
      }
      refreshTitleBar();
      // The success toast appears only for a sync that is not a refresh.
      if (!refreshing) {
        ToastUtils.showCenterToast(getResources().getString(R.string.recommend_sync_successed));
      }
      hideMenu();
      RecommendBooks recommendBooks = new RecommendBooks(); // 添加“+”的item
      recommendBooks.setAdd(true);
      bookList.add(recommendBooks);

      presenter.loadShelfBooks(cachedBooks, true);
      List<RecommendBooks> originBookList;
      if (beanList == null) {
        originBookList = new ArrayList<>();
      } else {
        originBookList = beanList;
      }
      // With no local shelf, every server book is queued for saving as well.
      if (originBookList.size() == 0) {
        checkedTimeList.addAll(list);
      }

      AsyncUtils.runAsync(checkedTimeList, new AsyncUtils.Callback2<List<RecommendBooks>, String>() {
        @Override
        public void onResult(String data) {
        }

        @Override
        public String convert(List<RecommendBooks> data) {
          // Runs off the main thread. The timestamp has millisecond precision, so books saved in
          // one pass still get distinct, ordered recency values. New books are added; a changed end
          // key is stored only for a manual sync, that is when refreshing is false.
          for (RecommendBooks book : data) {
            book.recentReadingTime = DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
            BookDataManager.getInstance().addToRecommend(book);
            if (!refreshing) {
              BookDataManager.getInstance().updateEndKey(book);
            }
          }
          return null;
        }
      });
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Takes the presenter's recommendations, drops the header book and any book already on the shelf
   * (bookList1) by book id, and puts one random pick at the front of the grid. candidates is the
   * same list object as recommendBooks, so these removals also change the list that the async step
   * passes to saveRecommend.
   */
  @Override
  public void showShelfRecommend(List<RecommendBooks> recommendBooks, List<RecommendBooks> bookList1, boolean cacheFirst) {
    List<RecommendBooks> filteredBooks = new ArrayList<>();
    candidates = recommendBooks;
    if ((headView.getBookDetail() != null)) {
      if (candidates.contains(headView.getBookDetail())) {
        candidates.remove(headView.getBookDetail());
      }
    }

    // Example: candidates [P, Q, R] and a shelf holding Q, so filteredBooks is [Q] and candidates
    // becomes [P, R].
    for (RecommendBooks item : candidates) {
      for (RecommendBooks origin : bookList1) {
        if (item.getBookid().equals(origin.getBookid())) {
          filteredBooks.add(item);
          break;
        }
      }
    }

    candidates.removeAll(filteredBooks);

    if (candidates != null && candidates.size() > 0) {
      candidateIndex = pickRandomIndex(candidates.size());
      RecommendBooks book = candidates.get(candidateIndex);
      if (book != null) {
        // Index 0 is the single recommendation slot. An existing daodu item there is replaced
        // rather than joined by a second one, and the chosen book is marked daodu.
        if (bookList != null && bookList.size() > 0 && bookList.get(0).isDaodu()) {
          book.setDaodu(true);
          bookList.set(0, book);
        } else {
          book.setDaodu(true);
          bookList.add(0, book);
        }
      }
    }
    refreshTitleBar();
    adapter.notifyDataSetChanged();

    AsyncUtils.runAsync(recommendBooks, new AsyncUtils.Callback2<List<RecommendBooks>, String>() {
      @Override
      public void onResult(String data) {

      }

      @Override
      public String convert(List<RecommendBooks> data) {
        BookDataManager.getInstance().saveRecommend(data);
        return null;
      }
    });
  }

  /**
   * Here the parameter bookList shadows the field: the shelf filter checks the parameter, while
   * the pick is inserted into this.bookList.
   */
  @Override
  public void showEmptyShelf(List<RecommendBooks> bookList, boolean cacheFirst) {
    List<RecommendBooks> filteredBooks = new ArrayList<>();
    // Same selection as showShelfRecommend, but drawn from the local recommend table. A null table
    // only triggers a redraw and leaves bookList untouched.
    candidates = BookDataManager.getInstance().getRecommend();
    if (candidates == null) {
      adapter.notifyDataSetChanged();
    } else {
      if ((headView.getBookDetail() != null)) {
        if (candidates.contains(headView.getBookDetail())) {
          candidates.remove(headView.getBookDetail());
        }
      }
      for (RecommendBooks item : candidates) {
        for (RecommendBooks origin : bookList) {
          if (item.getBookid().equals(origin.getBookid())) {
            filteredBooks.add(item);
            break;
          }
        }
      }
      candidates.removeAll(filteredBooks);
      if (candidates != null && candidates.size() > 0) {
        candidateIndex = pickRandomIndex(candidates.size());
        RecommendBooks book = candidates.get(candidateIndex);
        if (book != null) {
          if (this.bookList != null && this.bookList.size() > 0 && this.bookList.get(0).isDaodu()) {
            book.setDaodu(true);
            this.bookList.set(0, book);
          } else {
            book.setDaodu(true);
            this.bookList.add(0, book);
          }
        }
      }
      refreshTitleBar();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Draws an index in 0..count-1, because Math.random() is below 1 and the cast rounds down. With
   * more than one candidate, a draw equal to the previous pick is redrawn. Example: count 3, last
   * pick 1, draw 1, redraw 2, so 2 is stored and returned. With count 1 the result is 0 and
   * lastPickIndex is left unchanged.
   */
  private int pickRandomIndex(int count) {
    randomIndex = (int) (Math.random() * count);
    if (count > 1) {
      if (!(randomIndex != lastPickIndex)) {
        pickRandomIndex(count);
      } else {
        lastPickIndex = randomIndex;
      }
    }
    return randomIndex;
  }

  /**
   * Runs only while attached. It calls l() on refreshLayout, shows the network toast only when the
   * grid has items, and closes the loading dialog.
   */
  @Override
  public void showError() {
    if (activity != null) {
      refreshLayout.l();

      if (bookList.size() != 0) {
        ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error));
      }
      dismissDialog();
    }
  }

  /**
   * Does nothing once the activity is gone.
   */
  @Override
  public void hideLoading() {
    if (activity != null) {
      refreshLayout.l();
    }
  }

  /**
   * One click handler for the title bar, the menu items, the empty view's add button and the
   * delete popup's button.
   */
  @Override
  public void onClick(View v) {

    int id = v.getId();
    if (id == R.id.btnToAdd) { // 添加
      if (emptyClickListener != null) {
        emptyClickListener.onClick(v);
        ReportManager.getInstance().reportEvent("32");
      }
    } else if (id == R.id.tv_recomm_top_rightBtn) { // 完成按钮
      exitEditMode();
    } else if (id == R.id.btn_recomm_delete) { // 多选--- 删除
      ReportManager.getInstance().reportEvent("31");
      // A logged-out user deletes locally at once; a logged-in user needs the network first.
      if (!DeviceInfo.isLoggedIn()) {
        deleteSelected();
      } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
        ToastUtils.showToast(R.string.net_error); //网络未连接!
      } else {
        deleteSelected();
      }

    } else if (id == R.id.tv_recomm_top_sreach) { // 搜索按钮
      ReportManager.getInstance().reportEvent("212");
      SearchActivity.start(getActivity());
    } else if (id == R.id.iv_recommend_menu) { // 书架菜单
      toggleMenu();
    } else if (id == R.id.ll_recommend_sync_container) { // 书架同步
      hideMenu();
      // Scrolls back to the top if the page has moved, calls f(400), and sets autoSyncFlag to
      // false so the next a_ call passes false once.
      if (LoginUtils.ensureLogin()) {
        ReportManager.getInstance().reportEvent("222");
        if (lastScrollY != 0) {
          scrollView.fullScroll(View.FOCUS_UP);
        }
        refreshLayout.f(400);
        autoSyncFlag = false;
      }
    } else if (id == R.id.ll_recommend_manager_container) { // 管理
      hideMenu();
      enterEditMode();
    }
  }

  /**
   * 进入编辑模式
   */
  private void enterEditMode() {
    if (bookList.size() == 0) { // 如果是零本书籍，弹出toast提示“添加书籍至书架”
      ToastUtils.showCenterToast(CommonUtils.getString(R.string.book_empty_to_add));
      return;
    }
    // editMode is set before showCheckBoxes, because updateRefreshState, called from there, reads
    // it.
    if (!editMode) {
      showDeletePopup();
      ReportManager.getInstance().reportEvent("30");
      editMode = true;
      showCheckBoxes();
      headView.setEditBook(true);
      menuButton.setVisibility(View.GONE);
      rightButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 显示或隐藏书籍选择菜单
   */
  private void toggleMenu() {
    // The menu is inflated once, and both of its rows send their clicks to onClick.
    if (!menuInflated) {
      LayoutInflater.from(getAppContext()).inflate(
          R.layout.menu_recommend_list, menuContainer);
      LinearLayout managerLayout = menuContainer
          .findViewById(R.id.ll_recommend_manager_container);
      LinearLayout syncLayout = menuContainer
          .findViewById(R.id.ll_recommend_sync_container);
      if (managerLayout != null) {
        managerLayout.setOnClickListener(this);
      }
      if (syncLayout != null) {
        syncLayout.setOnClickListener(this);
      }
      menuInflated = true;
    }
    if (menuContainer.getVisibility() == View.GONE) {
      ReportManager.getInstance().reportEvent("221");
      showMenu();
    } else {
      hideMenu();
    }
  }

  /**
   * 显示书籍选择菜单
   */
  private void showMenu() {
    Animation animation = AnimationUtils.slideInFromRight(300L);
    menuContainer.setAnimation(animation);
    menuContainer.setVisibility(View.VISIBLE);
  }

  /**
   * 隐藏书籍选择菜单
   */
  private void hideMenu() {
    // The view stays VISIBLE during the 300 ms slide-out and becomes GONE only when the delayed
    // task runs, so a toggle within that time sees it as shown.
    if (menuContainer != null && menuContainer.getVisibility() == View.VISIBLE) {
      Animation animation = AnimationUtils.slideOutToRight(300L);
      menuContainer.setAnimation(animation);
      menuContainer.postDelayed(new Runnable() {
        @Override
        public void run() {
          menuContainer.setVisibility(View.GONE);
        }
      }, 300);
    }
  }

  /**
   * Restores the normal header buttons and closes the menu, but does not change editMode.
   */
  public void resetHeader() {
    hideMenu();
    if (menuButton != null) {
      menuButton.setVisibility(View.VISIBLE);
    }
    if (rightButton != null) {
      rightButton.setVisibility(View.GONE);
    }
  }

  /**
   * 退出编辑模式
   */
  private void exitEditMode() {
    if (bookList.size() == 0) { // 如果是零本书籍，弹出toast提示“添加书籍至书架”
      ToastUtils.showCenterToast(CommonUtils.getString(R.string.book_empty_to_add));
      return;
    }
    // Checkboxes are cleared by the dismiss listener that showDeletePopup installs, not here.
    if (editMode) {
      ReportManager.getInstance().reportEvent("33");
      editMode = false;
      dismissDeletePopup();
      rightButton.setVisibility(View.GONE);
      menuButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 显示多选框
   */
  private void showCheckBoxes() {
    // Marks every item, placeholder and recommendation included, then updates the refresh state
    // for edit mode.
    Iterator<RecommendBooks> iterator = bookList.iterator();
    while (iterator.hasNext()) {
      RecommendBooks recommendBooks = iterator.next();
      recommendBooks.showCheckBox = true;
    }
    adapter.notifyDataSetChanged();
    updateRefreshState();
  }

  /**
   * Passes !editMode to refreshLayout's b and a. When leaving edit mode it restores the header
   * buttons, and it tells the header view whether edit mode is on.
   */
  private void updateRefreshState() {
    if (refreshLayout != null) {
      refreshLayout.b(!editMode);
      refreshLayout.a(!editMode);
      if (!editMode) {
        rightButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
      }
      headView.setSiginVisibility(editMode);
    }
  }

  /**
   * 隐藏多选框
   */
  public void hideCheckBoxes() {
    // Also clears the selection flags, so the next edit session starts with nothing selected.
    // Skipped before initListener has created the adapter.
    if (adapter != null) {
      Iterator<RecommendBooks> iterator = bookList.iterator();
      while (iterator.hasNext()) {
        RecommendBooks recommendBooks = iterator.next();
        recommendBooks.showCheckBox = false;
        recommendBooks.isSeleted = false;
      }
      adapter.notifyDataSetChanged();
      titleView.setVisibility(View.VISIBLE);
      headView.setEditBook(false);
    }
  }

  /**
   * Collects the header book and the grid items flagged as selected. Since onItemClick never
   * selects the placeholder or the recommendation, only shelf books end up here.
   */
  public void deleteSelected() {
    List<RecommendBooks> selectedBooks = new ArrayList<>();
    if (headView.getBookDetail() != null && headView.getBookDetail().isSeleted) {
      selectedBooks.add(headView.getBookDetail());
    }

    Iterator<RecommendBooks> iterator = bookList.iterator();
    while (iterator.hasNext()) {
      RecommendBooks recommendBooks = iterator.next();
      if (recommendBooks.isSeleted) {
        selectedBooks.add(recommendBooks);
      }
    }
    if (selectedBooks.isEmpty()) {
      ToastUtils.showCenterToast(CommonUtils.getString(R.string.has_not_selected_delete_book));
    } else {
      confirmDelete(selectedBooks);
    }
  }

  /**
   * 确认删除书籍
   */
  private void confirmDelete(final List<RecommendBooks> selected) {
    if (confirmDialog == null) {
      confirmDialog = new CommonDialog(getActivity()).init();
      confirmDialog.setTitle(appContext.getString(R.string.remove_selected_book));
      confirmDialog.setMessage(appContext.getString(R.string.delete_local_cache));
      confirmDialog.setConfirmText(appContext.getString(R.string.confirm));
      confirmDialog.setCancelText(appContext.getString(R.string.cancel));
      confirmDialog.create();
    }
    confirmDialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
      @Override
      public void onDialogClickListener(int id) {
        if (id == R.id.text_left) {
          confirmDialog.dismiss();
        } else if (id == R.id.text_right) {
          // Edit mode ends before the deletion starts. The loading dialog shown here is hidden in
          // deleteBooks' onResult.
          rightButton.setVisibility(View.GONE);
          menuButton.setVisibility(View.VISIBLE);
          editMode = false;
          confirmDialog.dismiss();
          dismissDeletePopup();
          showDialog();
          deleteBooks(selected);
        }
      }
    });
    confirmDialog.show();
  }

  /**
   * 删除书籍
   */
  private void deleteBooks(List<RecommendBooks> selected) {
    // Does nothing for an empty selection. A selected header book is cleared at once. convert
    // removes the books from storage off the main thread and returns the same list. onResult then
    // drops them from bookList and refills an empty header with the next grounded book in
    // progress.
    if (selected == null || selected.size() == 0) {
      return;
    }
    if (headView.getBookDetail() != null && headView.getBookDetail().isSeleted) {
      headView.showEmpty();
    }
    AsyncUtils.runAsync(selected, new AsyncUtils.Callback2<List<RecommendBooks>, List<RecommendBooks>>() {
      @Override
      public void onResult(List<RecommendBooks> data) {
        if (recyclerView != null) {
          if (bookList != null && bookList.size() > 0) {
            if (data != null && data.size() > 0) {
              for (RecommendBooks books : data) {
                bookList.remove(books);
              }

              if (headView.getBookDetail() == null) {
                for (int i = 0; i < bookList.size(); i++) {
                  if (bookList.get(i).getReadPercent() > 0 && "1".equals(bookList.get(i).getIsgrounding())) {
                    // 有正在阅读的书籍
                    setReadingBook(bookList.get(i));
                    bookList.remove(i);
                    break;
                  }
                }
                // If only the placeholder remains, for example [X, +] after deleting X, the list
                // is cleared so the empty state shows.
                if (bookList.size() <= 1) {
                  bookList.clear();
                  refreshTitleBar();
                }
              }
            }
          }
          presenter.loadShelfBooks(bookList, false);
          hideDialog();
        }
      }

      @Override
      public List<RecommendBooks> convert(List<RecommendBooks> data) {
        BookDataManager.getInstance().removeBooks(data, false);
        return data;
      }

    });
  }

  /**
   * 刷新书籍列表
   */
  @Override
  public void update(Observable o, Object arg) {
    if (arg == null) {
      return;
    }
    if (arg instanceof NotifyMsgBean) {
      NotifyMsgBean notifyBean = (NotifyMsgBean) arg;
      if (notifyBean.getCode() == 1) {
        BookUpdateStatusInfo bookStatus = (BookUpdateStatusInfo) notifyBean.getData();
        if (bookStatus != null) {
          String bookId = bookStatus.bookId;
          if (bookStatus.status == 0) {
            // Status 0 clears the book's daodu flag. A book with progress takes the header, and
            // the previous header book moves to the front of the grid in place of the
            // recommendation. A book without progress takes the front slot itself. A placeholder
            // is added if the grid had no other item.
            RecommendBooks recommendBooks = BookDataManager.getInstance().getBook(bookId);
            if (recommendBooks != null) {
              recommendBooks.setDaodu(false);
              if (editMode) {
                recommendBooks.showCheckBox = true;
              }
              if (recommendBooks.getReadPercent() > 0) {  // 有正在阅读的书籍
                if (headView.getBookDetail() != null) {
                  if (bookList != null && bookList.size() > 0 && bookList.get(0).isDaodu()) {
                    bookList.remove(0);
                  }
                  bookList.add(0, headView.getBookDetail());
                  cachedBooks = bookList;
                  if (bookList.size() == 1) { // 添加“+”的item
                    RecommendBooks book = new RecommendBooks();
                    book.setAdd(true);
                    bookList.add(book);
                  }

                  presenter.loadShelfBooks(cachedBooks, false);
                }
                setReadingBook(recommendBooks);
              } else {
                if (bookList != null && bookList.size() > 0 && bookList.get(0).isDaodu()) {
                  bookList.remove(0);
                }
                bookList.add(0, recommendBooks);
                cachedBooks = bookList;
                if (bookList.size() == 1) { // 添加“+”的item
                  RecommendBooks book = new RecommendBooks();
                  book.setAdd(true);
                  bookList.add(book);
                }

                presenter.loadShelfBooks(cachedBooks, false);
              }
              refreshTitleBar();
              // Returning here skips the reload at the end.
              return;
            }
          } else if (bookStatus.status == 2) {
            RecommendBooks recommendBooks = BookDataManager.getInstance().getBook(bookId);
            // Applies the latest section row that onItemClick saved as the book's extra.
            String latestRow = BookDataManager.getInstance().getBookExtra(bookId);
            if (recommendBooks != null && !CommonUtils.isEmpty(latestRow)) {
              recommendBooks.setLatestSectionRow(latestRow);
            }
            int index = bookList.indexOf(recommendBooks);
            if (index >= 0) {
              if (editMode) {
                recommendBooks.showCheckBox = true;
              }
              recommendBooks.setActivityType(bookList.get(index).getActivityType());

              // Example: grid [R daodu, A, B], header H, update for B with grounding "1". B is
              // removed, then R, giving [A]; H goes to the front, giving [H, A], and B becomes the
              // header.
              if (headView.getBookDetail() != null) {
                if ("1".equals(recommendBooks.getIsgrounding())) {
                  bookList.remove(index);
                  if (bookList != null && bookList.size() > 0 && bookList.get(0).isDaodu()) {
                    bookList.remove(0);
                  }
                  bookList.add(0, headView.getBookDetail());
                  setReadingBook(recommendBooks);
                }

                cachedBooks = bookList;
                presenter.loadShelfBooks(cachedBooks, false);
                return;
              } else {
                cachedBooks = bookList;
                if (!recommendBooks.isDaodu() && "1".equals(recommendBooks.getIsgrounding())) {
                  bookList.remove(index);
                  setReadingBook(recommendBooks);
                }

                presenter.loadShelfBooks(cachedBooks, false);
                return;
              }
            } else {
              // A book outside the grid may be the header book itself, so only its header display
              // is refreshed.
              if (headView.getBookDetail() != null && headView.getBookDetail().equals(recommendBooks)) {
                setReadingBook(recommendBooks);
              }
              return;
            }
          }
        }
        // Reached when the status or the book did not match the cases above; reloads from the
        // server if logged in, otherwise from the local shelf.
        if (DeviceInfo.isLoggedIn()) {
          presenter.loadRecommendBooks(true);
        } else {
          presenter.loadShelfBooks(BookDataManager.getInstance().getShelfBooks(), false);
        }
      } else if (notifyBean.getCode() == 0) {
        syncBooks();
        refreshLayout.p();
      } else if (notifyBean.getCode() == 20) {
        BookUpdateStatusInfo bookStatus = (BookUpdateStatusInfo) notifyBean.getData();
        if (bookStatus != null) {
          List<RecommendBooks> selectedBooks = new ArrayList<>();
          RecommendBooks book = BookDataManager.getInstance().getBook(bookStatus.bookId);
          if (book != null) selectedBooks.add(book);
          deleteBooks(selectedBooks);
        }
      }
    }
  }


  /**
   * Runs on a new thread: unsynced local books are uploaded first, then recommended books are
   * fetched.
   */
  public void syncBooks() {
    new Thread(() -> {
      RecommendBookSync.getInstance().uploadUnsyncedBooks();
      RecommendBookSync.getInstance().fetchRecommendBooks();
    }).start();
  }

  /**
   * Unregisters the observer added in initListener and releases the dialog and the popup.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    MessageHub.getInstance().deleteObserver(this);
    if (confirmDialog != null) {
      confirmDialog.release();
    }
    dismissDialog();
    dismissDeletePopup();
  }

  /**
   * Does no loading in edit mode and calls h(1000) on the layout instead. A logged-in user reloads
   * from the server with autoSyncFlag, which is then reset. A logged-out user reloads the local
   * shelf, and the shelf entry is reported.
   */
  @Override
  public void a_(com.scwang.smartrefresh.layout.a.h refreshLayout) {

    if (editMode) {
      refreshLayout.h(1000);
      return;
    }

    if (DeviceInfo.isLoggedIn()) {
      presenter.loadRecommendBooks(autoSyncFlag);
      autoSyncFlag = true;
    } else {
      presenter.loadShelfBooks(BookDataManager.getInstance().getShelfBooks(), true);
      refreshLayout.h(1000);
    }
    presenter.reportShelfEntry();
  }

  /**
   * The flag is static and is not cleared here, so the reload repeats on every resume while it
   * stays true.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (sRefreshOnResume) {
      presenter.loadRecommendBooks(true);
    }
    recyclerView.clearFocus();
    if (headView != null) {
      headView.refreshSignState();
    }
  }

  /**
   * Closes the menu so that it is not left open when the fragment comes back.
   */
  @Override
  public void onPause() {
    super.onPause();
    hideMenu();
  }

  /**
   * The popup is built with the application context the first time. Its listeners are rebound on
   * every show: delete clicks reach onClick, and dismissing it ends edit mode and clears all
   * checkboxes and selections.
   */
  public void showDeletePopup() {
    if (deletePopWindow == null) {
      deletePopWindow = new BookDeletePopWindow(appContext);
    }
    deletePopWindow.setDeleteClickListener(this);
    deletePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        editMode = false;
        headView.setEditBook(false);
        updateRefreshState();
        hideCheckBoxes();
      }
    });
    deletePopWindow.show(rootView);
  }

  /**
   * The reference is cleared even if the popup was not showing, so the next showDeletePopup builds
   * a new one.
   */
  public void dismissDeletePopup() {
    if (deletePopWindow != null && deletePopWindow.isShowing()) {
      deletePopWindow.dismiss();
    }
    deletePopWindow = null;
  }

}
