/*
 * Wraps a centred Dialog that offers the user to open or renew a VIP membership from a book's
 * page. The constructor only reads the default display. buildDialog must run before either show
 * method, which otherwise do nothing; it inflates the layout, stretches it to the screen width and
 * wires all three buttons to one listener. Each show method sets the description and picks the
 * right button's text from the VIP status at that moment. releaseDialog drops the Dialog, so a
 * later show needs buildDialog again.
 */
package com.cyralin.novel.view.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.ui.avtivity.BookWebActivity;

/**
 * 开通vip书籍弹框
 */
public class OpenBookVipDialog {
    private Context context;
    private Dialog dialog;
    private Display display;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private TextView vipText;
    private TextView describeText;

    /**
     * vip书籍说明
     */
    private final String vipDescription = "此书是包月vip会员书籍，开通包月vip会员可免费畅读哦~";

    /**
     * 非vip书籍说明
     */
    private final String nonVipDescription = "此书不是包月vip会员书籍，开通包月vip会员购买此书，可享受优惠哦~";

    /**
     * 立即续费
     */
    private final String renewText = "立即续费";

    /**
     * 继续开通
     */
    private final String openVipText = "继续开通";

    public OpenBookVipDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public OpenBookVipDialog buildDialog() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.open_vip_dialog, null);

        titleText = (TextView) view.findViewById(R.id.text_title);
        leftText = (TextView) view.findViewById(R.id.text_left);
        rightText = (TextView) view.findViewById(R.id.text_right);
        vipText = (TextView) view.findViewById(R.id.text_vip);
        describeText = (TextView) view.findViewById(R.id.text_describe);

        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Centre gravity with x and y set to 0 places the dialog in the exact middle of the
        // screen.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        SpannableString spannableString = new SpannableString("查看包月VIP会员书籍");
        // The underline covers the whole label, because its end index is the full length of the
        // string.
        spannableString.setSpan(new UnderlineSpan(), 0, "查看包月VIP会员书籍".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipText.setText(spannableString);

        // clickListener is set by a field initializer, which runs before the constructor body, so
        // it is already present here even though it is declared further down.
        leftText.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        vipText.setOnClickListener(clickListener);

        return this;
    }

    public void showVipBookDialog() {
        // Skips the call when the dialog is not built or is already showing, so a repeated call
        // neither shows it again nor changes the text of the open dialog.
        if (dialog != null && !dialog.isShowing()) {
            describeText.setText(vipDescription);
            updateRenewText();
            dialog.show();
        }
    }

    public void showNonVipBookDialog() {
        if (dialog != null && !dialog.isShowing()) {
            describeText.setText(nonVipDescription);
            updateRenewText();
            dialog.show();
        }
    }

    private void updateRenewText() {
        boolean vip = AccountManager.getInstance().isVip();
        if (vip) {
            rightText.setText(renewText);
        } else {
            rightText.setText(openVipText);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void releaseDialog() {
        dismissDialog();
        dialog = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right and VIP buttons open their page first and then dismiss; view ids other
            // than these three are ignored.
            switch (v.getId()) {
                case R.id.text_left:
                    dismissDialog();
                    break;
                case R.id.text_right:
                    openPayPage();
                    dismissDialog();
                    break;
                case R.id.text_vip:
                    openVipZone();
                    dismissDialog();
                    break;
            }
        }
    };

    private void openPayPage() {
        ActiveLogInfo activeLogInfo = new ActiveLogInfo();
        // VIP status is read at click time and decides both the report code and the pay type,
        // renew for members and open for everyone else; the other log fields are the same in both
        // cases.
        if (AccountManager.getInstance().isVip()) {
            ReportManager.getInstance().report("442");
            activeLogInfo.payType = GlobalVariable.payTypeRenew;
        } else {
            ReportManager.getInstance().report("441");
            activeLogInfo.payType = GlobalVariable.payTypeOpen;
        }
        activeLogInfo.isoutlink = "0";
        activeLogInfo.urlfrom = "xiangqing";
        activeLogInfo.urlto = "wdhy";
        activeLogInfo.level1 = "wdhy";
        activeLogInfo.needPayLog = true;
        BookWebActivity.start(context, ApiUrls.myVipUrl, "",
                activeLogInfo);
    }

    /**
     * Unlike openPayPage, this sets no pay type, outlink flag or pay-log request, and passes a
     * page title.
     */
    private void openVipZone() {
        ReportManager.getInstance().report("440");
        ActiveLogInfo activeLogInfo = new ActiveLogInfo();
        activeLogInfo.urlfrom = "xiangqing";
        activeLogInfo.urlto = "vipzq";
        activeLogInfo.level1 = "vipzq";
        BookWebActivity.start(context, ApiUrls.vipZoneUrl,
                "VIP专区", activeLogInfo);
    }
}
