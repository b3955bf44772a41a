/*
 * Carries one third-party account through the login flow; it is Serializable, and every field is a
 * primitive or a string.
 */
package com.cyralin.novel.thirdlogin.bean;

import java.io.Serializable;

/**
 * 第三方登录得到的账号信息：平台（1 微信，2 QQ，3 微博）、open id 与授权 token、昵称，
 * 以及服务端给出的绑定手机用的 token
 */
public class ThirdLoginBaseInfo implements Serializable {
    /**
     * Fixed by the constructor, since there is no setter for it.
     */
    private int thirdPlatform;
    private String openId;
    private String accessToken;
    private String nickname;
    /**
     * Stays false until set.
     */
    private boolean needChangeName;
    /**
     * Set separately from the platform's own accessToken.
     */
    private String maoPuToken;

    /**
     * Every other field starts null or false until its setter runs.
     */
    public ThirdLoginBaseInfo(int thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public int getThirdPlatform() {
        return thirdPlatform;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isNeedChangeName() {
        return needChangeName;
    }

    public void setNeedChangeName(boolean needChangeName) {
        this.needChangeName = needChangeName;
    }

    public String getMaoPuToken() {
        return maoPuToken;
    }

    public void setMaoPuToken(String maoPuToken) {
        this.maoPuToken = maoPuToken;
    }
}
