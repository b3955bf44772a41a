/*
 * A bottom popup that lists download choices for a book: a free-chapter row, up to three paid
 * batch rows and a whole-book row. The constructor inflates and configures the content. Callers
 * then pass data through setters that ignore null or empty values, attach one click listener
 * shared by all five rows, call refreshChapterViews to label and hide rows, and call
 * updateProgress as progress strings arrive. Completion is stored per book in PreferenceHelper, so
 * updateProgress writes the flags that refreshChapterViews restores the next time the window is
 * filled. Chapter ranges come from the cached catalog and the static free-chapter count on
 * AcivityWindowView.
 */
package com.cyralin.novel.view.customdialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.DownLoadSubscribeDiscount;
import com.cyralin.novel.bean.SectionBean;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.view.AcivityWindowView;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

/**
 * 下载选择弹框
 */
public class DownloadPopWindow extends PopupWindow {

    private Context context;
    /**
     * The five row containers; setChapterClickListener gives all of them the same listener, so
     * that listener has to tell rows apart by view id.
     */
    private RelativeLayout freeChapterLayout, secondChapterLayout, thirdChapterLayout,
            fourthChapterLayout, fullChapterLayout;
    private TextView freeProgressText, secondProgressText, thirdProgressText,
            fourthProgressText, fullProgressText;
    private TextView secondVipText, thirdVipText, fourthVipText, fullFreeText,
            freeChapterText, secondChapterText, thirdChapterText,
            fourthChapterText;
    /**
     * Latest progress string for each row, shown by updateProgress; once set, the setters never
     * clear them.
     */
    private String freeProgress, secondProgress, thirdProgress, fourthProgress,
            fullProgress;
    private LinearLayout patchBarLayout, fullBarLayout;
    /**
     * 第一批下载章节数量
     */
    private int firstBatchSize = 30;
    /**
     * 第二批下载章节数量
     */
    private int secondBatchSize = 50;
    /**
     * Supplies the book id that refreshChapterViews uses for the catalog cache key and for the
     * completion flags.
     */
    private ChaptersBean chapterInfo;
    private View.OnClickListener clickListener;
    private ActivityDetiaData activityData;
    private BookDetailBean bookDetail;
    /**
     * Discount strings for the paid rows, read through get_1001, get_1002 and get_1003 for the
     * second, third and fourth rows.
     */
    private DownLoadSubscribeDiscount.DataBean discountData;

    public DownloadPopWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Like the other setters here, this keeps the previous value when given null (or, for progress
     * strings, an empty string), so a field cannot be reset through them.
     */
    public void setChapterInfo(ChaptersBean chapterInfo) {
        if (chapterInfo != null)
            this.chapterInfo = chapterInfo;
    }

    public void setFreeProgress(String freeProgress) {
        if (!CommonUtils.isEmpty(freeProgress))
            this.freeProgress = freeProgress;
    }

    public void setSecondProgress(String secondProgress) {
        if (!CommonUtils.isEmpty(secondProgress))
            this.secondProgress = secondProgress;
    }

    public void setThirdProgress(String thirdProgress) {
        if (!CommonUtils.isEmpty(thirdProgress))
            this.thirdProgress = thirdProgress;
    }

    public void setFourthProgress(String fourthProgress) {
        if (!CommonUtils.isEmpty(fourthProgress))
            this.fourthProgress = fourthProgress;
    }

    public void setFullProgress(String fullProgress) {
        if (!CommonUtils.isEmpty(fullProgress))
            this.fullProgress = fullProgress;
    }

    public void setBookDetail(BookDetailBean bookDetail) {
        if (bookDetail != null)
            this.bookDetail = bookDetail;
    }

    public void setActivityData(ActivityDetiaData activityData) {
        if (activityData != null) {
            this.activityData = activityData;
        }
    }

    public void setDiscountData(DownLoadSubscribeDiscount.DataBean discountData) {
        if (discountData != null) {
            this.discountData = discountData;
        }
    }

