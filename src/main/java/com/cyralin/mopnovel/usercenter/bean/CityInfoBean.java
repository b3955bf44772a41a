/*
 * Pairs a list of CityInfo entries with a separate list of pinyin strings, both returned as they
 * are held.
 */
package com.cyralin.mopnovel.usercenter.bean;

import java.util.List;

/**
 * 城市列表：城市按拼音排序，pinyin 为各城市拼音的首字母索引。
 */
public class CityInfoBean {
    private List<CityInfo> data;
    private List<String> pinyin;

    public List<CityInfo> getData() {
        return data;
    }

    public List<String> getPinyin() {
        return pinyin;
    }
}
