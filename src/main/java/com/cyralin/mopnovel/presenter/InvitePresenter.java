/*
 * Fetches the parent inviter, the invite summary and a paged invite list, and binds a parent
 * invite code. Each is a separate request that adds the device parameters and the mf_token value.
 * Results go to whichever of the four view callbacks the chosen constructor supplied. The others
 * stay null, so a request without a callback still runs but its result is dropped. reset clears
 * all four, so responses arriving later are ignored.
 */
package com.cyralin.mopnovel.presenter;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.mopnovel.contract.InviteContract;
import com.cyralin.mopnovel.invite.bean.BindInviateBean;
import com.cyralin.mopnovel.invite.bean.InviteInfoBean;
import com.cyralin.mopnovel.invite.bean.InviteListBean;
import com.cyralin.mopnovel.invite.bean.ParentInviterInfoBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 邀请相关业务
 */
public class InvitePresenter {

    /**
     * Only the fields set by the chosen constructor are non-null; every response handler
     * null-checks its own field before calling it.
     */
    private InviteContract.InviteInfoView inviteInfoCallback;
    private InviteContract.InviteListView inviteListCallback;
    private InviteContract.BindInviteView bindCallback;
    private InviteContract.ParentInviterView parentInviterCallback;
    /**
     * Sent as pageSize by loadInviteList and not reassigned in this class.
     */
    private int pageSize = 20;

    /**
     * For a screen that only needs the invite summary; the other three callbacks stay null.
     */
    public InvitePresenter(InviteContract.InviteInfoView view) {
        this.inviteInfoCallback = view;
    }

    public InvitePresenter(InviteContract.InviteListView view) {
        this.inviteListCallback = view;
    }

    /**
     * Sets both the bind-code and parent-inviter callbacks, so bindParentCode and
     * loadParentInviter can serve one screen, while the info and list callbacks stay null.
     */
    public InvitePresenter(InviteContract.BindInviteView bindView, InviteContract.ParentInviterView parentView) {
        bindCallback = bindView;
        parentInviterCallback = parentView;
    }

    public void loadParentInviter() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.getParentInviter(ApiUrls.PARENT_INVITER_URL, params),
                new ApiClient.ApiCallback<ParentInviterInfoBean>() {
                    @Override
                    public void onSuccess(ParentInviterInfoBean bean) {
                        if (parentInviterCallback != null) {
                            // A null bean or null data is skipped: neither onParentLoaded nor
                            // onParentFailed is called.
                            if (bean != null && bean.getData() != null) {
                                parentInviterCallback.onParentLoaded(bean.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (parentInviterCallback != null) {
                            parentInviterCallback.onParentFailed();
                        }
                    }
                });
    }

    public void loadInviteInfo() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.getInviteInfo(ApiUrls.INVITE_INFO_URL, params),
                new ApiClient.ApiCallback<InviteInfoBean>() {
                    @Override
                    public void onSuccess(InviteInfoBean result) {
                        if (inviteInfoCallback != null) {
                            // Only a result reporting success reaches onInfoLoaded; a null or
                            // unsuccessful result triggers no callback.
                            if (result != null && result.isSuccess()) {
                                inviteInfoCallback.onInfoLoaded(result.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (inviteInfoCallback != null) {
                            inviteInfoCallback.onInfoFailed();
                        }
                    }
                });
    }

    public void bindParentCode(String code) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // The code is sent as given under the key parentCode, with no check here.
        params.put("parentCode", code);
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.bindParentCode(ApiUrls.BIND_PARENT_URL, params),
                new ApiClient.ApiCallback<BindInviateBean>() {
                    @Override
                    public void onSuccess(BindInviateBean result) {
                        if (bindCallback != null) {
                            // The raw result is passed on whether it is null or unsuccessful, so
                            // the view must inspect it itself.
                            bindCallback.onBindResult(result);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (bindCallback != null) {
                            bindCallback.onBindFailed();
                        }
                    }
                });
    }

    public void loadInviteList(int page) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // Pages are addressed by number and size; for example, page 3 sends pageNo "3" and
        // pageSize "20".
        params.put("pageNo", page + "");
        params.put("pageSize", (pageSize) + "");
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.getInviteList(ApiUrls.INVITE_LIST_URL, params),
                new ApiClient.ApiCallback<InviteListBean>() {
                    @Override
                    public void onSuccess(InviteListBean result) {
                        // Only the entity list of a successful result with data is forwarded;
                        // other successful responses produce no callback.
                        if (inviteListCallback != null && result != null && result.isSuccess()) {
                            if (inviteListCallback != null && result.getData() != null) {
                                inviteListCallback.onListLoaded(result.getData().getEntityList());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (inviteListCallback != null) {
                            inviteListCallback.onListFailed();
                        }
                    }
                });
    }

    /**
     * Only the callbacks are discarded here; requests already sent still complete, but their
     * results reach no view.
     */
    public void reset() {
        inviteListCallback = null;
        bindCallback = null;
        parentInviterCallback = null;
        inviteInfoCallback = null;
    }
}
