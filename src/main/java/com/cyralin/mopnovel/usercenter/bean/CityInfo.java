/*
 * Describes one city by province code and name, city code and name, and pinyin, with getters only;
 * implementing Serializable lets an instance be passed in serialized form.
 */
package com.cyralin.mopnovel.usercenter.bean;

import java.io.Serializable;

/**
 * 城市：所属省份、城市名和拼音（列表按拼音排序）。
 */
public class CityInfo implements Serializable {
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String pinyin;

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPinyin() {
        return pinyin;
    }
}
