/*
 * Shows the bind state of three third-party platforms and forwards taps to BindStatusPresenter.
 * Platform types 1 to 3 index parallel arrays of views, which onCreate fills and
 * onBindStatusLoaded updates once the presenter reports. Index 0 is left empty so that the type
 * number equals the index. The presenter is detached in onDestroy.
 */
package com.cyralin.mopnovel.usercenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyralin.mopnovel.R
import com.cyralin.mopnovel.contract.BindContract
import com.cyralin.mopnovel.presenter.BindStatusPresenter
import com.cyralin.mopnovel.usercenter.bean.BindStatusBean
import com.cyralin.novel.base.BaseActivity
import com.cyralin.novel.bean.ActiveLogInfo
import com.cyralin.novel.stat.ReportManager
import com.cyralin.novel.util.ToastUtils
import com.cyralin.novel.view.widget.TitleBar

/**
 * 账号绑定：微信、QQ、微博的绑定状态，点击绑定或解绑。
 */
class BindThirdAccountActivity : BaseActivity(), BindContract.BindStatusView {

    companion object {
        fun start(context: Context, activeLog: ActiveLogInfo?) {
            // NEW_TASK lets callers start the screen from a non-activity context; the optional log
            // is sent once, when the screen is created.
            context.startActivity(Intent(context, BindThirdAccountActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("json_log", activeLog))
        }
    }

    private val presenter = BindStatusPresenter(this)
    /** 平台类型 1 微信、2 QQ、3 微博 各自的状态和按钮 */
    private val stateViews = arrayOfNulls<TextView>(4)
    private val buttons = arrayOfNulls<TextView>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_third_account)
        val titleBar = findViewById<TitleBar>(R.id.bindTitleBar)!!
        titleBar.setTitelText(getString(R.string.user_center_bind))
        titleBar.setLeftBtnOnClickListener(object : TitleBar.LeftBtnOnClickListener {
            override fun onClick() {
                finish()
            }
        })
        // The leading zeros pad the id arrays to the same type-indexed layout; the loop starts at
        // 1, so id 0 is never looked up.
        val stateIds = intArrayOf(0, R.id.tvBindStateWeixin, R.id.tvBindStateQQ, R.id.tvBindStateWeibo)
        val buttonIds = intArrayOf(0, R.id.tvBindWeixin, R.id.tvBindQQ, R.id.tvBindWeibo)
        for (type in 1..3) {
            stateViews[type] = findView(stateIds[type])
            buttons[type] = findView(buttonIds[type])
            // Each listener captures its own loop value of type, so the QQ button always sends 2.
            buttons[type]?.setOnClickListener { presenter.bindPlatform(type) }
        }
        (intent.getSerializableExtra("json_log") as ActiveLogInfo?)?.let { ReportManager.getInstance().sendActiveLog(it) }
        presenter.loadBindStatus()
    }

    override fun onBindStatusLoaded(dataBean: BindStatusBean.DataBean) {
        // Example: isWeixin true, isTencent false and isWeibo true show WeChat and Weibo as bound
        // with an unbind label, and QQ as unbound with a bind label.
        val bound = booleanArrayOf(false, dataBean.isWeixin, dataBean.isTencent, dataBean.isWeibo)
        for (type in 1..3) {
            stateViews[type]?.setText(if (bound[type]) R.string.bind_state_bound else R.string.bind_state_unbound)
            buttons[type]?.setText(if (bound[type]) R.string.bind_unbind else R.string.bind_bind)
        }
    }

    override fun showError(msg: String?) {
        ToastUtils.showCenterToast(msg)
    }

    override fun onRequestFinished() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    private fun <T : View> findView(id: Int): T = findViewById<T>(id)!!
}
