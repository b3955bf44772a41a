/*
 * An optional update prompt with Cancel and OK buttons that can also be closed by touching outside
 * it. Builder.build inflates dialog_not_enforcement_update_version, shows the given content text
 * and attaches one shared listener to both buttons. It then creates a NotEnforcementUpdateDialog
 * that is centred, as wide as the screen and as tall as its content. Each button calls its
 * listener and dismisses the dialog only when that listener has been set. setHeader and setContent
 * update views looked up by build, so before build they do nothing. The listener setters work in
 * any order relative to build because the click handler reads the fields when a click happens.
 */
package com.cyralin.mopnovel.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

public class NotEnforcementUpdateDialog extends Dialog {

    public NotEnforcementUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private TextView contentView, headerView, titleView;
        private Button cancelButton, okButton;
        private LinearLayout layout;
        private Context context;
        private OnCancelListener cancelListener;

        public void setOnCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public void setOnConfirmListener(OnConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        private OnConfirmListener confirmListener;

        private View rootView;

        public Builder(Context context) {
            this.context = context;
        }

        public interface OnCancelListener {
            void onCancel();
        }


        public interface OnConfirmListener {
            void onConfirm();
        }

        /**
         * build assigns this field; the click handler dismisses the dialog held here.
         */
        NotEnforcementUpdateDialog dialog;

        /**
         * Create the custom dialog
         */
        public NotEnforcementUpdateDialog build(String content) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.dialog_not_enforcement_update_version, null);
            layout = (LinearLayout) rootView.findViewById(R.id.ll_bg);
            headerView = (TextView) rootView.findViewById(R.id.tv_fount_title);
            titleView = (TextView) rootView.findViewById(R.id.tv_update_title);
            contentView = (TextView) rootView.findViewById(R.id.tv_update_context);
            // The content is set as soon as the view is found; setContent can overwrite it later.
            contentView.setText(content);
            cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
            okButton = (Button) rootView.findViewById(R.id.btn_ok);

            // Only the two buttons take clicks; the background layout is looked up but not wired.
            cancelButton.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);

            dialog = new NotEnforcementUpdateDialog(context, R.style.WeslyDialog);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // A touch outside cancels the dialog without going through the click handler, so
            // neither builder listener runs in that case.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        /**
         * This writes to the header view from build, and does nothing if build has not run yet.
         */
        public void setHeader(String header) {
            if (headerView != null) {
                headerView.setText(header);
            }
        }

        public void setContent(String content) {
            if (contentView != null) {
                contentView.setText(content);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener for the tapped button, the tap neither notifies anyone nor
                // dismisses the dialog.
                switch (view.getId()) {
                    case R.id.btn_ok:
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                            dialog.dismiss();
                        }
                        break;
                    case R.id.btn_cancel:
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };

    }
}
