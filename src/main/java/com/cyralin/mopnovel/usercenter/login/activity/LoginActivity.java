/*
 * Runs a phone-and-SMS-code login screen with three third-party login entries, and sends every
 * login result into one shared account callback. A watcher on the phone field makes the login
 * button clickable only when the field holds 11 characters. On each click, checkInput copies the
 * two fields into phone and smsCode, and sendSms or login then passes them to LoginApi behind a
 * progress dialog. Third-party results arrive in onLoginSuccess, which either logs in by open id
 * at once or opens BindPhoneActivity. The bind screen's answer comes back through onActivityResult
 * and ends in the same loginCallback. On success, newly registered accounts go on to interest
 * selection and existing accounts simply close the page.
 */
package com.cyralin.mopnovel.usercenter.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.sdk.shareinstall.b_2;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.listener.RequestListener;
import com.cyralin.mopnovel.usercenter.view.SmsCodeTextView;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.RecommendBookSync;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.thirdlogin.callback.ThirdLoginCallback;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginCallBackBean;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.fragment.BookRecommendFragment;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.tencent.tauth.Tencent;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener ,ThirdLoginCallback {

    /**
     * Clickable only while the phone field holds exactly 11 characters; the TextWatcher set up in
     * initViews switches its clickability and style.
     */
    private TextView loginButton;

    private ImageView closeButton;

    private TextView agreementText;

    private EditText phoneEdit;

    private EditText codeEdit;

    /**
     * Its countdown starts only after sendSmsCode succeeds, and onDestroy stops it.
     */
    private SmsCodeTextView sendSmsView;

    /**
     * Passed to checkInput: typeLogin also requires a non-empty code, while typeSms checks only
     * the phone.
     */
    private final int typeLogin = 0;

    private final int typeSms = 1;

    /**
     * Starts as the stored "phone_key" value and is overwritten from the field by checkInput on
     * every send or login click.
     */
    private String phone;

    private String smsCode;

    private LinearLayout weixinLayout;

    private LinearLayout qqLayout;

    private LinearLayout sinaLayout;

    /**
     * Holds the base info from the latest third-party callback and is handed to BindPhoneActivity
     * for the bind and rebind flows.
     */
    private ThirdLoginBaseInfo thirdLoginInfo;

    /**
     * Kept so that onActivityResult with request code 10 can still log in with this result's uid
     * and user name after the bind screen returns.
     */
    private ThirdLoginCallBackBean.ResultBean thirdLoginResult;


    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets callers start the page from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * from names the page that asked for the login (its log name); the login page is the same for all.
     */
    public static void start(Context context, String from) {
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.im_close);
        phoneEdit = ((EditText) findViewById(R.id.ed_phone));
        codeEdit = ((EditText) findViewById(R.id.ed_code));
        sendSmsView = ((SmsCodeTextView) findViewById(R.id.tv_sendSms));
        loginButton = ((TextView) findViewById(R.id.tv_login));
        agreementText = ((TextView) findViewById(R.id.tv_dsc));
        weixinLayout = findViewById(R.id.iv_login_weixin);
        qqLayout = findViewById(R.id.iv_login_qq);
        sinaLayout = findViewById(R.id.iv_login_sina);

        loginButton.setOnClickListener(this);
        sendSmsView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // Starts disabled; the setText on the restored phone further down fires the watcher, so a
        // stored 11-character number enables the button right away.
        loginButton.setClickable(false);

        weixinLayout.setOnClickListener(LoginActivity.this);
        qqLayout.setOnClickListener(LoginActivity.this);
        sinaLayout.setOnClickListener(LoginActivity.this);

        // Restores the number last used for a login attempt, or an empty string if none was
        // stored.
        phone = KeyValueStore.getString(this, "phone_key", "");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 11 characters enables the button; with any other length the else branch
                // restyles it only if it is currently clickable.
                if (s != null && s.length() == 11) {
                    if (loginButton != null) {
                        loginButton.setClickable(true);
                        loginButton.setTextColor(CommonUtils.getColor(R.color.white));
                        loginButton.setBackgroundResource(R.drawable.main_fillet_btn);
                    }

                } else {
                    if (loginButton != null && loginButton.isClickable()) {
                        loginButton.setClickable(false);
                        loginButton.setTextColor(CommonUtils.getColor(R.color.text_color3));
                        loginButton.setBackgroundResource(R.drawable.gray_fillet_btn);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit.setText(phone);
        // Moves the cursor to the end of the restored number.
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_close:
                ReportManager.getInstance().reportEvent("53");
                finish();
                break;
            case R.id.tv_sendSms:
                // checkInput must run first because it fills phone; the event is reported only
                // when validation passes.
                if (checkInput(typeSms)) {
                    sendSms();
                    ReportManager.getInstance().reportEvent("54");
                }
                break;

            case R.id.tv_login:
                // For login, checkInput also fills smsCode and rejects an empty code.
                if (checkInput(typeLogin)) {
                    login();
                    ReportManager.getInstance().reportEvent("55");
                }
                break;
            case R.id.iv_login_weixin:
                // Shows the wx_install toast if the app check fails; otherwise it opens the dialog
                // and starts third-party login type 1, with this activity as the
                // ThirdLoginCallback.
                if (!com.cyralin.novel.thirdlogin.manager.ThirdLoginManager.getInstance().getWxApi().isWXAppInstalled()) {
                    ToastUtils.showToast(R.string.wx_install);
                } else {
                    showDialog();
                    com.cyralin.mopnovel.usercenter.login.api.LoginApi.thirdLogin(1, this);
                }
                break;
            case R.id.iv_login_qq:
                Tencent qqApi = Tencent.createInstance(com.cyralin.novel.share.config.ShareConfig.QQ_APP_ID, mContext);
                // When qqApi.b returns false for the app context, only the qq_install toast is
                // shown; otherwise login type 2 starts.
                if (!qqApi.b(AppContextHolder.getContext())) {
                    ToastUtils.showToast(R.string.qq_install);
                } else {
                    showDialog();
                    com.cyralin.mopnovel.usercenter.login.api.LoginApi.thirdLogin(2, this);
                }
                break;
            case R.id.iv_login_sina:
                // Login type 3 starts without any install check.
                showDialog();
                com.cyralin.mopnovel.usercenter.login.api.LoginApi.thirdLogin(3, this);
                break;
            case R.id.tv_dsc:
                BookWebActivity.start(this, ApiUrls.AGREEMENT_URL,"协议",true);
                ReportManager.getInstance().reportEvent("56");
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The dialog opens only while the activity is alive; the phone is saved before the
        // request, so it is restored on the next visit even if this login fails.
        if (!isDestroy()) {
            showDialog();
        }
        KeyValueStore.putString(this, "phone_key", phone);
        com.cyralin.mopnovel.usercenter.login.api.LoginApi.login(phone, smsCode, loginCallback);
    }

    /**
     * 发送短信验证码
     */
    private void sendSms() {
        if (!isDestroy()) {
            showDialog();
        }
        // On success the countdown starts and the dialog closes. On failure the dialog closes and
        // the server message is shown, or network_err if the message is empty.
        com.cyralin.mopnovel.usercenter.login.api.LoginApi.sendSmsCode(phone, new RequestListener() {
            @Override
            public void onSuccess(Object obj) {
                ToastUtils.showToast(R.string.send_msg_success);
                if (sendSmsView != null) {
                    sendSmsView.startCountDown();
                }
                dismissDialog();
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(R.string.network_err);
                } else {
                    ToastUtils.showCenterToast(errorMsg);
                }
            }
        });
    }

    /**
     * Shared by phone login and both loginByOpenId paths; onDestroy sets the field to null.
     */
    private AccountManager.AccountCallback loginCallback = new AccountManager.AccountCallback() {
        @Override
        public void onSuccess(MpAccountInfo accountInfo) {
            // Success work is skipped entirely once the activity is destroyed.
            if (!isDestroy()) {
                b_2.a().b();
                // Saves the account under "mp_account" and tells the push manager the user is now
                // logged in.
                PreferenceHelper.getInstance().putObject("mp_account", accountInfo);
                dismissDialog();
                com.cyralin.mopnovel.push.PushManager.getInstance(LoginActivity.this).onLoginStateChanged(true);
                // A stored invite code is bound, and a stored dftt code is reported together with
                // its type; each step runs only when its value is non-empty.
                String inviteCode = ReadPreferences.getInstance().getInviteCode();
                if (!TextUtils.isEmpty(inviteCode)) {
                    com.cyralin.mopnovel.usercenter.login.api.LoginApi.bindInviteCode(inviteCode);
                }
                
                String dfttCode = KeyValueStore.getString(AppContextHolder.getContext(), "dftt_code", "");
                String dfttType = KeyValueStore.getString(AppContextHolder.getContext(), "dftt_type", "");
                if (!TextUtils.isEmpty(dfttCode)) {
                    com.cyralin.mopnovel.usercenter.login.api.LoginApi.reportDfttCode(dfttCode, dfttType);
                }

                // A registered (new) account opens the interest page with a log entry from "zhuce"
                // to "xqxz"; both branches finish this page.
                if (accountInfo!= null && accountInfo.isRegister()){  //新用户
                    ActiveLogInfo info = new ActiveLogInfo();
                    info.isoutlink = "0";
                    info.urlfrom = "zhuce";
                    info.urlto = "xqxz";
                    info.level1 = "xqxz";
                    SelectUserInterestActivity.start(LoginActivity.this,info);
                    finish();
                }else {       //老用户
                    // Recommended books are fetched here only when BookRecommendFragment has not
                    // been initialized.
                    if (!BookRecommendFragment.isInitialized()) {
                        RecommendBookSync.getInstance().fetchRecommendBooks();
                    }
                    finish();
                }
            }
        }

        @Override
        public void onFailure2(String errorCode) {
            // An empty code shows network_err, "-3" reports a wrong code, and "-6" reports
            // too-frequent requests; any other code shows no toast, and the dialog is closed in
            // every case.
            if (TextUtils.isEmpty(errorCode)) {
                ToastUtils.showToast(R.string.network_err);
            } else if (errorCode.equalsIgnoreCase("-3")) {
                ToastUtils.showCenterToast("验证码不正确，请确认后重试!");
            } else if (errorCode.equalsIgnoreCase("-6")) {
                ToastUtils.showCenterToast("操作频繁，请稍后再试!");
            }
            dismissDialog();
        }
    };

    /**
     * 处理用户输入
     */
    public boolean checkInput(int type) {
        // The phone must be non-empty and pass isPhoneNumber, or a matching toast is shown. For
        // example, typeSms with a valid phone and an empty code returns true, while typeLogin with
        // the same input returns false.
        boolean isValidate = false;
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.input_phone);
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(R.string.input_phone_err);
        } else {
            smsCode = codeEdit.getText().toString();
            if (type == typeLogin && TextUtils.isEmpty(smsCode)) {
                ToastUtils.showToast(R.string.input_code);
            } else {
                isValidate = true;
            }
        }
        return isValidate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS countdown and closes any open dialog, because network callbacks may still
        // arrive after this point.
        if (sendSmsView != null) {
            sendSmsView.stopCountDown();
        }
        dismissDialog();
        loginCallback = null;
    }

    @Override
    public void onLoginSuccess(Object o, ThirdLoginBaseInfo thirdLoginBaseInfo) {
        // Ignored once destroyed; the object is cast to ThirdLoginCallBackBean, and its code
        // selects the branch below.
        if (!isDestroy()) {
            ThirdLoginCallBackBean callBackBean = (ThirdLoginCallBackBean) o;
            thirdLoginInfo = thirdLoginBaseInfo;
            int errorCode = callBackBean.getCode();
            switch (errorCode) {
                case 0:
                    thirdLoginResult = callBackBean.getResult();
                    // The dialog is dismissed on this path and in default; the bind screens and
                    // onActivityResult close it later.
                    if (thirdLoginResult == null) {
                        ToastUtils.showCenterToast("数据异常!");
                        dismissDialog();
                    } else {
                        // The uid is turned into a string by appending "".
                        String openId = thirdLoginResult.getUid() + "";
                        String nickName = thirdLoginResult.getUserName();
                        String phone = thirdLoginResult.getPhone();

                        // With no phone bound, the token from the result is put on the base info
                        // and the bind screen is launched; otherwise the user logs in by open id
                        // with the flag false.
                        if (TextUtils.isEmpty(phone)) { //未绑定手机号
                            thirdLoginInfo.setMaoPuToken(thirdLoginResult.getM_token());
                            BindPhoneActivity.launchForBind(LoginActivity.this, thirdLoginInfo);
                        } else {
                            AccountManager.getInstance().loginByOpenId(openId, phone, false, nickName, loginCallback);
                        }
                    }
                    break;
                // Codes -2 and -4 mark that the name must change and then open the rebind screen;
                // code 10 opens the rebind screen without that mark.
                case -2:
                case -4:
                    thirdLoginInfo.setNeedChangeName(true);
                    BindPhoneActivity.launchForRebind(LoginActivity.this, thirdLoginInfo);
                    break;
                case 10:
                    BindPhoneActivity.launchForRebind(LoginActivity.this, thirdLoginInfo);
                    break;
                default:
                    ToastUtils.showCenterToast("数据异常!");
                    dismissDialog();
                    break;
            }
        }
    }

    @Override
    public void onLoginFailure(String errorMsg) {
        dismissDialog();
        // A "cancel" message shows the "取消" toast, and any other message shows net_error; the
        // dialog is closed first in both cases.
        if ("cancel".equals(errorMsg)) {
            ToastUtils.showCenterToast("取消");

        } else {
            ToastUtils.showToast(R.string.net_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 10 and 11 are handled. A result that is not OK or carries no data
        // just closes the dialog.
        if (requestCode == 10 || requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String phone = data.getStringExtra("mobile");
                    // Code 10 logs in with the stored thirdLoginResult's uid and name and the flag
                    // false. Code 11 takes uid and userName from the returned intent and passes
                    // true. Both use the returned "mobile".
                    if (requestCode == 10)        //登录
                    {
                        if (thirdLoginResult != null) {
                            AccountManager.getInstance().loginByOpenId(thirdLoginResult.getUid() + "", phone, false, thirdLoginResult.getUserName(), loginCallback);
                        } else {
                            dismissDialog();
                        }
                    } else
                    {
                        String openId = data.getStringExtra("uid");
                        String nickName = data.getStringExtra("userName");
                        AccountManager.getInstance().loginByOpenId(openId, phone, true, nickName, loginCallback);
                    }

                } else {
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        }
    }
}
