/*
 * Wires the reader's brightness controls, a 0–255 slider with minus and plus buttons, to the
 * window's brightness. Changes take effect only after initBrightness has supplied the Activity.
 * User drags and button taps both apply the value to the window and store it through ScreenUtils.
 * A drag is reported once, when the finger lifts.
 */
package com.cyralin.novel.ui.avtivity.helper;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.view.ReadBrightnesPopWindow;

/**
 * The reader's brightness bar (a slider with minus and plus): it sets this window's brightness,
 * 1-255, and keeps it as the reader's brightness ("screenLight") for the next open.
 */
public class BrightnessHelper implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final SeekBar seekBar;
    private final String bookId;
    private final String chapterKey;
    /**
     * This stays null until initBrightness. Until then, drags and taps change nothing on screen.
     */
    private Activity activity;

    public BrightnessHelper(RelativeLayout brightnessLayout, String bookId, String chapterKey) {
        this.bookId = bookId;
        this.chapterKey = chapterKey;
        seekBar = (SeekBar) brightnessLayout.findViewById(R.id.seekbarLightness);
        // The slider's range is 0–255. Dragging can reach values the buttons refuse.
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(this);
        brightnessLayout.findViewById(R.id.ivBrightnessMinus).setOnClickListener(this);
        brightnessLayout.findViewById(R.id.ivBrightnessPlus).setOnClickListener(this);
    }

    public void initBrightness(int brightness, Activity activity) {
        this.activity = activity;
        // setProgress reports fromUser as false, so it does not store the value again through
        // onProgressChanged.
        seekBar.setProgress(brightness);
        ReadBrightnesPopWindow.setScreenBrightness(brightness, activity);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the reader's hand are applied and stored. Programmatic setProgress
        // calls are skipped here.
        if (fromUser && activity != null) {
            ReadBrightnesPopWindow.setScreenBrightness(progress, activity);
            ScreenUtils.setScreenBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // This reports once per drag, when the finger lifts, with the book and chapter. It does
        // not report on every step.
        ReportManager.getInstance().reportAction(null, null, "84", bookId, chapterKey);
    }

    /**
     * Minus takes 2 off while the result stays above 5; plus adds 2 while it stays at most 255.
     */
    @Override
    public void onClick(View v) {
        // Minus steps by -2 and plus by +2 from the slider's current value.
        int brightness = seekBar.getProgress() + (v.getId() == R.id.ivBrightnessMinus ? -2 : 2);
        // For example, 100 minus gives 98, which is applied. 7 minus gives 5, which is refused, so
        // it stays 7. 254 plus gives 256, which is refused. A refused step changes nothing.
        if (brightness > 5 && brightness <= 255 && activity != null) {
            seekBar.setProgress(brightness);
            ReadBrightnesPopWindow.setScreenBrightness(brightness, activity);
            ScreenUtils.setScreenBrightness(brightness);
        }
    }
}
