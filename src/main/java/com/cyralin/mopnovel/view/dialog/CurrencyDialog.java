/*
 * A two-button confirm dialog built from the dialog_book_currency_layout layout, with its content
 * set once by Builder.create. create inflates the layout, looks up its views and attaches one
 * shared click listener to the cancel image, the OK button and the background layout. It then
 * wraps the content in a CurrencyDialog that is centred, as wide as the screen and as tall as its
 * content. The listener reads confirmListener when a click happens, so setConfirmListener works
 * whether it is called before or after create.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

public class CurrencyDialog extends Dialog {

    /**
     * theme is a style resource id that is handed straight to Dialog; Builder.create always passes
     * R.style.WeslyDialog.
     */
    public CurrencyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private ImageView cancelButton;
        private Button okButton;
        private TextView hintView;
        private LinearLayout layout;
        private View contentView;
        private Context context;
        private OnCancelListener cancelListener;
        private OnConfirmListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public interface OnCancelListener {
            void onCancel();
        }

        public void setConfirmListener(OnConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        public interface OnConfirmListener {
            void onConfirm();
        }

        /**
         * This holds the dialog from the most recent create; the shared click listener dismisses
         * whichever dialog is stored here.
         */
        CurrencyDialog dialog;

        /**
         * Create the custom dialog
         */
        public CurrencyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, so its root's own size attributes are not
            // applied; the window attributes set below decide the size.
            contentView = inflater.inflate(R.layout.dialog_book_currency_layout, null);
            layout = (LinearLayout) contentView.findViewById(R.id.ll_bg);
            hintView = (TextView) contentView.findViewById(R.id.tv_hint_content);
            cancelButton = (ImageView) contentView.findViewById(R.id.btn_cancel);
            okButton = (Button) contentView.findViewById(R.id.btn_ok);

            cancelButton.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);
            // The background layout has the same listener as the OK button, so tapping anywhere on
            // it counts as a confirm.
            layout.setOnClickListener(clickListener);

            dialog = new CurrencyDialog(context, R.style.WeslyDialog);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            return dialog;
        }


        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the background or OK dismisses the dialog only when a confirm listener
                // is set; without one the dialog stays open. A cancel tap always dismisses, and it
                // calls the cancel listener first if one is set.
                switch (view.getId()) {
                    case R.id.ll_bg:
                    case R.id.btn_ok:
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                            dialog.dismiss();
                        }
                        break;
                    case R.id.btn_cancel:
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };

    }
}
