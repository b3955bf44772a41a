/*
 * A RelativeLayout overlay for the reader that switches between a loading GIF, an error tip, a
 * per-chapter batch-subscription panel and a whole-book purchase panel. The batch panel reads
 * subscription options keyed 1001–1004 from a PageFactory and the balance from AccountManager. It
 * formats prices, discounts and labels as colored spans using ReadThemeResources. Every click goes
 * through one onClick, which works out whether the balance covers the price and passes the
 * purchase or task request to an OnReadPayListener. Callers inject the PageFactory and listener
 * through setters; without a PageFactory, showSubscribeState does nothing. The selected option
 * sits in a static field that is shared by all instances.
 */
package com.cyralin.novel.ui.readerengine.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookSubscribleChoice;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.readerengine.PageFactory;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.view.OnReadPayListener;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 书籍预加载界面
 */
public class ReadLoadAndShowView extends RelativeLayout implements View.OnClickListener {

    /**
     * One GIF view serves both the loading animation and the load-error icon. startLoading and
     * showLoadingErrorIcon swap its drawable, while showLoading and showMessage toggle its
     * visibility.
     */
    private GifImageView loadingView;
    private LinearLayout errorLayout;

    private ImageView tipImage;
    private TextView tipText;

    private LinearLayout productLayout1;
    private LinearLayout productLayout2;
    private LinearLayout productLayout3;
    private LinearLayout productLayout4;
    /**
     * Maps each choice id 1001–1004 to its option row, so setThemePatchButtonBg can repaint every
     * row in one loop. It is filled in initView.
     */
    private Map<Integer, LinearLayout> productLayouts;
    private TextView productText1;
    private TextView productText2;
    private TextView productText3;
    private TextView productText4;

    private TextView patchPriceText;
    private TextView vipPriceText;
    private TextView costPriceText;
    private TextView fullPriceText;
    private TextView fullVipText;
    private TextView fullVipTaskText;
    private TextView vipTaskText;
    private TextView fullVipPriceText;
    private TextView fullCostPriceText;
    private TextView balanceText;

    private TextView patchTitleText;
    private TextView fullTitleText;
    private TextView vipTitleText;
    private TextView fullVipTitleText;
    private TextView costTitleText;
    private TextView fullCostTitleText;
    private TextView balanceTitleText;

    private LinearLayout readPayLayout;
    private LinearLayout fullReadPayLayout;

    private CheckBox subscribeCheckBox;
    private Button subscribeButton;
    private Button fullSubscribeButton;

    private TextView lineDriver1;
    private TextView lineDriver2;
    private TextView lineDriver3;
    private TextView subscriptionTipsText;
    private TextView balanceTaskText;
    /**
     * Set through setTuchUp. When true, setChekBoxSubs ticks the auto-subscribe box for subState 1
     * whenever the current chapter is not the stored target.
     */
    private boolean autoSubscribe;

    private TextView subscribeCountText;

    private OnReadPayListener readPayListener;
    private PageFactory pageFactory;
    /**
     * Because the field is static, one selection is shared by every instance of this view, and
     * each new instance resets it to 1001 in initView. It is converted to a string key with
     * CommonUtils.intToString before each getSubscribeChoice lookup.
     */
    private static int selectedChoiceId = 1001;//当前选中的产品类型
    /**
     * Written just before each onBatchSubscribe or onFullSubscribe call and passed along with it.
     * Nothing else in this class reads it.
     */
    private boolean canAfford;//判断当前是否可以购买

    /**
     * Kept by showChapter so the full-book purchase click can read the book's current price. Until
     * showChapter has run with a book, that click returns early.
     */
    private ChapterRead chapterRead;

    /**
     * Maps VIP levels 1–4 to the card names shown in setBookFullVip. Other levels have no entry
     * and get no rebuilt text.
     */
    private Map<Integer, String> vipLevelNames;
    public ReadLoadAndShowView(Context context) {
        super(context);
        initView();
    }

