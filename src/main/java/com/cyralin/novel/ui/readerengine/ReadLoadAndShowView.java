/*
 * Overlay for the reading page. Each show call leaves one of three panels visible: a GIF spinner,
 * an error image with a message, or a chapter pay panel. The view starts hidden until its
 * container shows it. The pay panel reads the account balance and the per-book auto-subscribe
 * preference, takes its colours from the reading theme, and labels its button for recharge or for
 * a direct subscribe. Checkbox and button clicks become listener calls carrying the factory's
 * current chapter index.
 */
package com.cyralin.novel.ui.readerengine;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.utils.FeatureFlags;
import com.cyralin.novel.view.OnReadPayListener;
import com.cyralin.novellibrary.core.util.BookCoinUtils;

import pl.droidsonroids.gif.GifImageView;

public class ReadLoadAndShowView  extends RelativeLayout implements View.OnClickListener {


    /**
     * Spinner for a chapter still loading. showLoading is the only call that makes it visible.
     */
    private GifImageView loadingView;

    private LinearLayout errorLayout;
    private ImageView tipImage;
    private TextView tipText;

    //付费解锁信息
    private RelativeLayout payLayout;
    private TextView chapterPriceText;
    private TextView balanceText;
    private CheckBox subscribeCheck;
    private RelativeLayout payContainer;
    private Button subscribeButton;
    private TextView subscriptionTips;

    /**
     * Divider whose background follows the theme's divider colour in applyTheme.
     */
    private TextView lineDriver;

    /**
     * Both are set through setmPageFactory and setmOnReadPayListener. Until both are non-null,
     * checkbox and button clicks do nothing.
     */
    private PageFactory pageFactory;
    private OnReadPayListener payListener;


    public ReadLoadAndShowView(Context context)
    {
        super(context);
        initViews();
    }

