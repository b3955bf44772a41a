/*
 * Reply whose data holds the account as one MpAccountInfo.
 */
package com.cyralin.novel.bean;

/**
 * Reply of the login and account-info requests.
 */
public class MpAccountBean extends BaseBean {
    private MpAccountInfo data;

    public MpAccountInfo getData() {
        return data;
    }
}