    public void setChapterClickListener(View.OnClickListener clickListener) {
        // Has to be called after construction; passing null stores null but leaves any listener
        // already attached to the rows.
        this.clickListener = clickListener;
        if (this.clickListener != null) {
            freeChapterLayout.setOnClickListener(this.clickListener);
            secondChapterLayout.setOnClickListener(this.clickListener);
            thirdChapterLayout.setOnClickListener(this.clickListener);
            fourthChapterLayout.setOnClickListener(this.clickListener);
            fullChapterLayout.setOnClickListener(this.clickListener);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout params are not applied; the popup's
        // width and height are set explicitly below instead.
        View view = inflater.inflate(R.layout.dialog_download_book, null);
        patchBarLayout = (LinearLayout) view
                .findViewById(R.id.downloadPatchBarLayout);
        fullBarLayout = (LinearLayout) view
                .findViewById(R.id.downloadFullBarLayout);
        freeChapterLayout = (RelativeLayout) view
                .findViewById(R.id.rrFreeChapter);
        secondChapterLayout = (RelativeLayout) view
                .findViewById(R.id.rrSecondChapter);
        thirdChapterLayout = (RelativeLayout) view
                .findViewById(R.id.rrThirdChapter);
        fourthChapterLayout = (RelativeLayout) view
                .findViewById(R.id.rrFourthChapter);
        fullChapterLayout = (RelativeLayout) view
                .findViewById(R.id.rrFullChapter);

        if (clickListener != null) {
            freeChapterLayout.setOnClickListener(clickListener);
            secondChapterLayout.setOnClickListener(clickListener);
            thirdChapterLayout.setOnClickListener(clickListener);
            fourthChapterLayout.setOnClickListener(clickListener);
            fullChapterLayout.setOnClickListener(clickListener);
        }

        freeProgressText = (TextView) view.findViewById(R.id.txtFreeProcess);
        secondVipText = (TextView) view.findViewById(R.id.txtSecondVip);
        secondProgressText = (TextView) view
                .findViewById(R.id.txtSecondProcess);
        thirdVipText = (TextView) view.findViewById(R.id.txtThirdVip);
        thirdProgressText = (TextView) view.findViewById(R.id.txtThirdProcess);
        fourthVipText = (TextView) view.findViewById(R.id.txtFourthVip);
        fourthProgressText = (TextView) view
                .findViewById(R.id.txtFourthProcess);

        freeChapterText = (TextView) view.findViewById(R.id.txtFreeChapter);
        secondChapterText = (TextView) view.findViewById(R.id.txtSecondChapter);
        thirdChapterText = (TextView) view.findViewById(R.id.txtThirdChapter);
        fourthChapterText = (TextView) view.findViewById(R.id.txtFourthChapter);
        fullFreeText = (TextView) view.findViewById(R.id.txtFullFree);
        fullProgressText = (TextView) view.findViewById(R.id.txtFullProcess);
        setContentView(view);
        // 设置弹窗的宽度和高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹窗可触
        setFocusable(true);
        // 设置弹窗动画
        setAnimationStyle(R.style.AnimBottom);
        // 设置菜单背景颜色
        setBackgroundDrawable(new ColorDrawable(CommonUtils.getColor(R.color.common_bg)));
        // 设置菜单外是否可触
        setOutsideTouchable(false);
    }

    /**
     * The parent view is used only to reach its window; the popup sits on the bottom edge with no
     * offset.
     */
    public void showAtBottom(View parentView) {
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A progress string of "100%" marks that row complete in PreferenceHelper. The key is bookId
     * followed by a row code from 1000 to 1004, and refreshChapterViews reads the same keys back.
     */
    public void updateProgress(String bookId) {
        // Each row goes through the same steps: an empty string leaves the row untouched, the
        // exact text "100%" shows the completed label and sets the flag, and anything else is
        // shown as it is. Because the fields persist, a second call applies every row again, not
        // only the one that changed.
        if (!CommonUtils.isEmpty(freeProgress)) {
            freeProgressText.setVisibility(View.VISIBLE);
            // The match is literal, so a value such as "100.0%" is shown as plain text and sets no
            // flag.
            if ("100%".equals(freeProgress)) {
                freeProgressText.setText("下载完成");
                PreferenceHelper.getInstance().putBoolean(bookId + "1000", true);
            } else {
                freeProgressText.setText(freeProgress);
            }
        }
        if (!CommonUtils.isEmpty(secondProgress)) {
            secondProgressText.setVisibility(View.VISIBLE);
            if ("100%".equals(secondProgress)) {
                PreferenceHelper.getInstance().putBoolean(bookId + "1001", true);
                secondProgressText.setText("下载完成");
            } else {
                secondProgressText.setText(secondProgress);
            }
        }
        if (!CommonUtils.isEmpty(thirdProgress)) {
            thirdProgressText.setVisibility(View.VISIBLE);
            if ("100%".equals(thirdProgress)) {
                PreferenceHelper.getInstance().putBoolean(bookId + "1002", true);
                thirdProgressText.setText("下载完成");
            } else {
                thirdProgressText.setText(thirdProgress);
            }
        }
        if (!CommonUtils.isEmpty(fourthProgress)) {
            fourthProgressText.setVisibility(View.VISIBLE);
            if ("100%".equals(fourthProgress)) {
                PreferenceHelper.getInstance().putBoolean(bookId + "1003", true);
                fourthProgressText.setText("下载完成");
            } else {
                fourthProgressText.setText(fourthProgress);
            }
        }
        if (!CommonUtils.isEmpty(fullProgress)) {
            fullProgressText.setVisibility(View.VISIBLE);
            if ("100%".equals(fullProgress)) {
                PreferenceHelper.getInstance().putBoolean(bookId + "1004", true);
                fullProgressText.setText("下载完成");
            } else {
                fullProgressText.setText(fullProgress);
            }
        }
    }

    /**
     * Does nothing while activityData is null. Exactly one of three cases applies, checked in
     * order: the VIP-free case, the sec-kill or full-buy case, and otherwise the batch layout
     * built from the cached catalog. The setters must run before this.
     */
    public void refreshChapterViews() {
        if (activityData != null) {
            if (activityData.isNeedVipFreeShow()) {
                // VIP status is read at refresh time; for a user who is not VIP the free label is
                // hidden, but the full bar keeps its current visibility.
                boolean vip = AccountManager.getInstance().isVip();
                if (vip) {
                    fullBarLayout.setVisibility(View.VISIBLE);
                    fullFreeText.setVisibility(View.VISIBLE);
                } else {
                    fullFreeText.setVisibility(View.GONE);
                }
            } else if (activityData.isNeedSecKillShow()
                    || activityData.isNeedFullBuyShow()) {
                // In this case the full bar is always shown, and the free label follows isIsbuy.
                if (activityData.isIsbuy()) {
                    fullFreeText.setVisibility(View.VISIBLE);
                } else {
                    fullFreeText.setVisibility(View.GONE);
                }
                fullBarLayout.setVisibility(View.VISIBLE);
            } else {
                if (chapterInfo != null) {
                    // The book id keys both the cached catalog, as bookId plus catalogTypeKey, and
                    // the completion flags read at the end of this branch.
                    String bookId = chapterInfo.getBookDetailBean()
                            .getBookid();
                    SectionBean sectionBean = (SectionBean) CacheManager.getInstance(AppContextHolder.getContext()).getObject(bookId + GlobalVariable.catalogTypeKey);
                    List<Chapters> chapters = null;
                    if (sectionBean != null) {
                        chapters = sectionBean.getMenuDto();
                    }
                    // A missing cache entry or an empty chapter list leaves the patch bar and
                    // every row unchanged, completion labels included.
                    if (!CommonUtils.isEmpty(chapters)) {
                        patchBarLayout.setVisibility(View.VISIBLE);
                        // Worked example with freeChapterCount 10 and the default batches of 30
                        // and 50: 35 chapters (≤ 40) land here, leaving the free row and a "后续全部"
                        // second row. 70 chapters (≤ 90) take the next branch, with "11-40章" and
                        // "后续全部". 200 chapters take the last branch, with "11-40章", "41-90章" and
                        // "后续全部".
                        if (chapters.size() <= AcivityWindowView.freeChapterCount
                                + firstBatchSize) {
                            // With no free chapters the free row is hidden; the row containers are
                            // only ever set GONE in this method, never made visible again.
                            if (AcivityWindowView.freeChapterCount == 0) {
                                // 免费章数为0,第一项不显示
                                freeChapterLayout.setVisibility(View.GONE);
                            }
                            secondChapterText.setText("后续全部");
                            // The discount label is shown for any value other than the exact
                            // string "10.0"; for that value it keeps the visibility the layout
                            // gives it.
                            if (discountData != null) {
                                String disCount_1001 = discountData.get_1001();
                                if (!"10.0".equals(disCount_1001)) {
                                    secondVipText.setText("(" + disCount_1001
                                            + "折)");
                                    secondVipText.setVisibility(View.VISIBLE);
                                }
                            }
                            thirdChapterLayout.setVisibility(View.GONE);
                            fourthChapterLayout.setVisibility(View.GONE);
                        } else if (chapters.size() <= AcivityWindowView.freeChapterCount
                                + firstBatchSize + secondBatchSize) {
                            if (AcivityWindowView.freeChapterCount == 0) {
                                freeChapterLayout.setVisibility(View.GONE);
                            }
                            // Ranges are 1-based and inclusive: with freeChapterCount 10 the
                            // second row reads "11-40章".
                            secondChapterText.setText((AcivityWindowView.freeChapterCount + 1)
                                    + "-"
                                    + (AcivityWindowView.freeChapterCount + firstBatchSize)
                                    + "章");
                            if (discountData != null) {
                                String disCount_1001 = discountData.get_1001();
                                if (!"10.0".equals(disCount_1001)) {
                                    secondVipText.setText("(" + disCount_1001
                                            + "折)");
                                    secondVipText.setVisibility(View.VISIBLE);
                                }
                            }
                            thirdChapterText.setText("后续全部");
                            if (discountData != null) {
                                String disCount_1002 = discountData.get_1002();
                                if (!"10.0".equals(disCount_1002)) {
                                    thirdVipText.setText("(" + disCount_1002
                                            + "折)");
                                    thirdVipText.setVisibility(View.VISIBLE);
                                }
                            }
                            // Three rows cover this chapter count, so the fourth row is hidden.
                            fourthChapterLayout.setVisibility(View.GONE);
                        } else {
                            if (AcivityWindowView.freeChapterCount == 0) {
                                freeChapterLayout.setVisibility(View.GONE);
                            }
                            secondChapterText.setText((AcivityWindowView.freeChapterCount + 1)
                                    + "-"
                                    + (AcivityWindowView.freeChapterCount + firstBatchSize)
                                    + "章");
                            if (discountData != null) {
                                String disCount_1001 = discountData.get_1001();
                                if (!"10.0".equals(disCount_1001)) {
                                    secondVipText.setText("(" + disCount_1001
                                            + "折)");
                                    secondVipText.setVisibility(View.VISIBLE);
                                }
                            }
                            // The leading int additions run before the first string is reached, so
                            // with counts of 10, 30 and 50 the text is "41-90章" rather than digits
                            // joined together.
                            thirdChapterText
                                    .setText(AcivityWindowView.freeChapterCount + firstBatchSize + 1 + "-" + (AcivityWindowView.freeChapterCount + firstBatchSize + secondBatchSize) + "章");
                            if (discountData != null) {
                                String disCount_1002 = discountData.get_1002();
                                if (!"10.0".equals(disCount_1002)) {
                                    thirdVipText.setText("(" + disCount_1002 + "折)");
                                    thirdVipText.setVisibility(View.VISIBLE);
                                }
                            }
                            // In the longest case the fourth row covers every chapter after the
                            // second batch.
                            fourthChapterText.setText("后续全部");
                            if (discountData != null) {
                                String disCount_1003 = discountData.get_1003();
                                if (!"10.0".equals(disCount_1003)) {
                                    fourthVipText.setText("(" + disCount_1003 + "折)");
                                    fourthVipText.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Restores the completed labels saved by updateProgress under the same
                        // bookId-plus-code keys; rows without a flag keep their current text.
                        if (PreferenceHelper.getInstance().getBoolean(bookId + "1000")) {
                            freeProgressText.setVisibility(View.VISIBLE);
                            freeProgressText.setText("下载完成");
                        }
                        if (PreferenceHelper.getInstance().getBoolean(bookId + "1001")) {
                            secondProgressText.setVisibility(View.VISIBLE);
                            secondProgressText.setText("下载完成");
                        }
                        if (PreferenceHelper.getInstance().getBoolean(bookId + "1002")) {
                            thirdProgressText.setVisibility(View.VISIBLE);
                            thirdProgressText.setText("下载完成");
                        }
                        if (PreferenceHelper.getInstance().getBoolean(bookId + "1003")) {
                            fourthProgressText.setVisibility(View.VISIBLE);
                            fourthProgressText.setText("下载完成");
                        }
                    }
                }
            }

        }
    }
}
