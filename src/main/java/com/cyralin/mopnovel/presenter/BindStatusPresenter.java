/*
 * Loads, binds and unbinds third-party accounts for a bind screen and relays each outcome to a
 * BindStatusView. The presenter is its own request listener, so responses arrive in
 * onBindStatusResponse, onBindStatusError, onSuccess or onFailure. The last status with code 200
 * is cached and decides whether bindPlatform binds or unbinds. Once detach has cleared the view,
 * every callback does nothing.
 */
package com.cyralin.mopnovel.presenter;

import android.text.TextUtils;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.contract.BindContract;
import com.cyralin.mopnovel.usercenter.listener.BindStatusListener;
import com.cyralin.mopnovel.usercenter.listener.RequestListener;
import com.cyralin.mopnovel.usercenter.bean.BindStatusBean;
import com.cyralin.mopnovel.usercenter.request.UserCenterRequest;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.ToastUtils;

/**
 * 绑定状态相关业务
 */
public class BindStatusPresenter implements BindStatusListener, RequestListener {

    private BindContract.BindStatusView view;
    /**
     * Null until a response with code 200 arrives; while it is null, bindPlatform reloads instead
     * of sending a request.
     */
    private BindStatusBean.DataBean bindStatus;
    /**
     * Written by bindPlatform and read by submitBind, so submitBind targets the platform from the
     * last bindPlatform call, or the empty name if none was made.
     */
    private String platformName = "";

    public BindStatusPresenter(BindContract.BindStatusView view) {
        this.view = view;
    }

    /**
     * Clearing the cached status means a later bindPlatform call falls back to reloading.
     */
    public void detach() {
        view = null;
        bindStatus = null;
    }

    public void submitBind() {
        if (view != null) {
            view.showDialog();
            UserCenterRequest.bindAccount(platformName, this);
        }
    }

    /**
     * Types 1, 2 and 3 select the weixin, tencent and weibo flags. An unbound platform is bound by
     * type, and a bound one is unbound by name. For example, type 2 with isTencent() true gives
     * shouldAdd false and calls unbindAccount("tencent").
     */
    public void bindPlatform(int platformType) {
        if (bindStatus == null) {
            ToastUtils.showCenterToast("重新刷新数据中...");
            loadBindStatus();
        } else {
            if (view != null) {
                view.showDialog();
                boolean shouldAdd = false;
                // Reset on each call, so an unknown type leaves no name from an earlier choice for
                // submitBind.
                platformName = "";
                switch (platformType) {
                    case 1:
                        shouldAdd = !bindStatus.isWeixin();
                        platformName = "weixin";
                        ReportManager.getInstance().reportEvent(shouldAdd ? "201" : "202");
                        break;
                    case 2:
                        shouldAdd = !bindStatus.isTencent();
                        platformName = "tencent";
                        ReportManager.getInstance().reportEvent(shouldAdd ? "199" : "200");
                        break;
                    case 3:
                        shouldAdd = !bindStatus.isWeibo();
                        platformName = "weibo";
                        ReportManager.getInstance().reportEvent(shouldAdd ? "203" : "204");
                        break;
                    // Any other type skips the status check and reporting, and always requests a
                    // bind by type.
                    default:
                        shouldAdd = true;
                        break;
                }
                // 未绑定的平台按类型发起绑定，已绑定的按平台名请求
                if (shouldAdd) {
                    UserCenterRequest.bindAccountByType(platformType, this);
                } else {
                    UserCenterRequest.unbindAccount(platformName, this);
                }

            }
        }
    }

    public void loadBindStatus() {
        if (view != null) {
            view.showDialog();
            UserCenterRequest.fetchBindStatus(this);
        }
    }

    /**
     * Dismisses the dialog and signals completion first, then branches on the code. Code 200
     * caches and shows the status. Code -2 hands the server message to showError. Anything else
     * toasts the message, or the generic network error when the message is empty or the bean is
     * null.
     */
    @Override
    public void onBindStatusResponse(Object object, BindStatusBean bean) {
        if (view != null) {
            view.dismissDialog();
            view.onRequestFinished();
            if (bean != null && bean.getCode() == 200) {
                bindStatus = bean.getData();
                view.onBindStatusLoaded(bindStatus);
            } else if (bean != null && bean.getCode() == -2) {
                view.showError(bean.getMsg());
            } else {
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getMsg())) {
                        ToastUtils.showToast(R.string.net_error);
                    } else {
                        ToastUtils.showCenterToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast(R.string.net_error);
                }
            }
        }
    }

    @Override
    public void onBindStatusError(String message) {
        if (view != null) {
            view.dismissDialog();
            view.onRequestFinished();
            ToastUtils.showToast(R.string.net_error);
        }
    }

    /**
     * Unlike onBindStatusResponse, this never calls onRequestFinished and treats every non-200
     * result alike, with the generic network-error toast.
     */
    @Override
    public void onSuccess(Object dataModel) {
        if (view != null) {
            view.dismissDialog();
            boolean success = dataModel != null;
            if (success) {
                // The cast requires the payload to be a BindStatusBean; any other type throws
                // ClassCastException.
                BindStatusBean model = (BindStatusBean) dataModel;
                success = model.getCode() == 200;
                if (success) {
                    bindStatus = model.getData();
                    view.onBindStatusLoaded(bindStatus);
                }
            }
            if (!success) {
                ToastUtils.showToast(R.string.net_error);
            }
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        if (view != null) {
            view.dismissDialog();
            if (TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showToast(R.string.net_error);
            } else {
                ToastUtils.showCenterToast(errorMsg);
            }
        }
    }
}
