/*
 * A response wrapper whose data holds the page's entries in entityList. Callers go through getData
 * and then getEntityList, and either may return null when the field was never set.
 */
package com.cyralin.mopnovel.invite.bean;

import com.cyralin.novel.bean.BaseBean;

import java.util.List;

/**
 * 被邀请好友列表的一页
 */
public class InviteListBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<InviteList> entityList;

        public List<InviteList> getEntityList() {
            return entityList;
        }
    }
}
