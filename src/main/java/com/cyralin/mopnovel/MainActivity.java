/*
 * Hosts three bottom tabs (a BookRecommendFragment, a BookMarketFragment and a UserCenterFragment)
 * and reacts to notices posted on MessageHub. onCreate restores the saved account and registers
 * for notices. It then builds the menu bar and picks the first tab, starts config loads, replays
 * any saved wake-up target and starts push. Tab changes come from the menu bar or switchTab and
 * pass through showTab, which logs them, to showFragment. showFragment creates each fragment once,
 * keeps it in fragmentMap and hides the previous one instead of removing it. The handler delays
 * the update check and the new-user prompt, and notice codes drive login, relaunches and tab
 * switches.
 */
package com.cyralin.mopnovel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.message.ReadStateCallback;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.mopnovel.ota.UpdateManager;
import com.cyralin.mopnovel.presenter.WxPayPresenter;
import com.cyralin.mopnovel.push.PushManager;
import com.cyralin.mopnovel.push.PushNavigator;
import com.cyralin.mopnovel.usercenter.fragment.UserCenterFragment;
import com.cyralin.mopnovel.usercenter.login.activity.LoginActivity;
import com.cyralin.mopnovel.usercenter.login.model.LoginModel;
import com.cyralin.mopnovel.util.FragmentStateHelper;
import com.cyralin.mopnovel.view.dialog.CurrencyDialog;
import com.cyralin.mopnovel.view.fragment.BookMarketFragment;
import com.cyralin.mopnovel.view.fragment.MainMenuBarLayout;
import com.cyralin.mopnovel.view.fragment.OnMenuSelectorListener;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.base.BaseFragment;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.bean.WakeUpDealWithBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.task.TaskManager;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.fragment.BookRecommendFragment;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.common.EventRegistry;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements OnClickListener for the buttons of the VIP and payment dialogs, ReadStateCallback for
 * the unread mark, OnMenuSelectorListener for bottom-tab taps and Observer for MessageHub notices.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ReadStateCallback, OnMenuSelectorListener, Observer {

    /**
     * 版本更新管理器
     */
    private UpdateManager updateManager;
    /**
     * 底部菜单视图布局
     */
    private MainMenuBarLayout menuBar;
    /**
     * Bundle given to onCreate; kept so showFragment can build the first BookMarketFragment from
     * it, since the base class receives null.
     */
    private Bundle savedState;
    /**
     * Tab now shown, 1 to 3. It starts at 0, so the first showFragment call always runs a
     * transaction. showFragment sets it before the fragment is added or shown.
     */
    private int currentType;
    /**
     * Set by the first back press and cleared about 2 seconds later on a background task; a back
     * press while it is true finishes the activity.
     */
    private boolean exitPressed = false;
    /**
     * 网络状态变化广播接收者
     */
    private NetChangeOrUnlockReceiver netChangeReceiver;
    /**
     * Fragment now visible; hidden rather than removed when another tab is shown, so its views and
     * state survive the switch.
     */
    private BaseFragment currentFragment;
    /**
     * One fragment per tab, keyed by the fragment's class name, so each tab's fragment is created
     * on first use and reused on every later switch.
     */
    private HashMap<String, BaseFragment> fragmentMap = new HashMap<>();
    /**
     * Also held outside fragmentMap with its concrete type so a code 6 notice can end its refresh;
     * stays null until tab 2 is first shown.
     */
    private BookMarketFragment bookMarketFragment;
    /**
     * Holds the new-user CurrencyDialog. While non-null it blocks a second one from being built,
     * and a code 0 notice or onDestroy dismisses it and sets it back to null.
     */
    private CurrencyDialog loadingDialog;
    private static final int SHOW_NEW_USER_DIALOG = 100002;
    /**
     * Check icons of the payment-choice dialog; rebound each time showPayChoiceDialog builds a new
     * dialog, and null until then.
     */
    private ImageView aliPayCheck;
    private ImageView wxPayCheck;
    private AlertDialog vipDialog;
    private AlertDialog payDialog;

    /**
     * Channel passed to WxPayPresenter.pay: true for the ali row, false for the wx row. payVip
     * resets it to true after each payment.
     */
    private boolean aliPaySelected = true;

    /**
     * 更新版本
     */
    private static final int CHECK_UPDATE = 100001;

    /**
     * Created with no looper argument, so it runs on the thread that constructs the activity. What
     * 1 refreshes the options menu; the other two codes come from the delayed sends in initViews.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    supportInvalidateOptionsMenu();
                    break;
                case CHECK_UPDATE:
                    checkUpdate();
                    break;
                case SHOW_NEW_USER_DIALOG:
                    // Checked when the message arrives, 3 seconds after start, so a user who logs
                    // in within that time gets no prompt.
                    if (!DeviceInfo.isLoggedIn()) {
                        showNewUserDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * CLEAR_TOP drops activities stacked above an existing MainActivity; when that instance
     * receives the intent in onNewIntent, the "type" extra picks the tab.
     */
    public static void launch(Context context, int openType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", openType);
        context.startActivity(intent);
    }

    /**
     * Same as launch plus FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not
     * an activity.
     */
    public static void launchNewTask(Context context, int openType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", openType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments are made anew by showFragment, which knows only fragmentMap's, so the
        // fragment manager restores none of the old ones.
        super.onCreate(null);
        // Only showFragment reads this, when it creates the first BookMarketFragment.
        this.savedState = savedInstanceState;
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // onSaveInstanceState writes this only for a logged-in user, so a null here just means
            // there is no account to restore.
            MpAccountInfo accountInfo = (MpAccountInfo) savedInstanceState.getSerializable("userInfo");
            if (accountInfo != null) {
                AccountManager.getInstance().updateAccountInfo(accountInfo);
            }
        }
        // Routes MessageHub notices to update; onDestroy clears the hub's observers.
        MessageHub.getInstance().addObserver(this);

        // Views and the first tab come before handleWakeUp, so a replayed wake-up target starts
        // after the main screen is set up.
        initViews();
        registerNetReceiver();
        initSdks();
        handleWakeUp();
        PushManager.getInstance(this).init(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a logged-in account is saved, and only then is FragmentStateHelper called with this
        // activity.
        if(DeviceInfo.isLoggedIn()){
            outState.putSerializable("userInfo", AccountManager.getInstance().getAccountInfo());
            FragmentStateHelper fragmentStateHelper = new FragmentStateHelper();
            fragmentStateHelper.noteStateNotSaved(this);
        }
    }

    /**
     * Replays a target saved under "wake_save"; OpenInstallWakeUpActivity saves openType 0 there
     * when MainActivity is not running. openType 0 opens a book detail and 1 opens a user message.
     * Either branch then writes a fresh WakeUpDealWithBean over the saved one, and any other
     * openType leaves the saved bean untouched.
     */
    private void handleWakeUp() {
        WakeUpDealWithBean wakeUpDealWithBean = PreferenceHelper.getInstance().getObject("wake_save", WakeUpDealWithBean.class);
        if (wakeUpDealWithBean != null) {
            if (wakeUpDealWithBean.openType == 0) {
                BookDetailActivity.startClearTop(this, wakeUpDealWithBean.bookId, "", wakeUpDealWithBean.jsonLogParam);
                PreferenceHelper.getInstance().putObject("wake_save", new WakeUpDealWithBean());
            } else if (wakeUpDealWithBean.openType == 1) {
                // An openType 1 bean must carry a UserMessageInfo in object, or this cast throws
                // ClassCastException.
                PushNavigator.openMessage(this,
                        (UserMessageInfo) wakeUpDealWithBean.object,
                        wakeUpDealWithBean.jsonLogParam);
                PreferenceHelper.getInstance().putObject("wake_save", new WakeUpDealWithBean());
            }
        }
    }

    /**
     * Starts the task, hide-task, float and cloud config loads and a user info refresh on every
     * creation of the activity; no result is read here.
     */
    private void initSdks() {
        TaskManager.getInstance().loadTaskConfig();
        AppSettings.getInstance().fetchHideTaskConfig();
        AppSettings.getInstance().fetchFloatConfig();
        AppSettings.getInstance().fetchCloudConfig();
        new LoginModel().refreshUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "type" reads as 0, which changes nothing. Type 1 picks tab 2 for an empty
        // shelf and tab 1 otherwise, the same rule initViews uses, while 2 and 3 both open tab 2.
        // Each branch logs the click with an empty urlFrom before switching.
        int openType = intent.getIntExtra("type", 0);
        if (openType == 1) {
            if (CommonUtils.isEmpty(BookDataManager.getInstance().getShelfBooks())) {
                logShuchengClick("");
                switchTab(2);
            } else {
                logRecommendClick("");
                switchTab(1);
            }
        } else if (openType == 2) {
            logShuchengClick("");
            switchTab(2);
        } else if (openType == 3) {
            logShuchengClick("");
            switchTab(2);
        }
    }

    private void initViews() {
        //初始化底部tab框
        menuBar = (MainMenuBarLayout) findViewById(R.id.container_menu);
        menuBar.setOnMenuSelector(this);
        menuBar.initMenus();
        // An empty shelf (null or empty, per CommonUtils.isEmpty) starts on tab 2 and queues the
        // new-user prompt 3 seconds later; otherwise the app starts on tab 1.
        if (CommonUtils.isEmpty(BookDataManager.getInstance().getShelfBooks())) {
            switchTab(2);
            handler.sendEmptyMessageDelayed(SHOW_NEW_USER_DIALOG, 3000);
        } else {
            switchTab(1);
        }
        // The update check runs 5 seconds after start in both cases, and is dropped if onDestroy
        // clears the handler first.
        handler.sendEmptyMessageDelayed(CHECK_UPDATE, 5000);
    }

    /**
     * 注册一个网络变化的广播接收者
     */
    private void registerNetReceiver() {
        // Listens only for CONNECTIVITY_ACTION; onDestroy unregisters it and clears the field.
        netChangeReceiver = new NetChangeOrUnlockReceiver();
        IntentFilter it = new IntentFilter();
        it.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, it);
    }

    /**
     * 检测升级
     */
    public void checkUpdate() {
        // The field keeps the latest manager so code 4 notices and onDestroy can reach it.
        updateManager = new UpdateManager(this, 0);
        updateManager.checkUpdate();
    }


    @Override
    public void onBackPressed() {
        // Runs on every back press, before the exit check, so the recommend header is reset even
        // when the press does not exit.
        if (fragmentMap != null && fragmentMap.get(BookRecommendFragment.class.getName()) != null) {
            BookRecommendFragment bookRecommendFragment = (BookRecommendFragment) fragmentMap.get(
                    BookRecommendFragment.class.getName());
            bookRecommendFragment.resetHeader();
        }
        if (isFinishing()) {
            return;
        }

        // Two presses within about 2 seconds exit. The first shows a toast, sets the flag and
        // hands AppContextHolder a task that sleeps 2 seconds. The finally block clears the flag
        // even if that sleep is interrupted.
        if (!exitPressed) {
            ToastUtils.showCenterToast("再按一次退出程序");
            exitPressed = true;
            AppContextHolder.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        exitPressed = false;
                    }
                }
            });
        } else {
            onStateNotSaved();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to this screen refreshes the unread mark from the cached account; with no
        // account the mark keeps its current state.
        MpAccountInfo mpAccountInfo = AccountManager.getInstance().getAccountInfo();
        if (mpAccountInfo != null) {
            onReadStateChanged(mpAccountInfo.isUnRead());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the hub's observers, undoing the addObserver in onCreate.
        MessageHub.getInstance().deleteObservers();
        if (updateManager != null) {
            updateManager.release();
            updateManager = null;
        }

        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }

        EventRegistry.clear();
        dismissLoadingDialog();
        ShareManager.getInstance().release();
        // A null token removes every pending message and runnable, so the delayed update check,
        // new-user prompt and tab shows from onMenuSelected cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        // Resets the channel that a type 3 wake-up sets in OpenInstallWakeUpActivity.
        DeviceInfo.setChannel("");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * data must be a NotifyMsgBean or the cast throws. Codes 3 (open login) and 4 (forward to the
     * update manager, if one exists) are tested on their own ifs. The rest form one chain: 6 ends
     * the market refresh; 8, 9 and 14 relaunch with types 1, 2 and 3, handled in onNewIntent; 0
     * dismisses the new-user dialog; 18 shows tab 2.
     */
    @Override
    public void update(Observable observable, final Object data) {
        if (data != null) {
            NotifyMsgBean msgBean = (NotifyMsgBean) data;
            if (msgBean.getCode() == 3) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            if (msgBean.getCode() == 4 && updateManager != null) {
                updateManager.onNotify();
            }

            if (msgBean.getCode() == 6) {
                if (bookMarketFragment != null) {
                    bookMarketFragment.finishRefresh();
                }
            } else if (msgBean.getCode() == 8) {
                launch(this, 1);
            } else if (msgBean.getCode() == 9) {
                // For codes 9 and 14, getData must be a Boolean; it sets the static
                // BookRecommendFragment.sRefreshOnResume before the relaunch.
                BookRecommendFragment.sRefreshOnResume = (Boolean) msgBean.getData();
                launch(this, 2);
            } else if (msgBean.getCode() == 14) {
                BookRecommendFragment.sRefreshOnResume = (Boolean) msgBean.getData();
                launch(this, 3);
            } else if (msgBean.getCode() == 0) {
                dismissLoadingDialog();
            } else if (msgBean.getCode() == 18) {
                switchTab(2);
            }
        }
    }

    @Override
    public void onMenuSelected(final int position) {
        menuBar.selectMenu(position);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showTab(position);
                }

            }
        }, 180);
    }

    public void switchTab(int position) {
        menuBar.selectMenu(position);
        showTab(position);
    }

    /**
     * True until the first showTab call, so the tab chosen at start-up sends no ReportManager
     * event and every later call reports "1", "2" or "3", even when the tab does not change.
     */
    private boolean firstSelect = true;

    /**
     * Tabs 1 and 2 send an active log with a null urlFrom only when moving from another tab; tab 3
     * sends none. Positions outside 1 to 3 do nothing.
     */
    public void showTab(int position) {
        switch (position) {
            case 1:
                if (!firstSelect) {
                    ReportManager.getInstance().reportEvent("1");
                }
                firstSelect = false;
                if (position != currentType) {
                    logRecommendClick(null);
                }
                showFragment(1);
                break;
            case 2:
                if (!firstSelect) {
                    ReportManager.getInstance().reportEvent("2");
                }
                firstSelect = false;
                if (position != currentType) {
                    logShuchengClick(null);
                }
                showFragment(2);
                break;
            case 3:
                if (!firstSelect) {
                    ReportManager.getInstance().reportEvent("3");
                }
                firstSelect = false;
                //Fragment用户中心
                showFragment(3);
                break;
        }
    }

    /**
     * Reselecting the shown tab only calls initPresenter on its fragment. Any other valid type
     * hides the old fragment, adds the new one on first use and shows it, all in one transaction.
     * commitAllowingStateLoss lets this commit after onSaveInstanceState without throwing. Any
     * exception is printed and swallowed.
     */
    public void showFragment(int type) {
        if (type < 1 || type > 3) {
            return;
        }
        try {
            if (type == currentType) {
                if (currentFragment != null) {
                    currentFragment.initPresenter();
                }
                return;
            } else {
                FragmentManager fmManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fmManager.beginTransaction();
                currentType = type;
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment);
                }
                menuBar.setVisibility(View.VISIBLE);
                Fragment tempFragment = null;
                switch (type) {
                    case 1:
                        tempFragment = fragmentMap.get(BookRecommendFragment.class.getName());
                        if (tempFragment == null) {
                            BookRecommendFragment recommendFragment = BookRecommendFragment.newInstance();
                            // Routes an empty-state click in the recommend fragment to
                            // backClickListener, which sends the user to tab 2.
                            recommendFragment.setEmptyClickListener(backClickListener);
                            fragmentMap.put(BookRecommendFragment.class.getName(), recommendFragment);
                            fragmentTransaction.add(R.id.content_frame, recommendFragment);
                            tempFragment = recommendFragment;
                        }
                        break;
                    case 2:
                        // Leaving for tab 2 or 3 closes the recommend fragment's delete popup, if
                        // that fragment was ever created.
                        if (fragmentMap != null && fragmentMap.get(BookRecommendFragment.class.getName()) != null) {
                            BookRecommendFragment bookRecommendFragment = (BookRecommendFragment) fragmentMap.get(
                                    BookRecommendFragment.class.getName());
                            bookRecommendFragment.dismissDeletePopup();
                        }
                        tempFragment = fragmentMap.get(BookMarketFragment.class.getName());
                        if (tempFragment == null) {
                            // Only the first market fragment gets the bundle saved in onCreate;
                            // later switches reuse it from fragmentMap.
                            bookMarketFragment = BookMarketFragment.newInstance(savedState);
                            fragmentMap.put(BookMarketFragment.class.getName(), bookMarketFragment);
                            fragmentTransaction.add(R.id.content_frame, bookMarketFragment);
                            tempFragment = bookMarketFragment;
                        }
                        // Each switch into tab 2 calls showVipDialog, whose own checks decide
                        // whether anything is shown.
                        showVipDialog();
                        break;
                    case 3:
                        if (fragmentMap != null && fragmentMap.get(BookRecommendFragment.class.getName()) != null) {
                            BookRecommendFragment bookRecommendFragment = (BookRecommendFragment) fragmentMap.get(
                                    BookRecommendFragment.class.getName());
                            bookRecommendFragment.dismissDeletePopup();
                        }
                        tempFragment = fragmentMap.get(UserCenterFragment.class.getName());
                        if (tempFragment == null) {
                            UserCenterFragment bookUserCenterFragment = UserCenterFragment.newInstance();
                            fragmentMap.put(UserCenterFragment.class.getName(), bookUserCenterFragment);
                            fragmentTransaction.add(R.id.content_frame, bookUserCenterFragment);
                            tempFragment = bookUserCenterFragment;
                        }

                        break;
                }
                fragmentTransaction.show(tempFragment);
                currentFragment = (BaseFragment) tempFragment;
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the VIP introduction only to a logged-in non-VIP user, and only while the
     * "show_introduction_vip" flag is unset; the flag is set before showing, so the dialog appears
     * once for as long as that preference lasts. It cannot be cancelled by back or outside
     * touches, and its three buttons are handled in onClick.
     */
    private void showVipDialog() {
        if (!DeviceInfo.isLoggedIn() || AccountManager.getInstance().isVip() || PreferenceHelper.getInstance().getBoolean("show_introduction_vip", false)) {
            return;
        }

        PreferenceHelper.getInstance().putBoolean("show_introduction_vip", true);
        vipDialog = createDialog();
        vipDialog.setCancelable(false);
        // show runs first because an AlertDialog installs its own layout when first shown, which
        // would replace a content view set earlier.
        vipDialog.show();
        vipDialog.setContentView(R.layout.dialog_vip_introduction);
        vipDialog.findViewById(R.id.iv_close_introduction_activity).setOnClickListener(this);
        TextView toPayVip = (TextView) vipDialog.findViewById(R.id.tv_to_pay_vip);
        toPayVip.setOnClickListener(this);
        toPayVip.setText(AppSettings.getInstance().getVipAlertTitle());
        vipDialog.findViewById(R.id.tv_to_vip_activity).setOnClickListener(this);
    }

    private AlertDialog createDialog() {
        return new AlertDialog.Builder(this).create();
    }

    /**
     * Logs a market click with an empty urlFrom, then asks the menu bar to click tab 2.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logShuchengClick("");
            menuBar.clickMenu(2);
        }
    };

    /**
     * Sends an active log with an empty urlto. urlfrom and an empty level1 are set only for a
     * non-empty urlFrom, so both the null from showTab and the "" from onNewIntent leave them
     * unset.
     */
    private void logRecommendClick(String urlFrom) {
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.isoutlink = "0";
        logInfo.urlto = "";
        if (!TextUtils.isEmpty(urlFrom)) {
            logInfo.level1 = "";
            logInfo.urlfrom = urlFrom;
        }
        ReportManager.getInstance().sendActiveLog(logInfo);
    }

    /**
     * Same pattern aimed at "shucheng": urlFrom "x" gives level1 "shucheng" and urlfrom "x", while
     * null or "" gives neither.
     */
    private void logShuchengClick(String urlFrom) {
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.isoutlink = "0";
        logInfo.urlto = "shucheng";
        if (!TextUtils.isEmpty(urlFrom)) {
            logInfo.level1 = "shucheng";
            logInfo.urlfrom = urlFrom;
        }
        ReportManager.getInstance().sendActiveLog(logInfo);
    }

    /**
     * Shows the new-user dialog at most once. It is skipped if the activity is destroyed, the
     * "login_get_new_user" flag is set, or a dialog already exists, and the flag is set right
     * after showing. Confirm reports event 124, logs a register click and opens LoginActivity.
     */
    private void showNewUserDialog() {
        if (isDestroy()) {
            return;
        }
        if (PreferenceHelper.getInstance().getBoolean("login_get_new_user")) {
            // 表示该用户不是新用户了
            return;
        }

        if (loadingDialog != null) {
            return;
        }
        CurrencyDialog.Builder builder = new CurrencyDialog.Builder(this);
        loadingDialog = builder.create();
        builder.setConfirmListener(new CurrencyDialog.Builder.OnConfirmListener() {
            @Override
            public void onConfirm() {
                ReportManager.getInstance().reportEvent("124");
                logRegisterClick("");
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        loadingDialog.show();
        PreferenceHelper.getInstance().putBoolean("login_get_new_user", true);
    }

    /**
     * Same pattern as logShuchengClick, aimed at "zhuce".
     */
    private void logRegisterClick(String urlFrom) {
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.isoutlink = "0";
        logInfo.urlto = "zhuce";
        if (!TextUtils.isEmpty(urlFrom)) {
            logInfo.level1 = "zhuce";
            logInfo.urlfrom = urlFrom;
        }
        ReportManager.getInstance().sendActiveLog(logInfo);
    }

    @Override
    public void onReadStateChanged(boolean read) {
        // true shows the unread mark and false hides it; onResume passes the account's isUnRead
        // value.
        menuBar.setIvUnreadVisibility(read ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Serves both dialogs, so any click first dismisses the VIP dialog if it is up. The close
        // button has no case below, so that dismiss is all it does. The ali and wx rows update the
        // icons and aliPaySelected, and the pay button pays. The other two buttons report events
        // 251 and 252 and open the payment choice or the VIP web page.
        if (vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
        switch (v.getId()) {
            case R.id.ll_ali_pay:
                updatePayChoice(true);
                aliPaySelected = true;
                break;
            case R.id.ll_wx_pay:
                aliPaySelected = false;
                updatePayChoice(false);
                break;
            case R.id.btn_to_pay_vip:
                payVip();
                break;
            case R.id.tv_to_pay_vip:
                ReportManager.getInstance().reportEvent("251");
                showPayChoiceDialog();
                break;
            case R.id.tv_to_vip_activity:
                ReportManager.getInstance().reportEvent("252");
                BookWebActivity.launchPage(this, ApiUrls.VIP_ACTIVITY_URL, "", buildVipActivityLog());
                break;
        }
    }

    private ActiveLogInfo buildVipActivityLog() {
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.isoutlink = "0";
        logInfo.urlto = "";
        logInfo.urlfrom = "shucheng";
        return logInfo;
    }

    /**
     * Closes the payment dialog and pays for the configured VIP item through the chosen channel,
     * then resets the choice to ali for the next dialog.
     */
    private void payVip() {
        if (payDialog.isShowing()) {
            payDialog.dismiss();
        }
        WxPayPresenter wxPayPresenter = new WxPayPresenter(getApplicationContext());
        wxPayPresenter.pay(AppSettings.getInstance().getVipAlertId(), aliPaySelected);
        aliPaySelected = true;
    }

    private void updatePayChoice(boolean aliPay) {
        // true checks the ali icon and unchecks wx; false does the reverse.
        aliPayCheck.setImageDrawable(getResources().getDrawable(aliPay ? R.mipmap.ic_pay_checked : R.mipmap.ic_unchecked_bg));
        wxPayCheck.setImageDrawable(getResources().getDrawable(aliPay ? R.mipmap.ic_unchecked_bg : R.mipmap.ic_pay_checked));
    }

    /**
     * Builds a new dialog on each call and rebinds both check icons to it. Content is set after
     * show for the same reason as in showVipDialog.
     */
    private void showPayChoiceDialog() {
        payDialog = createDialog();
        payDialog.show();
        payDialog.setContentView(R.layout.dialog_pay_choise_view);
        aliPayCheck = (ImageView) payDialog.findViewById(R.id.iv_ali_pay);
        wxPayCheck = (ImageView) payDialog.findViewById(R.id.iv_wx_pay);
        payDialog.findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        payDialog.findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        payDialog.findViewById(R.id.btn_to_pay_vip).setOnClickListener(this);
    }
}
