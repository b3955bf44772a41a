/*
 * Loads pages of user messages of a given type and updates one message's status on the server.
 * Outcomes go to a list view or a status view. Each constructor sets only one callback, so an
 * instance serves either the list or status updates. reset clears both, so responses arriving
 * later are ignored.
 */
package com.cyralin.mopnovel.presenter;

import android.text.TextUtils;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.mopnovel.contract.MessageContract;
import com.cyralin.mopnovel.message.bean.UserMessageBean;
import com.cyralin.mopnovel.message.bean.UserMessageStatusBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 消息业务
 */
public class MessagePresenter {

    private MessageContract.MessageListView listCallback;
    private MessageContract.MessageStatusView statusCallback;
    /**
     * Sent with every list request and not reassigned in this class.
     */
    private int pageSize = 20;

    public MessagePresenter(MessageContract.MessageStatusView view) {
        statusCallback = view;
    }

    public MessagePresenter(MessageContract.MessageListView view) {
        listCallback = view;
    }

    public void loadMessages(int page, int msgType) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // This endpoint takes the page under the key page, whereas the invite list uses pageNo.
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        params.put("msgType", msgType + "");
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.getMessageList(ApiUrls.MESSAGE_LIST_URL, params),
                new ApiClient.ApiCallback<UserMessageBean>() {
                    @Override
                    public void onSuccess(UserMessageBean result) {
                        if (listCallback != null) {
                            // The code is a string, compared case-insensitively with "200". A null
                            // result, a null or empty code, or any other code such as "500" leads
                            // to onMessagesFailed.
                            if (result != null && !TextUtils.isEmpty(result.getCode()) && result.getCode().equalsIgnoreCase("200")) {
                                listCallback.onMessagesLoaded(result.getData());
                            } else {
                                listCallback.onMessagesFailed();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (listCallback != null) {
                            listCallback.onMessagesFailed();
                        }
                    }
                });
    }

    public void updateMessageStatus(int msgIdx, int msgType) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("msgIdx", msgIdx + "");
        params.put("msgType", msgType + "");
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.updateMessageStatus(ApiUrls.MESSAGE_STATUS_URL, params),
                new ApiClient.ApiCallback<UserMessageStatusBean>() {
                    @Override
                    public void onSuccess(UserMessageStatusBean result) {
                        if (statusCallback != null) {
                            if (result != null && result.isSuccess()) {
                                // msgIdx is captured from the call, so the view learns which
                                // message the result belongs to. isData() supplies the flag, so a
                                // successful response can still report false.
                                statusCallback.onStatusResult(result.isData(), msgIdx);
                            } else {
                                statusCallback.onStatusFailed();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (statusCallback != null) {
                            statusCallback.onStatusFailed();
                        }
                    }
                });
    }

    /**
     * Pending requests still complete, but with both callbacks null their handlers do nothing.
     */
    public void reset() {
        statusCallback = null;
        listCallback = null;
    }
}
