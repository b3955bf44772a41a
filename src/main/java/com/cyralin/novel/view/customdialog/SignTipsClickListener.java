/*
 * Forwards button clicks to the owning SignTipsDialog's DialogClickListener by view id, skipping
 * them when none is set.
 */
package com.cyralin.novel.view.customdialog;

import android.view.View;

/**
 * 将按钮点击转发给弹框的 DialogClickListener
 */
class SignTipsClickListener implements View.OnClickListener {
    SignTipsDialog dialog;

    @Override
    public void onClick(View view) {
        if (dialog.clickListener != null) {
            dialog.clickListener.onButtonClick(view.getId());
        }
    }
}
