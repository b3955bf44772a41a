/*
 * Shows the auto-read control panel and turns its buttons and seek bar into calls on the shared
 * AutoReadManager. The seek bar and the plus and minus buttons set delayTime, which is only handed
 * to the manager when the host calls startAutoRead or resumeAutoRead. mCurrentStatus decides
 * whether a start is a fresh start or a resume, and isStart guards pause, stop and delay changes.
 * Chapter-end and tick callbacks from the manager, tab choices and exit are passed on to the
 * host's AutoReadViewListener, which must be set first.
 */
package com.cyralin.novel.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import com.cyralin.mopnovel.R
import com.cyralin.novel.stat.ReportManager
import com.cyralin.novel.utils.AutoReadManager
import com.cyralin.novel.util.ToastUtils
import com.cyralin.novellibrary.utils.common.CommonUtils
import kotlinx.android.synthetic.main.auto_read_layout.*

class AutoReadView @JvmOverloads constructor(
        private val context: Context,
        attrs: AttributeSet? = null,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleRes), View.OnClickListener, SeekBar.OnSeekBarChangeListener, AutoReadManager.AutoReadCallback, AutoReadSeekBar.SeekBarChangeListener {
    /**
     * 是否需要自动阅读
     */
    var needStartAutoRead = false

    /**
     * 是否已经开启了自动阅读
     */
    var isStart = false

    /**
     * 开启、恢复自动阅读时会使用到的延迟时间
     */
    private var delayTime = 0L

    companion object

    // Host contract: onNext is asked for at each chapter end, onTabSwitch receives 1 or 2, onTick
    // relays the manager's time, and onExit follows the exit button's reset.
    interface AutoReadViewListener {
        fun onNext()

        fun onTabSwitch(tab: Int)

        fun onTick(time: Long)

        fun onExit()
    }

    // Nullable but always dereferenced with !!, so a tab or exit click or a manager callback
    // before setListener throws.
    private var listener: AutoReadViewListener? = null

    /**
     * 当前状态：1 自动阅读中，2 未点击开启时的初始状态，3 已暂停，4 改变延迟时间后恢复
     */
    var mCurrentStatus = 2

    init {
        initView()
    }

    private fun initView() {
        // Must come before bindListeners, because the synthetic view references resolve against
        // this inflated layout.
        inflate(context, R.layout.auto_read_layout, this)
        bindListeners()
        mCurrentStatus = 2 //未点击开启时的初始状态
    }

    private fun bindListeners() {
        auto_read_tv_fz.setOnClickListener(this)
        auto_read_tv_fg.setOnClickListener(this)
        auto_read_tv_exit.setOnClickListener(this)
        auto_read_add.setOnClickListener(this)
        auto_read_subtract.setOnClickListener(this)
        auto_read_seekBar.mListener = this
        // Seeds the delay from the seek bar's starting value so a start before any drag still has
        // a delay.
        delayTime = auto_read_seekBar.getInitDelayTime()
    }

    fun startAutoRead() {
        // Does nothing unless the host has requested auto-read, and exit clears this flag again.
        if (needStartAutoRead) {
            AutoReadManager.instance.addCallback(this)
            // Only status 2 and 3 reach the manager; in status 1 or 4 no manager call is made, yet
            // the flags below are still set.
            when (mCurrentStatus) {
                2 -> {
                    //初始状态，开启自动阅读
                    AutoReadManager.instance.start(delayTime)
                }
                3 -> {
                    //暂停后恢复
                    AutoReadManager.instance.resume(delayTime)
                }
            }
            isStart = true
            mCurrentStatus = 1
        }
    }

    // A pause leaves status 3, so the next startAutoRead resumes with the current delayTime rather
    // than restarting.
    fun pauseAutoRead() {
        if (isStart) {
            AutoReadManager.instance.pause()
            isStart = false
            mCurrentStatus = 3
        }
    }

    /**
     * 结束自动阅读
     */
    fun stopAutoRead() {
        // Going back to status 2 makes the next startAutoRead call start instead of resume.
        if (isStart) {
            AutoReadManager.instance.stop()
            isStart = false
            mCurrentStatus = 2
        }
    }

    /**
     * 以当前的延迟时间恢复自动阅读
     */
    fun resumeAutoRead() {
        // Sends the latest seek bar delay to a running session; while stopped or paused nothing
        // happens.
        if (isStart) {
            AutoReadManager.instance.changeDelay(delayTime)
            mCurrentStatus = 4
        }
    }

    override fun onChapterEnd() {
        listener!!.onNext()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The raw progress becomes the delay, so a progress of 30 gives a delayTime of 30.
        delayTime = progress.toLong()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onClick(v: View?) {
        // Throws if called with a null view.
        when (v!!.id) {
            R.id.auto_read_add -> {
                //减小延迟时长，也就是常说的加快速度
                auto_read_seekBar.incrementScore()
            }
            R.id.auto_read_subtract -> {
                //增加延迟时长
                auto_read_seekBar.decrementScore()
            }
            R.id.auto_read_tv_fz -> {
                // Restyles the tabs before telling the host, so the highlight changes even if the
                // host ignores the switch.
                updateTabStyle(1)
                listener!!.onTabSwitch(1)
            }
            R.id.auto_read_tv_fg -> {
                updateTabStyle(2)
                listener!!.onTabSwitch(2)
            }
            R.id.auto_read_tv_exit -> {
                // Exit releases the manager and goes back to the state before any start.
                AutoReadManager.instance.release()
                isStart = false
                mCurrentStatus = 2
                ReportManager.getInstance().report("411")
                // Restores the seek bar's starting delay for the next session; the seek bar itself
                // is not moved here.
                delayTime = auto_read_seekBar.getInitDelayTime()
                ToastUtils.showToast(R.string.stop_auto_read)
                needStartAutoRead = false
                listener!!.onExit()
            }
        }
    }


    // Any value other than 1 highlights the second tab.
    fun updateTabStyle(i: Int) {
        if (i == 1) {
            auto_read_tv_fz.setBackgroundResource(R.drawable.shape_left_storke_blue)
            auto_read_tv_fz.setTextColor(Color.WHITE)
            auto_read_tv_fg.setBackgroundResource(R.drawable.shape_right_storke_gray)
            auto_read_tv_fg.setTextColor(CommonUtils.getColor(R.color.text_color5))
        } else {
            auto_read_tv_fz.setBackgroundResource(R.drawable.shape_left_storke_gray)
            auto_read_tv_fz.setTextColor(CommonUtils.getColor(R.color.text_color5))
            auto_read_tv_fg.setBackgroundResource(R.drawable.shape_right_storke_blue)
            auto_read_tv_fg.setTextColor(Color.WHITE)
        }
    }

    override fun onScoreSelected(i: Int) {
        // Also reachable through the custom seek bar listener; whichever callback fires last
        // decides delayTime.
        delayTime = i.toLong()
    }

    override fun onTick(time: Long) {
        listener!!.onTick(time)
    }

    fun setListener(listener: AutoReadViewListener) {
        this.listener = listener
    }

}
