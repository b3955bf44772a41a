package com.cyralin.novel;

import com.cyralin.mopnovel.R;

/**
 * The reader module's view of the app's resources: each field is the R value of the same name.
 * Areas add the names their files use.
 */
public final class AppResourceIds {

    public static final class ResLayout {
        public static final int base_read_text = R.layout.base_read_text;
        public static final int read_load_show_view = R.layout.read_load_show_view;
    }

    public static final class ResId {
        public static final int reader_view = R.id.reader_view;
        public static final int readLoadShowView = R.id.readLoadShowView;
        public static final int readNativeAdView = R.id.readNativeAdView;
        public static final int rlReadBottom = R.id.rlReadBottom;
        public static final int progreeBarBattery = R.id.progreeBarBattery;
        public static final int tvProgreeRead = R.id.tvProgreeRead;
        public static final int tvTimeRead = R.id.tvTimeRead;
        public static final int gifLoading = R.id.gifLoading;
        public static final int ll_err_audit = R.id.ll_err_audit;
        public static final int image_book_tip = R.id.image_book_tip;
        public static final int tv_book_tip = R.id.tv_book_tip;
        public static final int llBookReadPay = R.id.llBookReadPay;
        public static final int bookChapterPice = R.id.bookChapterPice;
        public static final int bookBalanceNum = R.id.bookBalanceNum;
        public static final int ckBoxSubSelect = R.id.ckBoxSubSelect;
        public static final int btnSubscription = R.id.btnSubscription;
        public static final int lineGayDrvier = R.id.lineGayDrvier;
        public static final int tv_subscription_tips = R.id.tv_subscription_tips;
    }

    public static final class ResDrawable {
        public static final int book_not_reviewed = R.drawable.book_not_reviewed;
        public static final int no_novel_icon = R.drawable.no_novel_icon;
    }

    public static final class ResString {
        public static final int recharge_subscribe = R.string.recharge_subscribe;
        public static final int subscribe_this_chapter = R.string.subscribe_this_chapter;
    }

    public static final class ResColor {
    }

    public static final class ResStyle {
    }
}
