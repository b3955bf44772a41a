/*
 * Base fragment that inflates the layout from getLayoutId, keeps the host activity and the
 * inflater, then calls initView, initData and initListener in that order once the view exists. It
 * also owns a lazily built, non-cancelable LoadingDialog that showDialog, hideDialog and
 * dismissDialog share.
 */
package com.cyralin.novel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.novel.loading.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected LayoutInflater inflater;
    protected Context appContext;
    protected FragmentActivity activity;
    private LoadingDialog loadingDialog;

    public BaseFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException.
        this.activity = (FragmentActivity) activity;
    }

    public abstract void initPresenter();

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left; getAppContext then
        // falls back to getActivity.
        this.activity = null;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Replaces the value stored in onAttach with the current host. appContext is that
        // activity, not the application context.
        activity = getFragmentActivity();
        appContext = activity;
        this.inflater = inflater;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This order means the views bound in initView are ready when initData runs.
        initView();
        initData();
        initListener();
    }

    public abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public abstract void initView();

    public abstract int getLayoutId();

    public abstract void initListener();

    /** Loads a tab's data when it is first shown; the fragments here load in initView. */
    public void lazyLoad() {
    }

    /**
     * 获取Activity
     */
    public FragmentActivity getFragmentActivity() {
        return super.getActivity();
    }

    public Context getAppContext() {
        // Returns null when neither the stored activity nor getActivity gives a host.
        if (activity == null) {
            Activity tempActivity = getActivity();
            return tempActivity == null ? null : getActivity().getApplicationContext();
        } else {
            return activity.getApplicationContext();
        }
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity());
            // The user cannot cancel this dialog, so it stays up until hideDialog or dismissDialog
            // is called.
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    public void showDialog() {
        getLoadingDialog().show();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field makes the next getLoadingDialog build a new dialog for the current
            // activity.
            loadingDialog = null;
        }
    }
}
