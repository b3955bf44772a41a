/*
 * Shows the book-store page: a title bar whose right button opens search, and an MpNovelView that
 * loads ApiUrls.BOOK_STORE inside a SmartRefreshLayout. When the layout calls back a_, the
 * fragment sets pendingRefresh, reloads the view if it has loaded, and posts a message due ten
 * seconds later. finishRefresh clears the flag and calls l() on the layout. If it has not run when
 * the message arrives, the handler calls it, so the flag is cleared no later than ten seconds
 * after the callback.
 */
package com.cyralin.mopnovel.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.c;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.ui.avtivity.SearchActivity;
import com.cyralin.novel.view.CommonRefreshHeader;
import com.cyralin.novel.view.MpNovelView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.base.AppContextHolder;

/**
 * 书城精选
 */

public class BookChoiceFragment extends BaseFragment {

    public static BookChoiceFragment newInstance() {
        return new BookChoiceFragment();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_layout;
    }

    @Override
    public void initView() {

        initTitleBar();
        novelView = (MpNovelView) rootView.findViewById(R.id.mpNovelView);
        novelView.load(ApiUrls.BOOK_STORE,getActivity());
        refreshLayout=(SmartRefreshLayout) rootView.findViewById(R.id.smarkLayout);
        refreshLayout.b(true);

        refreshLayout.a(new c() {
            @Override
            public void a_(h refreshLayout) {
                pendingRefresh=true;
                Log.d("novel_debug","mMpNovelView.isFirstLoaded==  "+novelView.isLoaded());
                // Before the first load there is nothing to reload, so this refresh is closed only
                // by the delayed message or by an outside call to finishRefresh.
                if (novelView.isLoaded()){
                    novelView.refresh();
                }
                // Each callback queues its own message. Whichever arrives while pendingRefresh is
                // still true calls finishRefresh, and later ones find the flag cleared and do
                // nothing.
                refreshHandler.sendEmptyMessageDelayed(refreshMessageId,10000L);
            }
        });
        refreshHeader=(CommonRefreshHeader) rootView.findViewById(R.id.refreshHeader);
        refreshHeader.setTextTips(R.string.common_refresh_tips);


    }

    private final int refreshMessageId=1100;
    /**
     * Public, so code outside this class can end the refresh early. Clearing pendingRefresh turns
     * the queued timeout message into a no-op. The null check covers a call made before initView
     * has run.
     */
    public void finishRefresh(){
        pendingRefresh=false;
        if(refreshLayout!=null){
            refreshLayout.l();
        }
    }
    Handler refreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case refreshMessageId:
                    if (pendingRefresh){
                        finishRefresh();
                    }
                    break;
            }
        }
    };
    private CommonRefreshHeader refreshHeader;
    private boolean pendingRefresh;
    private SmartRefreshLayout refreshLayout;

    private TitleBar titleBar;
    private  MpNovelView novelView;

    /**
     * Style 4 with no left button. The right search icon starts SearchActivity with the context
     * from AppContextHolder rather than the fragment's activity.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) rootView.findViewById(R.id.titleBar);
        titleBar.setStyle(4);
        titleBar.showTitle(true);
        titleBar.showLeftBtn(false);
        titleBar.setRightImgBtnVisible(true);
        titleBar.setRightImgBtn(R.drawable.ic_search_black);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                SearchActivity.start(AppContextHolder.getContext());
            }
        });
        titleBar.showBottomLine(true);
        titleBar.setTitelText(getString(R.string.book_choice));
    }

    /**
     * initData, initListener and initPresenter are empty, and all setup happens in initView.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
