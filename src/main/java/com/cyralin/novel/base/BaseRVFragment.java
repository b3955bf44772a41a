/*
 * Abstract base for list fragments. It holds the adapter, presenter and paging defaults, and
 * implements the load-more, item-click and refresh callbacks.
 */
package com.cyralin.novel.base;

import com.cyralin.novel.view.recyclerview.adapter.OnLoadMoreListener;
import com.cyralin.novel.view.recyclerview.adapter.RecyclerArrayAdapter;
import com.cyralin.novel.view.recyclerview.swipe.OnRefreshListener;

public abstract class BaseRVFragment<T1 extends BaseContract.BasePresenter, T2> extends BaseFragment implements
                                                                                                      OnLoadMoreListener,
                                                                                                      RecyclerArrayAdapter.OnItemClickListener,
                                                                                                      OnRefreshListener {

    protected RecyclerArrayAdapter<T2> adapter;
    protected T1 presenter;
    protected int pageIndex = 0;
    protected int pageSize = 20;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached when the fragment's view goes away, not when the fragment
        // itself is destroyed.
        if (presenter != null) {
            presenter.detachView();
        }
    }


}
