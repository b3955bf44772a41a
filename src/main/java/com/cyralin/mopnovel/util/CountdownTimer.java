package com.cyralin.mopnovel.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时
 */
public abstract class CountdownTimer {

    /**
     * 毫秒数
     */
    private final long millisInFuture;

    /**
     * 时间间隔
     */
    private final long countDownInterval;

    /**
     * 目标时间
     */
    private long targetTime;

    /**
     * 是否已经取消
     */
    private boolean cancelled = false;

    /**
     * 是否暂停
     */
    private boolean paused = false;

    /** 构建CountdownTimer对象
     * Creates a new CountDownTimer that will fire an event every countDownInterval milliseconds until the millisInFuture
     *  time has elapsed from the time start is called.
     *
     * @param millisInFuture The number of millis in the future from the call to start() until the countdown is done and
     *                       onFinish() is called.
     * @param countDownInterval The interval along the way. Each onTick(long) call will have this value subtracted from millisRemaining.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        // Intervals longer than one second get 15 ms added to the total, so the last tick still
        // lands before onFinish despite handler latency. For example, 10000 with interval 2000 is
        // stored as 10015.
        this.millisInFuture = countDownInterval > 1000L ? (millisInFuture + 15L) : millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * 开始倒计时，然后在每个countDownInterval间隔回调onTick，并在给定的时间之后执行onFinish。<br>
     * 如果给定的<code>millisInFuture</code>(毫秒)小于等于0，则在start调用时同步执行OnFinish();
     */
    private synchronized CountdownTimer startTimer(long millisInFuture) {
        // Clears a previous cancel so the timer can be started again, since handleMessage drops
        // every message while cancelled is true.
        this.cancelled = false;
        if (millisInFuture <= 0){
            //根据毫秒数，执行OnFinish()
            this.onFinish();
        } else {
            //设置目标的时间
            targetTime = SystemClock.elapsedRealtime() + millisInFuture;
            // The first tick is posted at once, not after one interval, so onTick first sees
            // almost the full millisInFuture.
            mHandler.sendMessage(mHandler.obtainMessage(1));
        }
        //返回
        return this;
    }

    /**
     * 执行开始方法
     */
    public final synchronized void start() { startTimer(this.millisInFuture); }

    /**
     * 执行取消倒计时
     */
    public final synchronized void cancel() {
        this.cancelled = true;
        // Removing queued messages stops the next tick. A message already running finishes its
        // callback, because handleMessage rechecks the flag under the same lock.
        mHandler.removeMessages(1);//移除消息
    }

    /**
     * 执行OnFinish抽象方法
     */
    public abstract void onFinish();

    /**
     * 执行OnTick抽象方法
     */
    public abstract void onTick(long millisUntilFinished);

    /** 创建消息处理的Handler对象
     * msg.what = 1;
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Holds the same lock as start and cancel, so a cancel cannot slip in between the flag
            // check and posting the next message.
            synchronized(CountdownTimer.this){
                //判断是否取消或者暂停,如果是则不处理
                if (CountdownTimer.this.cancelled || CountdownTimer.this.paused)
                    return;
                //根据时间值，计算
                final long millisLeft = targetTime - SystemClock.elapsedRealtime();
                //如果小于等于0,则执行结束方法
                if (millisLeft <= 0) {
                    // onFinish runs once on expiry, and no further message is posted, so the chain
                    // stops here.
                    CountdownTimer.this.onFinish();
                } else {
                    //获取当前的时间值
                    long lastTickStart = SystemClock.elapsedRealtime();
                    //执行每个间隔的回调
                    CountdownTimer.this.onTick(millisLeft);

                    // Delay to the next tick is the interval minus the time onTick took. If onTick
                    // overran, whole intervals are added until the delay is non-negative. For
                    // example, with interval 1000 and onTick taking 2300 ms, the delay is
                    // 1000-2300=-1300, then -300, then 700. It is then capped at the time left
                    // before the target, so onFinish comes on time.
                    long delay;
                    for (delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime(); delay < 0L; delay += countDownInterval) {;}
                    delay = Math.min(delay, targetTime - SystemClock.elapsedRealtime());

                    //发送延迟消息
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
