/*
 * Both request methods feed one private load, which posts the slot, page and book to the DSP URL
 * and turns any answer into a list that is empty on error. The page form hands the first ad to an
 * AdPageListener, together with the chapter captured at request time. The show form hands the
 * first ad, or null, to an AdLoadListener under a call timeout. After the listener runs, any extra
 * ads go to the slot's AdCache list if that list was empty before the answer.
 */
package com.cyralin.mopnovel.ad.request;

import com.cyralin.mopnovel.ad.AdCache;
import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.callback.listener.AdLoadListener;
import com.cyralin.mopnovel.ad.callback.listener.AdPageListener;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server's own ad list (DSP) for a slot's ads. The first goes to the listener; the
 * others wait in the slot's list in AdCache (when it is empty).
 */
public class AdRequester {

    private AdPageListener pageListener;
    private AdLoadListener loadListener;

    /**
     * Each constructor sets only one listener. The four-argument request needs this one and the
     * seven-argument request needs the other; otherwise the call throws on the null listener.
     */
    public AdRequester(AdPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public AdRequester(AdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Ahead of a page: the ad, when the server has one, is kept for the chapter read now.
     */
    public void request(final String pagetype, final String pagenum, String slotId, String bookId) {
        // Read now so the ad stays with the chapter being read when it was asked for, even if the
        // reader moves on before the answer.
        final String chapterInfoId = pageListener.getChapterInfoId();
        load(pagetype, pagenum, slotId, bookId, 0, new Answer() {
            @Override
            public void onAds(List<DspAdInfoBean.DataBean> ads) {
                // With no ad there is no call; the page listener only hears about hits.
                if (!ads.isEmpty()) {
                    pageListener.cacheDspAd(ads.get(0), chapterInfoId, pagetype, pagenum);
                }
            }
        });
    }

    /**
     * For a view that shows its ad now: the server's ad, or null (none, an error, or no answer
     * within both times) for the view's other ads.
     */
    public void request(final String pagetype, final String pagenum, String slotId, final String bookId,
                        final boolean isClose, long connectTimeout, long readTimeout) {
        load(pagetype, pagenum, slotId, bookId, connectTimeout + readTimeout, new Answer() {
            @Override
            public void onAds(List<DspAdInfoBean.DataBean> ads) {
                loadListener.showAd(ads.isEmpty() ? null : ads.get(0), pagetype, pagenum, bookId, isClose);
            }
        });
    }

    private interface Answer {
        void onAds(List<DspAdInfoBean.DataBean> ads);
    }

    private void load(final String pagetype, String pagenum, String slotId, String bookId, long timeout, final Answer answer) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("slotid", slotId);
        params.put("pagetype", pagetype);
        params.put("pagenum", pagenum);
        params.put("bookid", String.valueOf(bookId));
        Call<DspAdInfoBean> call = ApiClient.createSyncService(ApiService.class).getDspAds(ApiUrls.DSP_AD_URL, params);
        // A timeout of 0 keeps the client's own timeouts. The show form passes the sum, for
        // example 1000 + 1500 = 2500 ms for the whole call.
        if (timeout > 0) {
            call.timeout().timeout(timeout, TimeUnit.MILLISECONDS);
        }
        call.enqueue(new Callback<DspAdInfoBean>() {
            @Override
            public void onResponse(Call<DspAdInfoBean> call, Response<DspAdInfoBean> response) {
                DspAdInfoBean bean = response.body();
                // A missing body, a failure flag or null data all become an empty list, so the
                // listener always gets a list.
                List<DspAdInfoBean.DataBean> ads = bean != null && bean.isSuccess() && bean.getData() != null
                        ? bean.getData() : new ArrayList<DspAdInfoBean.DataBean>();
                List<? super DspAdInfoBean.DataBean> waiting = waitingList(pagetype);
                // This is checked before onAds, because a listener such as AdController adds the
                // first ad to the same list; checking afterwards would find the list non-empty and
                // keep none of the rest.
                boolean refill = waiting != null && waiting.isEmpty();
                answer.onAds(ads);
                // Example: with three ads, the first goes to the listener and ads two and three
                // join the waiting list; with one ad nothing is kept.
                if (refill && ads.size() > 1) {
                    waiting.addAll(ads.subList(1, ads.size()));
                }
            }

            @Override
            public void onFailure(Call<DspAdInfoBean> call, Throwable t) {
                // A network failure looks like an empty answer: the page form does nothing and the
                // show form gets null.
                answer.onAds(new ArrayList<DspAdInfoBean.DataBean>());
            }
        });
    }

    private static List<? super DspAdInfoBean.DataBean> waitingList(String pagetype) {
        if ("neiye_chapter_middle".equals(pagetype)) {
            return AdCache.chapterMiddleDspAds;
        } else if ("neiye_chapter_end".equals(pagetype)) {
            return AdCache.chapterEndDspAds;
        } else if ("bookend".equals(pagetype)) {
            return AdCache.bookEndDspAds;
        } else if ("neiyechapterbottom".equals(pagetype)) {
            return AdCache.bottomAdList;
        }
        // Other page types, such as the book detail's, keep no extra ads.
        return null;
    }
}
