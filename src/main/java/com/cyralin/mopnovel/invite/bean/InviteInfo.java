/*
 * The payload type of InviteInfoBean's data field.
 */
package com.cyralin.mopnovel.invite.bean;

/**
 * 我的邀请信息：自己的邀请码和已邀请人数
 */
public class InviteInfo {
    private String inviteCode;
    private int inviteCount;
}
