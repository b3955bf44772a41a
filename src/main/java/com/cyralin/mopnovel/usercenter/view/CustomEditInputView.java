/*
 * Draws an EditText as a row of fixed cells for a short code. onDraw does not call super.onDraw,
 * so it paints everything itself: it recomputes the cell width from the view size, then draws an
 * underline per cell, each typed character in its own cell, a blinking cursor, and the hint when
 * the field is empty. A timer started on attach flips cursorOn every blinkInterval milliseconds
 * and requests a redraw. The cursor is painted only on the ticks where cursorOn is false and the
 * view has focus, which makes it blink, and the platform cursor is turned off.
 */
package com.cyralin.mopnovel.usercenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CustomEditInputView extends EditText {

    /**
     * Number of cells drawn; gapCount is one less, so five gaps sit between six cells.
     */
    private int maxLength = 6;
    private int cellWidth;
    private int gapCount = 5;
    private int cellGap;
    private Paint linePaint;
    private Paint textPaint;
    private int viewWidth;
    private int viewHeight;
    private Paint cursorPaint;
    private Timer cursorTimer;
    private TimerTask cursorTask;
    private int textSize;
    private int baselineOffset;
    private boolean cursorOn;
    private long blinkInterval = 500;
    private int lineWidth;
    private int cursorColor;
    private Paint hintPaint;

    public CustomEditInputView(Context context) {
        super(context);
        initPaints();
    }

    public CustomEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomEditInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        cellGap = ScreenUtils.dpToPxInt(10);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.color_5));
        setCursorVisible(false);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textSize = (int) ScreenUtils.spToPx(16);
        baselineOffset = 2;
        textPaint.setColor(getResources().getColor(R.color.black));
        textPaint.setTextSize(textSize);

        lineWidth = ScreenUtils.dpToPxInt(1);
        cursorColor = getResources().getColor(R.color.nove_comm_blue_2);
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setTextSize((int) ScreenUtils.spToPx(15));
        hintPaint.setColor(getCurrentHintTextColor());
        cursorPaint = new Paint();
        cursorPaint.setColor(cursorColor);
        cursorPaint.setStrokeWidth(lineWidth);
        cursorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The width left after the gaps is split evenly, truncated to int: a 400px view with a
        // 30px cellGap gives (400 - 150) / 6 = 41px per cell.
        cellWidth = (int) ((viewWidth - cellGap * gapCount) * 1.0f / maxLength);
        drawUnderlines(canvas);
        drawDigits(canvas);
        drawCursor(canvas);
        if (getText().toString().length() == 0) {
            // The hint uses the same baseline as the characters, (height - textSize) / 2 +
            // textSize - baselineOffset; a height of 120 and a textSize of 48 give 36 + 48 - 2 =
            // 82.
            canvas.drawText(getHint().toString(), 1, (viewHeight - textSize) / 2 + textSize - baselineOffset, hintPaint);
        }
    }

    public void drawUnderlines(Canvas canvas) {
        int left = 0;
        for (int index = 0; index < maxLength; index++) {
            // Each underline sits on the bottom pixel row, and left steps by cellWidth + cellGap,
            // so the last one ends near the view's width.
            canvas.drawLine(left, viewHeight - 1, left + cellWidth, viewHeight, linePaint);
            left += cellWidth + cellGap;
        }
    }

    public void drawDigits(Canvas canvas) {
        String textContent = getText().toString();
        // Characters start half a cell in from each cell's left edge and step by the same pitch as
        // the underlines.
        int left = cellWidth / 2;
        for (int index = 0; index < textContent.length(); index++) {
            canvas.drawText("" + textContent.charAt(index), left, (viewHeight - textSize) / 2 + textSize - baselineOffset, textPaint);
            left += cellWidth + cellGap;
        }
    }

    private void drawCursor(Canvas canvas) {
        String textContent = getText().toString();
        // The cursor covers the middle half of the height, from a quarter down to a quarter up.
        int topRate = (int) (viewHeight * 1.0f / 4);
        int left = cellWidth / 2;
        if (!cursorOn && hasFocus() && textContent.length() < maxLength) {
            // Example: with 2 characters typed, a cellWidth of 41 and a cellGap of 30, x = 20 + 71
            // * 2 = 162; with nothing typed it moves to the left edge at 0.
            int cursorPosX = left + (cellWidth + cellGap) * textContent.length();
            if (textContent.length() == 0) {
                cursorPosX = 0;
            }
            canvas.drawLine(cursorPosX, topRate, cursorPosX, viewHeight - topRate, cursorPaint);
        } else if (!cursorOn && hasFocus() && textContent.length() == maxLength) {
            // When every cell is full, the cursor sits after the last character: that character's
            // start, plus half of the 16sp text size, plus baselineOffset.
            int cursorPosX = (int) (left + ((cellWidth + cellGap) * (maxLength - 1) + ScreenUtils.spToPx(16) / 2 + baselineOffset));
            canvas.drawLine(cursorPosX, topRate, cursorPosX, viewHeight - topRate, cursorPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 光标闪烁
        // A java.util.Timer cannot be scheduled again after cancel, so a fresh timer and task are
        // made on each attach.
        cursorTimer = new Timer();
        cursorTask = new TimerTask() {
            @Override
            public void run() {
                cursorOn = !cursorOn;
                // postInvalidate is used because the task runs on the Timer's own thread, not the
                // UI thread.
                postInvalidate();
            }
        };
        cursorTimer.scheduleAtFixedRate(cursorTask, 0, blinkInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the blink task once the view leaves the window, and onAttachedToWindow
        // makes a new timer if the view returns.
        cursorTimer.cancel();
    }
}
