/*
 * Carries the user profile fields to submit as plain strings, each with its own getter and setter:
 * name, sex, birthday, province and city codes and names, head picture and user tag.
 */
package com.cyralin.mopnovel.usercenter.bean;

/**
 * 要提交的用户资料。
 */
public class UpdateUserInfo {
    /**
     * No setter checks, trims or converts its argument, so null and empty strings are stored
     * exactly as given.
     */
    private String userName;
    private String sex;
    private String birthday;
    /**
     * The four location fields match CityInfo's provinceCode, provinceName, cityCode and cityName,
     * but each one must be set on its own.
     */
    private String cityCode;
    private String provinceName;
    private String cityName;
    private String headPic;
    private String provinceCode;
    /**
     * A single string; InterestPresenter submits its user tag as comma-separated tag names in the
     * same form.
     */
    private String userTag;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
