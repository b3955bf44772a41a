/*
 * The payload of ParentInviterInfoBean. isBinded says whether an inviter is bound, and the name
 * and avatar describe that inviter.
 */
package com.cyralin.mopnovel.invite.bean;

/**
 * 我的邀请人
 */
public class ParentInviterInfo {
    private boolean isBinded;
    private String parentName;
    private String parentHeadPic;

    public boolean isBinded() {
        return isBinded;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentHeadPic() {
        return parentHeadPic;
    }
}
