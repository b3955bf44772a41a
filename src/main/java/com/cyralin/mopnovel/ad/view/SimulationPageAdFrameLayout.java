/*
 * Precaches a DSP ad image for the simulation page mode. cacheDspAd stores the ad details under
 * the chapter id in the inherited dspPageCache. It sizes the hidden image view for the page type
 * and position, then starts loading the image into that view. Nothing is cached when there is no
 * container or when the ad has no image URL.
 */
package com.cyralin.mopnovel.ad.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.bean.ReadPageDspInfo;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

public class SimulationPageAdFrameLayout extends ReadPageAdFrameLayout {
    public SimulationPageAdFrameLayout(@NonNull Context context) {
        super(context);
    }

    public SimulationPageAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimulationPageAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 缓存DSP广告信息页面
     *
     * @param mDspAdInfo    广告信息
     * @param chapterInfoId 章节
     * @param pagetype      页面类型
     * @param pagenum       显示位置
     */
    @Override
    public void cacheDspAd(DspAdInfoBean.DataBean mDspAdInfo, String chapterInfoId, String pagetype, String pagenum) {
        // Without a container there is no size to compare against, so the ad is ignored entirely.
        if (adContainer == null) {
            return;
        }
        setDspAdInfo(mDspAdInfo);
        // The check reads adInfo, which setDspAdInfo has just filled from mDspAdInfo.
        if (!CommonUtils.isEmpty(adInfo.imgurl)) {
            ReadPageDspInfo info = new ReadPageDspInfo();
            info.chapterInfoId = chapterInfoId;
            info.mDspAdInfo = mDspAdInfo;
            info.pagetype = pagetype;
            info.pagenum = pagenum;
            int width = getAdWidth(pagetype, pagenum);
            // The container's width decides whether resizing is needed, but only hindImage gets
            // the new params, with a height derived from the width.
            if (adContainer.getLayoutParams().width != width) {
                int height = getAdHeight(width, pagetype, pagenum);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                hindImage.setLayoutParams(params);
            }
            // Keyed by chapter id, so a later ad for the same chapter replaces the earlier entry.
            dspPageCache.put(chapterInfoId, info);
            // Loading into the hidden image view fetches the picture before the page needs it.
            ImageLoader.displayUrl(AppContextHolder.getContext(), hindImage, adInfo.imgurl, R.mipmap.imgeload_default);
        }
    }
}