    public ReadLoadAndShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReadLoadAndShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public ReadLoadAndShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 初始化界面组件
     */
    public void initView() {
        // Both maps must exist before the code below fills them. The four ids put into
        // productLayouts are the only choice keys this class ever looks up.
        productLayouts = new HashMap<>();
        vipLevelNames = new HashMap<>();
        vipLevelNames.put(1, "月卡");
        vipLevelNames.put(2, "季卡");
        vipLevelNames.put(3, "半年卡");
        vipLevelNames.put(4, "年卡");
        // Inflating with this as the root attaches the layout's children directly, so every
        // findViewById below searches that layout. All later methods assume these lookups found
        // their views.
        LayoutInflater.from(getContext()).inflate(R.layout.load_show_read_view, this);
        loadingView = (GifImageView) findViewById(R.id.gifLoading);
        errorLayout = (LinearLayout) findViewById(R.id.ll_err_audit);
        tipImage = (ImageView) findViewById(R.id.image_book_tip);
        tipText = (TextView) findViewById(R.id.tv_book_tip);
        productLayout1 = (LinearLayout) findViewById(R.id.llProduct1);
        productLayout2 = (LinearLayout) findViewById(R.id.llProduct2);
        productLayout3 = (LinearLayout) findViewById(R.id.llProduct3);
        productLayout4 = (LinearLayout) findViewById(R.id.llProduct4);
        productLayouts.put(1001, productLayout1);
        productLayouts.put(1002, productLayout2);
        productLayouts.put(1003, productLayout3);
        productLayouts.put(1004, productLayout4);
        productText1 = (TextView) findViewById(R.id.tvProduct1);
        productText2 = (TextView) findViewById(R.id.tvProduct2);
        productText3 = (TextView) findViewById(R.id.tvProduct3);
        productText4 = (TextView) findViewById(R.id.tvProduct4);
        patchPriceText = (TextView) findViewById(R.id.bookPatchPice);
        fullPriceText = (TextView) findViewById(R.id.bookFullPice);
        vipTaskText = (TextView) findViewById(R.id.bookVipTask);
        fullVipText = (TextView) findViewById(R.id.bookFullVip);
        fullVipTaskText = (TextView) findViewById(R.id.bookFullVipTask);
        vipPriceText = (TextView) findViewById(R.id.bookVipPice);
        fullVipPriceText = (TextView) findViewById(R.id.bookFullVipPice);
        costPriceText = (TextView) findViewById(R.id.bookCostPice);
        fullCostPriceText = (TextView) findViewById(R.id.bookFullCostPice);
        balanceText = (TextView) findViewById(R.id.bookBalanceNum);
        patchTitleText = (TextView) findViewById(R.id.bookPatchTitle);
        fullTitleText = (TextView) findViewById(R.id.bookFullTitle);
        vipTitleText = (TextView) findViewById(R.id.bookVipTitle);
        fullVipTitleText = (TextView) findViewById(R.id.bookFullVipTitle);
        costTitleText = (TextView) findViewById(R.id.bookCostTitle);
        fullCostTitleText = (TextView) findViewById(R.id.bookFullCostTitle);
        balanceTitleText = (TextView) findViewById(R.id.bookBalanceTitle);

        readPayLayout = (LinearLayout) findViewById(R.id.llBookReadPay);
        fullReadPayLayout = (LinearLayout) findViewById(R.id.llBookFullReadPay);
        subscribeCheckBox = (CheckBox) findViewById(R.id.ckBoxSubSelect);
        subscribeButton = (Button) findViewById(R.id.btnSubscription);
        fullSubscribeButton = (Button) findViewById(R.id.btnFullSubscription);
        lineDriver1 = (TextView) findViewById(R.id.lineGayDrvier1);
        lineDriver2 = (TextView) findViewById(R.id.lineGayDrvier2);
        lineDriver3 = (TextView) findViewById(R.id.lineGayDrvier3);
        subscriptionTipsText = (TextView) findViewById(R.id.tv_subscription_tips);
        balanceTaskText = (TextView) findViewById(R.id.bookBalanceTask);
        subscribeCountText = (TextView) findViewById(R.id.bookSubscriblCounts);

        // Resetting the static field here means that building any new instance puts every existing
        // instance back on the first option.
        selectedChoiceId = 1001;
        // None of the show methods changes this view's own visibility; they only toggle child
        // panels. The caller therefore has to make the view visible itself.
        setVisibility(INVISIBLE);
        // One listener handles all these clicks, and onClick tells them apart by view id. The
        // balance-task and the two VIP links get the same listener later, in setPatchTaskText,
        // setVipTaskText and setFullVipDiscountText. Those links respond only after
        // showSubscribeState or showChapter has run.
        subscribeCheckBox.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        fullSubscribeButton.setOnClickListener(this);
        productLayout1.setOnClickListener(this);
        productLayout2.setOnClickListener(this);
        productLayout3.setOnClickListener(this);
        productLayout4.setOnClickListener(this);
        subscriptionTipsText.setOnClickListener(this);

        // Runs last because it colors views that the lookups above must already have found.
        applyThemeColors();
    }

