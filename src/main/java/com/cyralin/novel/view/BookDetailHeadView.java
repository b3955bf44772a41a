/*
 * Fills and drives the header of a book's detail page: setData copies a BookDetailBean into the
 * cover, title, author, expandable summary, up to two tags, a word-count and status line, and the
 * read and shelf buttons, and may start a native ad once. startReading, joinBookShelf and
 * showLatestChapter reuse the stored bean, so setData must run first. The constructor registers
 * the view with MessageHub, update refreshes the shelf button on notices, and removeObserver must
 * be called to unregister it. Report parameters from setmJsonLogParam and activity data from
 * setmActivityDetiaData are only read when the user clicks.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.NativeStreamAdFrameLayout;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.model.BookUpdateStatusInfo;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.BookCatalogActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.ui.avtivity.TagBookActivity;
import com.cyralin.novel.view.textelipse.TextViewUtils;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.util.ColorUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 书籍详情中的头部视图
 */
public class BookDetailHeadView extends LinearLayout implements Observer {

    private Context context;
    private ImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView categoryView;
    private TextView categoryView2;
    TextView statusView;
    TextView summaryView;
    DrawableCenterButton readButton;
    DrawableCenterButton joinButton;
    private TextViewUtils textViewUtils;
    /**
     * Formatted word count from the last setData; empty when the bean has no word count.
     */
    private String wordCountText;
    /**
     * Copied from the bean in setData and read by the click listeners and update; null until then.
     */
    private String bookId;
    private BookDetailBean bookDetail;
    private TextView newChapterView;
    private TextView newChapterUpdateView;
    private WriteCommenControl writeCommentControl;//输入评论view
    private final NativeStreamAdFrameLayout adView;
    /**
     * Set once an ad load starts so later setData calls do not load it again; resetAd clears it.
     */
    private boolean adShown;

    private ActiveLogInfo activeLogInfo;//用户上报动作需要的额外参数
    /**
     * Read only by the chapter-row click, to pick the catalog's activity type and purchase flag;
     * may stay null.
     */
    private ActivityDetiaData activityData;

