/*
 * One row of InviteListBean's entityList: nickname, avatar address and bind time, all kept as
 * strings.
 */
package com.cyralin.mopnovel.invite.bean;

/**
 * 一位被邀请的好友
 */
public class InviteList {
    private String nickname;
    private String headPic;
    private String bindTime;

    public String getNickname() {
        return nickname;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getBindTime() {
        return bindTime;
    }
}
