/*
 * Lists the user's conversation messages in a pull-to-refresh RecyclerView, fetched through this
 * fragment's own MessagePresenter with type code 16793600. All setup happens in initListener,
 * which wires the views and then calls initAdapter to create the list, presenter and adapter
 * before the first requestData. The presenter answers through onMessagesLoaded or
 * onMessagesFailed. A tap marks the item read at once, sends the update with the same type code
 * and opens the message through PushNavigator, and MessageCenterActivity calls onReadStateChanged
 * after a read-all.
 */
package com.cyralin.mopnovel.message;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.scwang.smartrefresh.header.a_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.adpter.MessageListAdapter;
import com.cyralin.mopnovel.contract.MessageContract;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.mopnovel.presenter.MessagePresenter;
import com.cyralin.mopnovel.push.PushNavigator;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 消息会話
 */

public class MessageListFragment extends BaseFragment implements
        com.scwang.smartrefresh.layout.d.a, MessageListAdapter.ItemClickListener, MessageContract.MessageListView, ReadStateCallback {


    private SmartRefreshLayout refreshLayout;
    private RecyclerViewWithEmptyView recyclerView;
    private MessageListAdapter adapter;
    private List<UserMessageInfo> messages;
    /**
     * Next page to request; reset to 1 on a normal load and incremented after each non-empty
     * result, e.g. 1 becomes 2 after the first batch.
     */
    private int page = 1;
    private MessagePresenter presenter;
    private CommonLoadView loadView;
    /**
     * True from a pull until the next onMessagesLoaded; while set, requestData keeps page and
     * skips the loading view, and onMessagesLoaded appends instead of clearing.
     */
    private boolean isRefreshing;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_list_layout;
    }

    @Override
    public void initListener() {

        recyclerView = (RecyclerViewWithEmptyView) rootView.findViewById(R.id.userMessageRecycler);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.messagRefreshLayout);

        refreshLayout.b(false);
        //刷新样式
        refreshLayout.a(new a_2(getActivity()));
        refreshLayout.a(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //recyclerView添加分割线
        recyclerView.addDivider(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 1, CommonUtils.getColor(R.color.gay_drvier)));

        loadView = (CommonLoadView) rootView.findViewById(R.id.messageCommonLoadView);
        // Tapping the load view retries the request, for example after the network-error tip.
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        // Must come after loadView is found, since initAdapter ends in requestData, which calls
        // loadView.showLoading.
        initAdapter();

    }

    private void initAdapter() {
        messages = new ArrayList<>();
        presenter = new MessagePresenter(this);
        //创建适配器
        adapter = new MessageListAdapter(messages, getActivity());
        adapter.setItemClickListener(this);

        recyclerView.setAdapter(adapter);
        requestData();
    }


    @Override
    public void initPresenter() {

    }

    private void requestData() {
        if (presenter != null) {
            if (!isRefreshing) {
                loadView.showLoading();
                page = 1;
            }
            // A normal load asks for page 1; a pull asks for the current page, so after one batch
            // of results a pull requests page 2 and its items are appended.
            presenter.loadMessages(page, 16793600);
        }
    }

    //下拉刷新
    @Override
    public void a(h refreshLayout) {
        isRefreshing = true;
        requestData();
    }

    @Override
    public void onItemClick(int index) {
        // The row is marked read locally first so it updates without waiting for the server; the
        // request is still sent when the item was already read.
        UserMessageInfo clickMessage = adapter.getItem(index);
        if (clickMessage.getStatus() != 1) {
            messages.get(index).setStatus(1);
            adapter.notifyItemChanged(index);
        }
        // Uses the item's own getIndex value, not its position in the list.
        presenter.updateMessageStatus(clickMessage.getIndex(), 16793600);

        ActiveLogInfo activeLog = new ActiveLogInfo();
        // Tags the log with source "wdxx" before the message is opened.
        activeLog.urlfrom = "wdxx";
        PushNavigator.openMessage(getActivity(), clickMessage, activeLog);
    }

    @Override
    public void onMessagesFailed() {
        // Already loaded items stay on screen; the error tip only replaces an empty list.
        if (messages.size() == 0) {
            loadView.showTip(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
        }
        refreshLayout.m();
    }

    @Override
    public void onMessagesLoaded(List<UserMessageInfo> bookInfoList) {
        if (!isRefreshing) {
            messages.clear();
        } else {
            refreshLayout.m();
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if (!CommonUtils.isEmpty(bookInfoList)) {
            page++;
            messages.addAll(bookInfoList);
        }
        // An empty result from a pull hides the load view instead of showing the no-message tip.
        if (messages.size() == 0 && !isRefreshing) {
            loadView.showTip(R.drawable.no_data_icon, CommonUtils.getString(R.string.no_message));
        } else {
            loadView.hide();
        }
        // Cleared before the redraw so the next requestData is a normal load again.
        isRefreshing = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReadStateChanged(boolean success) {
        // Only the read-all reports here; single-item updates are already applied in onItemClick.
        if (success) {
            // Sets status 1 on every loaded item, the same value onItemClick uses for one item;
            // pages not yet loaded are not touched.
            int i = 0;
            while (i < messages.size()) {
                messages.get(i).setStatus(1);
                i++;
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.reset();
    }
}
