/*
 * Three states share one FrameLayout: showLoading shows only the spinner, showMessage shows only
 * the icon and text, and hide makes the whole view GONE. The click listener sits on the view
 * itself, so the state on show decides whether a tap does anything.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

/**
 * A view laid over content while it loads: a spinner, or an icon with a message (empty or error),
 * or nothing. A tap on the message asks the CommonLoadListener to load again. Callers name the
 * message state showMessage, showEmpty, showError or showTip, and the hidden state hide,
 * hideLoading or showContent.
 */
public class CommonLoadView extends FrameLayout {
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView tipView;
    private CommonLoadListener listener;

    public CommonLoadView(Context context) {
        this(context, null);
    }

    public CommonLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_common_load_view, this, true);
        progressBar = (ProgressBar) findViewById(R.id.commonLoadProgress);
        iconView = (ImageView) findViewById(R.id.commonLoadIcon);
        tipView = (TextView) findViewById(R.id.commonLoadTip);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner check drops taps while loading, so only the message state can start
                // a reload; when the view is GONE it gets no taps at all.
                if (listener != null && progressBar.getVisibility() != VISIBLE) {
                    listener.onReload();
                }
            }
        });
    }

    public void setCommonLoadListener(CommonLoadListener listener) {
        this.listener = listener;
    }

    /** The message shown until showMessage brings another. */
    public void setNoDataStr(int stringRes) {
        // Only the text changes, not visibility, so calling this while loading shows nothing yet.
        tipView.setText(stringRes);
    }

    public void showLoading() {
        // The container is made visible first, because hide leaves the whole view GONE.
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        tipView.setVisibility(GONE);
    }

    public void showMessage(int iconRes, String message) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // The icon and the text are both replaced on every call, so nothing from an earlier
        // message stays.
        iconView.setImageResource(iconRes);
        iconView.setVisibility(VISIBLE);
        tipView.setText(message);
        tipView.setVisibility(VISIBLE);
    }

    public void showEmpty(int iconRes, String message) {
        showMessage(iconRes, message);
    }

    public void showError(int iconRes, String message) {
        showMessage(iconRes, message);
    }

    public void showTip(int iconRes, String message) {
        showMessage(iconRes, message);
    }

    public void hide() {
        // Only the container hides; the children keep their last state, and the next show call
        // sets all of them again.
        setVisibility(GONE);
    }

    public void hideLoading() {
        hide();
    }

    public void showContent() {
        hide();
    }

    public interface CommonLoadListener {
        void onReload();
    }
}
