/*
 * Builds a dialog in the CommonDialog style that shows a message and two buttons. The Builder sets
 * the layout, writes the message into tv_message and gives tv_left and tv_right the same caller
 * listener, which must tell them apart by view id.
 */
package com.cyralin.mopnovel.usercenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

/**
 * 确认对话框：一段提示和左右两个按钮（tv_left 取消，tv_right 确定），点击交给调用方按 id 处理
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public static class Builder {
        private final Context context;
        private final String message;

        public Builder(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        public ConfirmDialog create(View.OnClickListener listener) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContentView(R.layout.dialog_confirm);
            ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
            // Neither button dismisses the dialog by itself; the listener has to call dismiss.
            dialog.findViewById(R.id.tv_left).setOnClickListener(listener);
            dialog.findViewById(R.id.tv_right).setOnClickListener(listener);
            return dialog;
        }
    }
}
