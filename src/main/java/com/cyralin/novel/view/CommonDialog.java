/*
 * A Dialog built around one layout whose four views are found once in the constructor; callers
 * chain the setters that return the dialog and then call showDialog. Both buttons use this dialog
 * as their click listener, so onClick is the only path to the caller's listener. After destroy or
 * release clears that listener, clicks do nothing.
 */
package com.cyralin.novel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

/**
 * The app's confirm dialog: a title, a message and two buttons, text_left (cancel) and text_right
 * (confirm). A click on either goes to the DialogClickListener with the button's id; the caller
 * dismisses the dialog. Callers build it in several styles under several names for one step;
 * the names of one step end in one member, and every setter works at any time.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private DialogClickListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.widget_common_dialog);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        contentView = (TextView) findViewById(R.id.common_dialog_content);
        leftButton = (TextView) findViewById(R.id.text_left);
        rightButton = (TextView) findViewById(R.id.text_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /** The first step of a build; the views already exist, so it hands the dialog on for chaining. */
    public CommonDialog init() {
        return this;
    }

    public CommonDialog builder() {
        return init();
    }

    public CommonDialog build() {
        return init();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; with GONE the title also gives up its space.
     */
    public CommonDialog setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
        return this;
    }

    public CommonDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public CommonDialog setMessage(String message) {
        return setContent(message);
    }

    public CommonDialog setSubTitle(String subTitle) {
        return setContent(subTitle);
    }

    public CommonDialog setLeftText(String text) {
        leftButton.setText(text);
        return this;
    }

    public CommonDialog setCancelText(String text) {
        return setLeftText(text);
    }

    public CommonDialog setRightText(String text) {
        rightButton.setText(text);
        return this;
    }

    public CommonDialog setConfirmText(String text) {
        return setRightText(text);
    }

    /** The last step of a build: both buttons show. */
    public CommonDialog setupButtons() {
        // Setting both buttons to VISIBLE undoes any hiding in the layout; nothing here hides just
        // one button.
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setupViews() {
        return setupButtons();
    }

    public CommonDialog initButtons() {
        return setupButtons();
    }

    public CommonDialog applyStyle() {
        return setupButtons();
    }

    public CommonDialog showBothButtons() {
        return setupButtons();
    }

    public CommonDialog setDialogClickListener(DialogClickListener listener) {
        // A null listener is allowed, and clicks are then ignored.
        this.listener = listener;
        return this;
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    /** Dismisses the dialog and lets go of its listener, for the owner's onDestroy. */
    public void destroy() {
        // Once the listener is cleared, a dialog shown again ignores its buttons until a new
        // listener is set.
        dismiss();
        listener = null;
    }

    public void release() {
        destroy();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Passes R.id.text_left or R.id.text_right; the dialog stays open until the listener
            // dismisses it.
            listener.onDialogClickListener(v.getId());
        }
    }

    /**
     * A Java interface with one method, so that Kotlin callers can pass a lambda.
     */
    public interface DialogClickListener {
        void onDialogClickListener(int id);
    }
}
