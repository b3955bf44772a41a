/*
 * Shows a dialog with one input field, and its Builder is the click listener for both buttons.
 * create must run before setDefaultText or any click, because it makes the dialog and finds the
 * EditText, and the Builder keeps both so that onClick can read the text and dismiss.
 */
package com.cyralin.mopnovel.usercenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.callback.InputCallback;

/**
 * 输入对话框：一个输入框，确定把输入交给 InputCallback.onConfirm，取消关闭对话框并回调 onCancel
 */
public class InputDialog extends Dialog {

    public InputDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public static class Builder implements View.OnClickListener {
        private final Context context;
        private InputCallback callback;
        private InputDialog dialog;
        private EditText inputView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(InputCallback callback) {
            this.callback = callback;
            return this;
        }

        public InputDialog create() {
            dialog = new InputDialog(context);
            dialog.setContentView(R.layout.dialog_input);
            inputView = (EditText) dialog.findViewById(R.id.ed_input);
            dialog.findViewById(R.id.tv_left).setOnClickListener(this);
            dialog.findViewById(R.id.tv_right).setOnClickListener(this);
            return dialog;
        }

        /**
         * Places the cursor after the last character; a call before create fails because inputView
         * is still null.
         */
        public void setDefaultText(String text) {
            inputView.setText(text);
            inputView.setSelection(inputView.getText().length());
        }

        @Override
        public void onClick(View v) {
            // The text is trimmed for both branches, so "  ab " reaches the callback as "ab".
            String text = inputView.getText().toString().trim();
            // The confirm branch leaves the dialog open, so the callback decides when to close it;
            // any view other than tv_right counts as cancel.
            if (v.getId() == R.id.tv_right) {
                if (callback != null) {
                    callback.onConfirm(text);
                }
            } else {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel(text);
                }
            }
        }
    }
}