    /**
     * In the loading state the themed background covers the page and only the GIF is visible. Pair
     * it with startLoading to make sure the GIF shows the animation rather than the error icon.
     */
    public void showLoading() {
        setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        loadingView.setVisibility(VISIBLE);
        errorLayout.setVisibility(INVISIBLE);
        readPayLayout.setVisibility(INVISIBLE);
        fullReadPayLayout.setVisibility(INVISIBLE);
    }

    /**
     *显示加载错误的提示图片
     */
    public void showLoadingErrorIcon(){
        // Changes only the drawable and leaves visibility alone, so the icon appears in whichever
        // state is current.
        if (loadingView != null){
            loadingView.setImageResource(R.drawable.loding_state_icon);
        }
    }

    /**
     * 显示正在加载动画
     */
    public void startLoading(){
        if (loadingView != null){
            loadingView.setImageResource(R.drawable.common_loading_gif);
        }
    }

    /**
     * 显示异常错误码
     *
     * @param tipIcon 提示图标
     * @param tipText 提示文字
     */
    public void showMessage(int tipIcon, String tipText) {
        // In the error state the view uses the same opaque background as loading, hides the GIF
        // and both purchase panels, and shows the tip icon and text.
        setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        loadingView.setVisibility(INVISIBLE);
        errorLayout.setVisibility(VISIBLE);
        readPayLayout.setVisibility(INVISIBLE);
        fullReadPayLayout.setVisibility(INVISIBLE);
        tipImage.setImageResource(tipIcon);
        // The this qualifier is needed because the tipText parameter shadows the field of the same
        // name.
        this.tipText.setText(tipText);
    }

    /**
     * Reads every color again from ReadThemeResources on each call, so calling it after a theme
     * change repaints panel backgrounds, titles and dividers. Price texts carry their own color
     * spans and change color only when they are rebuilt.
     */
    public void applyThemeColors() {
        readPayLayout.setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        fullReadPayLayout.setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        patchTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
        vipTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
        costTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
        balanceTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
        subscriptionTipsText.setTextColor(ReadThemeResources.chapterVipPriceColor());

        lineDriver1.setBackgroundColor(ReadThemeResources.readDividerColor());
        lineDriver2.setBackgroundColor(ReadThemeResources.readDividerColor());
        lineDriver3.setBackgroundColor(ReadThemeResources.readDividerColor());
        fullTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
        fullVipTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
        fullCostTitleText.setTextColor(ReadThemeResources.chapterTitleColor());
    }

