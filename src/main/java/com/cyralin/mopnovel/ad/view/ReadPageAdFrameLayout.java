/*
 * Renders one ad inside a reading page and chooses where that ad comes from. showPageAd first
 * looks for a DSP ad preloaded for the current chapter row key. Failing that, showAd takes, by
 * page type, a queued SDK ad, then a queued DSP ad, then a local fallback, and places its values
 * in the shared AdConfig. Rendering then reads AdConfig to size the container, load the image,
 * wire clicks and show reports by ad type, and set the texts. preloadAds and cacheDspAd share
 * dspPageCache and the dspLoaded flag with showPageAd, so a preloaded ad is kept only if its
 * callback arrives before the next showPageAd.
 */
package com.cyralin.mopnovel.ad.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bdtt.sdk.wmsdk.TTNativeAd;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.AdController;
import com.cyralin.mopnovel.ad.AdCache;
import com.cyralin.mopnovel.ad.BaseAdFragment;
import com.cyralin.mopnovel.ad.callback.listener.AdClickListener;
import com.cyralin.mopnovel.ad.callback.listener.AdLoadListener;
import com.cyralin.mopnovel.ad.callback.listener.AdPageListener;
import com.cyralin.mopnovel.ad.callback.listener.AdShowListener;
import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.bean.ReadPageDspInfo;
import com.cyralin.mopnovel.ad.bean.SdkAdInfoBean;
import com.cyralin.mopnovel.ad.request.AdRequester;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookPageBean;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.ui.readerengine.PageFactory;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad view shown on reading pages.
 */
public class ReadPageAdFrameLayout extends BaseAdFragment implements AdLoadListener, AdClickListener, AdShowListener, AdPageListener {

    private RelativeLayout bottomLayout; //bottom bar layout
    private RelativeLayout topLayout;//top bar layout
    private TextView buttonView;//button
    private TextView tagView;//ad tag
    private ImageView logoView;
    private TextView titleView;//ad topic
    private TextView summaryView;//summary
    private View lineView;

    //main ad image
    protected ImageView mainImage;
    protected FrameLayout adContainer;
    protected ImageView hindImage;
    protected LinearLayout normalLayout;
    protected AdRequester adRequester;
    /**
     * Keyed by chapter row key. preloadAds empties it each time, so only entries cached since the
     * last preload remain.
     */
    protected Map<String, ReadPageDspInfo> dspPageCache;
    /**
     * Set by preloadAds and cleared by showPageAd, which sets it again when it serves a cached
     * entry. cacheDspAd stores results only while it is true.
     */
    protected boolean dspLoaded;

    private int  screenWidth;
    private int bookDetailAdWidth;
    private int adSideMarginPx;

    protected PageFactory pageFactory;
    /**
     * Set on each TTNativeAd binding and cleared by the first onAdShow, so one binding reports at
     * most one show.
     */
    private boolean ttShowPending;
    /**
     * When false, dispatchTouchEvent drops every touch.
     */
    private boolean viewVisible = true;
    private Context context;
    /**
     * The SDK ad most recently taken from an AdCache queue.
     */
    private SdkAdInfoBean currentSdkAd = null;

    private View rootView;


    public ReadPageAdFrameLayout(@NonNull Context context) {
        this(context, null);
        this.context = context;
        initViews();
    }

