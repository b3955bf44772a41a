/*
 * Declares the callbacks a bind-status screen receives: dialog show and hide, the loaded status,
 * an error message, and request completion.
 */
package com.cyralin.mopnovel.contract;

import com.cyralin.mopnovel.usercenter.bean.BindStatusBean;

/**
 * 绑定相关契约
 */
public class BindContract {

    public interface BindStatusView {
        void showDialog();

        void dismissDialog();

        void onBindStatusLoaded(BindStatusBean.DataBean dataBean);

        void showError(String msg);

        void onRequestFinished();
    }
}
