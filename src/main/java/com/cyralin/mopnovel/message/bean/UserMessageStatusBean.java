/*
 * A BaseBean response whose only payload is the boolean read through isData.
 */
package com.cyralin.mopnovel.message.bean;

import com.cyralin.novel.bean.BaseBean;

/**
 * 消息已读状态的更新结果：data 表示是否有消息被置为已读。
 */
public class UserMessageStatusBean extends BaseBean {
    private boolean data;

    public boolean isData() {
        return data;
    }
}