    public ReadPageAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initViews();
    }

    public ReadPageAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dp sizes are converted once. If dpToPx scales by a density of 3, the book detail
        // width is 264 pixels and the total side margin is 84.
        dspPageCache = new HashMap<>();
        bookDetailAdWidth = (int) ScreenUtils.dpToPx(88.0F);
        adSideMarginPx = (int) ScreenUtils.dpToPx(28.0F);
        this.context = context;
        initViews();
    }


    /**
     * The one- and two-argument constructors chain to the three-argument one, which already calls
     * this method. The rootView null check makes every later call do nothing.
     */
    private void initViews() {
        if (rootView == null) {
            // Inflating with this view as the attached root returns this view, so rootView is the
            // view itself and the lookups search the inflated children.
            rootView = LayoutInflater.from(context).inflate(R.layout.read_page_ad_view, this);

            normalLayout = rootView.findViewById(R.id.llAdNormal);

            mainImage = findViewById(R.id.feed_orgin_iv_main);
            adContainer = findViewById(R.id.feed_orgin_fl_container);
            logoView = findViewById(R.id.feed_orgin_iv_adlogo);
            titleView = findViewById(R.id.feed_orgin_iv_title);
            summaryView = findViewById(R.id.feed_orgin_iv_summary);
            tagView = findViewById(R.id.feed_orgin_iv_tag);
            buttonView = findViewById(R.id.feed_orgin_iv_button);
            topLayout = findViewById(R.id.feed_orgin_iv_top);
            lineView = findViewById(R.id.feed_orgin_iv_line);
            bottomLayout = findViewById(R.id.feed_orgin_iv_bottom);
            // The default requester gets this view as its AdPageListener. BookOverAdFragment
            // replaces it with one built on AdLoadListener.
            adRequester = new AdRequester((AdPageListener) this);
            hindImage = findViewById(R.id.im_hind_view);
        }
    }


    /**
     * Only a refreshTime of 1 with ads enabled may use a preloaded entry. Any other call, and a
     * cache miss, passes a null bean so that showAd falls back to the queues or the local ad. A
     * hit uses the page type and number saved with the entry, not the arguments, and passes
     * isClose as showAd's isSpecialHeight flag.
     */
    public void showPageAd(String pagetype,String pagenum,String bookid,int refreshTime,boolean isClose) {
        normalLayout.setVisibility(View.VISIBLE);
        // Cleared before the lookup so that a preload callback arriving after this point is
        // ignored, unless a cached entry is served below.
        dspLoaded = false;
        if(refreshTime == 1 && AdController.getInstance().isAdEnabled()){
            // pageFactory must already be set through setPageFactory. An entry is looked up by the
            // current chapter row key.
            ReadPageDspInfo dspInfo = dspPageCache.get(pageFactory.getCurrentRowkey());
            if(isDspInfoValid(dspInfo)){
                dspLoaded = true;
                showAd(dspInfo.mDspAdInfo,dspInfo.pagetype, dspInfo.pagenum, bookid, isClose);
            } else {
                showAd(null,pagetype, pagenum, bookid, false);
            }
        } else {
            showAd(null,pagetype, pagenum, bookid,false);
        }
    }

    /**
     * Accepts an entry only if it exists, has a chapter id equal to the current row key and
     * carries an ad bean. A null entry or a null chapter id gives false without querying
     * pageFactory.
     */
    public boolean isDspInfoValid(ReadPageDspInfo dspInfo){
        if(dspInfo != null && dspInfo.chapterInfoId != null){
            boolean isValid = dspInfo.chapterInfoId.equals(pageFactory.getCurrentRowkey());
            return isValid && dspInfo.mDspAdInfo != null;
        }
        return false;
    }

    /**
     * Chooses the ad source first, then renders everything from AdConfig, whichever source filled
     * it.
     */
    @Override
    public void showAd(DspAdInfoBean.DataBean dataBean,String pagetype,String pagenum, String bookid,boolean isSpecialHeight) {

        // Page details go into AdConfig before any bind call, and the rendering below reads them
        // from there.
        AdConfig.bookid = bookid;
        AdConfig.pagenum = pagenum;
        AdConfig.pagetype = pagetype;

        // A bean counts as a DSP ad only if its adv_id is non-empty. A bean with an empty id is
        // treated like null.
        if (dataBean != null && !CommonUtils.isEmpty(dataBean.getAdv_id())) {
            //DSP ad
            bindDspAd(dataBean);

        }else {

            // Each page type has its own pair of AdCache queues, with SDK ads tried before DSP
            // ads. get(0) followed by remove(0) takes the oldest item, so each cached ad is shown
            // once.
            if ("neiye_chapter_middle".equals(pagetype)) {
                    if (AdCache.chapterMiddleSdkAds != null && AdCache.chapterMiddleSdkAds.size() > 0) {
                        currentSdkAd = AdCache.chapterMiddleSdkAds.get(0);
                        bindSdkAd(currentSdkAd);
                        AdCache.chapterMiddleSdkAds.remove(0);
                    } else if (AdCache.chapterMiddleDspAds != null && AdCache.chapterMiddleDspAds.size() > 0) {
                        bindDspAd(AdCache.chapterMiddleDspAds.get(0));
                        AdCache.chapterMiddleDspAds.remove(0);
                    } else {
                        // With both queues empty, a local ad is set up. ggtype 4 selects the
                        // bundled image and the plain click handling below, and the null summary
                        // leaves the summary text empty.
                        AdConfig.url = ApiUrls.baseUrl + "mpwx_chaptermiddle";
                        AdConfig.ggtype = 4;
                        AdConfig.topic = "实时提醒！抢红包啦！";
                        AdConfig.summary = null;
                        AdConfig.isdownload = 0;
                    }
            } else if ("neiye_chapter_end".equals(pagetype)) {
                    if (AdCache.chapterEndSdkAds != null && AdCache.chapterEndSdkAds.size() > 0) {
                        currentSdkAd = AdCache.chapterEndSdkAds.get(0);
                        bindSdkAd(currentSdkAd);
                        AdCache.chapterEndSdkAds.remove(0);
                    } else if (AdCache.chapterEndDspAds != null && AdCache.chapterEndDspAds.size() > 0) {
                        bindDspAd(AdCache.chapterEndDspAds.get(0));
                        AdCache.chapterEndDspAds.remove(0);
                    } else {
                        AdConfig.url = ApiUrls.baseUrl + "mpwx_chapterend";
                        AdConfig.ggtype = 4;
                        AdConfig.topic = "实时提醒！抢红包啦！";
                        AdConfig.summary = null;
                        AdConfig.isdownload = 0;
                    }
            } else if ("bookend".equals(pagetype)) {
                    if (AdCache.bookEndSdkAds != null && AdCache.bookEndSdkAds.size() > 0) {
                        currentSdkAd = AdCache.bookEndSdkAds.get(0);
                        bindSdkAd(currentSdkAd);
                        AdCache.bookEndSdkAds.remove(0);
                    } else if (AdCache.bookEndDspAds != null && AdCache.bookEndDspAds.size() > 0) {
                        bindDspAd(AdCache.bookEndDspAds.get(0));
                        AdCache.bookEndDspAds.remove(0);
                    } else {
                        AdConfig.url = ApiUrls.baseUrl + "mpwx_bookend";
                        AdConfig.ggtype = 4;
                        AdConfig.topic = "实时提醒！抢红包啦！";
                        AdConfig.summary = null;
                        AdConfig.isdownload = 0;
                    }
            }

            // Runs for every call that is not a DSP call, including a page type that matches none
            // of the three. In that case AdConfig keeps whatever values it held before.
            AdController.getInstance().onAdDone();
        }

        ActiveLogInfo activeLogInfo = new ActiveLogInfo();

        // The main image stays hidden until its load succeeds or fails, so the previous ad's image
        // is not seen while the new one loads.
        mainImage.setVisibility(View.INVISIBLE);
        rootView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);

        int adWidth =   getAdWidth(pagetype,pagenum);
        // The container is resized only when its width differs from the target. For example, with
        // a 1080-pixel display and an 84-pixel margin, chapter-middle page 1 becomes 996 by 498.
        if(adContainer.getLayoutParams().width != adWidth){
            int adHeight =  getAdHeight(adWidth, pagetype,pagenum);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adWidth, adHeight);
            FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
            adContainer.setLayoutParams(layoutParams);
            mainImage.setLayoutParams(imgLayoutParams);
        }


        if (AdConfig.ggtype != 4) {
            // Both callbacks return false so the image library still sets the result or
            // placeholder itself. The callbacks only reveal the view.
            ImageLoader.load(AppContextHolder.getContext(), mainImage, AdConfig.imgurl
                    , R.mipmap.imgeload_default
                    , new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            mainImage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mainImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    });
        } else {
            // A local ad uses a bundled drawable chosen by page type, with the chapter-middle icon
            // for any other type, and is visible at once.
            if ("bookend".equals(pagetype)) {
                ImageLoader.load(AppContextHolder.getContext(), mainImage, R.drawable.book_end_ad_icon);
            } else if ("neiye_chapter_end".equals(pagetype)) {
                ImageLoader.load(AppContextHolder.getContext(), mainImage, R.drawable.charpter_end_ad_icon);
            } else {
                ImageLoader.load(AppContextHolder.getContext(), mainImage, R.drawable.book_midddle_ad_icon);
            }
            mainImage.setVisibility(View.VISIBLE);
        }

        // Click and show reporting depend on ggtype: 2 registers the view with TTNativeAd, 4 uses
        // a plain click listener, and every other value goes through bindClickView and
        // reportDspExposure.
        if (AdConfig.ggtype != 2) {
            if (AdConfig.ggtype != 4) {
                bindClickView(rootView);

                reportDspExposure(pagetype, pagenum, bookid);
            } else {
                // Clearing the touch listener removes any handler set earlier on this reused view.
                // The url is copied now, so a click opens the url of the ad shown, even if
                // AdConfig changes later.
                rootView.setOnTouchListener(null);
                final String url = AdConfig.url;
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Event code 2 marks a click and 1 a show, matching the codes the
                        // TTNativeAd callbacks report.
                        reportEvent(pagetype, pagenum, bookid, 2);
                        openUrl(url);
                    }
                });

                //local ad: report the show directly
                reportEvent(pagetype, pagenum, bookid, 1);
            }
        } else {
            //TT SDK ad
            ttShowPending = true;
            // When ttNativeAd is null, nothing is registered, so no click or show is reported for
            // this ad.
            if (ttNativeAd != null) {
                List<View> clickViewList = new ArrayList<>();
                clickViewList.add(rootView);
                List<View> createViewList = new ArrayList<>();
                createViewList.add(rootView);
                // Both lists hold only rootView, and both click callbacks report event 2.
                ttNativeAd.registerViewForInteraction((ViewGroup) rootView, clickViewList, createViewList, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) { reportTtEvent(pagetype, pagenum, bookid, 2); }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) { reportTtEvent(pagetype, pagenum, bookid, 2); }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        // The flag lets only the first onAdShow after this binding report a show.
                        if (ttShowPending) {
                            reportTtEvent(pagetype, pagenum, bookid, 1);
                            ttShowPending = false;
                        }
                    }
                });
            }
        }

        //ad texts

        titleView.setText(AdConfig.topic);
        summaryView.setText(AdConfig.summary);

        // An isdownload value of 1 gets the download label, and any other value gets the details
        // label.
        if (AdConfig.isdownload == 1) {
            buttonView.setText("立即下载");
        } else {
            buttonView.setText("查看详情");
        }

        // The logo depends on ggtype: 2 uses the bundled SDK icon, 0 loads logourl, and 1 hides
        // the logo. Any other value, such as the local 4, leaves the logo's visibility as the
        // previous ad set it.
        if (AdConfig.ggtype == 2) {
            logoView.setVisibility(VISIBLE);
            ImageLoader.loadDirect(AppContextHolder.getContext(),logoView, R.drawable.sdk_defaule_icon);
        } else if (AdConfig.ggtype == 0) {
            logoView.setVisibility(VISIBLE);
            ImageLoader.load(AppContextHolder.getContext(), logoView, AdConfig.logourl,R.mipmap.imgeload_default);
        } else if (AdConfig.ggtype == 1) {
            logoView.setVisibility(GONE);
        }

    }

    /**
     * Acts only while dspLoaded is set. It binds the ad into this view at once, then caches it
     * under chapterInfoId only if AdConfig.imgurl is non-empty after binding, so an ad without an
     * image is shown but not cached.
     */
    @Override
    public void cacheDspAd(DspAdInfoBean.DataBean dataBean,String chapterInfoId,String pagetype,String pagenum) {
        if (adContainer != null && dspLoaded) {
            //bind ad
            bindDspAd(dataBean);
            //cache
            if(!CommonUtils.isEmpty(AdConfig.imgurl)){
                ReadPageDspInfo info = new ReadPageDspInfo();
                info.chapterInfoId = chapterInfoId;
                info.mDspAdInfo = dataBean;
                info.pagetype = pagetype;
                info.pagenum = pagenum;

                int adWidth =   getAdWidth(pagetype,pagenum);
                // Applies the same resize rule as showAd, so the cached ad is sized for its own
                // page type and number.
                if(adContainer.getLayoutParams().width != adWidth){
                    int adHeight =  getAdHeight(adWidth, pagetype,pagenum);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adWidth, adHeight);
                    FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
                    adContainer.setLayoutParams(layoutParams);
                    mainImage.setLayoutParams(imgLayoutParams);
                }

                // A second result for the same chapterInfoId replaces the earlier entry.
                dspPageCache.put(chapterInfoId, info);
                ImageLoader.loadDirect(AppContextHolder.getContext(),mainImage, AdConfig.imgurl, R.mipmap.imgeload_default);
            }
        }
    }

    /**
     * The first four pairs below get a banner width: "bookdetail_ad1" page 1 gets
     * bookDetailAdWidth, and chapter-middle page 1, chapter-end page 3 and book-end page 1 get the
     * display width less adSideMarginPx. Every other pair gets ScreenUtils.getScreenWidth(). Page
     * numbers must match exactly, so chapter-end page 1 gets the default.
     */
    protected int getAdWidth(String pagetype,String pagenum){

        // Read on every call, so the current display width is used.
        screenWidth = AppContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;

        int adWidth = ScreenUtils.getScreenWidth();
        if ("bookdetail_ad1".equals(pagetype) && "1".equals(pagenum)) {
            adWidth = bookDetailAdWidth;
        } else if ("neiye_chapter_middle".equals(pagetype) && "1".equals(pagenum)) {
            adWidth = screenWidth - adSideMarginPx;
        } else if ("neiye_chapter_end".equals(pagetype) && "3".equals(pagenum)) {
            adWidth = screenWidth - adSideMarginPx;
        } else if ("bookend".equals(pagetype) && "1".equals(pagenum)) {
            adWidth = screenWidth - adSideMarginPx;
        }
        return adWidth;
    }

    /**
     * Uses the same four cases as getAdWidth and halves the width with integer division, so 996
     * and 997 both give 498. Any other pair gets the screen width as its height, whatever adWidth
     * is.
     */
    protected int getAdHeight(int adWidth, String pagetype,String pagenum){
        int adHeight = ScreenUtils.getScreenWidth();
        if ("bookdetail_ad1".equals(pagetype) && "1".equals(pagenum)) {
            adHeight = adWidth / 2;
        } else if ("neiye_chapter_middle".equals(pagetype) && "1".equals(pagenum)) {
            adHeight = adWidth / 2;
        } else if ("neiye_chapter_end".equals(pagetype) && "3".equals(pagenum)) {
            adHeight = adWidth / 2;
        } else if ("bookend".equals(pagetype) && "1".equals(pagenum)) {
            adHeight = adWidth / 2;
        }
        return adHeight;
    }

    /**
     * Requests the DSP ad for the page after the current one. It sets dspLoaded and empties
     * dspPageCache before requesting. It requests only when that page exists and ads are enabled:
     * an isAdPage gets chapter-middle page "1", otherwise an isLastAdPage gets chapter-end page
     * "3". Both pairs are among the sized cases in getAdWidth.
     */
    public void preloadAds() {
        dspLoaded = true;//the next page's ad is loaded from the DSP
        dspPageCache.clear();
        BookPageBean bookPageBean = pageFactory.getBookPage(pageFactory.getContentOffset() + 1);
        if(bookPageBean != null && AdController.getInstance().isAdEnabled()) {
            if (bookPageBean.isAdPage) {
                adRequester.request("neiye_chapter_middle", "1", "ACHAPTERMIDDLE", pageFactory.getBookId());
            } else if (bookPageBean.isLastAdPage) {
                adRequester.request("neiye_chapter_end", "3", "ACHAPTEREND", pageFactory.getBookId());
            }
        }

    }

    public void setIBackgroundColor(int backgroundColor) {
        // rootView is this view, so the color covers the whole ad.
        if (rootView != null) {
            rootView.setBackgroundColor(backgroundColor);
        }
    }

    public void setPageFactory(PageFactory pagefactory) {
        this.pageFactory = pagefactory;
    }

    /**
     * Returns the current chapter row key, the same key dspPageCache and isDspInfoValid use.
     */
    @Override
    public String getChapterInfoId() {
        return pageFactory.getCurrentRowkey();
    }

    public void setViewIsShow(boolean isShow) {
        this.viewVisible = isShow;
    }

    /**
     * While setViewIsShow(false) is in effect, every touch returns false without reaching the
     * children or click listeners, so a hidden ad cannot be tapped and the event stays unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return viewVisible? super.dispatchTouchEvent(ev):false;
    }
}
