/*
 * A slide-up panel for a limited-time book offer that shows the special price in yuan and in
 * coins, the user's coin balance, a buy button and a recharge link. bindData fills the texts, and
 * setBuyCallback supplies the book id and presenter that a confirmed purchase calls, so both must
 * run before a buy can complete. show and hide slide the panel in and out over 300 ms, and the
 * shown and animating flags drop calls that would overlap. Clicks act only after a login check. A
 * buy then compares the coin price with the balance and opens either the recharge page or a
 * confirmation dialog.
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
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.ActivityDetial;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.presenter.BookDetailPresenter;
import com.cyralin.novel.util.AnimationUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * 活动弹窗 显示秒杀价、余额，包括 购买、充值 两个按钮
 */
public class AcivityWindowView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    /** The free chapters at the start of the book being downloaded (DownloadPopWindow's first row). */
    public static int freeChapterCount;

    private TextView priceText, balanceText;
    private TextView rechargeText, virtualPriceText;
    private Context context;
    private Button buyButton;
    /**
     * Last bound activity data; onClick reads its price and balance when the buy button is tapped,
     * not when the data was bound.
     */
    private ActivityDetiaData activityData;
    /**
     * Built on first use and reused after that; dismissDialog clears it so the next purchase
     * builds a fresh dialog.
     */
    private CommonDialog confirmDialog;
    private BookDetailPresenter buyCallback;
    private String bookId, sourceId;
    /**
     * Set at the start of show and hide, not when the animation ends, so a second identical call
     * returns at once.
     */
    private boolean shown = false;
    /**
     * Toggled by this view's own animation callbacks; while it is true, show and hide both return
     * without doing anything.
     */
    private boolean animating;

    public AcivityWindowView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AcivityWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AcivityWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.book_activity_layout, this);
        priceText = (TextView) findViewById(R.id.tvActivitySeckillPrice);//秒杀
        priceText = (TextView) findViewById(R.id.tvActivitySeckillPrice);
        balanceText = (TextView) findViewById(R.id.tvUserBalance);
        rechargeText = (TextView) findViewById(R.id.tvGoRlrecharge);
        virtualPriceText = (TextView) findViewById(R.id.tvVirtualCurrentPrice);

        buyButton = (Button) findViewById(R.id.btnDoBuy);
        // Both listeners route to onClick, which dispatches on the view id.
        buyButton.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
    }


    /**
     * This bookId is the one passed to buyChapter; the source id comes separately from bindData.
     */
    public void setBuyCallback(String bookId, BookDetailPresenter callback) {
        this.bookId = bookId;
        this.buyCallback = callback;
    }

    /**
     * 绑定活动数据
     */
    public void bindData(ActivityDetiaData data, String sourceid) {
        // Fields are stored before the null check, so a null data clears activityData, and a later
        // buy click then does nothing.
        this.activityData = data;
        this.sourceId = sourceid;

        if (data != null) {
            // Without limit_special_price, both price texts keep whatever they showed before.
            if (data.getLimit_special_price() != null) {
                String price = data.getLimit_special_price().getCurrentPrice();

                virtualPriceText.setText("(" + data.getLimit_special_price().getVirtualCurrentPrice() + "书币)");


                // A null or empty yuan price is shown as "¥ 0".
                if (TextUtils.isEmpty(price)) {
                    price = "0";
                }
                priceText.setText("¥ " + price);
            }

        }

        // The balance sent with the activity overrides the cached account balance. Both go through
        // CommonUtils.toInt, so a fractional balance is displayed as whole coins. This line runs
        // even when data is null, and then the cached balance is shown.
        int balance = CommonUtils.toInt(AccountManager.getInstance().getAccountInfo().getBalance());
        if (data != null && !TextUtils.isEmpty(data.getBalance())) {
            balance = CommonUtils.toInt(data.getBalance());
        }

        balanceText.setText(balance + "书币");
    }




    /**
     * 隐藏弹框
     */
    public synchronized void hide() {
        if (animating || !shown) {
            return;
        }
        // If the panel is already GONE, only the flag is reset and no slide-out runs.
        if (getVisibility() == View.GONE) {
            shown = false;
        } else {
            shown = false;
            // The view stays visible while the 300 ms slide plays; the delayed post with the same
            // 300 ms then sets it GONE.
            Animation slide = AnimationUtils.slideOutToBottom(300L);
            slide.setAnimationListener(this);
            setAnimation(slide);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            }, 300L);
        }
    }

    /**
     * 显示弹框
     */
    public synchronized void show() {
        if (animating || shown) {
            return;
        }
        // The flag is set before the animation, so a repeat call during the slide-in is ignored
        // even before onAnimationStart fires.
        shown = true;
        Animation slide = AnimationUtils.slideInFromBottom(300L);
        slide.setAnimationListener(this);
        setAnimation(slide);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // If LoginUtils.ensureLogin returns false, neither button does anything.
        if (LoginUtils.ensureLogin()) {
            switch (view.getId()) {
                case R.id.btnDoBuy:
                    //余额不足时去充值，否则确认购买
                    ActivityDetial data = activityData == null ? null : activityData.getLimit_special_price();
                    if (data == null) {
                        break;
                    }

                    // Unlike bindData, the balance is parsed as a float, so fractions count.
                    // Example: price "120" and balance "100.5" give 120 > 100.5 and open recharge.
                    // A price of "100" with the same balance opens the confirmation, because the
                    // test is a strict greater-than.
                    float balance = CommonUtils.toFloat(AccountManager.getInstance().getAccountInfo().getBalance());
                    if (!TextUtils.isEmpty(activityData.getBalance())) {
                        balance = CommonUtils.toFloat(activityData.getBalance());
                    }

                    // The coin price is checked here; activityData is already known to be
                    // non-null at this point.
                    if (!TextUtils.isEmpty(data.getVirtualCurrentPrice())) {

                        if (activityData != null && CommonUtils.toFloat(data.getVirtualCurrentPrice()) > balance) {
                            openRecharge(view);
                        } else {
                            showBuyConfirm();
                        }

                        // Event "169" is reported for both outcomes, but not when the coin price
                        // is empty, in which case the tap does nothing.
                        ReportManager.getInstance().report("169");
                    }
                    break;

                case R.id.tvGoRlrecharge:
                    //调起充值
                    ReportManager.getInstance().report("168");


                    openRecharge(view);
                    break;
            }
        }
    }

    /**
     * Opens the recharge web page in the clicked view's context, with fixed tracking fields in
     * ActiveLogInfo.
     */
    private void openRecharge(View view) {
        ActiveLogInfo activeLogInfo = new ActiveLogInfo();
        activeLogInfo.isoutlink = "0";
        activeLogInfo.urlto = "chongzhi";
        activeLogInfo.urlfrom = "wode";
        activeLogInfo.level1 = "wode";
        BookWebActivity.open(view.getContext(), ApiUrls.RECHARGE_URL, "充值", activeLogInfo);
    }


    //显示购买二次确认弹框
    private void showBuyConfirm() {
        // The listener reads bookId and sourceId when it is clicked, so values set by later
        // setBuyCallback or bindData calls are the ones sent.
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(context);
            confirmDialog.init();
            confirmDialog.setContent("确定购买？");
            confirmDialog.setTitleVisibility(View.GONE);
            confirmDialog.setRightText(context.getString(R.string.confirm));
            confirmDialog.setLeftText(context.getString(R.string.cancel));
            confirmDialog.applyStyle();

            confirmDialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onDialogClickListener(int viewId) {
                    if (viewId == R.id.text_left) {
                        //我在想想
                        confirmDialog.dismiss();
                    } else if (viewId == R.id.text_right) {
                        //购买
                        confirmDialog.dismiss();
                        // buyCallback is dereferenced without a check, so setBuyCallback must have
                        // run first.
                        buyCallback.buyChapter(bookId, sourceId);
                    }

                }
            });
        }
        confirmDialog.show();
    }


    /**
     * Dropping the reference ensures the next showBuyConfirm builds a new dialog from the current
     * context.
     */
    public void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // Both the slide-in and slide-out register this listener, so the flag covers both
        // directions.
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