    public BookDetailHeadView(Context context) {
        super(context);
        this.context = context;
        // Registration happens before inflation, so MessageHub keeps a reference to this view
        // until removeObserver is called.
        MessageHub.getInstance().addObserver(this);
        inflate(this.context, R.layout.book_detail_item_header_layout, this);
        coverImage = (ImageView) findViewById(R.id.ivBookCover);
        titleView = (TextView) findViewById(R.id.tvBookListTitle);
        authorView = (TextView) findViewById(R.id.tvBookListAuthor);
        categoryView = (TextView) findViewById(R.id.tvCatgory);
        categoryView2 = (TextView) findViewById(R.id.tvCatgory2);
        // A tag opens the list of that tag's books.
        OnClickListener tagClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActiveLogInfo info = new ActiveLogInfo();
                // The clicked view's current text becomes the tag to browse, so this listener only
                // suits the two tag TextViews.
                info.hTag = ((TextView) v).getText().toString();
                TagBookActivity.start(BookDetailHeadView.this.context, info);
            }
        };
        categoryView.setOnClickListener(tagClick);
        categoryView2.setOnClickListener(tagClick);
        statusView = (TextView) findViewById(R.id.tvBookStatus);
        summaryView = (TextView) findViewById(R.id.tvBookSummary);
        readButton = (DrawableCenterButton) findViewById(R.id.btnRead);
        joinButton = (DrawableCenterButton) findViewById(R.id.btnJoinCollection);
        textViewUtils = new TextViewUtils();
        newChapterView = (TextView) findViewById(R.id.tvNewChapter);
        newChapterUpdateView = (TextView) findViewById(R.id.tvNewChapterUpdate);
        writeCommentControl = (WriteCommenControl)findViewById(R.id.writeCommenControl);
        adView = (NativeStreamAdFrameLayout) findViewById(R.id.fno_adview);

    }

    /** 设置上报数据 */
    public void setmJsonLogParam(ActiveLogInfo activeLogInfo) {
        this.activeLogInfo = activeLogInfo;
    }

    public void setmActivityDetiaData(ActivityDetiaData activityDetiaData) {
        this.activityData = activityDetiaData;
    }

    /**
     * 设置基本信息
     */
    public void setData(BookDetailBean bookDetail) {
        // A null bean leaves every view and the previous bookDetail untouched.
        if (bookDetail == null) {
            return;
        }
        this.bookDetail = bookDetail;
        // Without an image URL the cover keeps whatever it showed before.
        if (bookDetail.getImgjs() != null) {
            ImageLoader.load(context, coverImage, bookDetail.getImgjs(), R.drawable.default_icon);
        }
        bookId = this.bookDetail.getBookid();
        titleView.setText(this.bookDetail.getBookname());
        authorView.setText(this.bookDetail.getAuthor());
        // The open listener fires when the user expands the summary and reports action "19" for
        // this book.
        textViewUtils.setExpandText(summaryView, bookDetail.getDesc(), new TextViewUtils.TextViewOpenListener() {
            @Override
            public void onOpen() {
                //用户点击了展开内容
                ReportManager.getInstance().reportAction(null,null,"19",bookId,null);
            }
        });
        showTags(this.bookDetail.getTag());
        String bookWordCount = this.bookDetail.getWords();
        if (!TextUtils.isEmpty(bookWordCount)) {
            // An empty count yields an empty part rather than a formatted zero.
            wordCountText = DateFormatUtils.formatWordCount(CommonUtils.parseInt(bookWordCount));
        } else {
            wordCountText = "";
        }

        String status = this.bookDetail.getBookstatus();
        String spiltStr = "";
        // Example: word text W with status "0" gives "W| 连载中"; no word text with status "1" gives
        // "完结"; an empty status leaves only W. Any nonzero status counts as finished.
        if (!TextUtils.isEmpty(status)) {
            int bookStatus = CommonUtils.parseInt(status);//0 连载中  1 完结
            String bookStatusStr = bookStatus == 0 ? "连载中" : "完结";
            spiltStr = TextUtils.isEmpty(wordCountText) ? "" : "| ";
            spiltStr += bookStatusStr;
        }
        statusView.setText(wordCountText + spiltStr);
        // With neither part present the line is hidden rather than shown empty.
        statusView.setVisibility(TextUtils.isEmpty(wordCountText + spiltStr) ? GONE : VISIBLE);
        readButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startReading();
                ReportManager.getInstance().reportAction(null,null,"18",bookId,null);
            }
        });
        // The initial button state depends on whether the shelf already holds this id.
        setBtnJoinCollection(BookDataManager.getInstance().containsBook(this.bookDetail.getBookid()));
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinBookShelf(v);
            }
        });

        // Only free books get an ad, and only on the first such setData until resetAd; a missing
        // ad view skips it.
        if (bookDetail.isFreeBook() && !adShown && adView != null) {
            adView.loadAd("5854505");
            adShown = true;
        }
    }

    public void refreshAd() {
        if (adView != null && bookDetail != null) {
            // Needs setData to have run; the first argument is true only when the book type is
            // "2".
            adView.refreshAd("2".equals(bookDetail.getBooktype()), "5854505");
        }
    }

    /**
     * Clearing adShown lets the next setData for a free book load the ad again.
     */
    public void resetAd() {
        adShown = false;
        if (adView != null) {
            adView.clearAd();
        }
    }

    /**
     * 开始阅读
     */
    public void startReading() {
        // Does nothing before setData; otherwise copies the display and latest-section fields into
        // a new RecommendBooks for ReadActivity.
        if (bookDetail != null) {
            RecommendBooks recommendBook = new RecommendBooks();
            recommendBook.setAuthor(bookDetail.getAuthor());
            recommendBook.setBookid(bookDetail.getBookid());
            recommendBook.setBookname(bookDetail.getBookname());
            recommendBook.setImgjs(bookDetail.getImgjs());
            recommendBook.setDesc(bookDetail.getDesc());
            recommendBook.setWords(bookDetail.getWords());
            recommendBook.setBooktype(bookDetail.getBooktype());
            recommendBook.setIsgrounding(bookDetail.getIsgrounding());
            recommendBook.setLatestSectionRow(bookDetail.getLatestSectionRow());
            recommendBook.setLatestSectionTitle(bookDetail.getLatestSectionTitle());
            recommendBook.lastChapter = bookDetail.getLatestSectionTitle();
            // The log marks entry from the detail page into the reader; recommendation and push
            // fields are copied only when setmJsonLogParam supplied them.
            ActiveLogInfo mActiveJsonLog = new ActiveLogInfo();
            mActiveJsonLog.isoutlink = "0";
            mActiveJsonLog.urlto = "neiye";
            mActiveJsonLog.urlfrom = "xiangqing";
            if (activeLogInfo != null) {
                mActiveJsonLog.recommendurl = activeLogInfo.recommendurl;
                mActiveJsonLog.ishot = activeLogInfo.ishot;
                mActiveJsonLog.recommendtype = activeLogInfo.recommendtype;
                mActiveJsonLog.ispush = activeLogInfo.ispush;
                mActiveJsonLog.pushData = activeLogInfo.pushData;
            }
            ReadActivity.start(context, recommendBook, false, mActiveJsonLog);
        }
    }

    /**
     * A comma takes priority over a semicolon when both occur. A tag with neither separator is
     * shown only if it is shorter than five characters, the same four-character limit
     * showSplitTags applies. Views are only made visible here, never hidden.
     */
    private void showTags(String tags) {
        //最多支持两个分类标签的显示
        if (!TextUtils.isEmpty(tags)) {
            if (tags.contains(",")) {
                showSplitTags(tags, ",");
            } else if (tags.contains(";")) {
                showSplitTags(tags, ";");
            } else {
                if (tags.length() < 5) {
                    categoryView.setVisibility(VISIBLE);
                    categoryView.setText(tags);
                }
            }

        }

    }

    private void showSplitTags(String tags, String splitstr) {
        // Both separators are plain characters in a regex, so split treats them literally.
        String[] strs = tags.split(splitstr);
        if (strs.length > 0) {
            int count = 0;
            // Example: "玄幻,超长的标签名,都市,历史" shows 玄幻 and 都市. The six-character tag is skipped without
            // using a slot, and 历史 hits the break because both slots are filled. Empty pieces from
            // ",," are skipped too.
            for (int i = 0; i < strs.length; i++) {
                String tag = strs[i];
                if (!TextUtils.isEmpty(tag)) {//对于不为空的标签加入显示
                    if (tag.length() > 4) {//限制了标签字数 所以这里添加过滤
                        continue;
                    }
                    if (count > 1) {
                        break;
                    }
                    if (count == 0) {
                        categoryView.setVisibility(VISIBLE);
                        categoryView.setText(tag);
                        count++;
                    } else if (count == 1) {
                        categoryView2.setVisibility(VISIBLE);
                        categoryView2.setText(tag);
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Requires setData to have run, since bookDetail is read without a null check. An id already
     * on the shelf returns at once, and only books whose isgrounding is "1" can be added; others
     * get a toast.
     */
    public void joinBookShelf(View rootView) {
        if (BookDataManager.getInstance().containsBook(bookDetail.getBookid())) {
            return;
        }
        if ("1".equals(bookDetail.getIsgrounding())) {
            RecommendBooks recommendBook = new RecommendBooks();
            String booId = bookDetail.getBookid();
            // Index 0 of the saved position is a one-based chapter number: a value of 3 reads menu
            // entry 2, and 0 or less leaves lastRead unset.
            int[] chapterPos = ReadPreferences.getInstance().getChapterPosition(booId);
            int statChapterPos = chapterPos[0];
            // The cached catalog supplies lastRead, only if that chapter's cache file exists, and
            // lastChapter as its final entry; with no cached catalog both stay unset.
            ChaptersBean chapter = (ChaptersBean) CacheManager.getInstance(AppContextHolder.getContext()).getObject(booId);
            if (null != chapter && !CommonUtils.isListEmpty(chapter.getMenuDto())) {
                if (statChapterPos > 0) {
                    if (new File(FileUtils.buildCacheFilePath(booId, statChapterPos)).exists()) {
                        recommendBook.lastRead = chapter.getMenuDto().get(statChapterPos - 1).getTitle();
                    }
                }
                recommendBook.lastChapter = chapter.getMenuDto().get(chapter.getMenuDto().size() - 1).getTitle();
            }
            recommendBook.setAuthor(bookDetail.getAuthor());
            recommendBook.setBookname(bookDetail.getBookname());
            recommendBook.setBookid(bookDetail.getBookid());
            recommendBook.setImgjs(bookDetail.getImgjs());
            recommendBook.setDesc(bookDetail.getDesc());
            recommendBook.setLatestSectionRow(bookDetail.getLatestSectionRow());
            recommendBook.setLatestSectionTitle(bookDetail.getLatestSectionTitle());
            recommendBook.setIsgrounding(bookDetail.getIsgrounding());
            recommendBook.setRecommendtype(bookDetail.getRecommendtype());
            recommendBook.setBooktype(bookDetail.getBooktype());
            // Marks the time the book joined the shelf, using the recent-reading field.
            recommendBook.recentReadingTime = DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");//加入书架时间
            if (rootView != null) {
                // The toast appears only when a view is passed, before the add runs and whatever
                // its result.
                String hasJoinbookShelf = String.format(rootView.getContext().getString(R.string.book_detail_has_joined_the_book_shelf), recommendBook.getBookname());
                ToastUtils.showCenterToast(hasJoinbookShelf);
            }
            // Only a successful add posts code 1 with status 0 so listeners learn of the new shelf
            // entry.
            if (BookDataManager.getInstance().addToCollection(recommendBook)) {
                BookUpdateStatusInfo bookupinfo = new BookUpdateStatusInfo();
                bookupinfo.bookId = recommendBook.getBookid();
                bookupinfo.status = 0;
                MessageHub.getInstance().postData(1, bookupinfo);
            }
            //加入书架状态改变
            setBtnJoinCollection(true);
            ReportManager.getInstance().reportAction(null, null, "17", bookId, null);
            //通过push加入书架
            if (activeLogInfo != null && "1".equals(activeLogInfo.ispush)) {
                ReportManager.getInstance().reportDetail(activeLogInfo.pushData);
            }
            // Records the book's latest section row as the latest read for this id.
            BookDataManager.getInstance().updateLatestRead(bookDetail.getBookid(), bookDetail.getLatestSectionRow());
        } else {
            ToastUtils.showLongCenterToast("该书已经下架");
        }
    }

    /**
     * The joined state only changes the text; background and color are set only for the not-joined
     * state.
     */
    private void setBtnJoinCollection(boolean hasJoinCollection) {
        if (hasJoinCollection) {
            joinButton.setText(context.getString(R.string.book_detail_joined_collection));
        } else {
            joinButton.setText(context.getString(R.string.book_detail_join_collection));
            joinButton.setBackgroundResource(R.drawable.shape_common_storke_nor);
            joinButton.setTextColor(ColorUtils.getColor(R.color.nove_comm_blue));
        }
    }

    /**
     * Does nothing before setData. The date line is hidden when the bean has no date, so an
     * earlier date does not stay on screen.
     */
    public void showLatestChapter() {
        if (null != bookDetail) {
            newChapterView.setVisibility(VISIBLE);
            String newchapter = bookDetail.getLatestSectionTitle();
            newChapterView.setText(newchapter);
            if (!CommonUtils.isTextEmpty(bookDetail.getLatestSectionDate())) {
                newChapterUpdateView.setVisibility(VISIBLE);
                newChapterUpdateView.setText(bookDetail.getLatestSectionDate());
            } else {
                newChapterUpdateView.setVisibility(GONE);
            }
            findViewById(R.id.rlBookChapter).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.getInstance().reportAction(null, null, "20", bookId, "");
                    // A stored chapter index of -1, the default when none is stored, means the
                    // book was never opened, so the catalog opens with the activity's type and
                    // purchase flag; otherwise reading resumes through startReading.
                    if (PreferenceHelper.getInstance().getInt(ReadPreferences.getInstance().chapterKey(bookId), -1) == -1) {//如果没有阅读过，跳转到目录
                        String activityType = "";
                        boolean isbuy = false;
                        if (activityData != null) {
                            if (activityData.getLimit_free_price() != null) {
                                activityType = activityData.getLimit_free_price().getActivityType();
                            }
                            isbuy = activityData.isIsbuy();
                        }
                        BookCatalogActivity.start(context, bookId, isbuy, activityType, bookDetail.getBookname());
                    } else {
                        startReading();
                    }
                }
            });
        }


    }

    /**
     * Skipped when the layout has no comment control; passes the current bean, which is null
     * before setData.
     */
    public void setWriteCommenControl(int bookCommentCount) {
        if (writeCommentControl != null) {
            writeCommentControl.updateCommentCount(bookCommentCount, bookDetail);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o != null && o instanceof NotifyMsgBean) {
            NotifyMsgBean msgBean = (NotifyMsgBean) o;
            // Codes 1 and 20 both trigger a button refresh; the 200 ms delay gives the shelf
            // change time to become visible to containsBook.
            if (msgBean.getCode() == 1 || msgBean.getCode() == 20) {
                // new Handler() binds to the calling thread's Looper, so notifications must arrive
                // on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setBtnJoinCollection(BookDataManager.getInstance().containsBook(bookId));
                    }
                }, 200);


            }
        }
    }

    public void removeObserver() {
        MessageHub.getInstance().deleteObserver(this);
    }

    /**
     * After this call setData would fail when it sets the summary, so call it only when the view
     * is being torn down.
     */
    public void releaseTextViewUtils() {
        textViewUtils = null;
    }
}
