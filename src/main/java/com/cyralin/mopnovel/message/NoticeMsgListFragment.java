/*
 * Shows official notices in a pull-to-refresh RecyclerView backed by NoticeListAdapter, loading
 * them through a MessagePresenter it creates itself with type code 16789504. The views, refresh
 * callback and retry click are wired in initListener, which then calls initAdapter to build the
 * list, presenter and adapter and make the first request; initView and initData do nothing.
 * Results come back through onMessagesLoaded and onMessagesFailed. Taps mark a notice read both
 * locally and through the presenter before opening it with PushNavigator, and
 * MessageCenterActivity calls onReadStateChanged after a read-all.
 */
package com.cyralin.mopnovel.message;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.scwang.smartrefresh.header.a_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.adpter.MessageListAdapter;
import com.cyralin.mopnovel.adpter.NoticeListAdapter;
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
 * @description 官方通知
 */

public class NoticeMsgListFragment extends BaseFragment implements
        com.scwang.smartrefresh.layout.d.a, MessageListAdapter.ItemClickListener, NoticeListAdapter.NoticeItemClickListener,
        MessageContract.MessageListView, ReadStateCallback {

    private SmartRefreshLayout refreshLayout;
    private RecyclerViewWithEmptyView recyclerView;
    private NoticeListAdapter adapter;
    /**
     * Replaced by a new list in initAdapter, and that second list is the one given to the adapter.
     */
    private List<UserMessageInfo> messages = new ArrayList<>();
    /**
     * Page to request next: 1 when a normal load begins, then one higher after every batch that
     * contains items.
     */
    private int page = 1;
    private MessagePresenter presenter;
    private CommonLoadView loadView;
    /**
     * Set by a pull and cleared at the end of onMessagesLoaded; it decides whether requestData
     * resets page and whether results are appended or replace the list.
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
        return R.layout.fragment_notice_messsage_list;
    }

    @Override
    public void initListener() {

        recyclerView = (RecyclerViewWithEmptyView) rootView.findViewById(R.id.noticeMsgeRecycler);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.noticeMsgeRefreshLayout);

        refreshLayout.b(false);
        //刷新样式
        refreshLayout.a(new a_2(getActivity()));
        refreshLayout.a(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //recyclerView添加分割线
        recyclerView.addDivider(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 1, CommonUtils.getColor(R.color.gay_drvier)));

        loadView = (CommonLoadView) rootView.findViewById(R.id.noticeMsgeCommonLoadView);
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        // Runs last because requestData needs loadView and the recycler configured above.
        initAdapter();

    }

    private void initAdapter() {
        messages = new ArrayList<>();
        presenter = new MessagePresenter(this);
        //创建适配器
        adapter = new NoticeListAdapter(messages, getActivity());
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
            // The first load requests page 1 and, if items come back, moves page to 2; a pull then
            // requests page 2 and appends what it returns.
            presenter.loadMessages(page, 16789504);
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
        UserMessageInfo clickMessage = adapter.getItem(index);
        // Only an unread notice triggers a row redraw; the status update goes out either way,
        // keyed by the item's getIndex value.
        if (clickMessage.getStatus() != 1) {
            messages.get(index).setStatus(1);
            adapter.notifyItemChanged(index);
        }
        presenter.updateMessageStatus(clickMessage.getIndex(), 16789504);
        ActiveLogInfo activeLog = new ActiveLogInfo();
        // Same "wdxx" source tag as the message list.
        activeLog.urlfrom = "wdxx";
        PushNavigator.openMessage(getActivity(), clickMessage, activeLog);
    }

    @Override
    public void onMessagesFailed() {
        // With notices already shown, a failure leaves them in place and shows no tip.
        if (messages.size() == 0) {
            loadView.showTip(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
        }
        refreshLayout.m();
    }

    @Override
    public void onMessagesLoaded(List<UserMessageInfo> bookInfoList) {
        // A normal load starts from an empty list; a pull keeps the current notices and adds to
        // them.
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
        // The no-notice tip appears only for an empty normal load; a pull that brings nothing just
        // hides the load view.
        if (messages.size() == 0 && !isRefreshing) {
            loadView.showTip(R.drawable.no_data_icon, CommonUtils.getString(R.string.no_notice_message));
        } else {
            loadView.hide();
        }
        isRefreshing = false;
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onReadStateChanged(boolean success) {
        // Only a successful read-all reports here, and it sets every item to read.
        if (success) {
            // Every notice loaded so far gets status 1, the value onItemClick also uses for read,
            // and the whole list is then redrawn.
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
