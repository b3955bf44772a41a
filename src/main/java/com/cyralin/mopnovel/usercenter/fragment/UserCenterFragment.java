/*
 * Shows either a login entry or the signed-in user's summary, and sends taps to other screens.
 * Each refresh first draws the account held locally, then, for a logged-in account, asks
 * AccountManager to refresh it from the server and redraws on success. refresh runs from
 * initPresenter, from onResume and when the fragment is shown again. showAccount also passes the
 * unread flag to the host activity when that activity implements ReadStateCallback. Each tap
 * builds an ActiveLogInfo that names this page as the source and gives a code for the target.
 */
package com.cyralin.mopnovel.usercenter.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.invite.BindInviteCodeActivity;
import com.cyralin.mopnovel.message.MessageCenterActivity;
import com.cyralin.mopnovel.message.ReadStateCallback;
import com.cyralin.mopnovel.usercenter.BindThirdAccountActivity;
import com.cyralin.mopnovel.usercenter.UserInfoActivity;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.ui.avtivity.ReadLogActivity;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novellibrary.image.ImageLoader;

/**
 * 我的（首页第三个标签）：未登录时显示登录入口；登录后显示昵称、头像、书币和 VIP 状态，
 * 以及消息、阅读历史、邀请码、资料和账号绑定的入口。
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These view references are filled once in initView and read by showAccount; they stay null
     * until initView has run.
     */
    private View loginView;
    private View userInfoView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView coinView;
    private TextView vipView;
    private View messageDotView;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_center;
    }

    @Override
    public void initView() {
        loginView = rootView.findViewById(R.id.tvUserCenterLogin);
        userInfoView = rootView.findViewById(R.id.layUserCenterInfo);
        avatarView = rootView.findViewById(R.id.ivUserCenterAvatar);
        nameView = rootView.findViewById(R.id.tvUserCenterName);
        coinView = rootView.findViewById(R.id.tvUserCenterCoins);
        vipView = rootView.findViewById(R.id.tvUserCenterVip);
        messageDotView = rootView.findViewById(R.id.ivUserCenterMessageDot);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        // All seven entries share this fragment as their listener. The login entry has no branch
        // of its own in onClick, so tapping it only runs LoginUtils.ensureLogin.
        for (int id : new int[]{R.id.tvUserCenterLogin, R.id.layUserCenterInfo, R.id.layUserCenterMessage,
                R.id.tvUserCenterReadLog, R.id.tvUserCenterInvite, R.id.tvUserCenterProfile, R.id.tvUserCenterBind}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 再次点击本标签时刷新
     */
    @Override
    public void initPresenter() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so refresh is run here; while hidden,
        // nothing is redrawn.
        if (!hidden) {
            refresh();
        }
    }

    /**
     * 先显示本地账号，登录时再从服务端取最新的书币、VIP 和未读数
     */
    private void refresh() {
        // showAccount runs first, so the local account appears before any server reply.
        showAccount();
        final MpAccountInfo account = AccountManager.getInstance().getAccountInfo();
        // For a logged-out account no request is sent, and only the local state is drawn.
        if (account.isLogin()) {
            AccountManager.getInstance().refreshAccountInfo(account.getToken(), new AccountManager.AccountCallback() {
                @Override
                public void onSuccess(MpAccountInfo accountInfo) {
                    // Ignores accountInfo and reads AccountManager again inside showAccount.
                    showAccount();
                }

                @Override
                public void onFailure2(String message) {
                }
            });
        }
    }

    private void showAccount() {
        // Returns without drawing while rootView or activity is null, which also covers a server
        // reply that arrives when neither is set.
        if (rootView == null || activity == null) {
            return;
        }
        MpAccountInfo account = AccountManager.getInstance().getAccountInfo();
        boolean loggedIn = account.isLogin();
        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        userInfoView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // Uses userName and falls back to nick when userName is null or empty; for example,
            // userName "" with nick "Ann" shows "Ann".
            nameView.setText(TextUtils.isEmpty(account.getUserName()) ? account.getNick() : account.getUserName());
            coinView.setText(getString(R.string.user_center_coins, account.getBalance()));
            // The VIP line shows the VIP end time when AccountManager reports VIP, and otherwise
            // shows the not-VIP text.
            vipView.setText(AccountManager.getInstance().isVip()
                    ? getString(R.string.user_center_vip, account.getVip_endtime()) : getString(R.string.user_center_not_vip));
            ImageLoader.load(activity, avatarView, account.getHeadpic(), R.drawable.default_avatar);
        }
        // The unread dot is never shown while logged out, even if the account's unread flag is
        // set.
        boolean unread = loggedIn && account.isUnRead();
        messageDotView.setVisibility(unread ? View.VISIBLE : View.GONE);
        // 首页菜单上的红点与这里一致
        if (activity instanceof ReadStateCallback) {
            ((ReadStateCallback) activity).onReadStateChanged(unread);
        }
    }

    @Override
    public void onClick(View v) {
        // A new ActiveLogInfo is made for each tap; urlfrom marks this page and urlto names the
        // target.
        ActiveLogInfo activeLog = new ActiveLogInfo();
        activeLog.urlfrom = "wode";
        int id = v.getId();
        // 阅读历史不用登录，其他入口先登录
        if (id == R.id.tvUserCenterReadLog) {
            activeLog.urlto = "ydls";
            ReadLogActivity.start(activity, activeLog);
            return;
        }
        // Stops when ensureLogin returns false; every entry handled below this point needs a
        // login.
        if (!LoginUtils.ensureLogin()) {
            return;
        }
        if (id == R.id.layUserCenterMessage) {
            activeLog.urlto = "wdxx";
            MessageCenterActivity.start(activity, activeLog);
        } else if (id == R.id.tvUserCenterInvite) {
            activeLog.urlto = "yqm";
            BindInviteCodeActivity.start(activity, activeLog);
        } else if (id == R.id.tvUserCenterProfile || id == R.id.layUserCenterInfo) {
            activeLog.urlto = "jbzl";
            UserInfoActivity.Companion.start(activity, null, activeLog);
        } else if (id == R.id.tvUserCenterBind) {
            activeLog.urlto = "bind";
            BindThirdAccountActivity.Companion.start(activity, activeLog);
        }
    }
}
