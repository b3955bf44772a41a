/*
 * A centred network hint dialog with OK and Cancel buttons, built from the
 * dialog_update_network_hint layout. Builder.create inflates the layout, finds both buttons and
 * the hint text and gives both buttons one shared click listener. It then makes a
 * NetworkHintDialog that is as wide as the screen and as tall as its content. Each button calls
 * its listener and then dismisses the dialog, but only when that listener has been set; otherwise
 * the tap has no effect. Listeners are read at click time, so their setters work in any order
 * relative to create, while setHint needs create to run first.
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

public class NetworkHintDialog extends Dialog {

    public NetworkHintDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private OnOkListener okListener;

        /**
         * The cancel listener is stored for the shared click handler; it is not a Dialog cancel
         * listener and is not called when the dialog is cancelled in other ways.
         */
        public void setOnCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        private OnCancelListener cancelListener;

        private View rootView;
        private Button cancelButton, okButton;

        private TextView hintView;

        private LinearLayout layout;

        /**
         * Each branch dismisses only inside its null check, so a button without a listener leaves
         * the dialog open.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_ok:
                        if (confirmListener != null) {
                            confirmListener.onOk();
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

        public Builder(Context context) {
            this.context = context;
        }

        public interface OnCancelListener {
            void onCancel();
        }

        public interface OnOkListener {
            void onOk();
        }

        public void setOnOkListener(OnOkListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        private OnOkListener confirmListener;
        

        /**
         * create assigns this field; the click handler dismisses the dialog stored here.
         */
        NetworkHintDialog dialog;

        public NetworkHintDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.dialog_update_network_hint, null);
            layout = (LinearLayout) rootView.findViewById(R.id.ll_bg);
            hintView = (TextView) rootView.findViewById(R.id.tv_hint_content);
            cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
            okButton = (Button) rootView.findViewById(R.id.btn_ok);

            // Only the two buttons are wired; the background layout and the hint view are looked
            // up but take no clicks.
            cancelButton.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);

            dialog = new NetworkHintDialog(context, R.style.WeslyDialog);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            return dialog;
        }

        /**
         * This sets the hint text on the view found by create, and does nothing when called before
         * create.
         */
        public void setHint(String hint) {
            if (hintView != null) {
                hintView.setText(hint);
            }
        }
    }
}
