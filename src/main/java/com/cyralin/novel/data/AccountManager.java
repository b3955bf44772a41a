/*
 * Keeps one in-memory account record for the whole app, seeded from the saved login and then
 * changed in place. Login by open id and refresh each send a request through ApiClient, merge the
 * returned record into that same object with updateAccountInfo, and then hand the object to the
 * caller's AccountCallback; a login also broadcasts it through MessageHub. logout clears a few
 * fields locally and saves the record, while reportLogout separately tells the server and ignores
 * the outcome. Readers such as isVip and isMale look only at the in-memory record.
 */
package com.cyralin.novel.data;

import android.text.TextUtils;

import com.cyralin.novel.bean.MpAccountBean;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountManager {

    /**
     * Replaced only in the constructor and in the null guards below, so a reference handed out by
     * getAccountInfo or by a callback keeps seeing later merges and logouts.
     */
    private MpAccountInfo accountInfo = new MpAccountInfo();

    private static AccountManager instance;

    /**
     * Starts with the login that LoginActivity saved (MpAccountInfo.SAVE_KEY), so that it survives
     * a restart.
     */
    private AccountManager() {
        MpAccountInfo saved = PreferenceHelper.getInstance().getObject(MpAccountInfo.SAVE_KEY, MpAccountInfo.class);
        if (saved != null) {
            accountInfo = saved;
        }
    }

    /**
     * Lazily creates the single instance; synchronized so two threads arriving first at once
     * cannot each build one and read the saved login twice.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Clears login state, balance, token and VIP level in place, also in the saved login; other
     * profile fields keep their last values and no request is sent.
     */
    public void logout() {
        if (this.accountInfo == null) {
            this.accountInfo = new MpAccountInfo();
        }
        this.accountInfo.setLogin(false);
        this.accountInfo.setBalance("0");
        this.accountInfo.setToken("");
        this.accountInfo.setVipLv(0);
        // Saves the whole record under the key the constructor reads, so the next start sees the
        // logged-out state.
        PreferenceHelper.getInstance().putObject(MpAccountInfo.SAVE_KEY, this.accountInfo);
    }

    /**
     * 获取登录信息
     */
    public MpAccountInfo getAccountInfo() {
        if (this.accountInfo == null) {
            this.accountInfo = new MpAccountInfo();
        }
        return this.accountInfo;
    }

    /**
     * 是否是相同帐号
     */
    public boolean isCurrentAccount(String openId) {
        // An empty or null openId is never a match.
        if (!TextUtils.isEmpty(openId) && this.accountInfo != null && openId.equals(accountInfo.getOpenId())) {
            return true;
        }
        return false;
    }

    /**
     * Anything but the exact string "2" gives true, including a null record, a null sex or an
     * empty string.
     */
    public boolean isMale() {
        return accountInfo == null || !"2".equals(accountInfo.getSex());
    }

    /**
     * Any non-zero level counts, and a null record is not VIP; logout sets the level to 0, so this
     * turns false after logout.
     */
    public boolean isVip() {
        return accountInfo != null && accountInfo.getVipLv() != 0;
    }

    /**
     * 第三方登陆
     */
    public void loginByOpenId(String openid, String mobile, boolean register, String nickName, final AccountCallback callback) {

        // Starts from the device's common parameters and adds the login fields to that same map.
        Map<String, String> map = DeviceInfo.getCommonParams();
        map.put("openId", openid);
        map.put("mobile", mobile);//手机号码
        // Sends "1" for a registration and "0" otherwise.
        map.put("isReg", register ? "1" : "0");//1是，0否
        // userName is sent only when a nickname was given; otherwise the key is left out.
        if (!TextUtils.isEmpty(nickName)) {
            map.put("userName", nickName); //昵称
        }
        map.put("platformId", "1");

        ApiService apiService = ApiClient.createSyncService(ApiService.class);

        ApiClient.subscribe(apiService.loginByOpenId(ApiUrls.LOGIN_BY_OPEN_ID, map), new ApiClient.ApiCallback<MpAccountBean>() {

            @Override
            public void onSuccess(MpAccountBean result) {
                // Only status "0" counts as success; a null body or any other status reaches
                // onFailure2 with null, so the caller cannot tell those cases apart.
                if (result != null && "0".equals(result.getStatus())) {
                    // The merge runs first so that the callback and the broadcast below both see
                    // the new values in the shared record.
                    updateAccountInfo(result.getData());
                    if (callback != null) {
                        callback.onSuccess(accountInfo);
                    }

                    // Broadcast with code 0 after the caller's callback; MessageHub queues it on
                    // its handler, so observers run later, not inside this call.
                    MessageHub.getInstance().postData(0, AccountManager.this.accountInfo);

                } else {
                    if (callback != null) {
                        callback.onFailure2(null);
                    }
                }

            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }
        });
    }

    public void refreshAccountInfo(final String token, final AccountCallback callback) {
        // A TreeMap sends the parameters ordered by key.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mf_token", token);
        // latest_ts comes from the current record, and updateAccountInfo does not copy that field
        // from responses, so it keeps whatever was loaded or set elsewhere.
        params.put("latest_ts", accountInfo.getLatest_ts());

        ApiService apiService = ApiClient.createSyncService(ApiService.class);

        ApiClient.subscribe(apiService.getAccountInfo(ApiUrls.ACCOUNT_INFO, params), new ApiClient.ApiCallback<MpAccountBean>() {
            @Override
            public void onSuccess(MpAccountBean result) {
                if (result != null && "0".equals(result.getStatus())) {
                    MpAccountInfo loginInfo = result.getData();
                    if (loginInfo != null) {
                        // The token passed in is written onto the response before the merge,
                        // because updateAccountInfo copies the token field and would otherwise
                        // replace the current token with what the response holds.
                        loginInfo.setToken(token);
                    }
                    // With null data the merge changes nothing, yet onSuccess below still fires
                    // with the unchanged record.
                    updateAccountInfo(loginInfo);

                    if (callback != null) {
                        callback.onSuccess(accountInfo);
                    }
                } else {
                    if (callback != null) {
                        // Unlike login, a failure here passes the status string, or null when
                        // there was no body.
                        callback.onFailure2(result != null ? result.getStatus() : null);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onFailure2(message);
                }
            }
        });
    }

    /**
     * Copies each listed field from loginInfo onto the existing record instead of swapping
     * objects, so outside references stay current; fields not listed, such as latest_ts, keep
     * their old values. A null argument changes nothing, and this method does not write the saved
     * login.
     */
    public void updateAccountInfo(MpAccountInfo loginInfo) {
        if (this.accountInfo == null) {
            this.accountInfo = new MpAccountInfo();
        }

        if (loginInfo != null) {
            this.accountInfo.setAccount_status(loginInfo.getAccount_status());
            this.accountInfo.setBirthday(loginInfo.getBirthday());
            this.accountInfo.setBooller_android(loginInfo.getBooller_android());
            this.accountInfo.setBooller_ios(loginInfo.getBooller_ios());
            this.accountInfo.setHeadpic(loginInfo.getHeadpic());
            this.accountInfo.setNick(loginInfo.getNick());
            this.accountInfo.setId(loginInfo.getId());
            this.accountInfo.setSave_mobile(loginInfo.getSave_mobile());
            this.accountInfo.setSys_booler_android(loginInfo.getSys_booler_android());
            this.accountInfo.setSys_booller_all(loginInfo.getSys_booller_all());
            this.accountInfo.setSys_booller_ios(loginInfo.getSys_booller_ios());
            this.accountInfo.setLogin_count(loginInfo.getLogin_count());
            this.accountInfo.setSex(loginInfo.getSex());
            this.accountInfo.setVip_endtime(loginInfo.getVip_endtime());
            this.accountInfo.setUsers_id(loginInfo.getUsers_id());
            this.accountInfo.setPlantforms_id(loginInfo.getPlantforms_id());
            this.accountInfo.setVip_type(loginInfo.getVip_type());
            this.accountInfo.setVip_point(loginInfo.getVip_point());
            // Any merge marks the record logged in, whatever the source carried.
            this.accountInfo.setLogin(true);
            this.accountInfo.setSign(loginInfo.isSign());
            this.accountInfo.setBalance(loginInfo.getBalance());
            this.accountInfo.setToken(loginInfo.getToken());
            this.accountInfo.setIsReg(loginInfo.getIsReg());
            this.accountInfo.setMobile(loginInfo.getMobile());
            this.accountInfo.setUnreadCound(loginInfo.getUnreadCound());
            this.accountInfo.setUserName(loginInfo.getUserName());
            this.accountInfo.setProvinceCode(loginInfo.getProvinceCode());
            this.accountInfo.setProvinceName(loginInfo.getProvinceName());
            this.accountInfo.setCityCode(loginInfo.getCityCode());
            this.accountInfo.setCityName(loginInfo.getCityName());
            this.accountInfo.setOpenId(loginInfo.getOpenId());
            this.accountInfo.setVipLv(loginInfo.getVipLv());
            this.accountInfo.setIsProfit(loginInfo.getIsProfit());
            this.accountInfo.setUserTag(loginInfo.getUserTag());
        }

    }

    /**
     * Sends the token from DeviceInfo rather than the one in the record, and discards both
     * response and failure; no local state changes here, so logout is needed to clear the record.
     */
    public void reportLogout() {
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String, String> logoutParams = new HashMap<>();
        logoutParams.put("mf_token", DeviceInfo.getToken());
        apiService.logout(ApiUrls.LOGOUT, logoutParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //ignore
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //ignore
            }
        });
    }

    /**
     * onSuccess receives the shared record itself, not a copy; onFailure2 receives null, a status
     * string or an error message depending on the path.
     */
    public interface AccountCallback {
        void onSuccess(MpAccountInfo accountInfo);

        void onFailure2(String msg);
    }
}
