/*
 * Sends profile edits, uploads a head image and checks a task for the user-info screen, reporting
 * each outcome through an UpImageView. Every request carries the device parameters and the
 * mf_token value. The upload also takes the open id and user name from the current account. A
 * successful profile update can additionally announce a completed task, either through the view or
 * as a coin toast.
 */
package com.cyralin.mopnovel.presenter;

import android.text.TextUtils;

import com.cyralin.mopnovel.contract.UpImageContract;
import com.cyralin.mopnovel.usercenter.bean.UpdateUserInfo;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.TaskCenterResponseBean;
import com.cyralin.novel.bean.UpImageBean;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.Map;

/**
 * 用户信息业务
 */
public class UserInfoPresenter {

    private UpImageContract.UpImageView view;

    public UserInfoPresenter(UpImageContract.UpImageView view) {
        this.view = view;
    }

    /**
     * Every field of userInfo is sent on each call, including ones the caller did not change.
     */
    public void updateUserInfo(UpdateUserInfo userInfo) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> param = DeviceInfo.getParamsWithoutUid();
        param.put("userName", userInfo.getUserName());
        param.put("sex", userInfo.getSex());
        param.put("birthday", userInfo.getBirthday());
        param.put("cityCode", userInfo.getCityCode());
        param.put("provinceName", userInfo.getProvinceName());
        param.put("cityName", userInfo.getCityName());
        param.put("mf_token", DeviceInfo.getToken());
        param.put("headPic", userInfo.getHeadPic());
        param.put("provinceCode", userInfo.getProvinceCode());
        param.put("tags", userInfo.getUserTag());
        ApiClient.subscribe(apiService.updateUserInfo(ApiUrls.USER_INFO_UPDATE_URL, param),
                new ApiClient.ApiCallback<TaskCenterResponseBean>() {
                    @Override
                    public void onSuccess(TaskCenterResponseBean result) {
                        if (view != null) {
                            // Success means code 200, and onUpdateSuccess is called before any
                            // task reward is shown.
                            if (result != null && result.getCode() == 200) {
                                view.onUpdateSuccess();
                                if (result.getData() != null && result.getData().isTaskComplete()) {
                                    // A completed task with no amount gets only its message
                                    // through the view. With an amount, a coin toast is shown
                                    // using the application context.
                                    if (TextUtils.isEmpty(result.getData().getTaskAmount())) {
                                        view.onTaskMessage(result.getData().getTaskMsg());
                                    } else {
                                        ToastUtils.showTaskCoinToast(AppContextHolder.getContext(),
                                                result.getData().getTaskAmount(),
                                                result.getData().getTaskMsg());
                                    }

                                }
                            } else {
                                // Failures pass the server message, or null when there is no
                                // result or on a transport error, so the view must accept a null
                                // message.
                                if (result != null) {
                                    view.onUpdateError(result.getMsg());
                                } else {
                                    view.onUpdateError(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (view != null) {
                            view.onUpdateError(null);
                        }
                    }
                });
    }

    /**
     * 上传图片接口
     */
    public void uploadHeadImage(UpImageBean infoBean) {
        // Without image info there is nothing to upload, so the method returns with no view
        // callback.
        if (infoBean == null || infoBean.getImgInfo() == null) {
            return;
        }
        UpImageBean.ImgInfoBean info = infoBean.getImgInfo();
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> map = DeviceInfo.getParamsWithoutUid();
        // Both the open id, sent as ruleId, and the user name are read from the current account
        // info.
        map.put("ruleId", AccountManager.getInstance().getAccountInfo().getOpenId());
        map.put("projectName", "headImg");
        map.put("primUri", info.getPrimUri());
        map.put("primSign", infoBean.getPrimSign());
        // The crop spans the whole image from the origin; for example, a 300 by 200 image sends
        // "0,0,300,200".
        map.put("cutpx", "0,0," + info.getWidth() + "," + info.getHeight());
        map.put("userName", AccountManager.getInstance().getAccountInfo().getUserName());
        map.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.uploadImage(ApiUrls.IMG_UPLOAD_URL, map),
                new ApiClient.ApiCallback<UpImageBean>() {
                    @Override
                    public void onSuccess(UpImageBean result) {
                        if (view != null) {
                            // A null result counts as an upload failure.
                            if (result != null) {
                                view.onImageUploaded(result);
                            } else {
                                view.onImageUploadFailed();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (view != null) {
                            view.onImageUploadFailed();
                        }
                    }
                });
    }


    /**
     * Goes through requestWithRetry rather than subscribe, and passes the result's success flag to
     * onSignResult.
     */
    public void checkTask() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.requestWithRetry(0, apiService.checkTask(ApiUrls.CHECK_TASK_URL, params),
                new ApiClient.ApiCallback<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean result) {
                        if (view != null) {
                            view.onSignResult(result.isSuccess());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (view == null) {
                        }
                    }
                });
    }
}
