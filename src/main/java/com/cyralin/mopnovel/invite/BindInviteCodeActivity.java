/*
 * Lets the user bind an inviter code. On create it asks the presenter for the current parent
 * inviter and shows a loading view. onParentLoaded then shows either the bound inviter's name and
 * avatar or the code input, depending on the bound flag. Submitting, by the button or the
 * keyboard's done action, hides the keyboard, checks the network and a non-empty code, and hands
 * the code to the presenter. onBindResult refreshes the inviter on success, so the layout can
 * switch to the bound state, and an ActiveLogInfo passed in the intent is reported once on create.
 */
package com.cyralin.mopnovel.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.contract.InviteContract;
import com.cyralin.mopnovel.presenter.InvitePresenter;
import com.cyralin.mopnovel.invite.bean.BindInviateBean;
import com.cyralin.mopnovel.invite.bean.ParentInviterInfo;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.CircleImageView;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * 输入邀请码界面
 *
 */
public class BindInviteCodeActivity extends BaseActivity implements View.OnClickListener
        , InviteContract.BindInviteView, InviteContract.ParentInviterView {

    private EditText codeInput;
    private CircleImageView inviterPic;
    private TextView inviterNickname;
    private LinearLayout inviterLayout;
    private LinearLayout inputLayout;
    private TextView submitButton;
    private InvitePresenter presenter;
    private CommonLoadView loadView;
    private ActiveLogInfo activeLogInfo;
    private TitleBar titleBar;
    private boolean submitClicked;

    /**
     * 打开输入邀请码界面
     *
     * @param activity  传递activity上下文
     * @param logInfo   激活日志信息
     */
    public static void start(Context activity, ActiveLogInfo logInfo) {
        // The log info travels as a Serializable extra under "json_log", the same key
        // readIntentLogInfo reads back.
        activity.startActivity(new Intent(activity, BindInviteCodeActivity.class)
                .putExtra("json_log", logInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputinviation_code_layout);
        initTitleBar();
        // initViews already starts the inviter request, and readIntentLogInfo must run before
        // reportActiveLog, which sends only when the field was set.
        initViews();
        readIntentLogInfo();
        reportActiveLog();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadView = findViewById(R.id.inviaterCodeCommonLoadView);
        // The load view doubles as a retry button: tapping it after an error asks for the inviter
        // again.
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshInviter();
            }
        });
        codeInput = findViewById(R.id.editInviationCode);
        inviterPic = findViewById(R.id.imgInviterPic);
        inviterNickname = findViewById(R.id.tvInviterNickname);
        inviterLayout = findViewById(R.id.llInviter);
        inputLayout = findViewById(R.id.llInputInviationCode);
        setupRuleText();

        // The keyboard's done action submits the same way as the button but does not set
        // submitClicked; returning true only for IME_ACTION_DONE leaves other actions to their
        // default handling.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handlerSucess = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitInviteCode();
                    handlerSucess = true;
                }
                return handlerSucess;
            }
        });
        submitButton = findViewById(R.id.tvSubmitInviationCode);
        submitButton.setOnClickListener(this);
        // The presenter must exist before refreshInviter, whose null check would otherwise skip
        // the request; this activity serves as both the bind view and the parent-inviter view.
        presenter = new InvitePresenter(this, this);
        refreshInviter();
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.inviationFriendTitleBar);
        titleBar.setLeftBtnVisible(true);
        titleBar.setTitelText(getString(R.string.inviation_friend_success));
        titleBar.setRightBtnVisibility(View.INVISIBLE);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        titleBar.setBottomLineVisible(true);
    }

    /**
     * 读取激活日志信息
     */
    private void readIntentLogInfo() {
        if (getIntent().hasExtra("json_log")) {
            activeLogInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
    }

    /**
     * Starts the parent-inviter request and shows the spinner, which onParentLoaded or
     * onParentFailed later replaces; does nothing while the presenter is still null.
     */
    private void refreshInviter() {
        if (presenter != null) {
            presenter.loadParentInviter();
            loadView.showLoading();
        }
    }

    /**
     * 报告激活日志
     */
    private void reportActiveLog() {
        if (activeLogInfo != null) {
            ReportManager.getInstance().sendActiveLog(activeLogInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmitInviationCode:
                submitClicked = true;
                submitInviteCode();
                break;
        }
    }

    /**
     * 提交邀请绑定
     */
    private void submitInviteCode() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it closes whether or not the code is sent.
        inputManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        if (NetworkUtils.isNetworkAvailable(this)) {
            String inviateCode = codeInput.getText().toString();
            // An empty code only raises a toast, and no request is made.
            if (CommonUtils.isEmpty(inviateCode)) {
                ToastUtils.showToast("邀请码不能为空");
            } else {
                presenter.bindParentCode(inviateCode);
            }
        } else {
            ToastUtils.showToast(R.string.net_error);
        }
    }

    @Override
    public void onParentFailed() {
        // Shows the error image with a tap-to-retry message; the tap reaches refreshInviter
        // through the load view's listener.
        loadView.showError(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
    }

    @Override
    public void onParentLoaded(ParentInviterInfo parentInviterInfo) {
        // A null result is handled like a failure and shows the same retry error.
        if (parentInviterInfo != null) {
            loadView.hideLoading();
            // The bound flag is written to preferences on every non-null result, whether it is
            // true or false.
            ReadPreferences.getInstance().setBindInviteCode(parentInviterInfo.isBinded());
            if (parentInviterInfo.isBinded()) {
                inputLayout.setVisibility(View.GONE);
                inviterLayout.setVisibility(View.VISIBLE);
                inviterNickname.setText(parentInviterInfo.getParentName());
                // A missing avatar URL falls back to the local default icon instead of calling the
                // image loader.
                if (!TextUtils.isEmpty(parentInviterInfo.getParentHeadPic())) {
                    ImageLoader.loadImage(this, inviterPic, parentInviterInfo.getParentHeadPic(), R.drawable.default_icon);
                } else {
                    inviterPic.setImageResource(R.mipmap.user_default_icon);
                }
            } else {
                inviterLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
            }
        } else {
            loadView.showError(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
        }
    }

    @Override
    public void onBindResult(BindInviateBean bindInviateBean) {
        // On success the inviter is reloaded, so if the server now reports the user as bound, the
        // input hides and the inviter shows; the toast appends the server's data text. A non-null
        // failure shows the server's message, and a null result shows a generic bind-failure
        // string.
        if (bindInviateBean != null && bindInviateBean.isSuccess()) {
            refreshInviter();
            String showText = bindInviateBean.getData();
            ToastUtils.showToast("验证成功，" + showText);
        } else if (bindInviateBean != null) {
            ToastUtils.showToast(bindInviateBean.getMessage());
        } else {
            ToastUtils.showToast(getString(R.string.band_fail));
        }
    }

    @Override
    public void onBindFailed() {
        ToastUtils.showToast(getString(R.string.band_fail));
    }

    private void setupRuleText() {
        TextView ruleText = findViewById(R.id.tvRuleContext);
        SpannableString ruleSpannString = new SpannableString(CommonUtils.getString(R.string.inviation_rule));
        ForegroundColorSpan goldenCion = new ForegroundColorSpan(Color.parseColor("#fb8a10"));
        ForegroundColorSpan goldenGreen = new ForegroundColorSpan(Color.parseColor("#fb8a10"));
        ForegroundColorSpan goldenOrange = new ForegroundColorSpan(Color.parseColor("#fb8a10"));
        // All three spans use the same color and mark fixed character ranges of the rule string
        // resource, so they must change together with that text; an end index past the string's
        // length makes setSpan throw.
        ruleSpannString.setSpan(goldenCion, 41, 46, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ruleSpannString.setSpan(goldenGreen, 67, 73, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ruleSpannString.setSpan(goldenOrange, 91, 93, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ruleText.setText(ruleSpannString);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.reset();
        submitClicked = false;
    }
}
