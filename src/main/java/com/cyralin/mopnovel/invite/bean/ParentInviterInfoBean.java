/*
 * A response wrapper: BaseBean plus the ParentInviterInfo payload, returned by getData.
 */
package com.cyralin.mopnovel.invite.bean;

import com.cyralin.novel.bean.BaseBean;

public class ParentInviterInfoBean extends BaseBean {
    private ParentInviterInfo data;

    public ParentInviterInfo getData() {
        return data;
    }
}
