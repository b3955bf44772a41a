/*
 * A screen showing the welcome layout that asks for phone-state and storage permissions each time
 * it resumes, through PermissionHelper with itself as the PermissionCallback. System results go
 * through onRequestPermissionsResult to the helper, and the callback methods onPermissionGranted
 * and onPermissionDenied handle the outcome. A grant notifies MainTabManager and, when the
 * starting intent carried "1" under the INTENT_FROM key, opens WelcomeActivity and closes this
 * screen. A denial shows a dialog whose confirm button asks again.
 */
package com.cyralin.novel.ui.avtivity

import android.os.Build
import android.os.Bundle
import android.view.View
import com.permission.request.runtime.core.PermissionCallback
import com.permission.request.runtime.core.PermissionHelper
import com.cyralin.mopnovel.R
import com.cyralin.mopnovel.WelcomeActivity
import com.cyralin.novel.base.BaseActivity
import com.cyralin.novel.manager.MainTabManager
import com.cyralin.novel.view.CommonDialog
import com.cyralin.novellibrary.base.AppContextHolder

class PermissionActivity : BaseActivity(),PermissionCallback {
    /**
     * Callers that start this screen put their origin string under getIntentKey(), and onCreate
     * reads it back.
     */
    companion object IntentKeys {
        private var intentFromKey: String? = "INTENT_FROM"
        fun getIntentKey(): String? {
            return intentFromKey
        }

    }
    private var dialog:CommonDialog? = null
    private var intentFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // Without the extra, intentFrom stays null, so a grant never leaves this screen by itself.
        if (intent.hasExtra(getIntentKey()))
            intentFrom = intent.getStringExtra(getIntentKey())

    }



    /**
     * Runs on every resume, so coming back to this screen asks again. Below
     * API 23 the permissions come with the install: they count as granted.
     */
    override fun onResume() {
        super.onResume()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionHelper.requestPermissions(this, this)
            // checkPendingRequest runs 1000 ms after the request, posted on AppContextHolder's
            // handler instead of right away.
            AppContextHolder.getHandler().postDelayed({
                PermissionHelper.checkPendingRequest()
            },1000)
        } else {
            onPermissionGranted()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The result is passed on to the base activity only when the helper returns false for it.
        if(!PermissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onPermissionGranted() {
        MainTabManager.getInstance().notifyChange(29)

        // Any other value, or no value, keeps this activity open after the grant.
        if (intentFrom == "1") {
            WelcomeActivity.start(this)
            this.finish()
        }
    }

    override fun onPermissionDenied() {
        showPermissionDialog()
    }

    override fun getRequestCode(): Int {
        return 10000
    }

    override fun getPermissions(): Array<out String> {
        return arrayOf("android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    }




    fun showPermissionDialog(){
        // The dialog is built once and reused on later denials. Confirm asks for the permissions again.
        if(dialog == null){
            dialog = CommonDialog(this)
            dialog?.create()
            dialog?.setTitleVisibility(View.VISIBLE)
            dialog?.setTitle("存储权限不可用")
            dialog?.setContent( "允许应用使用存储权限来保存用户数据")
            dialog?.showBothButtons()
            dialog?.setConfirmText("立即开启")
            dialog?.setCancelText("取消")
            dialog?.setDialogClickListener{
                // The left button only closes the dialog, so the permissions stay denied until the
                // next resume asks again.
                if (it == R.id.text_left) {
                    dialog!!.dismiss()
                } else if (it == R.id.text_right) {
                    dialog!!.dismiss()
                    PermissionHelper.requestPermissions(this, this)
                }
            }
        }
        dialog?.show()

    }


    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed and dropped here so it does not stay attached to the window of a
        // destroyed activity.
        if(dialog!=null){
            dialog?.dismiss()
            dialog = null
        }
    }

}