    public ReadLoadAndShowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }


    public ReadLoadAndShowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReadLoadAndShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    /**
     * Inflates into this layout and looks up every child. The checkbox and button report their
     * clicks to this view's onClick.
     */
    public void initViews(){
        LayoutInflater.from(getContext()).inflate(AppResourceIds.ResLayout.read_load_show_view, this);

        //正文Loading框
        loadingView = (GifImageView) findViewById(AppResourceIds.ResId.gifLoading);

        //错误信息
        errorLayout = (LinearLayout) findViewById(AppResourceIds.ResId.ll_err_audit);
        tipImage = (ImageView) findViewById(AppResourceIds.ResId.image_book_tip);
        tipText = (TextView) findViewById(AppResourceIds.ResId.tv_book_tip);


        //付费解锁信息
        payLayout = (RelativeLayout) findViewById(AppResourceIds.ResId.llBookReadPay);
        chapterPriceText = (TextView) findViewById(AppResourceIds.ResId.bookChapterPice);
        balanceText = (TextView) findViewById(AppResourceIds.ResId.bookBalanceNum);
        subscribeCheck = (CheckBox) findViewById(AppResourceIds.ResId.ckBoxSubSelect);
        subscribeButton = (Button) findViewById(AppResourceIds.ResId.btnSubscription);
        payContainer = (RelativeLayout) findViewById(AppResourceIds.ResId.llBookReadPay);
        lineDriver = (TextView) findViewById(AppResourceIds.ResId.lineGayDrvier);
        subscriptionTips = (TextView) findViewById(AppResourceIds.ResId.tv_subscription_tips);


        // Starts hidden. The container makes it visible when a status must cover the text.
        setVisibility(INVISIBLE);

        subscribeCheck.setOnClickListener(this);

        subscribeButton.setOnClickListener(this);
    }

    /**
     * Each show method sets all three panels, so afterwards only one of spinner, error and pay
     * panel is visible inside the overlay.
     */
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);

        errorLayout.setVisibility(INVISIBLE);

        payLayout.setVisibility(INVISIBLE);
    }

    public void showError(int tipImageId,String tipMsg) {
        loadingView.setVisibility(INVISIBLE);

        errorLayout.setVisibility(VISIBLE);
        payLayout.setVisibility(INVISIBLE);

        // The image is a drawable resource id, and the message is shown exactly as given.
        tipImage.setImageResource(tipImageId);
        tipText.setText(tipMsg);
    }


    /**
     * Colours only the pay panel: its background, the price and balance text, the tips and the
     * divider. The spinner and the error panel keep their colours.
     */
    public void applyTheme() {
        payLayout.setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());

        chapterPriceText.setTextColor(ReadThemeResources.chapterContentColor());
        balanceText.setTextColor(ReadThemeResources.chapterContentColor());


        subscriptionTips.setTextColor(ReadThemeResources.chapterVipPriceColor());

        lineDriver.setBackgroundColor(ReadThemeResources.readDividerColor());

    }

    public  void showPayInfo(int coinPrice, int balance, final String bookId){
        loadingView.setVisibility(INVISIBLE);

        errorLayout.setVisibility(INVISIBLE);

        payLayout.setVisibility(VISIBLE);

        // applyTheme runs on every call, so the pay panel matches whatever theme is current at
        // this moment.
        applyTheme();

        // isSetting tells whether a choice has ever been stored for this book. selected is that
        // stored choice.
        boolean selected = ReadPreferences.getInstance().isAutoSubscribe(bookId);
        boolean isSetting = ReadPreferences.getInstance().hasAutoSubscribeSetting(bookId);

        //绑定金额
        String blance = AccountManager.getInstance().getAccountInfo().getBalance();
        // Theme 0 uses fixed accent colours; other themes use the theme's price colour, as #rrggbb.
        if(ReadPreferences.getInstance().getReadTheme() != 0){
            // The mask drops alpha, so an ARGB colour 0xFF336699 becomes "#336699", and %06x keeps
            // leading zeros, as in "#0000ff". A non-empty account balance string is shown in
            // preference to the balance argument.
            chapterPriceText.setText(Html.fromHtml("章节价格 <font color='"+ String.format("#%06x", ReadThemeResources.chapterVipPriceColor() & 0xffffff) +"'>"+ BookCoinUtils.getCoinPrefix()+coinPrice+"书币</>"));
            balanceText.setText(Html.fromHtml("账户余额 <font color='"+ String.format("#%06x", ReadThemeResources.chapterVipPriceColor() & 0xffffff) +"'>"+BookCoinUtils.getCoinPrefix()+(!TextUtils.isEmpty(blance) ? blance : balance)+"书币</>"));
        }
        else {
            // Theme 0 uses fixed hex colours and colours the number and the unit text separately.
            chapterPriceText.setText(Html.fromHtml("章节价格 <font color='#13ccd8'>"+ BookCoinUtils.getCoinPrefix()+coinPrice+"</><font color='#666666'>书币</>"));
            balanceText.setText(Html.fromHtml("账户余额 <font color='#13ccd8'>"+BookCoinUtils.getCoinPrefix()+(!TextUtils.isEmpty(blance) ? blance : balance)+"</><font color='#666666'>书币</>"));
        }

        // Without a stored setting the checkbox keeps its state, whether that came from the layout
        // or from an earlier call on this view.
        if(isSetting){
            subscribeCheck.setChecked(selected);
        }

        // Example: price 30 with account balance "20" parses to 20, so with recharge enabled the
        // button reads recharge. A price equal to the balance keeps the subscribe label, since the
        // test is strict. An empty account string falls back to the int balance.
        if(FeatureFlags.isRechargeEnabled() && (coinPrice > (!TextUtils.isEmpty(blance) ? BookCoinUtils.parseCoin(blance) : balance))){//需要充值
            subscribeButton.setText(AppResourceIds.ResString.recharge_subscribe);
        }
        else {
            subscribeButton.setText(AppResourceIds.ResString.subscribe_this_chapter);
        }


    }


    @Override
    public void onClick(View view) {

        // The first click on a book with no stored setting calls initAutoSubscribe instead of
        // toggling. Later clicks flip the stored value. The listener is told the chapter index in
        // both cases.
        if(view.getId() == AppResourceIds.ResId.ckBoxSubSelect){

            if( payListener != null && pageFactory != null){
                String bookId = pageFactory.getBookId();
                if(ReadPreferences.getInstance().hasAutoSubscribeSetting(bookId)){
                    boolean selected = ReadPreferences.getInstance().isAutoSubscribe(bookId);
                    selected = !selected;
                    ReadPreferences.getInstance().setAutoSubscribe(bookId,selected);
                }
                else {
                    ReadPreferences.getInstance().initAutoSubscribe(bookId);
                }
                payListener.onAutoSubscribeChanged(pageFactory.getChapterIndex());
            }
        }
        else if(view.getId() == AppResourceIds.ResId.btnSubscription){
            if(payListener != null && pageFactory != null){
                // Only the chapter index is passed. The listener decides what to do, whatever the
                // button's label says.
                payListener.onSubscribeClick(pageFactory.getChapterIndex());
            }
        }
    }

    public void setmPageFactory(PageFactory mPageFactory) {
        this.pageFactory = mPageFactory;
    }

    public void setmOnReadPayListener(OnReadPayListener mOnReadPayListener) {
        this.payListener = mOnReadPayListener;
    }
}
