/*
 * A response wrapper: BaseBean plus an InviteInfo payload, read through getData.
 */
package com.cyralin.mopnovel.invite.bean;

import com.cyralin.novel.bean.BaseBean;

public class InviteInfoBean extends BaseBean {
    private InviteInfo data;

    public InviteInfo getData() {
        return data;
    }
}
