/*
 * Groups four view callbacks used by the invite presenter. Each pairs a success method with a
 * no-argument failure method. The success methods receive the invite info, the invite list, the
 * bind-code result or the parent inviter. A presenter holds only the callbacks its constructor was
 * given.
 */
package com.cyralin.mopnovel.contract;

import com.cyralin.mopnovel.invite.bean.BindInviateBean;
import com.cyralin.mopnovel.invite.bean.InviteInfo;
import com.cyralin.mopnovel.invite.bean.InviteList;
import com.cyralin.mopnovel.invite.bean.ParentInviterInfo;

import java.util.List;

/**
 * 邀请相关契约
 */
public class InviteContract {

    public interface InviteInfoView {
        void onInfoLoaded(InviteInfo info);

        void onInfoFailed();
    }

    public interface InviteListView {
        void onListLoaded(List<InviteList> list);

        void onListFailed();
    }

    public interface BindInviteView {
        void onBindResult(BindInviateBean bean);

        void onBindFailed();
    }

    public interface ParentInviterView {
        void onParentLoaded(ParentInviterInfo info);

        void onParentFailed();
    }
}
