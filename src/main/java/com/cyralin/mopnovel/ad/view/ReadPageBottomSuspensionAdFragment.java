/*
 * Shows the reading page's bottom ad and rotates it every 30 seconds. loadAd takes the next queued
 * SDK ad, or else a backup ad, or else fills the inherited adInfo with a built-in fallback ad, and
 * then calls renderAd. renderAd wires up click and impression reporting according to
 * adInfo.ggtype, then fills the title, description, button label, logo and image. Each loadAd
 * reposts hideRunnable, which calls loadAd again for the same chapter. The rotation stops when the
 * view is detached, when the close button is tapped, or when the "read_bottom" task is disabled.
 */
package com.cyralin.mopnovel.ad.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bdtt.sdk.wmsdk.TTNativeAd;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.AdController;
import com.cyralin.mopnovel.ad.AdCache;
import com.cyralin.mopnovel.ad.BaseAdFragment;
import com.cyralin.mopnovel.ad.bean.SdkAdInfoBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.manager.ReadTaskManager;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ReadPageBottomSuspensionAdFragment extends BaseAdFragment {
    private LinearLayout rootLayout;
    private Context context;
    private View adView;
    private ImageView logoView;
    private ImageView closeView;
    private TextView actionButton;
    private TextView descView;
    private TextView titleView;
    private ImageView imageView;
    private int imageHeight;
    private String chapterId;
    /** The book read (the reports' book id). */
    protected String bookId;
    /**
     * Set just before each impression check and cleared once the impression is reported. For SDK
     * ads it makes onAdShow report only the first show after each renderAd.
     */
    private boolean impressionReported;

    private SdkAdInfoBean currentAd = null;

    /**
     * The shorter constructors chain into this one and then call initViews again. The adView null
     * check inside initViews keeps the layout from being inflated more than once.
     */
    public ReadPageBottomSuspensionAdFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public ReadPageBottomSuspensionAdFragment(@NonNull Context context) {
        this(context, null);
        this.context = context;
        initViews();
    }

    public ReadPageBottomSuspensionAdFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initViews();
    }


    private void initViews() {
        if (adView == null) {
            adView = LayoutInflater.from(context).inflate(R.layout.read_page_bottom_ad, this);
            rootLayout = (LinearLayout) findViewById(R.id.ll_bottom_root_ad);
            logoView = (ImageView) findViewById(R.id.im_bottom_logo);
            closeView = (ImageView) findViewById(R.id.im_bottom_close);
            actionButton = (TextView) findViewById(R.id.tv_bottom_btn);
            descView = (TextView) findViewById(R.id.tv_bottom_dsc);
            titleView = (TextView) findViewById(R.id.tv_bottom_title);
            imageView = (ImageView) findViewById(R.id.image_bottom);
            // Fixed height of the ad image, 50dp converted to pixels. renderAd derives the 16:9
            // width from it.
            imageHeight = ScreenUtils.dpToPxInt(50.0F);
        }
    }

    public void loadAd(String chapterId) {
        this.chapterId = chapterId;
        if (ReadTaskManager.getInstance().isEnabled("read_bottom")) {
            // 有SDK广告
            if (AdCache.bottomAdList != null && AdCache.bottomAdList.size() > 0) {
                // Ads are taken from the front of the cached list and removed, so each cached ad
                // is shown once.
                currentAd = AdCache.bottomAdList.get(0);
                bindAd(currentAd);
                AdCache.bottomAdList.remove(0);
                renderAd();

            } else if (AdCache.backupAdList != null && AdCache.backupAdList.size() > 0) {
                bindAd(AdCache.backupAdList.get(0));
                AdCache.backupAdList.remove(0);
                renderAd();
            } else {
                // 没广告显示兜底广告
                adInfo.url = ApiUrls.baseUrl + "mpwx_chapterbottom";
                adInfo.ggtype = 4;
                adInfo.topic = "实时提醒！抢红包啦！";
                adInfo.summary = null;
                adInfo.logourl = null;
                adInfo.isdownload = 0;
                renderAd();
            }
            // Reached on every enabled load, whichever branch supplied the ad.
            AdController.getInstance().refresh();
            // Removing before posting keeps a single pending reload. Without it, repeated loadAd
            // calls would stack timers and reload more often than every 30 seconds.
            AppContextHolder.getHandler().removeCallbacks(hideRunnable);
            AppContextHolder.getHandler().postDelayed(hideRunnable, 30 * 1000);
        } else {
            // When disabled, the view is hidden and no reload is scheduled, so the rotation ends
            // until loadAd is called again.
            setVisibility(GONE);
        }
    }

    /**
     * Despite its name, this runnable reloads the ad for the last chapter id, which starts the
     * next 30-second cycle.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd(chapterId);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending reload so no reload runs for a view that has left the window.
        AppContextHolder.getHandler().removeCallbacks(hideRunnable);
    }

    @Override
    protected void clearContent() {
    }

    private void renderAd() {
        setVisibility(VISIBLE);
        // Captured as final so the click and show callbacks report the book that was read when
        // this ad rendered.
        final String bookId = this.bookId;
        adInfo.bookid = bookId;
        adInfo.pagenum = "1";
        adInfo.pagetype = "neiyechapterbottom";

        // The fallback ad has no SDK behind it. Any touch listener is removed, a click reports
        // event 2 and opens the captured URL, and the impression (event 1) is reported at once.
        if (adInfo.ggtype == 4) {
            impressionReported = true;
            adView.setOnTouchListener(null);
            final String url = adInfo.url;
            adView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAd("neiyechapterbottom", "1", bookId, 2);
                    openUrl(url);
                }
            });

            if (impressionReported) {
                trackAd("neiyechapterbottom", "1", bookId, 1);
                impressionReported = false;
            }
        } else if (adInfo.ggtype == 0) {
            impressionReported = true;
            bindView(adView);
            if (impressionReported) {
                trackImpression("neiyechapterbottom", "1", bookId);
                impressionReported = false;
            }
        } else {
            //穿山甲
            impressionReported = true;
            // All other types go through the native SDK ad, if one is present. The whole ad view
            // is registered as both the click area and the creative area. Each click reports event
            // 2, and only the first onAdShow after this render reports event 1.
            if (ttNativeAd != null) {
                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(adView);
                List<View> creativeViewList = new ArrayList<>();
                creativeViewList.add(adView);
                ttNativeAd.registerViewForInteraction((ViewGroup) adView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        trackNative("neiyechapterbottom", "1", bookId, 2);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        trackNative("neiyechapterbottom", "1", bookId, 2);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if (impressionReported) {
                            trackNative("neiyechapterbottom", "1", bookId, 1);
                            impressionReported = false;
                        }
                    }
                });
            }
        }

        this.titleView.setText(adInfo.topic);
        this.descView.setText(adInfo.summary);

        // Only isdownload == 1 gets the download label; every other value shows the details label.
        if (adInfo.isdownload == 1) {
            this.actionButton.setText("立即下载");
        } else {
            this.actionButton.setText("查看详情");
        }

        // Type 2 ads use a bundled logo instead of adInfo.logourl.
        if (adInfo.ggtype == 2) {
            ImageLoader.displayResource(AppContextHolder.getContext(), this.logoView, R.drawable.sdk_defaule_icon);
        } else {
            ImageLoader.loadUrl(AppContextHolder.getContext(),
                    this.logoView, adInfo.logourl, R.mipmap.imgeload_default);
        }

        // Keeps a 16:9 image. For example, if 50dp comes to 150px, the width is (int)(150 * 16 /
        // 9.0) = 266.
        int imageWidth = (int) (this.imageHeight * (16 * 1F) / 9);

        // The layout params are rewritten only when the width differs, which in practice is only
        // the first render.
        if (this.imageView.getLayoutParams().width != imageWidth) {
            this.imageView.getLayoutParams().width = imageWidth;
            this.imageView.getLayoutParams().height = this.imageHeight;
        }

        if (adInfo.ggtype == 4) {
            ImageLoader.loadResource(AppContextHolder.getContext(),
                    this.imageView, R.drawable.book_bottom_ad_icon);
        } else {
            ImageLoader.displayUrl(AppContextHolder.getContext(),
                    this.imageView, adInfo.imgurl, R.mipmap.imgeload_default);
        }

        // Closing cancels the pending reload and hides the view with INVISIBLE, so the layout
        // keeps its space. A later loadAd makes it visible again.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContextHolder.getHandler().removeCallbacks(hideRunnable);
                setVisibility(INVISIBLE);
            }
        });
    }
}
