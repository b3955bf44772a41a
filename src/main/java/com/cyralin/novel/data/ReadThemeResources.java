/*
 * Maps the reading theme number to colors, color strings and drawables for the reader screen.
 * Every getter except setThemeBackground and buildThemeList reads ReadPreferences.getReadTheme()
 * afresh on each call, so a theme or night-mode change shows on the next lookup with nothing
 * cached here. Themes 0 to 4 come from the stored choice and 5 appears only while the night flag
 * is on; any other number falls to each switch's default branch. Colors are resolved with
 * ContextCompat against AppContextHolder's context.
 */
package com.cyralin.novel.data;

import android.support.v4.content.ContextCompat;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.model.ReadTheme;
import com.cyralin.novel.view.CircleImageView;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ReadThemeResources {

    /**
     * Sets the swatch image for themes 0 to 4 only; 5 or any other number leaves the view's
     * current image untouched.
     */
    public static void setThemeBackground(int theme, CircleImageView mTheme) {
        switch (theme) {
            case 0:
                mTheme.setImageResource(R.drawable.theme_white_bg);
                break;
            case 1:
                mTheme.setImageResource(R.drawable.theme_yellow_bg);
                break;
            case 2:
                mTheme.setImageResource(R.drawable.theme_red_bg);
                break;
            case 3:
                mTheme.setImageResource(R.drawable.theme_green_bg);
                break;
            case 4:
                mTheme.setImageResource(R.drawable.theme_black_bg);
                break;
            default:
                break;
        }
    }

    /**
     * Each theme from 0 to 5 has its own background color, and unknown values get the same color
     * as theme 0. Example: with night mode on, getReadTheme gives 5 and read_theme_night is
     * returned.
     */
    public static int readThemeBackgroundColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_white);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_black);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_theme_white);
                break;
        }
        return ret;
    }

    /**
     * The divider color follows the same one-per-theme pattern, with unknown values matching theme
     * 0.
     */
    public static int readDividerColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_white);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_balck);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.read_drvier_white);
                break;
        }
        return ret;
    }

    /**
     * Returns a "#"-prefixed hex string, not a resolved color int. Themes 0, 1 and 4 and unknown
     * values share one value, 2 and 3 each have their own, and 5 uses "#33FFFFFF".
     */
    public static String readAccentHex() {
        String ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = "#ff9926";
                break;

            case 1:
                ret = "#ff9926";
                break;
            case 2:
                ret = "#ff7200";
                break;
            case 3:
                ret = "#ff8700";
                break;
            case 4:
                ret = "#ff9926";
                break;
            case 5:
                ret = "#33FFFFFF";
                break;
            default:
                ret = "#ff9926";
                break;
        }
        return ret;
    }

    /**
     * One body-text color for each theme from 0 to 5; unknown values take the default branch.
     */
    public static int chapterContentColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_normal);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_black);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_normal);
                break;
        }
        return ret;
    }


    /**
     * Only theme 0 has its own pay-info color; themes 1 to 5 reuse the chapter content color of
     * the same theme, so pay text matches the body text there.
     */
    public static int chapterPayInfoColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_pay_info_normal);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_black);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_content_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_normal);
                break;
        }
        return ret;
    }

    /**
     * One title color for each theme from 0 to 5, with unknown values matching theme 0.
     */
    public static int chapterTitleColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_normal);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_black);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_normal);
                break;
        }
        return ret;
    }

    /**
     * The VIP price color follows the same pattern, unknown values again matching theme 0.
     */
    public static int chapterVipPriceColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_normal);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_black);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_vip_price_normal);
                break;
        }
        return ret;
    }

    /**
     * Starts from shape_subscribe_normal1, and only themes 4 and 5 switch to
     * shape_subscribe_normal2; the empty cases keep the start value.
     */
    public static int subscribeBackgroundRes() {
        int ret = R.drawable.shape_subscribe_normal1;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                break;

            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                ret = R.drawable.shape_subscribe_normal2;
                break;
            case 5:
                ret = R.drawable.shape_subscribe_normal2;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Same strings as readAccentHex for themes 0 to 4 and unknown values, but theme 5 keeps
     * "#ff9926" here, so in night mode the button and the accent differ.
     */
    public static String readButtonHex() {
        String ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = "#ff9926";
                break;

            case 1:
                ret = "#ff9926";
                break;
            case 2:
                ret = "#ff7200";
                break;
            case 3:
                ret = "#ff8700";
                break;
            case 4:
                ret = "#ff9926";
                break;
            case 5:
                ret = "#ff9926";
                break;
            default:
                ret = "#ff9926";
                break;
        }
        return ret;
    }

    /**
     * Themes 0 to 3 reuse the chapter title colors; only themes 4 and 5 have patch_button colors
     * of their own.
     */
    public static int patchButtonColor() {
        int ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_normal);
                break;

            case 1:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_yellow);
                break;
            case 2:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_red);
                break;
            case 3:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_green);
                break;
            case 4:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.patch_button_black);
                break;
            case 5:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.patch_button_night);
                break;
            default:
                ret = ContextCompat.getColor(AppContextHolder.getContext(), R.color.chapter_title_normal);
                break;
        }
        return ret;
    }

    /**
     * Only two results: "#33FFFFFF" for themes 4 and 5, and "#33000000" for every other number.
     */
    public static String maskHex() {
        String ret;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                ret = "#33000000";
                break;

            case 1:
                ret = "#33000000";
                break;
            case 2:
                ret = "#33000000";
                break;
            case 3:
                ret = "#33000000";
                break;
            case 4:
                ret = "#33FFFFFF";
                break;
            case 5:
                ret = "#33FFFFFF";
                break;
            default:
                ret = "#33000000";
                break;
        }
        return ret;
    }

    /**
     * VIP折扣背景
     *
     * @return
     */
    public static int vipDiscountBackgroundRes() {
        // Same split as subscribeBackgroundRes: variant 2 for themes 4 and 5, variant 1 for
        // everything else.
        int ret = R.drawable.shape_read_vip_discount1;
        switch (ReadPreferences.getInstance().getReadTheme()) {
            case 0:
                break;

            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                ret = R.drawable.shape_read_vip_discount2;
                break;
            case 5:
                ret = R.drawable.shape_read_vip_discount2;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Builds one ReadTheme per stored theme 0 to 4 in that order; 5 is not listed, as getReadTheme
     * returns it from the night flag rather than from a stored choice.
     */
    public static List<ReadTheme> buildThemeList(int _470px) {
        int[] themeArray = new int[]{0, 1, 2, 3, 4};
        List<ReadTheme> themeList = new ArrayList<>();

        for (int i = 0; i < themeArray.length; i++) {
            ReadTheme readTheme = new ReadTheme();
            // theme is the only field set on each entry; every other ReadTheme field keeps its
            // default.
            readTheme.theme = themeArray[i];
            themeList.add(readTheme);
        }

        return themeList;
    }
}
