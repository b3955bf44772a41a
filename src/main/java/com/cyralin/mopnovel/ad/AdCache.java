/*
 * Static lists shared by every ad view and by AdController and AdRequester, so an ad fetched for
 * one view can be shown by another. They are plain ArrayList and HashMap objects created once and
 * never replaced, so other code may keep references to them. AdController tops up each SDK list
 * with one ad when it is empty, and AdRequester adds a server answer's extra ads to the matching
 * DSP list.
 */
package com.cyralin.mopnovel.ad;

import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.bean.ReadPageDspInfo;
import com.cyralin.mopnovel.ad.bean.SdkAdInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads waiting to be shown, per place, each taken once (the ad views remove what they show).
 * AdController keeps the ad SDK's lists filled; AdRequester puts the server's further ads of a
 * slot in the DSP lists.
 */
public class AdCache {
    public static final List<SdkAdInfoBean> chapterMiddleSdkAds = new ArrayList<>();
    public static final List<SdkAdInfoBean> chapterEndSdkAds = new ArrayList<>();
    public static final List<SdkAdInfoBean> bookEndSdkAds = new ArrayList<>();
    /** The bottom banner's: the server's ads of its slot. */
    public static final List<SdkAdInfoBean> bottomAdList = new ArrayList<>();
    /** The bottom banner's when bottomAdList is empty: the ad SDK's. */
    public static final List<SdkAdInfoBean> backupAdList = new ArrayList<>();

    public static final List<DspAdInfoBean.DataBean> chapterMiddleDspAds = new ArrayList<>();
    public static final List<DspAdInfoBean.DataBean> chapterEndDspAds = new ArrayList<>();
    public static final List<DspAdInfoBean.DataBean> bookEndDspAds = new ArrayList<>();

    /**
     * The server's ads the reading pages asked for ahead, by chapter: one map for all of them,
     * since the page that asks is not the one that shows the next page.
     */
    public static final Map<String, ReadPageDspInfo> pageDspAds = new HashMap<>();
}
