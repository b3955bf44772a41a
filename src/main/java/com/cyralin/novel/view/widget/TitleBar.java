/*
 * Inflates widget_title_bar into this RelativeLayout, keeps its five child views, and routes
 * clicks. The left button goes to the left listener, and the right text and image buttons go to
 * one shared right listener. Each listener is checked for null at click time, so listeners can be
 * set before or after the views are shown. setStyle recolours the bar and its three text views;
 * the remaining public methods set the visibility, text or colour of single children.
 */
package com.cyralin.novel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

/**
 * The screens' title bar: a back button on the left, a title in the middle, a text button and an
 * image button on the right, and a line along the bottom. Both right buttons report to the right
 * listener. Callers name some operations several ways; those names all end in one member.
 */
public class TitleBar extends RelativeLayout {
    /** The light style: white bar, dark text. Other values give the default coloured bar. */
    public static final int STYLE_LIGHT = 4;

    private TextView leftButton;
    private TextView titleView;
    private TextView rightButton;
    private ImageView rightImage;
    private View bottomLine;
    private LeftBtnOnClickListener leftListener;
    private RightBtnOnClickListener rightListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the layout's children become children of the bar and
        // findViewById finds them straight away.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        leftButton = (TextView) findViewById(R.id.titleBarLeftBtn);
        titleView = (TextView) findViewById(R.id.titleBarTitle);
        rightButton = (TextView) findViewById(R.id.titleBarRightBtn);
        rightImage = (ImageView) findViewById(R.id.titleBarRightImg);
        bottomLine = findViewById(R.id.titleBarBottomLine);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick();
                }
            }
        });
        // One instance serves both right views, so the right listener cannot tell which of them
        // was tapped.
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        };
        rightButton.setOnClickListener(right);
        rightImage.setOnClickListener(right);
        // The default style's text colours come with the layout; a background given in XML stays.
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_bar_bg);
        }
    }

    public void setStyle(int style) {
        // Only the exact value 4 is light; 0, 1 or any other value gives the default bar. The
        // right image and the bottom line keep their look in both styles.
        boolean light = style == STYLE_LIGHT;
        setBackgroundResource(light ? R.color.title_bar_light_bg : R.color.title_bar_bg);
        int text = getResources().getColor(light ? R.color.title_bar_light_text : R.color.title_bar_text);
        leftButton.setTextColor(text);
        titleView.setTextColor(text);
        rightButton.setTextColor(text);
    }

    public void setTitleStyle(int style) {
        setStyle(style);
    }

    public void setMode(int mode) {
        setStyle(mode);
    }

    /** Draws the bar again after a batch of changes. */
    public void refresh() {
        // Asks for a new measure and a redraw of the bar itself, not of its parent.
        requestLayout();
        invalidate();
    }

    public void setLeftBtnVisible(boolean visible) {
        leftButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showLeftButton(boolean visible) {
        setLeftBtnVisible(visible);
    }

    public void showLeftBtn(boolean visible) {
        setLeftBtnVisible(visible);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showTitle(boolean visible) {
        setTitleVisible(visible);
    }

    public void setTitelText(String title) {
        titleView.setText(title);
    }

    public void setTitelTextColor(int colorRes) {
        // Takes a colour resource id, not a colour value; a raw colour such as 0xFF000000 would be
        // looked up as a resource and fail.
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    public void setTitleTextSize(int sp) {
        // The size is read as sp, so it follows the system font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** The right text button. */
    public void setRightBtnVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE; INVISIBLE keeps the button's space in the layout.
        rightButton.setVisibility(visibility);
    }

    public void setRightBtnVisible(boolean visible) {
        setRightBtnVisibility(visible ? VISIBLE : GONE);
    }

    public void showRightButton(boolean visible) {
        setRightBtnVisible(visible);
    }

    public void showRightBtn(boolean visible) {
        setRightBtnVisible(visible);
    }

    public void showRightText(boolean visible) {
        setRightBtnVisible(visible);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
    }

    public void setRightTextColor(int colorRes) {
        // Also takes a colour resource id, resolved through the bar's resources.
        rightButton.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightBtnTextColor(int colorRes) {
        setRightTextColor(colorRes);
    }

    public void setRightTextSize(int sp) {
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** The right image button: setting its image shows it. */
    public void setRightImgBtn(int drawableRes) {
        // Setting an image always shows the button; call setRightImgBtnVisible(false) afterwards
        // to keep it hidden.
        rightImage.setImageResource(drawableRes);
        rightImage.setVisibility(VISIBLE);
    }

    public void setRightImageVisibility(int visibility) {
        rightImage.setVisibility(visibility);
    }

    public void setRightImgBtnVisible(boolean visible) {
        setRightImageVisibility(visible ? VISIBLE : GONE);
    }

    public void setDividerVisibility(int visibility) {
        // The line along the bar's bottom; INVISIBLE keeps its height in the layout.
        bottomLine.setVisibility(visibility);
    }

    public void setDividerVisible(boolean visible) {
        setDividerVisibility(visible ? VISIBLE : GONE);
    }

    public void showBottomLine(boolean visible) {
        setDividerVisible(visible);
    }

    public void setBottomLineVisible(boolean visible) {
        setDividerVisible(visible);
    }

    public void setLeftBtnOnClickListener(LeftBtnOnClickListener listener) {
        leftListener = listener;
    }

    public void setRightBtnOnClickListener(RightBtnOnClickListener listener) {
        // Replaces any earlier listener, and null makes both right buttons do nothing.
        rightListener = listener;
    }

    /**
     * Callers override the left-button callback under one of three names; each name hands on to
     * the next, so the one overridden is the one that runs.
     */
    public interface LeftBtnOnClickListener {
        /**
         * The bar always calls onClick, so overriding it skips the other two names, and a listener
         * that overrides none of them does nothing. With no abstract method the interface is not
         * functional, so callers pass an anonymous class rather than a lambda.
         */
        default void onClick() {
            onLeftBtnClick();
        }

        default void onLeftBtnClick() {
            onLeftButtonClick();
        }

        default void onLeftButtonClick() {
        }
    }

    /** The right buttons' callback, under the same three kinds of name. */
    public interface RightBtnOnClickListener {
        /**
         * The same chain runs here: onClick calls onRightBtnClick, which calls onRightButtonClick,
         * whose default body is empty.
         */
        default void onClick() {
            onRightBtnClick();
        }

        default void onRightBtnClick() {
            onRightButtonClick();
        }

        default void onRightButtonClick() {
        }
    }
}
