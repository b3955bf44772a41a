/*
 * Starts a purchase for a commodity in one of two ways: by opening the task web page, or by
 * requesting a WeChat payment order and opening its returned URL in BookWebActivity. The Context
 * given at construction is kept and used to launch both pages.
 */
package com.cyralin.mopnovel.presenter;

import android.content.Context;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.WxOrderBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.thirdlogin.manager.ThirdLoginManager;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.ToastUtils;

import java.util.Map;

/**
 * 微信支付相关业务实现
 */
public class WxPayPresenter {

    private Context context;

    public WxPayPresenter(Context context) {
        this.context = context;
    }

    /**
     * When openTaskCenter is true, the task page opens with commodityId as its parameter; when
     * false, a payment order is requested instead.
     */
    public void pay(String commodityId, boolean openTaskCenter) {
        if (openTaskCenter) {
            openTaskWebPage(commodityId);
        } else {
            requestWxPay(commodityId);
        }
    }

    /**
     * 打开网页并传入商品参数
     */
    private void openTaskWebPage(String param) {
        BookWebActivity.open(context, ApiUrls.TASK_WEB_URL, true, param);
    }

    /**
     * 微信支付逻辑
     */
    private void requestWxPay(String commodityId) {
        // Uses a sync service and the common parameters, whereas the other presenters here use
        // createService and the parameters without uid.
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String, String> map = DeviceInfo.getCommonParams();
        map.put("mf_token", DeviceInfo.getToken());
        map.put("commodityId", commodityId);
        // A fixed tag sent with every order request.
        map.put("retTag", "MOP_FICTION_APP_PAY");
        ApiClient.subscribe(apiService.getWxOrder(ApiUrls.WX_ORDER_URL, map),
                new ApiClient.ApiCallback<WxOrderBean>() {
                    @Override
                    public void onSuccess(WxOrderBean result) {
                        String mweburl = result.getData().getResp().getMwebUrl();
                        // Only a URL starting with the expected payment-host prefix is opened; any
                        // other URL is ignored with no feedback.
                        if (mweburl.startsWith("https://wx.tenpay.com/")) {
                            // When the WeChat app is not installed, the user sees a toast instead
                            // of the payment page.
                            if (!ThirdLoginManager.getInstance().getWxApi().isWXAppInstalled()) {
                                ToastUtils.showToast(R.string.wx_install);
                            } else {
                                BookWebActivity.open(context, mweburl, false, null);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }
}