    public void showSubscribeState(final String bookId, final int subState) {
        // Nothing happens unless a PageFactory is set and it has an entry for the selected choice.
        // Otherwise the previous state stays on screen.
        if (pageFactory != null && pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId)) != null) {
            // The background is transparent here, unlike the loading and error states, which fill
            // with the theme background.
            setBackgroundColor(Color.TRANSPARENT);
            loadingView.setVisibility(INVISIBLE);
            errorLayout.setVisibility(INVISIBLE);
            readPayLayout.setVisibility(VISIBLE);

            applyThemeColors();
            // Each helper looks up the selected choice again by its string key. A helper that
            // finds no entry leaves its text unchanged, and setProductTexts rebuilds all four
            // option labels.
            setPatchTaskText();
            setVipTaskText();
            setPatchChoiceButtonBg(selectedChoiceId);
            setProductTexts();
            setPatchPrices(CommonUtils.intToString(selectedChoiceId));
            setVipPrices(CommonUtils.intToString(selectedChoiceId));
            setCostPrices(CommonUtils.intToString(selectedChoiceId));
            // The balance string comes straight from the account info and is shown as given,
            // followed by the coin suffix.
            setBalance(AccountManager.getInstance().getAccountInfo().getBalance());

            setChekBoxSubs(subState);

            // Runs on every successful show and always writes true, whatever the checkbox shows.
            // Within this class, the checkbox click branch of onClick is the only other writer of
            // this per-book flag.
            ReadPreferences.getInstance().setSubscribed(bookId, true);
        }
    }

    /**
     * Following the inline notes, subState 1 means automatic and 2 means manual. Any other value,
     * or subState 1 without autoSubscribe or on the current target, leaves the box as it is. This
     * method never unchecks the box, and it needs pageFactory to be non-null.
     */
    private void setChekBoxSubs(int subState) {
        boolean isCurrent = pageFactory.isCurrentTarget();
        if (subState == 1
                && autoSubscribe && (!isCurrent)) { //打开即选中（打开开关 && 不是目标章节）
            subscribeCheckBox.setChecked(true);
            //设置目标章节
            pageFactory.setTargetRowkey(pageFactory.getCurrentRowkey());
        } else if (subState == 2) {// 手工订阅
            subscribeCheckBox.setChecked(true);
        }
    }

    /**
     * Stores the flag and, when it is true, applies the subState 1 rule to the box at once.
     * Because setChekBoxSubs dereferences pageFactory, setmPageFactory must run before this is
     * called with true.
     */
    public void setTuchUp(boolean isTuchUp) {
        this.autoSubscribe = isTuchUp;
        if (autoSubscribe) {
            setChekBoxSubs(1);
        }
    }

    @SuppressLint("StringFormatInvalid")
    public void showChapter(ChapterRead chapterRead) {
        // A missing chapter or book leaves both the screen state and the stored chapterRead
        // untouched.
        if (chapterRead == null || chapterRead.getBook() == null) {
            return;
        }
        this.chapterRead = chapterRead;
        setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(INVISIBLE);
        errorLayout.setVisibility(INVISIBLE);
        // Only this panel is switched on here; readPayLayout keeps whatever visibility it had
        // before.
        fullReadPayLayout.setVisibility(VISIBLE);
        applyThemeColors();
        // All four values arrive as strings from the book and are shown without parsing. Only the
        // full-purchase click parses getVirtualCurrentPrice.
        setBookFullPice(chapterRead.getBook().getVirtualOriginalPrice());
        setBookFullVipPice(chapterRead.getBook().getVirtualVipDiscountPrice());
        setBookFullVip(chapterRead.getBook().getVipDiscount());
        setFullVipDiscountText();
        setBookFullCostPice(chapterRead.getBook().getVirtualCurrentPrice());
    }

    private void setBookFullPice(String fullPrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(fullPrice).append("书币");
        builder.setSpan(new ForegroundColorSpan(ReadThemeResources.chapterPayInfoColor()), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullPriceText.setText(builder);
    }

    private void setBookFullVipPice(String vipPrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The minus sign marks the amount as a deduction and is added only for a non-empty value
        // other than "0". For example, "30" gives "-30书币" and "0" gives "0书币".
        if (!CommonUtils.isEmpty(vipPrice)&&!"0".equals(vipPrice)) {
            builder.append("-");
        }
        builder.append(vipPrice).append("书币");
        builder.setSpan(new ForegroundColorSpan(ReadThemeResources.chapterPayInfoColor()), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullVipPriceText.setText(builder);
    }


    /**
     * Uses the same fixed label and styling as setVipTaskText, but for the full-book panel's link.
     * Its click listener is attached here, so the link responds only after showChapter.
     */
    private void setFullVipDiscountText() {
        String vipDiscountLabel = "会员再享8折";
        SpannableString styledText = new SpannableString(vipDiscountLabel);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#13cbd7")), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new UnderlineSpan(), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullVipTaskText.setOnClickListener(this);
        fullVipTaskText.setText(styledText);

    }

    private void setBookFullCostPice(String fullCostPrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(fullCostPrice).append("书币");
        // The accent hex is parsed by Color.parseColor on every call, and that method throws
        // IllegalArgumentException for a string that is not a valid color.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(ReadThemeResources.readAccentHex())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullCostPriceText.setText(builder);
    }


    /**
     * A level of 0 or below hides the discount text and shows the VIP signup link; any positive
     * level does the reverse.
     */
    private void setBookFullVip(String discount) {
        int vipLevel = AccountManager.getInstance().getAccountInfo().getVipLv();
        fullVipText.setVisibility(vipLevel > 0 ? VISIBLE : GONE);
        fullVipTaskText.setVisibility(vipLevel > 0 ? GONE : VISIBLE);
        // Text and background are rebuilt only for levels that have a name in vipLevelNames. For
        // example, level 2 with discount "8" gives "季卡8折". For a level above 4, fullVipText
        // becomes visible but keeps whatever text it had before.
        if (vipLevel > 0 && vipLevel <= 4) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String vip = vipLevelNames.get(vipLevel);
            builder.append(vip + discount + "折");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(ReadThemeResources.readAccentHex())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullVipText.setText(builder);
            fullVipText.setBackgroundResource(ReadThemeResources.vipDiscountBackgroundRes());
        }
    }

    /**
     * 设置下面包月内容
     */
    private void setProductTexts() {
        // Builds all four labels on every call, whichever option is selected. An option with no
        // entry gets empty text.
        productText1.setText(buildProductText(CommonUtils.intToString(1001)));
        productText2.setText(buildProductText(CommonUtils.intToString(1002)));
        productText3.setText(buildProductText(CommonUtils.intToString(1003)));
        productText4.setText(buildProductText(CommonUtils.intToString(1004)));
    }


    /**
     * Returns an empty builder when pageFactory is null or the choice is missing. As a side effect
     * it overwrites the shared subscribeCount and availableCount fields.
     */
    private SpannableStringBuilder buildProductText(String choice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (pageFactory != null && pageFactory.getSubscribeChoice(choice) != null) {
            float discount = pageFactory.getSubscribeChoice(choice).getDiscount();
            String desc = pageFactory.getSubscribeChoice(choice).getDesc();
            builder.append(desc);
            builder.setSpan(new ForegroundColorSpan(ReadThemeResources.patchButtonColor()), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(com.scwang.smartrefresh.layout.e.b.a(17.0f), false), 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Dividing by 1.0f changes nothing, so this test is discount < 1. A fraction such as
            // 0.85 means the option is discounted; a value of 1 or more adds no suffix.
            if (discount / 1.0f < 1) {
                // Converts the fraction to the tenths scale with one decimal. For example, 0.85
                // becomes round(85.0) = 85, then 8.5, giving "  8.5折".
                float discountNum = Math.round(discount * 100.0f) / 10.0f;
                String discountString = "  " + CommonUtils.floatToString(discountNum) + "折";
                builder.append(discountString);
                // The spans start one character past the description, so the first of the two
                // leading spaces stays unstyled.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(ReadThemeResources.readButtonHex())), desc.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(com.scwang.smartrefresh.layout.e.b.a(15.0f), false), desc.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            subscribeCount = pageFactory.getSubscribeChoice(choice).getSubscribeCount();
            availableCount = pageFactory.getRemainingChapters();
            // When fewer chapters remain than the option covers, a mask-color span is laid over
            // the whole label on top of the earlier color spans. The option click branches use the
            // same comparison to refuse the selection.
            if (availableCount < subscribeCount) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(ReadThemeResources.maskHex())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Scratch values overwritten by buildProductText, setPatchChoiceButtonBg, setCostPrices and
     * the option click branches. Each one is read only right after it is set.
     */
    private int subscribeCount;//订阅数
    private int availableCount;//剩余可订阅的章数

    /**
     * 处理包月选项背景颜色
     *
     * @param productChoice
     */
    private void setPatchChoiceButtonBg(int productChoice) {
        // When the option does not fit, -1 is passed; it matches none of the keys 1001–1004, so
        // every row gets the theme background. For example, 30 chapters remaining and an option of
        // 50 gives -1. A missing choice leaves all backgrounds untouched.
        BookSubscribleChoice subscribeChoice = pageFactory.getSubscribeChoice(CommonUtils.intToString(productChoice));
        if (subscribeChoice != null) {
            subscribeCount = subscribeChoice.getSubscribeCount();
            availableCount = pageFactory.getRemainingChapters();
            setThemePatchButtonBg(availableCount < subscribeCount ? -1 : productChoice);
        }

    }

    /**
     * choice is an Integer and productChoice an int, so == unboxes choice and compares the values.
     */
    private void setThemePatchButtonBg(int productChoice) {
        for (Integer choice : productLayouts.keySet()) {
            productLayouts.get(choice).setBackgroundResource
                    (choice == productChoice ? R.drawable.shape_subscribe_pressed
                            : ReadThemeResources.subscribeBackgroundRes());
        }
    }

    /**
     * Hold the last batch discount and deducted amount between the lookup in setPatchPrices and
     * the text it builds.
     */
    private float batchDiscount;//折扣
    private int batchDiscountPrice;

    private void setPatchPrices(final String choice) {
        BookSubscribleChoice subscribeChoice = pageFactory.getSubscribeChoice(choice);
        if (subscribeChoice != null) {
            batchDiscountPrice = subscribeChoice.getBatchDiscountPrice();
            batchDiscount = subscribeChoice.getBatchDiscount();
            SpannableStringBuilder patchBuilder = new SpannableStringBuilder();
            // The minus sign is added only for a non-zero amount; 0 prints "0书币".
            if (batchDiscountPrice != 0) {
                patchBuilder.append("-");
            }
            patchBuilder.append(CommonUtils.intToString(batchDiscountPrice)).append("书币");
            // Here the discount is on a 0–10 scale, where both 10 and 0 mean no suffix. For
            // example, amount 12 with discount 8.5 gives "-12书币  (8.5折)". buildProductText, by
            // contrast, treats a discounted value as a fraction below 1.
            if (batchDiscount != 0 && batchDiscount != 10) {
                patchBuilder.append("  ").append("(").append(CommonUtils.floatToString(batchDiscount)).append("折").append(")");
            }
            patchBuilder.setSpan(new ForegroundColorSpan(ReadThemeResources.chapterPayInfoColor()), 0, patchBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            patchPriceText.setText(patchBuilder);
        }
    }

    private int vipDiscountPrice;
    private float vipDiscount;

    private void setVipPrices(final String choice) {
        BookSubscribleChoice subscribeChoice = pageFactory.getSubscribeChoice(choice);
        if (subscribeChoice != null) {
            vipDiscountPrice = subscribeChoice.getVipDiscountPrice();
            vipDiscount = subscribeChoice.getVipDiscount();

            // The VIP upsell link shows only when vipDiscount is exactly 10, which is the value
            // that also suppresses the discount suffix below.
            vipTaskText.setVisibility((vipDiscount == 10f) ? VISIBLE : GONE);

            SpannableStringBuilder vipBuilder = new SpannableStringBuilder();
            if (vipDiscountPrice != 0) {
                vipBuilder.append("-");
            }
            vipBuilder.append(CommonUtils.intToString(vipDiscountPrice)).append("书币");
            // Same rule as the batch text: a discount of 0 or 10 adds no suffix.
            if (vipDiscount != 0 && vipDiscount != 10) {
                vipBuilder.append("  ").append("(").append(CommonUtils.floatToString(vipDiscount)).append("折").append(")");
            }
            vipBuilder.setSpan(new ForegroundColorSpan(ReadThemeResources.chapterPayInfoColor()), 0, vipBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipPriceText.setText(vipBuilder);
        }
    }

    private void setCostPrices(final String choice) {
        BookSubscribleChoice subscribeChoice = pageFactory.getSubscribeChoice(choice);
        if (subscribeChoice != null) {
            realSubscribeCount = subscribeChoice.getRealSubscribeCounts();
            subscribeCount = subscribeChoice.getSubscribeCount();

            // The real-count line is hidden when it equals the nominal count. Otherwise a real
            // count of 48 against 50 shows "(实订48章)".
            if (realSubscribeCount == subscribeCount) {
                subscribeCountText.setVisibility(GONE);
            } else {
                SpannableStringBuilder realSubscribeBuilder = new SpannableStringBuilder();
                realSubscribeBuilder.append("(").append("实订").
                        append(CommonUtils.intToString(realSubscribeCount)).append("章").append(")");
                realSubscribeBuilder.setSpan(new ForegroundColorSpan(ReadThemeResources.chapterPayInfoColor()), 0, realSubscribeBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                realSubscribeBuilder.setSpan(new AbsoluteSizeSpan(com.scwang.smartrefresh.layout.e.b.a(14.0f), false), 0, realSubscribeBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                subscribeCountText.setVisibility(VISIBLE);
                subscribeCountText.setText(realSubscribeBuilder);
            }
            // The cost line shows the choice's final discount price in the accent color. The click
            // handler compares the same getter with the balance.
            finalDiscountPrice = subscribeChoice.getFinalDiscountPrice();
            SpannableStringBuilder costBuilder = new SpannableStringBuilder();
            costBuilder.append(CommonUtils.intToString(finalDiscountPrice)).append("书币");
            costBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(ReadThemeResources.readAccentHex())), 0, costBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            costPriceText.setText(costBuilder);
        }
    }

    /**
     * 实订章数
     */
    private int realSubscribeCount;
    /**
     * 最终价格
     */
    private int finalDiscountPrice;

    /**
     * @see #setVipPrices(String)
     */
    private void setVipTaskText() {
        // Attaches the listener on each call, which replaces the same listener again. The label is
        // fixed and does not come from vipDiscount.
        String vipDiscountLabel = "会员再享8折";
        SpannableString styledText = new SpannableString(vipDiscountLabel);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#13cbd7")), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new UnderlineSpan(), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipTaskText.setOnClickListener(this);
        vipTaskText.setText(styledText);
    }

    /**
     * @see #showSubscribeState(String, int)
     */
    private void setPatchTaskText() {
        // Called from showSubscribeState, so the balance-task link responds to clicks only after
        // that method has run.
        String taskLabel = "做任务赚书币";
        SpannableString styledText = new SpannableString(taskLabel);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#13cbd7")), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new UnderlineSpan(), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceTaskText.setOnClickListener(this);
        balanceTaskText.setText(styledText);
    }

    private void setBalance(String balance) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(balance).append("书币");
        builder.setSpan(new ForegroundColorSpan(ReadThemeResources.chapterPayInfoColor()), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceText.setText(builder);
    }


    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click is delivered, while the tips text flips the
        // box by hand here, so both paths end with the new state persisted. If the listener or
        // pageFactory is null, the checkbox still toggles on screen but nothing is saved or
        // reported.
        if (v.getId() == R.id.ckBoxSubSelect || v.getId() == R.id.tv_subscription_tips) {
            if (readPayListener != null  && pageFactory != null) {
                if (v.getId() == R.id.tv_subscription_tips)
                    subscribeCheckBox.setChecked(!subscribeCheckBox.isChecked());
                String activeBookId = pageFactory.getBookId();
                ReadPreferences.getInstance().setSubscribed(activeBookId, subscribeCheckBox.isChecked());

                readPayListener.onAutoSubscribeChanged(pageFactory.getChapterIndex());
            }
        } else if (v.getId() == R.id.btnSubscription) {

            if (pageFactory != null) {
                // Uses the option currently highlighted by selectedChoiceId. For example, a price
                // of 120 against a balance of "100" gives canAfford false, and an equal price
                // gives true. The listener is called either way and decides what to do.
                BookSubscribleChoice subscribeChoiceBean = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId));
                if (subscribeChoiceBean != null) {
                    String balance = AccountManager.getInstance().getAccountInfo().getBalance();
                    finalDiscountPrice = subscribeChoiceBean.getFinalDiscountPrice();
                    if (finalDiscountPrice > CommonUtils.parseNumber(balance)) {
                        canAfford = false;
                    } else {
                        canAfford = true;
                    }

                    if (readPayListener != null) {
                        readPayListener.onBatchSubscribe(pageFactory.getChapterIndex(), selectedChoiceId, canAfford);
                    }
                }
            }
        } else if (v.getId() == R.id.btnFullSubscription) {
            // A full-book purchase needs showChapter to have stored a chapter with a book.
            if (chapterRead == null || chapterRead.getBook() == null) {
                return;
            }

            if (pageFactory != null) {
                // The event is reported before the listener check, so it is sent on every such
                // click once pageFactory and the chapter are present.
                ReportManager.getInstance().reportEvent("279");
                String balance = AccountManager.getInstance().getAccountInfo().getBalance();
                // Both the price and the balance are strings, so both are parsed with
                // CommonUtils.parseNumber before comparing.
                if (CommonUtils.parseNumber(chapterRead.getBook().getVirtualCurrentPrice()) > CommonUtils.parseNumber(balance)) {
                    canAfford = false;
                } else {
                    canAfford = true;
                }
                if (readPayListener != null) {
                    // The second argument is always true in this branch.
                    readPayListener.onFullSubscribe(pageFactory.getChapterIndex(), true, canAfford);
                }
            }
        } else if (v.getId() == R.id.bookBalanceTask) {//做任务赚书币
            ReportManager.getInstance().reportEvent("123");
            if (readPayListener != null && pageFactory != null) {
                readPayListener.onEarnCoinsTask(pageFactory.getChapterIndex());
            }
        } else if (v.getId() == R.id.bookVipTask || v.getId() == R.id.bookFullVipTask) {//成为vip
            if (v.getId() == R.id.bookVipTask)
                ReportManager.getInstance().reportEvent("250");
            else
                ReportManager.getInstance().reportEvent("280");
            // Opens the VIP page only when ensureLogin returns true; the event above is reported
            // in both cases.
            if (LoginUtils.ensureLogin()) {
                BookWebActivity.start(getContext(), ApiUrls.VIP_PAGE_URL);
            }
        } else if (v.getId() == R.id.llProduct1) {
            // The selection moves only when the option fits the remaining chapters; otherwise the
            // click is ignored and the previous option and prices stay. Prices are redrawn before
            // selectedChoiceId changes, and the highlight comes last. Unlike the other three
            // options, this branch reports no event.
            if (pageFactory != null) {
                BookSubscribleChoice bookSubscribleChoiceBean = pageFactory.getSubscribeChoice(CommonUtils.intToString(1001));
                if (bookSubscribleChoiceBean != null) {
                    subscribeCount = bookSubscribleChoiceBean.getSubscribeCount();
                    availableCount = pageFactory.getRemainingChapters();
                    if (availableCount >= subscribeCount) {
                        setPatchPrices(CommonUtils.intToString(1001));
                        setVipPrices(CommonUtils.intToString(1001));
                        setCostPrices(CommonUtils.intToString(1001));
                        selectedChoiceId = 1001;
                        setPatchChoiceButtonBg(selectedChoiceId);
                    }
                }
            }

        } else if (v.getId() == R.id.llProduct2) {
            if (pageFactory != null) {
                BookSubscribleChoice bookSubscribleChoiceBean = pageFactory.getSubscribeChoice(CommonUtils.intToString(1002));
                if (bookSubscribleChoiceBean != null) {
                    subscribeCount = bookSubscribleChoiceBean.getSubscribeCount();
                    availableCount = pageFactory.getRemainingChapters();
                    if (availableCount >= subscribeCount) {
                        setPatchPrices(CommonUtils.intToString(1002));
                        setVipPrices(CommonUtils.intToString(1002));
                        setCostPrices(CommonUtils.intToString(1002));
                        selectedChoiceId = 1002;
                        setPatchChoiceButtonBg(selectedChoiceId);
                        // Looks up again the entry already fetched above. The reported event id is
                        // 30000 plus the count, so a count of 10 is reported as "30010".
                        BookSubscribleChoice bookSubscribleChoiceBean1 = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId));
                        if (bookSubscribleChoiceBean1 == null) {
                            subscribeCount = 10;
                        } else {
                            subscribeCount = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId)).getSubscribeCount();

                        }
                        ReportManager.getInstance().reportEvent(CommonUtils.intToString(30000 + subscribeCount));
                    }
                }
            }

        } else if (v.getId() == R.id.llProduct3) {
            if (pageFactory != null) {
                BookSubscribleChoice bookSubscribleChoiceBean = pageFactory.getSubscribeChoice(CommonUtils.intToString(1003));
                if (bookSubscribleChoiceBean != null) {
                    subscribeCount = bookSubscribleChoiceBean.getSubscribeCount();
                    availableCount = pageFactory.getRemainingChapters();
                    if (availableCount >= subscribeCount) {
                        setPatchPrices(CommonUtils.intToString(1003));
                        setVipPrices(CommonUtils.intToString(1003));
                        setCostPrices(CommonUtils.intToString(1003));
                        selectedChoiceId = 1003;
                        setPatchChoiceButtonBg(selectedChoiceId);
                        // Same lookup and report as the second option; for example, a count of 50
                        // is reported as "30050".
                        BookSubscribleChoice bookSubscribleChoiceBean1 = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId));
                        if (bookSubscribleChoiceBean1 == null) {
                            subscribeCount = 50;
                        } else {
                            subscribeCount = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId)).getSubscribeCount();
                        }
                        ReportManager.getInstance().reportEvent(CommonUtils.intToString(30000 + subscribeCount));

                    }
                }
            }
        } else if (v.getId() == R.id.llProduct4) {
            if (pageFactory != null) {
                BookSubscribleChoice bookSubscribleChoiceBean = pageFactory.getSubscribeChoice(CommonUtils.intToString(1004));
                if (bookSubscribleChoiceBean != null) {
                    subscribeCount = bookSubscribleChoiceBean.getSubscribeCount();
                    availableCount = pageFactory.getRemainingChapters();
                    if (availableCount >= subscribeCount) {
                        setPatchPrices(CommonUtils.intToString(1004));
                        setVipPrices(CommonUtils.intToString(1004));
                        setCostPrices(CommonUtils.intToString(1004));
                        selectedChoiceId = 1004;
                        setPatchChoiceButtonBg(selectedChoiceId);
                        // Same lookup and report as the other options. The order of the sum makes
                        // no difference: a count of 100 gives "30100".
                        BookSubscribleChoice bookSubscribleChoiceBean1 = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId));
                        if (bookSubscribleChoiceBean1 == null) {
                            subscribeCount = 100;
                        } else {
                            subscribeCount = pageFactory.getSubscribeChoice(CommonUtils.intToString(selectedChoiceId)).getSubscribeCount();
                        }
                        ReportManager.getInstance().reportEvent(CommonUtils.intToString(subscribeCount + 30000));
                    }
                }
            }
        }
    }


    /**
     * Must be called before showSubscribeState can show anything and before setTuchUp(true).
     */
    public void setmPageFactory(PageFactory pageFactory) {
        this.pageFactory = pageFactory;
    }
    /**
     * Without a listener, purchase, task and checkbox clicks are not delivered anywhere. The VIP
     * links still open their page, because they do not use the listener.
     */
    public void setmOnReadPayListener(OnReadPayListener readPayListener) {
        this.readPayListener = readPayListener;
    }
}
