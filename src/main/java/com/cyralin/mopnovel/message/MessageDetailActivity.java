/*
 * Shows one message on its own page. The UserMessageInfo and ActiveLogInfo arrive as serialized
 * intent extras, initData copies the message's fields into the views that initViews looked up, and
 * the log, when present, is reported once from onCreate.
 */
package com.cyralin.mopnovel.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.view.CircleImageView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.utils.date.DateUtils;

/**
 * @description 消息详情
 */

public class MessageDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private ActiveLogInfo activeLog;
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private CircleImageView iconView;
    private UserMessageInfo messageInfo;

    /**
     * Extras go under "json_log" and "message_data", the keys initData reads; the flags allow a
     * non-Activity context and reuse an existing instance in the task.
     */
    public static void start(Context context, ActiveLogInfo activeLog, UserMessageInfo itemBean) {
        context.startActivity(new Intent(context, MessageDetailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("json_log", activeLog)
                .putExtra("message_data", itemBean));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Order matters: initViews must run before initData fills the views, and initData before
        // reportActiveLog, which reads the log initData sets.
        initTitleBar();
        initViews();
        initData();
        reportActiveLog();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.msgDetailTitleBar);
        titleBar.showBottomLine(true);
        titleBar.setTitelText(getString(R.string.message_title));
        titleBar.setRightImageVisibility(View.INVISIBLE);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        titleBar.showRightText(true);
        titleBar.setRightTextColor(R.color.text_color5);
    }

    //初始化页面控件
    private void initViews() {
        titleView = findViewById(R.id.tvMsgDetailTitle);
        dateView = findViewById(R.id.tvMsgDetailDateTime);
        contentView = findViewById(R.id.tvMsgDetailContent);
        iconView = findViewById(R.id.imageMsgDetailIcon);
    }

    private void initData() {
        if (getIntent().hasExtra("json_log")) {
            activeLog = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        // Without "message_data" the views keep whatever the layout gives them.
        if (getIntent().hasExtra("message_data")) {
            messageInfo = (UserMessageInfo) getIntent().getSerializableExtra("message_data");
            // The sender name wins when non-empty; a null or empty name falls back to the message
            // title.
            titleView.setText(!TextUtils.isEmpty(messageInfo.getSenderName()) ? messageInfo.getSenderName() : messageInfo.getTitle());
            // createTime goes through DateUtils.formatDate, the body shows the subtitle, and the
            // sender image is loaded into the round icon view.
            dateView.setText(DateUtils.formatDate(messageInfo.getCreateTime()));
            contentView.setText(messageInfo.getSubTitle());
            ImageLoader.load(mContext, iconView, messageInfo.getSenderImg(), R.mipmap.item_message_icon);
        }

    }

    private void reportActiveLog() {
        if (activeLog != null) {
            ReportManager.getInstance().sendActiveLog(activeLog);
        }
    }


}
