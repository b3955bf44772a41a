/*
 * Holds one bound ad per view and turns shows and clicks into form posts to the ad report URL.
 * Binding copies an ad's content into the view's own adInfo object, leaves its placement fields
 * alone, and keeps the SDK handle. bindClickView takes a snapshot of that content, so later binds
 * do not change a click already attached. Every report goes through one private method that adds
 * six fields to the common device parameters and sends them without reading the answer.
 */
package com.cyralin.mopnovel.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bdtt.sdk.wmsdk.TTNativeAd;
import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.bean.SdkAdInfoBean;
import com.cyralin.mopnovel.ad.callback.listener.AdClickListener;
import com.cyralin.mopnovel.ad.callback.listener.AdShowListener;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the ad views: the ad bound now, its exposure and click reports to the server, and its
 * target. Several members stand under two names (the reading page's views use one set, the bottom
 * banner the other); each pair is one member.
 */
public class BaseAdFragment extends FrameLayout implements AdShowListener, AdClickListener {

    /** The ad SDK's ad bound now, or null. */
    protected TTNativeAd ttNativeAd;
    /** The ad bound now, with where it is placed (bookid, pagetype, pagenum). */
    protected final SdkAdInfoBean adInfo = new SdkAdInfoBean();
    /** The same ad under the reading page's name. */
    protected final SdkAdInfoBean AdConfig = adInfo;

    public BaseAdFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindSdkAd(SdkAdInfoBean ad) {
        // The view keeps its own object and copies into it, so adInfo's bookid, pagetype and
        // pagenum stay as they were.
        adInfo.copyAd(ad);
        ttNativeAd = ad.ttNativeAd;
    }

    public void bindAd(SdkAdInfoBean ad) {
        bindSdkAd(ad);
    }

    /** One of the server's ads (ggtype 0). */
    public void bindDspAd(DspAdInfoBean.DataBean ad) {
        // DataBean extends SdkAdInfoBean, so a server ad goes through the same copy as an SDK ad.
        bindSdkAd(ad);
    }

    public void setDspAdInfo(DspAdInfoBean.DataBean ad) {
        bindDspAd(ad);
    }

    /**
     * A click on the view reports the server's ad bound now and opens its target. The ad and its
     * place are taken now, so a later ad can't change what the click reports or opens.
     */
    public void bindClickView(View view) {
        // This is a fresh copy, because adInfo itself changes on the next bind.
        final SdkAdInfoBean ad = new SdkAdInfoBean();
        ad.copyAd(adInfo);
        final String pagetype = adInfo.pagetype, pagenum = adInfo.pagenum, bookid = adInfo.bookid;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are reported with the server ad type (ggtype 0) and event 2, using the
                // placement taken when the view was bound.
                report(ad.advid, 0, pagetype, pagenum, bookid, 2);
                // A book id wins over the url. A non-empty targetBookId opens the book detail;
                // otherwise the url goes to openUrl, which ignores an empty one.
                if (!TextUtils.isEmpty(ad.targetBookId)) {
                    BookDetailActivity.startWithDetail(getContext(), ad.targetBookId, null, new ActiveLogInfo());
                } else {
                    openUrl(ad.url);
                }
            }
        });
    }

    public void bindView(View view) {
        bindClickView(view);
    }

    /** The server's ad bound now was shown. */
    @Override
    public void reportDspExposure(String pagetype, String pagenum, String bookid) {
        // The report uses the bound ad's advid but the placement passed in, not adInfo's.
        report(adInfo.advid, 0, pagetype, pagenum, bookid, 1);
    }

    public void trackImpression(String pagetype, String pagenum, String bookid) {
        reportDspExposure(pagetype, pagenum, bookid);
    }

    /** The app's own ad (ggtype 4), event 1 shown, 2 clicked. */
    public void reportEvent(String pagetype, String pagenum, String bookid, int event) {
        // The app's own ads have no ad id, so advid is sent as an empty string.
        report("", 4, pagetype, pagenum, bookid, event);
    }

    public void trackAd(String pagetype, String pagenum, String bookid, int event) {
        reportEvent(pagetype, pagenum, bookid, event);
    }

    /** The ad SDK's ad (ggtype 2), event 1 shown, 2 clicked. */
    public void reportTtEvent(String pagetype, String pagenum, String bookid, int event) {
        report("", 2, pagetype, pagenum, bookid, event);
    }

    public void trackNative(String pagetype, String pagenum, String bookid, int event) {
        reportTtEvent(pagetype, pagenum, bookid, event);
    }

    private void report(String advid, int ggtype, String pagetype, String pagenum, String bookid, int event) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        // String.valueOf turns a null into the text "null", so a missing bookid arrives as
        // bookid=null.
        params.put("advid", String.valueOf(advid));
        params.put("ggtype", String.valueOf(ggtype));
        params.put("pagetype", String.valueOf(pagetype));
        params.put("pagenum", String.valueOf(pagenum));
        params.put("bookid", String.valueOf(bookid));
        params.put("event", String.valueOf(event));
        // enqueue sends the post in the background. Both callbacks are empty, so a failed report
        // is dropped with no retry.
        ApiClient.createSyncService(ApiService.class).postForm(ApiUrls.AD_REPORT_URL, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /** Opens an ad's web page. */
    @Override
    public void openUrl(String url) {
        // TextUtils.isEmpty is also true for null, so a missing url opens nothing.
        if (!TextUtils.isEmpty(url)) {
            BookWebActivity.start(getContext(), url);
        }
    }

    /** Takes the ad away. */
    protected void clearContent() {
        // This only hides the view; the bound ad stays in adInfo until the next bind.
        setVisibility(GONE);
    }
}
