/*
 * Lets a user who signed in through a third-party platform attach a phone number, as a first
 * binding or a rebinding, and returns the outcome to the caller through setResult. The caller
 * passes the login info and a mode. onClick validates input with checkInput, which also fills the
 * phone and code fields that sendSmsCode, submit and bindAccount read. A first binding goes
 * straight to ThirdLoginModel.bindPhone. A rebinding may first pass through the unbind
 * confirmation or the nickname dialog, and every one of those paths ends in bindAccount. Failure
 * replies to the SMS request can set boundPhone and clear the nickname requirement, which decides
 * the later branch.
 */
package com.cyralin.mopnovel.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.callback.InputCallback;
import com.cyralin.mopnovel.usercenter.listener.RequestListener;
import com.cyralin.mopnovel.usercenter.callback.StringCallback;
import com.cyralin.mopnovel.usercenter.dialog.ConfirmDialog;
import com.cyralin.mopnovel.usercenter.dialog.InputDialog;
import com.cyralin.mopnovel.usercenter.login.model.ThirdLoginModel;
import com.cyralin.mopnovel.usercenter.view.SmsCodeTextView;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginRegisterBean;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.base.storage.KeyValueStore;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private SmsCodeTextView sendSmsButton;
    private TextView loginButton;
    //用户手机号
    private String phone;
    //验证码
    private String code;
    /**
     * Login info from the launching intent. onCreate finishes the screen when it is absent, and
     * several steps change its nickname fields before bindAccount sends it.
     */
    private ThirdLoginBaseInfo thirdLoginInfo;
    private InputDialog nicknameDialog;

    /**
     * Set only when the SMS request replies "unbind". submit compares the entered phone with it to
     * decide whether the unbind confirmation is needed.
     */
    private String boundPhone;
    private ConfirmDialog unbindDialog;

    private final int TYPE_NEW_BIND = 0;
    private final int TYPE_REBIND = 1;
    //操作类型  0 -  绑定  1 - 更换绑定
    private int bindType = TYPE_NEW_BIND;

    /**
     * Starts a first binding with mode 0 and request code 10. launchForRebind uses mode 1 and code
     * 11, so the caller can tell the two results apart.
     */
    public static void launchForBind(Activity activity, ThirdLoginBaseInfo bindInfo) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("bind", bindInfo);
        intent.putExtra("bind_type", 0);
        activity.startActivityForResult(intent, 10);
    }


    public static void launchForRebind(Activity activity, ThirdLoginBaseInfo bindInfo) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("bind", bindInfo);
        intent.putExtra("bind_type", 1);
        activity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        thirdLoginInfo = (ThirdLoginBaseInfo) getIntent().getSerializableExtra("bind");
        // Without login info nothing can be sent, so the screen closes. initViews is then skipped,
        // which is why onDestroy null-checks the views.
        if (thirdLoginInfo == null) {
            ToastUtils.showToast(R.string.net_error);
            finish();
        } else {
            bindType = getIntent().getIntExtra("bind_type", 0);
            initViews();
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.im_close);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        codeEdit = (EditText) findViewById(R.id.ed_code);
        sendSmsButton = (SmsCodeTextView) findViewById(R.id.tv_sendSms);
        loginButton = (TextView) findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Setting a click listener makes a view clickable, so the login button has to be disabled
        // again afterwards. The phone watcher re-enables it.
        loginButton.setClickable(false);
        // Prefills with the phone saved by the last submit, or an empty string on first use.
        phone = KeyValueStore.getString(BindPhoneActivity.this, "phone_key", "");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only at exactly 11 characters; the number format is
                // checked later in checkInput. For example, typing the 11th digit enables it and
                // deleting one digit disables it again.
                if (s != null && s.length() == 11) {
                    if (loginButton != null) {
                        loginButton.setClickable(true);
                        loginButton.setTextColor(CommonUtils.getColor(R.color.white));
                        loginButton.setBackgroundResource(R.drawable.main_fillet_btn);
                    }
                } else {
                    // The isClickable test avoids restyling a button that is already disabled.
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
        // Runs after the watcher is attached, so a saved 11-digit phone enables the button at
        // once.
        phoneEdit.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_close:
                finish();
                break;

            case R.id.tv_sendSms://发送短信验证码
                // Flag 1 skips the code check, because the code is what this request is about to
                // send.
                if (checkInput(1)) {
                    sendSmsCode();
                }
                break;
            case R.id.tv_login://提交数据到服务器
                // Flag 0 also requires a non-empty code.
                if (checkInput(0)) {
                    submit();
                }
                break;
            // These two cases serve the unbind confirmation. The left one only closes it; the
            // right one clears the nickname and binds anyway.
            case R.id.tv_left:
                dismissUnbindDialog();
                break;
            case R.id.tv_right:
                thirdLoginInfo.setNickname("");
                bindAccount();
                break;
        }
    }


    private void submit() {
        // Saving before the request means initViews prefills this number next time, even if the
        // request fails.
        KeyValueStore.putString(BindPhoneActivity.this, "phone_key", phone);
        if (bindType == 1) {
            // The SMS reply marked this exact phone as tied elsewhere, so the user must confirm
            // unbinding first. A different phone skips that step.
            if (phone.equals(boundPhone)) {
                showUnbindDialog();
            } else {
                if (thirdLoginInfo.isNeedChangeName()) {
                    showNicknameDialog();
                } else {
                    bindAccount();
                }
            }
        } else {
            showDialog();
            // A first binding returns only the phone, as "mobile". On failure the server message
            // is shown, or a generic network error when there is none.
            ThirdLoginModel.bindPhone(thirdLoginInfo, phone, code, new RequestListener() {
                @Override
                public void onSuccess(Object object) {
                    Intent intent = new Intent();
                    intent.putExtra("mobile", phone);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    dismissDialog();
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(R.string.net_error);
                    } else {
                        ToastUtils.showCenterToast(message);
                    }
                }
            });
        }
    }


    /**
     * Registers the third-party account with the phone and code, carrying whatever nickname state
     * earlier steps set. On an accepted reply it returns uid, userName and mobile to the caller.
     */
    public void bindAccount() {
        showDialog();
        ThirdLoginModel.registerWithPhone(thirdLoginInfo, phone, code, new RequestListener() {
            @Override
            public void onSuccess(Object object) {
                dismissUnbindDialog();
                ThirdLoginRegisterBean loginBean = (ThirdLoginRegisterBean) object;
                // This local int shadows the code field; here it is the result code from the
                // reply.
                int code = loginBean.getCode();
                // Codes 10 and 0 are both treated as success. Codes 5 and 14 get their own
                // messages; any other code shows the reply's msg, or a generic error when that is
                // empty.
                if (code == 10 || code == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", loginBean.getUid());
                    intent.putExtra("userName", loginBean.getUserName());
                    intent.putExtra("mobile", loginBean.getPhone());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (code == 5) {
                    ToastUtils.showCenterToast("数据失效！请重新登陆");
                    dismissDialog();
                } else if (code == 14) {
                    ToastUtils.showCenterToast("验证码错误!");
                    dismissDialog();
                } else {
                    if (!TextUtils.isEmpty(loginBean.getMsg())) {
                        ToastUtils.showCenterToast(loginBean.getMsg());
                    } else {
                        ToastUtils.showToast(R.string.net_error);
                    }
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String message) {
                dismissDialog();
                ToastUtils.showToast(R.string.net_error);
            }
        });
    }

    /**
     * 第三方登录过后，绑定手机号码需要验证码
     */
    private void sendSmsCode() {
        showDialog();
        // The mode is sent along, so the server sees whether this is a first binding or a
        // rebinding.
        ThirdLoginModel.sendSmsCode(phone, thirdLoginInfo.getThirdPlatform(), bindType, new RequestListener() {
            @Override
            public void onSuccess(Object object) {
                ToastUtils.showToast(R.string.send_msg_success);
                if (sendSmsButton != null) {
                    // The countdown starts only after a successful send.
                    sendSmsButton.startCountDown();
                }
                dismissDialog();
            }

            @Override
            public void onFailure(String message) {
                dismissDialog();
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(R.string.network_err);
                } else if (message.equalsIgnoreCase("-3")) {
                    ToastUtils.showCenterToast("验证码不正确，请确认后重试!");
                } else if (message.equalsIgnoreCase("-6")) {
                    ToastUtils.showCenterToast("操作频繁，请稍后再试!");
                } else if (message.equalsIgnoreCase("unbind")) {
                    // Remembering the phone makes submit show the unbind confirmation for this
                    // number. Clearing the flag keeps the nickname dialog from appearing.
                    boundPhone = phone;
                    thirdLoginInfo.setNeedChangeName(false);
                    thirdLoginInfo.setNickname("");
                } else if (message.equalsIgnoreCase("not_change_name")) {
                    thirdLoginInfo.setNeedChangeName(false);
                    thirdLoginInfo.setNickname("");
                }
            }
        });
    }

    /**
     * Reads the phone field into phone. Only when that passes isPhoneNumber does it read the code
     * field into code, so with an invalid phone the code field keeps its earlier value. Returns
     * true only if the input is valid, for example false with a prompt when the phone is empty.
     */
    public boolean checkInput(int flag) {
        boolean result = false;
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.input_phone);
        } else if (!CommonUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(R.string.input_phone_err);
        } else {
            code = codeEdit.getText().toString();
            if (flag == 0 && TextUtils.isEmpty(code)) {
                ToastUtils.showToast(R.string.input_code);
            } else {
                result = true;
            }
        }
        return result;
    }

    public void showUnbindDialog() {
        // Created once and reused; the isShowing check keeps a second tap from showing it twice.
        if (unbindDialog == null) {
            unbindDialog = new ConfirmDialog.Builder(this, "该手机号已跟其他第三方账号绑定，解除并绑定到当前账号").create(BindPhoneActivity.this);
        }
        if (!unbindDialog.isShowing()) {
            unbindDialog.show();
        }
    }

    private void dismissUnbindDialog() {
        if (unbindDialog != null && unbindDialog.isShowing()) {
            unbindDialog.dismiss();
        }

    }

    public void showNicknameDialog() {
        if (nicknameDialog == null) {
            InputDialog.Builder builder = new InputDialog.Builder(BindPhoneActivity.this);
            builder.setCallback(new InputCallback() {
                @Override
                public void onConfirm(String inputText) {
                    // An empty nickname is refused with a toast, and the dialog stays open.
                    if (TextUtils.isEmpty(inputText)) {
                        ToastUtils.showCenterToast("昵称不可为空!");
                    } else {
                        // The string passed to onResult becomes the nickname, and the change-name
                        // flag is cleared, so the account is bound with that name.
                        ThirdLoginModel.checkNickname(inputText, new StringCallback() {
                            @Override
                            public void onResult(String object) {
                                dismissNicknameDialog();
                                thirdLoginInfo.setNeedChangeName(false);
                                thirdLoginInfo.setNickname(object);
                                bindAccount();
                            }
                        });
                    }
                }

                @Override
                public void onCancel(String msg) {
                    // Cancelling only hides the progress dialog, and no binding happens.
                    dismissDialog();
                }
            });

            // Built once; later calls reuse it with the same callback.
            nicknameDialog = builder.create();
            if (thirdLoginInfo != null && !TextUtils.isEmpty(thirdLoginInfo.getNickname())) {
                builder.setDefaultText(thirdLoginInfo.getNickname());
            }
        }
        nicknameDialog.show();
    }

    public void dismissNicknameDialog() {
        if (nicknameDialog != null && nicknameDialog.isShowing()) {
            nicknameDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views can be null when onCreate finished early, hence the check. Stopping the countdown
        // and dismissing the dialogs keeps them from outliving the destroyed activity.
        if (sendSmsButton != null) {
            sendSmsButton.stopCountDown();
        }
        dismissNicknameDialog();
        dismissUnbindDialog();
        unbindDialog = null;
        nicknameDialog = null;
    }
}
