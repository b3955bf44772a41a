/*
 * A full-screen update prompt with a single update button; nothing in its click handling dismisses
 * it. Builder.build inflates dialog_enforcement_update_version, fills in the content text, wires
 * the button and sizes the window to match the parent in both directions. setTitle and setContent
 * only write to views that build has created, so before build they do nothing. The update listener
 * is read when the button is clicked, so it can be set before or after build.
 */
package com.cyralin.mopnovel.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novellibrary.base.AppContextHolder;

public class EnforcementUpdateDialog extends Dialog {

    public EnforcementUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private TextView contentView, titleView, confirmButton;
        private ImageView iconView;
        private LinearLayout layout;
        private View rootView;

        private Context context;

        private OnUpdateListener updateListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setOnUpdateListener(OnUpdateListener updateListener) {
            this.updateListener = updateListener;
        }

        public interface OnUpdateListener {
            void onUpdate();
        }

        /**
         * This holds the dialog from the last build call.
         */
        EnforcementUpdateDialog dialog;

        /**
         * Create the custom dialog
         */
        public EnforcementUpdateDialog build(String content) {
            // A Builder created with a null context falls back to the context from
            // AppContextHolder before inflating.
            if (context == null) {
                context = AppContextHolder.getContext();
            }
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.dialog_enforcement_update_version, null);
            layout = (LinearLayout) rootView.findViewById(R.id.ll_update_bg);
            iconView = (ImageView) rootView.findViewById(R.id.iv_fount);
            confirmButton = (TextView) rootView.findViewById(R.id.tv_update_button);
            titleView = (TextView) rootView.findViewById(R.id.tv_update_title);
            contentView = (TextView) rootView.findViewById(R.id.tv_update_context);
            // The text passed to build is shown first; setContent can replace it later on the same
            // views.
            contentView.setText(content);
            // Only the update button gets a listener; the other views found above do not react to
            // taps.
            confirmButton.setOnClickListener(clickListener);

            dialog = new EnforcementUpdateDialog(context, R.style.WeslyDialog);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            // Both dimensions match the parent, so the dialog fills its window, unlike the other
            // dialogs here, which wrap their height.
            lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            return dialog;
        }


        /**
         * This does nothing until build has looked up titleView.
         */
        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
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
                // The update listener is called while the dialog stays shown; any dismissal has to
                // come from the listener's caller.
                switch (view.getId()) {
                    case R.id.tv_update_button:
                        if (updateListener != null) {
                            updateListener.onUpdate();
                        }
                        break;
                }
            }
        };

    }
}
