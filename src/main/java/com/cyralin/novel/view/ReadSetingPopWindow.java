/*
 * A bottom popup for reading settings: font size steps, a theme grid and a choice of page flip
 * style. It reads the current font size and theme from ReadPreferences and the flip style from
 * PreferenceHelper. Each change is reported to an OnReadSetingListener. Font size is kept here in
 * dp and reported in px. A theme choice is stored and also sets the AppCompat night mode, where
 * the last grid item means night.
 */
package com.cyralin.novel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.AppResourceIds.ResColor;
import com.cyralin.novel.AppResourceIds.ResDrawable;
import com.cyralin.novel.AppResourceIds.ResId;
import com.cyralin.novel.AppResourceIds.ResLayout;
import com.cyralin.novel.adapter.ReadThemeAdapter;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.model.ReadTheme;
import com.cyralin.novellibrary.core.util.BookCoinUtils;

import java.util.List;

public class ReadSetingPopWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Selected theme; -1 until initViews reads the stored value.
	 */
	private int themeIndex = -1;
	private Activity activity;
	private TextView fontSizeMinus, fontSizePlus, fontSizeText;
	private TextView coverButton, simulationButton;
	/**
	 * Font size runs from 12 to 24 dp inclusive.
	 */
	private final int maxFontSize = 24;
	private final int minFontSize = 12;

	/**
	 * Current font size in dp, shown in fontSizeText.
	 */
	private int fontSize;
	private int defaultFontSize = 18;
	private String trackPage;
	private int trackPosition;
	private List<ReadTheme> themes;
	private OnReadSetingListener listener;
	private GridView themeGrid;
	private ReadThemeAdapter themeAdapter;

	public ReadSetingPopWindow(Activity act, OnReadSetingListener listener) {
		super();
		this.activity = act;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindowView = inflater.inflate(ResLayout.layout_read_aa_set,
				null);

		setContentView(popupWindowView);

		setBackgroundDrawable(new ColorDrawable(0));

		setFocusable(true);

		// 设置弹出窗体的View
		this.setContentView(popupWindowView);

		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		this.setAnimationStyle(AppResourceIds.ResStyle.AnimBottom);

		initViews(popupWindowView);
	}

	private void initViews(View parent) {
		fontSize = ReadPreferences.getInstance().getFontSize();
		// A stored 0 means no font size was saved yet, so the default (already in dp) is used;
		// otherwise the stored px value is converted to dp.
		if (fontSize == 0) {
			fontSize = defaultFontSize;
		} else {
			fontSize = ScreenUtils.pxToDpInt(fontSize);
		}
		fontSizeMinus = (TextView) parent
				.findViewById(ResId.tvFontsizeMinus);
		fontSizePlus = (TextView) parent
				.findViewById(ResId.tvFontsizePlus);
		fontSizeText = (TextView) parent
				.findViewById(ResId.tvFontSize);
		fontSizeText.setText(fontSize + "");
		fontSizeMinus.setOnClickListener(this);
		fontSizePlus.setOnClickListener(this);

		themeGrid = (GridView) parent
				.findViewById(ResId.gvTheme);
		themeIndex = ReadPreferences.getInstance().getReadTheme();
		themes = ReadThemeResources
				.buildThemeList(themeIndex);
		// The click handler below uses this same themes list, so grid positions line up with its
		// indexes.
		themeAdapter = new ReadThemeAdapter(activity, themes = ReadThemeResources.buildThemeList(themeIndex),
				themeIndex);

		themeGrid.setAdapter(themeAdapter);
		// 主题项之间的横向间距
		int spac = (ScreenUtils.getScreenWidth()
				- ScreenUtils.dpToPxInt(68.0F)
				- ScreenUtils.dpToPxInt(32.0F) * 5)
				/ 4;
		// Fits five 32 dp items in the screen width less 68 dp. For example, at 1080 px and
		// density 3: (1080 − 204 − 480) / 4 = 99 px.
		themeGrid.setHorizontalSpacing(spac);
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
                                    final int position, long arg3) {
				// Only the last item turns night mode on; with 5 themes, positions 0–3 are day and
				// 4 is night.
				if (position < themes.size() - 1) {
					applyTheme(false, position);
				} else {
					applyTheme(true, position);
				}

			}
		});

		coverButton = (TextView) parent
				.findViewById(ResId.tvSpecialCover);
		simulationButton = (TextView) parent
				.findViewById(ResId.tvSpecialSimulation);
		coverButton.setOnClickListener(this);
		simulationButton.setOnClickListener(this);

	}

	private void applyTheme(boolean isNight, int index) {
		PreferenceHelper.getInstance().putBoolean("isNight", isNight);
		// The night flag is saved, and the default mode is applied to AppCompat activities.
		AppCompatDelegate.setDefaultNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES
				: AppCompatDelegate.MODE_NIGHT_NO);
		// Both callers pass a grid position, which is never negative, so the fallback to the
		// stored theme is not reached from this class.
		if (index >= 0) {
			themeIndex = index;
		} else {
			themeIndex = ReadPreferences.getInstance().getReadTheme();

		}
		ReadPreferences.getInstance().setReadTheme(index);
		themeAdapter.select(themeIndex);
		// The listener gets the raw grid position, including the night item.
		listener.onThemeSelected(index);
	}

	/**
	 * The page and position are stored only for the action reports sent from onClick.
	 */
	public void showAt(View parent, String trackPage, int trackPosition) {
		this.trackPage = trackPage;
		this.trackPosition = trackPosition;
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void onSettingsChanged() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.tvFontsizeMinus) {
			// The report is sent before the range check, so it also goes out when the size is
			// already at its limit.
			ReportManager.getInstance().reportAction(null, null, "86", trackPage, trackPosition + "");
			setFontSize(fontSize - 1);
		} else if (id == ResId.tvFontsizePlus) {
			ReportManager.getInstance().reportAction(null, null, "87", trackPage, trackPosition + "");
			setFontSize(fontSize + 1);
		} else if (id == ResId.tvSpecialCover) {
			// Style 2 is the cover button, and it is also the default when no style is stored.
			setFlipStyle(2);

		} else if (id == ResId.tvSpecialSimulation) {
			setFlipStyle(1);

		}
	}

	private void setFlipStyle(int style) {
		// Does nothing when the style equals the stored one (default 2); so with nothing stored,
		// tapping cover neither repaints nor notifies the listener.
		if (style != PreferenceHelper.getInstance().getInt(
				"flipStyle", 2)) {
			if (style == 1) {// 点击了仿真按钮
				coverButton
						.setBackgroundResource(ResDrawable.shape_right_storke_gray);
				coverButton.setTextColor(BookCoinUtils
						.getColor(ResColor.text_color5));

				simulationButton
						.setBackgroundResource(ResDrawable.shape_left_storke_blue);
				simulationButton.setTextColor(BookCoinUtils
						.getColor(ResColor.white));

			} else if (style == 2) {
				coverButton
						.setBackgroundResource(ResDrawable.shape_right_storke_blue);
				coverButton.setTextColor(BookCoinUtils.getColor(ResColor.white));

				simulationButton
						.setBackgroundResource(ResDrawable.shape_left_storke_gray);
				simulationButton.setTextColor(BookCoinUtils
						.getColor(ResColor.text_color5));

			}
			PreferenceHelper.getInstance().putInt("flipStyle",
					style);
			// Notified only after the new style is saved, so the listener can read it from
			// PreferenceHelper.
			listener.onFlipStyleChanged();
		}
	}

	private void setFontSize(int size) {
		// At 24, plus asks for 25, so only the plus button is made unclickable and the size stays
		// 24; a later minus asks for 23 and makes both clickable again.
		if (size >= minFontSize && size <= maxFontSize) {
			fontSizeMinus.setClickable(true);
			fontSizePlus.setClickable(true);
			fontSizeText.setText(size + "");
			fontSize = size;
			// The listener receives pixels, converted from the dp value kept here.
			listener.onFontSizeChanged(ScreenUtils.dpToPxInt(fontSize));
		} else if (size < minFontSize) {
			fontSizeMinus.setClickable(false);
		} else if (size > maxFontSize) {
			fontSizePlus.setClickable(false);
		}

	}

	/**
	 * Callbacks by which the popup reports a theme index, a font size in px, and that a new flip
	 * style was saved.
	 */
	public interface OnReadSetingListener {
		public void onThemeSelected(int index);
		public void onFontSizeChanged(int size);
		public void onFlipStyleChanged();

	}

}
