/*
 * Inflates the reader's settings panel and wires three controls: minus and plus buttons that step
 * a font size held in dp, two page-style buttons, and a theme grid. Font size and theme start from
 * ReadPreferences, and flip style starts from the PreferenceHelper key flipStyle. Theme and
 * flip-style changes are written back to those stores, redrawn, and then handed to the
 * OnReadSetingListener. A font-size change only updates the field and the label, and gives the
 * listener the size in px. bindBook supplies the ids that the font-size reports carry.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.ReadThemeAdapter;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.AnimationUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * The reader's settings panel: font size (12-24 dp), theme, and page style (2 slide, 1 curl).
 * Each change is stored and handed to the listener.
 */
public class ReadSettingView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_FONT_SIZE = 24;
    private static final int MIN_FONT_SIZE = 12;

    private final TextView fontSizeText;
    private final TextView coverButton;
    private final TextView simulationButton;
    private final ReadThemeAdapter themeAdapter;
    private int fontSize;
    private String bookId;
    private String chapterKey;
    private OnReadSetingListener listener;

    public ReadSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_read_setting, this);
        // The stored size is in px. It is turned into dp by ScreenUtils.pxToDp and rounded to a
        // whole number, so the plus and minus buttons step by exactly 1.
        fontSize = Math.round(ScreenUtils.pxToDp(ReadPreferences.getInstance().getFontSize()));
        fontSizeText = (TextView) findViewById(R.id.tvFontSize);
        fontSizeText.setText(String.valueOf(fontSize));
        findViewById(R.id.tvFontsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvFontsizePlus).setOnClickListener(this);
        coverButton = (TextView) findViewById(R.id.tvSpecialCover);
        simulationButton = (TextView) findViewById(R.id.tvSpecialSimulation);
        coverButton.setOnClickListener(this);
        simulationButton.setOnClickListener(this);
        // Highlights the stored style before any click; 2 is used when the key has never been
        // written.
        showFlipStyle(PreferenceHelper.getInstance().getInt("flipStyle", 2));

        GridView themeGrid = (GridView) findViewById(R.id.gvTheme);
        themeAdapter = new ReadThemeAdapter(context, ReadThemeResources.buildThemeList(0),
                ReadPreferences.getInstance().getReadTheme());
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A day theme also ends night mode.
                PreferenceHelper.getInstance().putBoolean("isNight", false);
                // The theme is stored as the clicked grid position, so theme indexes must follow
                // the order of the list that buildThemeList returns.
                ReadPreferences.getInstance().setReadTheme(position);
                // refreshTheme reads the theme back from ReadPreferences, so it has to run after
                // the store above and before the listener.
                refreshTheme();
                if (listener != null) {
                    listener.onThemeChanged(position);
                }
            }
        });
        refreshTheme();
    }

    public void setOnReadSetingListener(OnReadSetingListener listener) {
        this.listener = listener;
    }

    /**
     * The book and chapter the changes are reported for.
     */
    public void bindBook(String bookId, String chapterKey) {
        this.bookId = bookId;
        this.chapterKey = chapterKey;
    }

    /**
     * Takes the current theme's colours (after a theme or night-mode change).
     */
    public void refreshTheme() {
        setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        themeAdapter.select(ReadPreferences.getInstance().getReadTheme());
    }

    public void show() {
        // The animation is attached before the visibility change so the slide runs as the panel
        // appears. show has no visibility check, so calling it while the panel is shown slides it
        // in again.
        setAnimation(AnimationUtils.slideInFromBottom(300));
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Only a visible panel animates out, so repeated hide calls do nothing.
        if (getVisibility() == VISIBLE) {
            setAnimation(AnimationUtils.slideOutToBottom(300));
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvFontsizeMinus) {
            // The press is reported before the range check, so a press at the limit is still
            // reported. bookId and chapterKey are null until bindBook is called.
            ReportManager.getInstance().reportAction(null, null, "86", bookId, chapterKey);
            setFontSize(fontSize - 1);
        } else if (id == R.id.tvFontsizePlus) {
            ReportManager.getInstance().reportAction(null, null, "87", bookId, chapterKey);
            setFontSize(fontSize + 1);
        } else if (id == R.id.tvSpecialCover) {
            setFlipStyle(2);
        } else if (id == R.id.tvSpecialSimulation) {
            setFlipStyle(1);
        }
    }

    private void setFontSize(int size) {
        // Out-of-range sizes are dropped silently. At 24, a plus press asks for 25, and the field,
        // the label and the listener are all left as they were.
        if (size >= MIN_FONT_SIZE && size <= MAX_FONT_SIZE) {
            fontSize = size;
            fontSizeText.setText(String.valueOf(size));
            if (listener != null) {
                listener.onFontSizeChanged(ScreenUtils.dpToPxInt(size));
            }
        }
    }

    /**
     * Choosing the style already stored does nothing.
     */
    private void setFlipStyle(int style) {
        // Compares with the stored value, not the highlighted one, and reads the same default 2
        // the constructor uses, so with the key unset a cover click counts as no change.
        if (style != PreferenceHelper.getInstance().getInt("flipStyle", 2)) {
            PreferenceHelper.getInstance().putInt("flipStyle", style);
            showFlipStyle(style);
            if (listener != null) {
                listener.onFlipStyleChanged(style);
            }
        }
    }

    private void showFlipStyle(int style) {
        // Style 2 marks the cover button and 1 marks the simulation button, with white text on the
        // blue stroke; any other value leaves both gray.
        coverButton.setBackgroundResource(style == 2 ? R.drawable.shape_right_storke_blue : R.drawable.shape_right_storke_gray);
        coverButton.setTextColor(style == 2 ? Color.WHITE : CommonUtils.getColor(R.color.text_color5));
        simulationButton.setBackgroundResource(style == 1 ? R.drawable.shape_left_storke_blue : R.drawable.shape_left_storke_gray);
        simulationButton.setTextColor(style == 1 ? Color.WHITE : CommonUtils.getColor(R.color.text_color5));
    }

    public interface OnReadSetingListener {
        void onFontSizeChanged(int fontSize);

        void onThemeChanged(int theme);

        void onFlipStyleChanged(int flipStyle);
    }
}
