/*
 * Shows a full-book purchase panel with the current price, the original price and a VIP discount
 * label. The buy button leads either to a recharge page or to the presenter's full-book purchase.
 * setBuyParams supplies the book id and presenter, and setChapter supplies the prices and chapter
 * id; both should run before the button is tapped, since onClick reads all of them. show and hide
 * slide the panel in and out over 300 ms, and the visible and animating flags reject calls that
 * would repeat or interrupt a slide.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.presenter.BookDetailPresenter;
import com.cyralin.novel.util.AnimationUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.view.widget.TextViewDel;
import com.cyralin.novellibrary.utils.common.CommonUtils;

public class SubscribeWindowView extends LinearLayout implements
        View.OnClickListener, Animation.AnimationListener {

    private Context context;


    private String chapterId;
    private String bookId;

    // 全本订阅信息的显示
    private TextViewDel originalPriceText;
    private TextView vipLabel, fullPriceText;

    private Button buyButton;

    private ChaptersBean chapter;

    /**
     * True from onAnimationStart to onAnimationEnd of this view's own slide animations; show and
     * hide do nothing meanwhile.
     */
    private boolean animating;
    private BookDetailPresenter buyListener;
    /**
     * The panel's target state, set at the start of show or hide rather than when the slide
     * finishes.
     */
    private boolean visible = false;


    public SubscribeWindowView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SubscribeWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SubscribeWindowView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.detail_subscribe_layout, this);
        fullPriceText = findViewById(R.id.txt_full_price);
        vipLabel =findViewById(R.id.txt_book_vip);
        originalPriceText =findViewById(R.id.txt_original_price);
        buyButton =findViewById(R.id.btnDoBuy);
        buyButton.setOnClickListener(this);
    }

    /**
     * The presenter given here receives buyFullBook calls from onClick.
     */
    public void setBuyParams(String bookId, BookDetailPresenter listener) {
        this.bookId =bookId;
        this.buyListener =listener;
    }

    /**
     * Stores the chapter and id even when the chapter is null; in that case the labels keep their
     * old text, and onClick returns early on the null chapter.
     */
    public void setChapter(ChaptersBean chapter, String chapterId) {
        this.chapter =chapter;
        this.chapterId =chapterId;

        if (null == chapter) {
            return;
        }

        if (null != this.chapter.getBookDetailBean()) {
            String priceString = this.chapter.getBookDetailBean().getCurrentPrice();

            // A missing price is shown as zero, so the label reads "¥ 0".
            if (TextUtils.isEmpty(priceString)) {
                priceString = "0";
            }

            String priceStrHtml=("\u00a5 " + priceString);
            fullPriceText.setText(priceStrHtml);

            int vipLevel = AccountManager.getInstance()
                    .getAccountInfo().getVipLv();

            String vipDiscountString = this.chapter.getBookDetailBean().getVipDiscount();
            // The label shows only for a VIP account with a discount value; for example, level 2
            // with discount "8" gives "季卡8折".
            vipLabel.setVisibility(vipLevel > 0
                    && !CommonUtils.isEmpty(vipDiscountString) ? VISIBLE
                    : GONE);


            if (!CommonUtils.isEmpty(vipDiscountString)) {
                // Levels 1 to 4 each pick their own card prefix; any other level leaves the
                // label's text as it was.
                switch (vipLevel) {
                    case 1:
                        vipLabel.setText("月卡" + vipDiscountString + "折");

                        break;
                    case 2:
                        vipLabel.setText("季卡" + vipDiscountString + "折");

                        break;
                    case 3:
                        vipLabel.setText("半年卡" + vipDiscountString + "折");
                        break;
                    case 4:
                        vipLabel.setText("年卡" + vipDiscountString + "折");

                        break;
                    default:
                        break;
                }
            }

            String priceOriginalString = this.chapter.getBookDetailBean().getOriginalPrice();
            if (TextUtils.isEmpty(priceOriginalString)) {
                priceOriginalString = "0";
            }

            String originalPriceStr=("\u00a5 " + priceOriginalString);
            originalPriceText.setText(originalPriceStr);
        }
    }

    /**
     * Clears visible at once and sets GONE after 300 ms, the length of the slide-out, so the slide
     * can play before the view disappears; a view that is already gone just has its flag cleared.
     */
    public synchronized void hide() {
        if (animating || !visible) {
            return;
        }
        if (getVisibility() == GONE) {
            visible = false;
        } else {
            visible = false;
            Animation animation = AnimationUtils.slideOutToBottom(300);
            animation.setAnimationListener(this);
            setAnimation(animation);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }, 300);
        }
    }

    public synchronized void show() {
        if (animating || visible) {
            return;
        }
        visible = true;

        // Unlike hide, the view becomes visible at once and the slide-in plays on it.
        Animation animation = AnimationUtils.slideInFromBottom(300);
        animation.setAnimationListener(this);
        setAnimation(animation);

        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Nothing happens unless LoginUtils.ensureLogin returns true.
        if(LoginUtils.ensureLogin()){
            int id = view.getId();
            if (id == R.id.btnDoBuy) {
                //根据v币判断是否需要充值还是购买
                String virtualCurrentPrice = AccountManager.getInstance().getAccountInfo().getBalance();
                // Without a chapter, book details or a virtual price there is nothing to compare,
                // so the tap is dropped before the event report.
                if (chapter == null || chapter.getBookDetailBean() == null
                        || TextUtils.isEmpty(chapter.getBookDetailBean().getVirtualCurrentPrice())) return;
                ReportManager.getInstance().reportEvent("278");
                if (chapter.getBookDetailBean()!= null && CommonUtils.toDouble(chapter.getBookDetailBean().getVirtualCurrentPrice()) >
                        CommonUtils.toDouble(virtualCurrentPrice)) {
                    gotoRecharge(view);
                }else{
                    buyListener.buyFullBook(bookId, chapterId);
                }
            }else if(id==R.id.tvGoRlrecharge){
                gotoRecharge(view);

            }
        }
    }
    //去充值
    private void gotoRecharge(View view){
        // Opens the recharge page in BookWebActivity, with a log that marks the source and target
        // pages.
        ActiveLogInfo activeLog=new ActiveLogInfo();
        activeLog.isoutlink = "0";
        activeLog.urlto = "chongzhi";
        activeLog.urlfrom = "wode";
        activeLog.level1 = "wode";
        BookWebActivity.start(view.getContext(), ApiUrls.RECHARGE_URL,"充值",activeLog);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


}
