/*
 * Draws a ten-step horizontal picker for auto reading: ten black dots spread evenly across the
 * width, two small gray dots between each pair, and a larger white thumb with a gray shadow at
 * displayScore. A tap, a horizontal drag, incrementScore or decrementScore sets currentScore
 * within 1 to 10. An ObjectAnimator then moves displayScore from lastScore to currentScore over
 * 300 ms by calling setScoreWithRatio, which redraws. When the animation ends, mListener receives
 * the mapped value from scoreValues and currentScore is saved with PreferenceHelper; the
 * constructor restores it from there. mListener must be set before any animation ends.
 */
package com.cyralin.novel.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import com.cyralin.novel.util.PreferenceHelper
import com.cyralin.novel.util.ScreenUtils

class AutoReadSeekBar : View, Animator.AnimatorListener {
    var mListener: SeekBarChangeListener? = null
    /**
     * Gap between dot centres, recomputed on every draw and reused by updateScoreByX, so touch
     * mapping follows the last drawn width.
     */
    private var stepWidth: Float = 0.toFloat()
    private val dotRadius = ScreenUtils.dpToPx(2f)
    /**
     * 评分动画
     */
    private var scoreAnimator: ObjectAnimator? = null

    private lateinit var shadowPaint: Paint
    private lateinit var dotPaint: Paint

    /**
     * 当前选择的
     */
    private var currentScore = 6
    /**
     * 当前移动时动态展示的小球位置，是lastScore 到 currentScore中间smooth移动的点
     */
    private var displayScore = 6f
    /**
     * 最多有多少个选择分数，为10
     */
    private val MAX_SCORE = 10
    /**
     * Start value of the next animation; it is set to currentScore right after each animation
     * begins.
     */
    private var lastScore = 6

    /**
     * 选中分数对应的取值，依次是100，90，80...，10
     */
    private val scoreValues = arrayOf(100, 90, 80, 70, 60, 50, 40, 30, 20, 10)

    private val context: Context

