/*
 * Builds a dialog that shows the read-task image from ReadTaskManager, with at most one cached
 * instance kept per context through obtain. The showing flag stops repeated show and dismiss calls
 * from reaching the base Dialog, and each real show stores the current time in preferences.
 * Tapping the image sends two reports and opens the login screen when the user is logged out.
 * Closing sends a report and dismisses, and both dismiss and window detach clear the cached
 * instance so the next obtain builds a new dialog.
 */
package com.cyralin.novel.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View

import com.cyralin.mopnovel.R
import com.cyralin.mopnovel.usercenter.login.activity.LoginActivity
import com.cyralin.novel.bean.ActiveLogInfo
import com.cyralin.novel.stat.ReportManager
import com.cyralin.novel.manager.ReadTaskManager
import com.cyralin.novel.util.DeviceInfo
import com.cyralin.novel.util.PreferenceHelper
import com.cyralin.novellibrary.image.ImageLoader
import kotlinx.android.synthetic.main.read_task_dialog_layout.*

/**
 * 阅读任务对话框
 */
class ReadTaskDialog @JvmOverloads constructor(context: Context?, themeResId: Int = R.style.WeslyDialog) : Dialog(context!!, themeResId), View.OnClickListener {
    // Reflects whether this dialog is on screen; set only after super.show succeeds.
    private var showing: Boolean = false
    // Kept only for the identity comparison in obtain.
    private val owner: Context? = context

    init {
        setContentView(R.layout.read_task_dialog_layout)
        // Task data is read once here, so a later change to it does not change the image of an
        // existing dialog.
        val dataBean = ReadTaskManager.getInstance().getTaskData()
        val imgurl = dataBean?.imgurl
        // With no task data or an empty image URL, the image view is left as the layout defines
        // it.
        if (!TextUtils.isEmpty(imgurl))
            ImageLoader.load(context, read_task_iv, imgurl)
        read_task_iv?.setOnClickListener(this)
        read_task_ib_close?.setOnClickListener(this)
        // Touching outside does not close it, so the close button stays the main way out.
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        // Any exception from showing is printed and swallowed, leaving showing false so a later
        // show can try again.
        try {
            if (!showing) {
                super.show()
                showing = true
                val download = PreferenceHelper.getInstance()
                // Stores the show time in milliseconds under this key on every real show.
                download.putLong("task_read_time_show_dialog_sp_key", System.currentTimeMillis())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            if (showing) {
                super.dismiss()
                showing = false
                // Drops the cached dialog so the next obtain constructs a fresh one.
                instance = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        showing = false
        // The identity check keeps a newer dialog that obtain has already cached for another
        // context.
        if (instance === this) instance = null
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.read_task_iv -> {
                ReportManager.getInstance().report("431")
                val info = ActiveLogInfo()
                info.urlfrom = "neiye_UnloginReadAwardAlert"
                ReportManager.getInstance().sendActiveLog(info)
                // A logged-in user gets only the reports; nothing else happens.
                if (DeviceInfo.isLoggedIn()) {
                    //已经登录不处理

                } else {
                    LoginActivity.start(context, "neiye_UnloginReadAwardAlert")
                }
            }
            R.id.read_task_ib_close -> {
                ReportManager.getInstance().report("432")
                dismiss()
            }
        }
    }

    companion object {
        private var instance: ReadTaskDialog? = null

        /**
         * Synchronized so two threads cannot both see null and create two dialogs; a different
         * context builds a new dialog.
         */
        @Synchronized
        fun obtain(context: Context?): ReadTaskDialog {
            // Compares contexts by identity: obtain(a) twice returns one dialog, and a later
            // obtain(b) replaces it without dismissing the old one.
            if (instance == null || instance?.owner !== context) {
                instance = ReadTaskDialog(context)
            }
            return instance!!
        }
    }
}
