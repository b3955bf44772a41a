/*
 * Builds a row of five star images whose lit count follows a score. A star's click lights the
 * stars up to itself and hands its 1-based number to the listener. setRating repaints from any
 * value, and setClickable passes its flag down to the stars, since they carry the click listeners.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyralin.mopnovel.R;

/**
 * 五星评分：点击第 n 颗星评 n 分（默认 5 分）；不可点击时只显示分数
 */
public class RatingBar extends LinearLayout {
    private static final int STARS = 5;
    private OnRatingChangeListener listener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < STARS; i++) {
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(rating);
                    if (listener != null) {
                        listener.onRatingChange(rating);
                    }
                }
            });
            addView(star);
        }
        setRating(STARS);
    }

    /**
     * Lights each star whose 0-based index is below rating, so fractions round up: 3.5 lights
     * indices 0 to 3, which is four stars, and 0 or less lights none.
     */
    public void setRating(float rating) {
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < rating ? R.drawable.star_on : R.drawable.star_off);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        for (int i = 0; i < STARS; i++) {
            getChildAt(i).setClickable(clickable);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float score);
    }
}
