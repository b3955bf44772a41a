/*
 * A single shared instance runs auto-read's clock. start or resume posts the tick runnable on the
 * main looper, and each run posts itself again with the current delay until pause, stop or release
 * removes it. addCallback skips a listener that is already registered, so each listener hears
 * every count and page end exactly once.
 */
package com.cyralin.novel.utils

import android.os.Handler
import android.os.Looper

/**
 * Auto-read's clock on the main thread: one tick every delay ms (10-100, from the speed bar)
 * reports its count; the 100th tick ends the page (onChapterEnd) and the count starts again.
 */
class AutoReadManager private constructor() {

    interface AutoReadCallback {
        fun onChapterEnd()

        fun onTick(time: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = mutableListOf<AutoReadCallback>()
    private var delay = 0L
    private var ticks = 0L

    private val tick = object : Runnable {
        override fun run() {
            ticks++
            callbacks.toList().forEach { it.onTick(ticks) }
            if (ticks >= TICKS_PER_PAGE) {
                ticks = 0
                callbacks.toList().forEach { it.onChapterEnd() }
            }
            // The delay is read again on every run, so changeDelay takes effect from the next
            // tick; with a delay of 50, one page lasts 100 × 50 = 5000 ms.
            handler.postDelayed(this, delay)
        }
    }

    fun addCallback(callback: AutoReadCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun start(delay: Long) {
        ticks = 0
        resume(delay)
    }

    fun resume(delay: Long) {
        this.delay = delay
        // Removing the pending tick first leaves only one queued, so calling resume again does not
        // speed the clock up.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delay)
    }

    fun pause() {
        handler.removeCallbacks(tick)
    }

    fun stop() {
        pause()
        ticks = 0
    }

    fun changeDelay(delay: Long) {
        this.delay = delay
    }

    fun release() {
        stop()
        callbacks.clear()
    }

    companion object {
        const val TICKS_PER_PAGE = 100L

        val instance: AutoReadManager by lazy { AutoReadManager() }
    }
}
