/*
 * Links the interest screen to two requests: loadTags fetches the tag groups through
 * createService, and submitInterest sends the sex and tags with the token. The view field is the
 * only state, and each callback checks it for null, so after detachView or cancelRequests replies
 * still complete but nothing is shown. A successful submit also writes the sex and tags into the
 * local account and posts MessageHub code 24.
 */
package com.cyralin.mopnovel.usercenter.login.presenter;

import com.cyralin.mopnovel.usercenter.login.bean.TagsBean;
import com.cyralin.mopnovel.usercenter.login.contract.InterestContract;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 兴趣标签：从服务端取男女两组标签，提交所选性别和标签（提交成功后账号的性别、标签随之更新）
 */
public class InterestPresenter {

    private InterestContract.InterestView view;

    public InterestPresenter(InterestContract.InterestView view) {
        this.view = view;
    }

    public void loadTags() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        ApiClient.subscribe(apiService.getInterestTags(ApiUrls.INTEREST_TAGS_URL, DeviceInfo.getCommonParams()),
                new ApiClient.ApiCallback<TagsBean>() {
                    @Override
                    public void onSuccess(TagsBean result) {
                        // A failed or missing answer and any request error are dropped without
                        // notice.
                        if (view != null && result != null && result.isSuccess()) {
                            view.onTagsLoaded(result);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                });
    }

    /**
     * tags 为逗号分隔的标签名
     */
    public void submitInterest(final int gender, final String tags) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("mf_token", DeviceInfo.getToken());
        // The gender is sent as its decimal string, so 2 becomes "2", and the same string is
        // stored on the account after success.
        params.put("sex", String.valueOf(gender));
        params.put("userTag", tags);
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        ApiClient.subscribe(apiService.submitInterest(ApiUrls.SUBMIT_INTEREST_URL, params),
                new ApiClient.ApiCallback<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean result) {
                        if (result != null && result.isSuccess()) {
                            // The local account changes only on success, so a failed submit leaves
                            // the sex and tags as they were.
                            AccountManager.getInstance().getAccountInfo().setSex(String.valueOf(gender));
                            AccountManager.getInstance().getAccountInfo().setUserTag(tags);
                            // 性别定了书城频道的顺序
                            MessageHub.getInstance().postCode(24);
                            if (view != null) {
                                view.onSubmitSuccess();
                            }
                        } else {
                            // An unsuccessful answer is sent to onError, so both failure paths
                            // tell the view in the same way.
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (view != null) {
                            view.onSubmitFailed();
                        }
                    }
                });
    }

    /**
     * 页面关闭：已发出的请求照常完成，只是不再回调页面
     */
    public void cancelRequests() {
        // Has the same effect as detachView.
        view = null;
    }

    public void detachView() {
        view = null;
    }
}
