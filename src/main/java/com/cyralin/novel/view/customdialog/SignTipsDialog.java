/*
 * Holds an optional Dialog and click listener; dismissDialog closes the Dialog only when it exists
 * and is showing.
 */
package com.cyralin.novel.view.customdialog;

import android.app.Dialog;

public class SignTipsDialog {

    private Dialog dialog;

    DialogClickListener clickListener;
    
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface DialogClickListener {
        void onButtonClick(int viewId);
    }
}
