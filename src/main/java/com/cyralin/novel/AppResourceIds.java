/*
 * Gives the reader module named constants for the app's resources, with one nested holder per
 * resource type. Each field copies the R constant of the same name, so the module's code refers to
 * AppResourceIds rather than to R directly and keeps the same spelling. Adding a resource the
 * module needs means adding a line in the matching holder. Removing a resource from the app makes
 * this class fail to compile at that resource's line.
 */
package com.cyralin.novel;

import com.cyralin.mopnovel.R;

/**
 * The reader module's view of the app's resources: each field is the R value of the same name.
 * Areas add the names their files use.
 */
public final class AppResourceIds {

    /**
     * Layout resources for inflation. Names are copied from R exactly, so a layout's file name and
     * its field here must match character for character.
     */
    public static final class ResLayout {
        public static final int common_error_view = R.layout.common_error_view;
        public static final int common_more_view = R.layout.common_more_view;
        public static final int common_nomore_view = R.layout.common_nomore_view;
        public static final int item_book_read_toc_list = R.layout.item_book_read_toc_list;
        public static final int item_read_mark = R.layout.item_read_mark;
        public static final int layout_read_aa_set = R.layout.layout_read_aa_set;
        public static final int novel_brightnes_pop = R.layout.novel_brightnes_pop;
        public static final int base_read_text = R.layout.base_read_text;
        public static final int read_load_show_view = R.layout.read_load_show_view;
    }

    /**
     * View ids. Each must be declared somewhere in the app's resources, in a layout or an ids
     * file. A field here does not say which layout holds the view, so findViewById on a view that
     * lacks it returns null.
     */
    public static final class ResId {
        public static final int recyclerview = R.id.recyclerview;
        public static final int tvTocItem = R.id.tvTocItem;
        public static final int imgePay = R.id.imgePay;
        public static final int tvMarkItem = R.id.tvMarkItem;
        public static final int tvFontsizeMinus = R.id.tvFontsizeMinus;
        public static final int tvFontsizePlus = R.id.tvFontsizePlus;
        public static final int tvFontSize = R.id.tvFontSize;
        public static final int gvTheme = R.id.gvTheme;
        public static final int tvSpecialCover = R.id.tvSpecialCover;
        public static final int tvSpecialSimulation = R.id.tvSpecialSimulation;
        public static final int seekbarLightness = R.id.seekbarLightness;
        public static final int ivBrightnessMinus = R.id.ivBrightnessMinus;
        public static final int ivBrightnessPlus = R.id.ivBrightnessPlus;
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

    /**
     * Drawable resource ids. They are ints to be resolved through Resources or set as a background
     * or image resource; they are not Drawable objects.
     */
    public static final class ResDrawable {
        public static final int suo_icon = R.drawable.suo_icon;
        public static final int shape_left_storke_blue = R.drawable.shape_left_storke_blue;
        public static final int shape_left_storke_gray = R.drawable.shape_left_storke_gray;
        public static final int shape_right_storke_blue = R.drawable.shape_right_storke_blue;
        public static final int shape_right_storke_gray = R.drawable.shape_right_storke_gray;
        public static final int book_not_reviewed = R.drawable.book_not_reviewed;
        public static final int no_novel_icon = R.drawable.no_novel_icon;
    }

    /**
     * String resource ids, to be resolved through getString on a Context before display.
     */
    public static final class ResString {
        public static final int recharge_subscribe = R.string.recharge_subscribe;
        public static final int subscribe_this_chapter = R.string.subscribe_this_chapter;
    }

    /**
     * Color resource ids, not ARGB values. Passing one directly where a color int is expected
     * gives the wrong color, so resolve it through Resources first.
     */
    public static final class ResColor {
        public static final int common_divider_narrow = R.color.common_divider_narrow;
        public static final int theme = R.color.theme;
        public static final int nove_comm_blue = R.color.nove_comm_blue;
        public static final int hint_text_color2 = R.color.hint_text_color2;
        public static final int light_coffee = R.color.light_coffee;
        public static final int text_color5 = R.color.text_color5;
        public static final int white = R.color.white;
    }

    /**
     * Style resource ids, here a single style.
     */
    public static final class ResStyle {
        public static final int AnimBottom = R.style.AnimBottom;
    }
}
