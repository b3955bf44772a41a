/*
 * Base activity for screens built around one EasyRecyclerView list. A subclass calls initAdapter
 * with its adapter class. The adapter is built by reflection through a Context constructor.
 * initRecyclerView then gives the list a linear layout, a divider, a refresh colour and a progress
 * view. It registers this activity for item clicks, error retry, optional load-more and optional
 * pull-to-refresh. The callbacks here do nothing, so subclasses override them. Any presenter a
 * subclass sets is detached on destroy.
 */
package com.cyralin.novel.base;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.view.recyclerview.EasyRecyclerView;
import com.cyralin.novel.view.recyclerview.adapter.OnLoadMoreListener;
import com.cyralin.novel.view.recyclerview.adapter.RecyclerArrayAdapter;
import com.cyralin.novel.view.recyclerview.swipe.OnRefreshListener;

import java.lang.reflect.Constructor;

public class BaseRVActivity<T1 extends BaseContract.BasePresenter, T2> extends BaseActivity implements
                                                                                             OnLoadMoreListener,
                                                                                             RecyclerArrayAdapter.OnItemClickListener,
                                                                                             OnRefreshListener {
    protected EasyRecyclerView recyclerView;
    protected RecyclerArrayAdapter<T2> adapter;
    protected T1 presenter;
    /**
     * Paging state for subclasses. This class only starts it at page 0 with 20 items per page.
     */
    protected int pageIndex = 0;
    protected int pageSize = 20;


    protected void initAdapter(Class<? extends RecyclerArrayAdapter<T2>> cla, boolean isRefresh, boolean isMore) {
        adapter = (RecyclerArrayAdapter<T2>) createInstance(cla);
        initRecyclerView(isRefresh, isMore);
    }


    protected void initRecyclerView(boolean isRefresh, boolean isMore) {
        // The view is looked up only when a subclass has not already assigned it. If the lookup
        // finds nothing, every view step below is skipped.
        if (recyclerView == null)
            recyclerView = (EasyRecyclerView) findViewById(AppResourceIds.ResId.recyclerview);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addDivider(ContextCompat.getColor(this, AppResourceIds.ResColor.common_divider_narrow), 1, 0, 0);
            recyclerView.setRefreshingColor(ContextCompat.getColor(this, AppResourceIds.ResColor.theme));
            recyclerView.setAdapterWithProgress(adapter);
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(this);
            // Clicking the error footer asks the adapter to resume loading more.
            adapter.setError(AppResourceIds.ResLayout.common_error_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.resumeMore();
                }
            });
            // Load-more reports to this activity's onLoadMore.
            if (isMore) {
                adapter.setMore(AppResourceIds.ResLayout.common_more_view, this);
                adapter.setNoMore(AppResourceIds.ResLayout.common_nomore_view);
            }
            if (isRefresh && recyclerView != null)
                recyclerView.setRefreshListener(this);
        }
    }

    /**
     * The class must declare a constructor taking exactly one Context. setAccessible lets a
     * private or protected one be used. It is given the mContext field inherited from
     * BaseActivity. Any exception leaves the result null, and initAdapter then skips the adapter
     * wiring.
     */
    public Object createInstance(Class<?> clzz) {
        Object instance = null;
        try {
            //获取构造函数
            Constructor<?> localConstructor = clzz.getDeclaredConstructor(new Class[]{Context.class});
            //为了访问它的protected/private构造函数 必须加上这句
            localConstructor.setAccessible(true);
            //实例化
            instance = localConstructor.newInstance(new Object[]{mContext});
        }
        catch (Exception e) {
        }
        return instance;
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached only if a subclass assigned one, so it no longer points at the
        // destroyed activity.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }


    @Override
    public void onItemClick(int position) {

    }
}
