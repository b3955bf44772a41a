/*
 * Declares the two outcomes a city-list screen receives: the loaded cities with their pinyin list,
 * or a failure.
 */
package com.cyralin.mopnovel.contract;

import com.cyralin.mopnovel.usercenter.bean.CityInfo;

import java.util.List;

/**
 * 城市列表契约
 */
public class CityContract {

    public interface CityListView {
        void onCityListLoaded(List<CityInfo> cityList, List<String> pinyin);

        void onCityLoadFailed();
    }
}
