/*
 * The view starts hidden and stays hidden until setType picks a config. The chosen config is kept
 * in a field for onClick to read, so a tap does nothing before a match. Each setType call starts
 * over, so a page can call it again to pick a config afresh.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.FloatColdeConfig;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novellibrary.image.ImageLoader;

import java.util.List;

/**
 * The floating activity badge of a page (type: shelf 1, store 2, book detail 4). It shows the
 * small image of the float config (AppSettings.getFloatConfigs) whose position is the page's type,
 * that is switched on and runs now; a tap opens its link, after a login when the config asks for
 * one. With no such config it stays hidden.
 */
public class FloatWindowView extends FrameLayout implements View.OnClickListener {
    private final ImageView imageView;
    private FloatColdeConfig config;

    public FloatWindowView(Context context) {
        this(context, null);
    }

    public FloatWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setType(int type) {
        // Clearing first means a call with no match hides the view instead of keeping an older
        // config.
        config = null;
        List<FloatColdeConfig> configs = AppSettings.getInstance().getFloatConfigs();
        // This format sorts as text in time order, so a plain string compareTo checks the window;
        // both ends count as inside.
        String now = DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss");
        if (configs != null) {
            for (FloatColdeConfig item : configs) {
                if (item.isStatus() && item.getPosition() == type
                        && now.compareTo(item.getStarttime()) >= 0 && now.compareTo(item.getEndtime()) <= 0) {
                    config = item;
                    // The first match in list order wins, and later configs for the same position
                    // are ignored.
                    break;
                }
            }
        }
        setVisibility(config == null ? GONE : VISIBLE);
        if (config != null && config.getFloatimg() != null) {
            ImageLoader.load(getContext(), imageView, config.getFloatimg().getSmallimgUrl(), R.drawable.default_icon);
        }
    }

    @Override
    public void onClick(View v) {
        // When a config has loginswitch on, nothing opens unless ensureLogin returns true; the tap
        // is then dropped, not retried.
        if (config == null || (config.isLoginswitch() && !LoginUtils.ensureLogin())) {
            return;
        }
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.isoutlink = "0";
        logInfo.urlto = config.getPageName();
        BookWebActivity.start(getContext(), config.getJumplink(), config.getActiveName(), logInfo);
    }
}