    private val selectPointKey = "current_select_point"//存储自动阅读中，选中的点数的key

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.context = context
        initPaints()
    }

    private fun initPaints() {
        val selectPoint = PreferenceHelper.getInstance()
            .getInt(selectPointKey, 0)
        // A stored 0 means nothing was saved yet, so the default of 6 stays; saved values are only
        // ever 1 to 10.
        if (selectPoint != 0) {
            this.currentScore = selectPoint
            this.displayScore = selectPoint.toFloat()
            this.lastScore = selectPoint

        }
        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dotPaint?.setColor(Color.BLACK)
        dotPaint?.setStrokeWidth(dotRadius * 2)
        dotPaint?.setStyle(android.graphics.Paint.Style.FILL)

        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        shadowPaint?.setColor(Color.WHITE)
        shadowPaint?.setStrokeWidth(dotRadius * 4)
        shadowPaint?.setStyle(android.graphics.Paint.Style.FILL)

    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // The width minus one dot diameter is split into 11 gaps, and dot i sits at stepWidth * i.
        // Example: if that remaining width is 1100 px, stepWidth is 100, the dots sit at x = 100
        // to 1000, and the gray dots after dot 1 sit near 133 and 167.
        stepWidth = (this.width - dotRadius * 2) * 1f / (MAX_SCORE + 1)
        // draw seek item
        (1..MAX_SCORE).forEach { i ->
            dotPaint?.setColor(Color.BLACK)
            canvas!!.drawCircle(
                stepWidth * i,
                this.height * 1f / 2,
                dotRadius,
                dotPaint
            )
            // draw split circle
            if (i != MAX_SCORE) {
                (1..2).forEach { j ->
                    dotPaint?.setColor(Color.GRAY)
                    canvas?.drawCircle(
                        (stepWidth * j / (2 + 1) + stepWidth * i),
                        this.height * 1f / 2,
                        dotRadius / 2,
                        dotPaint
                    )
                }
            }
        }
        // draw current
        shadowPaint?.setShadowLayer(dotRadius, 2f, 3f, Color.GRAY)
        // On hardware-accelerated views before API 28, a shadow layer on shapes is only drawn with
        // a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint)
        // displayScore can be fractional while the animation runs; 4.5, for example, draws the
        // thumb halfway between dots 4 and 5.
        canvas!!.drawCircle(
            stepWidth * displayScore,
            this.height * 1f / 2,
            dotRadius * 3,
            shadowPaint
        )

    }

    private var touchDownX = 0f
    private var touchDownY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.getX()
                touchDownY = event.getY()
            }
            MotionEvent.ACTION_UP -> {
                updateScoreByX(event.getX())
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag only moves the thumb once it is more than 20 px sideways from the down
                // point; vertical movement alone does nothing.
                if (Math.abs(event.getX() - touchDownX) > 20) {
                    updateScoreByX(event.getX())
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Dot n owns the band from stepWidth * (n - 0.5) to stepWidth * (n + 0.5). With stepWidth 100,
     * x = 340 picks 3, and x = 350 fits both 3 and 4, so firstOrNull picks 3. An x below 50 or
     * above 1050 matches nothing and currentScore stays, but the animation still runs and its end
     * still reports and saves the score.
     */
    private fun updateScoreByX(x: Float) {
        (1..MAX_SCORE)
                // 取出中间值，再判断
                .filter { (stepWidth * (2 * it - 1) / 2 <= x) && (x <= stepWidth * (2 * it + 1) / 2) }
                .firstOrNull()?.let {
                    currentScore = it
                }
        // The animator reads lastScore when it is created, so lastScore may only move to
        // currentScore after this call.
        startScoreAnimation()
        lastScore = currentScore
    }

    private fun startScoreAnimation() {
        createScoreAnimator()
        scoreAnimator!!.cancel()
        scoreAnimator!!.start()
    }

    /**
     * The property name "scoreWithRatio" is matched to setScoreWithRatio by reflection, so
     * renaming that method stops the thumb from moving.
     */
    private fun createScoreAnimator() {
        scoreAnimator = ObjectAnimator.ofFloat(
            this,
            "scoreWithRatio",
            lastScore.toFloat(),
            currentScore.toFloat()
        )
        scoreAnimator!!.setDuration(300)
        scoreAnimator!!.interpolator = LinearInterpolator()
        scoreAnimator!!.addListener(this)
    }

    /**
     * 用于动画播放
     */
    @SuppressLint("AnimatorKeep")
    fun setScoreWithRatio(scoreWithRatio: Float) {
        if (this.displayScore != scoreWithRatio) {
            this.displayScore = scoreWithRatio
            invalidate()
        }
    }

    /**
     * Past 10 the score is clamped back to 10 with no animation, so neither the listener nor the
     * stored value hears about it; below 10 it steps by one and animates.
     */
    fun incrementScore(){
        currentScore++
        if (currentScore > MAX_SCORE) {
            currentScore = MAX_SCORE
        }else{
            startScoreAnimation()
            lastScore = currentScore
        }
    }

    fun decrementScore(){
        currentScore--
        if (currentScore < 1) {
            currentScore = 1
        }else{
            startScoreAnimation()
            lastScore = currentScore
        }
    }


    override fun onAnimationEnd(animation: Animator) {
        // Score n maps to scoreValues[n - 1], for example 6 to 50 and 1 to 100.
        val index = currentScore - 1
        if(index< scoreValues.size && index >= 0) {
            mListener!!.onScoreSelected(scoreValues[index])
        }
        PreferenceHelper.getInstance()
            .putInt(selectPointKey, currentScore)
    }

    override fun onAnimationStart(p0: Animator) {
    }

    override fun onAnimationRepeat(p0: Animator) {
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    /**
     * Returns the same mapped value the listener receives, as a Long: 50 for the default score 6,
     * or 0 for a score outside 1 to 10.
     */
    fun getInitDelayTime(): Long {
        val index = currentScore - 1
        return if( index < scoreValues.size && index >= 0){
            scoreValues[index].toLong()
        }else{
            0L
        }
    }
    interface SeekBarChangeListener {
        fun onScoreSelected(score: Int)
    }

}
