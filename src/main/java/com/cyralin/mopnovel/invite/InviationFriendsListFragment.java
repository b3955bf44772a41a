/*
 * Shows the users invited by this one in a paged list with pull-to-refresh. loadInvitees checks
 * the network and asks the presenter for a page. onListLoaded then replaces or appends rows in the
 * list the adapter shares, advances pageIndex when a non-empty page arrives, and switches the load
 * view between the list, an empty-state message and an error. The refreshing flag marks loads
 * started by the refresh layout's callbacks and is cleared after each loaded result; it tells
 * onListLoaded whether to call back into the refresh layout and whether an empty list shows the
 * empty state.
 */
package com.cyralin.mopnovel.invite;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.a;
import com.scwang.smartrefresh.layout.d.c;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.contract.InviteContract;
import com.cyralin.mopnovel.adpter.InviteListAdapter;
import com.cyralin.mopnovel.presenter.InvitePresenter;
import com.cyralin.mopnovel.invite.bean.InviteList;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请列表
 */

public class InviationFriendsListFragment extends BaseFragment implements com.scwang.smartrefresh.layout.d.a, c,
        InviteContract.InviteListView, InviteListAdapter.OnInviteItemClickListener {


    private SmartRefreshLayout refreshLayout;
    private RecyclerViewWithEmptyView recyclerView;
    private InviteListAdapter adapter;
    // 邀请好友数据源
    private List<InviteList> inviteList;
    private InvitePresenter presenter;
    private CommonLoadView loadView;
    /**
     * True for a load started from one of the refresh layout callbacks; onListLoaded reads it and
     * then sets it back to false.
     */
    private boolean refreshing;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives.
     */
    private int pageIndex = 1;


    @Override
    public void initData() {

    }

    @Override
    public void initPresenter() {
        presenter = new InvitePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invation_friend_list;
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.inviationFriendRecycler);
        refreshLayout = rootView.findViewById(R.id.inviationFriendRefreshLayout);
        // The fragment registers itself for both callback interfaces, and each cast picks which
        // overload of a receives it.
        refreshLayout.a((a) this);
        refreshLayout.a((c) this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentActivity()));
        recyclerView.addDivider(new RecycleViewDivider(
                getFragmentActivity(),
                LinearLayoutManager.HORIZONTAL,
                1,
                CommonUtils.getColor(R.color.gay_drvier)
        ));
        loadView = rootView.findViewById(R.id.inviationCommonLoadView);
        // Tapping the load view after an error or an empty state retries; because refreshing is
        // then false, the retry resets to page 1 and shows the spinner.
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInvitees();
            }
        });
        inviteList = new ArrayList<>();
        presenter = new InvitePresenter(this);

        // The adapter holds this same list object, so onListLoaded edits it in place and then
        // calls notifyDataSetChanged instead of handing over a new list.
        adapter = new InviteListAdapter(getFragmentActivity(), inviteList);
        adapter.setOnInviteItemClickListener(this);
        recyclerView.setAdapter(adapter);
        loadInvitees();
    }


    /**
     * 加载被邀请人列表
     */
    private void loadInvitees() {
        if (presenter != null) {
            // With no network the request is skipped, d(1000) and m() are called on the refresh
            // layout as on failure, and refreshing keeps its value.
            if (!NetworkUtils.isNetworkAvailable(getFragmentActivity())) {
                if (refreshLayout != null) {
                    refreshLayout.d(1000);
                    refreshLayout.m();
                }
                ToastUtils.showToast(CommonUtils.getString(R.string.net_error));
            } else {
                // A user-triggered load resets to page 1 and shows the loading view. A pull
                // refresh asks for page 1 itself, a load-more for the current pageIndex.
                if (!refreshing) {
                    loadView.showLoading();
                    pageIndex = 1;
                }
                presenter.loadInviteList(pageIndex);
            }
        }
    }

    @Override
    public void a(h refreshLayout) {
        // Keeps the current pageIndex: after page 1 arrives with rows, pageIndex is 2, so this
        // asks for page 2, and onListLoaded appends those rows because pageIndex is not 1.
        refreshing = true;
        loadInvitees();
    }

    @Override
    public void a_(h refreshLayout) {
        refreshing = true;
        // Resetting pageIndex to 1 makes onListLoaded clear the old rows before adding the new
        // page.
        pageIndex = 1;
        loadInvitees();
    }

    @Override
    public void onListFailed() {
        if (refreshLayout != null) {
            refreshLayout.d(1000);
            refreshLayout.m();
        }
        loadView.showError(R.drawable.book_was_withdraw, CommonUtils.getString(R.string.net_error_after_try));
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onListLoaded(List<InviteList> inviteList) {
        if (!refreshing || pageIndex == 1) {
            // A first load and a pull refresh (page 1) replace the old rows; a load-more appends.
            this.inviteList.clear();
        }
        // d(1000) and m() are called on the refresh layout only for loads started from its
        // callbacks.
        if (refreshing) {
            if (refreshLayout != null) {
                refreshLayout.d(1000);
                refreshLayout.m();
            }
        }
        // Example: page 1 with rows moves pageIndex to 2, while an empty page 3 leaves it at 3, so
        // the next request asks for page 3 again.
        if (!CommonUtils.isEmptyList(inviteList)) {
            pageIndex++;
        }
        this.inviteList.addAll(inviteList);
        if (this.inviteList == null) {
            this.inviteList = new ArrayList<>();
        }
        // An empty list shows the no-invitees state only for a load started by loadInvitees
        // itself; after a refresh callback, an empty result just hides the loading view.
        if (this.inviteList.size() == 0 && !refreshing) {
            loadView.showError(R.drawable.book_was_withdraw, CommonUtils.getString(R.string.no_inviater));
        } else {
            loadView.hideLoading();
        }
        refreshing = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListener() {
    }

    @Override
    public void lazyLoad() {

    }
}
