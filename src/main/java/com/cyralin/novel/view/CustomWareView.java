/*
 * Draws three filled sine-wave layers over one another, each with its own colour and phase offset,
 * and animates them sideways. onLayout derives the wave geometry from the current size, and onDraw
 * builds one closed path per layer from those values and waveShiftRatio. An ObjectAnimator created
 * by startAnimation drives waveShiftRatio from 0.2 to 1.2 through setWaveShiftRatio, which redraws
 * at most once every 30 ms. Before the first layout the width is 0, so the sampling loops do not
 * run.
 */
package com.cyralin.novel.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CustomWareView extends View {
        /**
         * 画笔对象
         */
        private Paint paint;
        /**
         * 路径对象
         */
        private Path path;
        /**
         * 偏移比例
         */
        private float waveShiftRatio = 0.2f;

        /**
         * 一级波浪颜色
         */
        private int firstWaveColor = 0xFFFFFFFF;

        /**
         * 二级波浪颜色
         */
        private int secondWaveColor = 0x66FFFFFF;

        /**
         * 三级波浪颜色
         */
        private int thirdWaveColor = 0x33FFFFFF;

        /**
         * 动画对象
         */
        private ObjectAnimator animator;
        /**
         * 控件高度
         */
        private int viewHeight = 0;
        /**
         * 控件宽度
         */
        private int viewWidth = 0;
        /**
         * 角频率
         */
        private double angularFrequency;
        /**
         * 振幅
         */
        private float amplitude;
        /**
         * 垂直偏移量
         */
        private float verticalOffset;
        /**
         * 波浪高度
         */
        private float waveHeight;

        public CustomWareView(Context context) {
            super(context);
            initPaint();
        }

        public CustomWareView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        public CustomWareView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaint();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public CustomWareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initPaint();
        }

        /**
         * 初始化画笔
         */
        private void initPaint() {
            //初始化路径对象
            path = new Path();
            //初始化画笔
            paint = new Paint();
            //设置笔触宽度
            paint.setStrokeWidth(2);
            //设置抗锯齿
            paint.setAntiAlias(true);
            //设置填充样式 描边
            paint.setStyle(Paint.Style.STROKE);
            //设置充满
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * The animator is created on the first call and reused; calling this while the wave is
         * running cancels it and restarts from 0.2.
         */
        public void startAnimation() {
            initAnimator();
            if (animator != null) {
                cancelAnimation();
                animator.start();
            }
        }

        public void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
            }
        }

        private void initAnimator() {
            if (animator == null) {
                // ObjectAnimator finds the property by name, so "waveShiftRatio" binds to
                // setWaveShiftRatio, and renaming that setter would stop the updates. Sweeping 0.2
                // to 1.2 moves the wave by one whole width, which is one period, so the jump back
                // at each repeat is not visible.
                animator = ObjectAnimator.ofFloat(this, "waveShiftRatio", 0.2f, 1.2f);
                animator.setRepeatCount(ValueAnimator.INFINITE); //animation repeats infinitely
                animator.setDuration(8000);
                animator.setInterpolator(new LinearInterpolator());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            //设置画笔的颜色为一级波浪颜色
            paint.setColor(firstWaveColor);
            //重置路径
            path.reset();
            //逐列遍历x轴的坐标
            for (int i = 0; i < viewWidth; i++) {
                //根据i y轴的坐标
                double sin_value = Math.sin((i + waveShiftRatio * viewWidth) % viewWidth * angularFrequency);
                // Worked example for a 400×200 view at ratio 0.2: the shift is 80 px, the
                // amplitude 40 and the offset 140, so at i = 0 the phase is 80·2π/400 and y ≈ 140
                // + 40·0.951 ≈ 178. Because y grows downward, the wave moves between 100 and 180.
                // The modulo keeps the argument within one width, and since one period spans the
                // width it does not change the sine.
                float y = (float) (verticalOffset + (amplitude * sin_value));

                // The first lineTo after reset starts from the origin; that point and (0,
                // viewHeight) both lie on the left edge, so the closed shape is just the area
                // below the curve.
                path.lineTo(i, y);
            }
            //封闭视图
            path.lineTo(viewWidth, viewHeight);
            // Running down the right edge and back along the bottom makes each layer a filled band
            // from the wave to the bottom of the view.
            path.lineTo(0, viewHeight);
            path.close();

            // Each layer is drawn at once with the paint's current colour, so the second and third
            // layers paint over the first.
            canvas.drawPath(path, paint);

            //重置路径
            path.reset();

            paint.setColor(secondWaveColor);
            for (int i = 0; i < viewWidth; i++) {
                //根据i y轴的坐标
                double sin_value = Math.sin((i + waveShiftRatio * viewWidth) % viewWidth * angularFrequency + 0.9424777960769379);
                // Same curve as the first layer plus a fixed phase offset, so the crests of the
                // layers do not line up.
                float y = (float) (verticalOffset + (amplitude * sin_value));

                path.lineTo(i, y);
            }
            //封闭视图
            path.lineTo(viewWidth, viewHeight);
            path.lineTo(0, viewHeight);
            path.close();

            canvas.drawPath(path, paint);

            //重置路径
            path.reset();

            paint.setColor(thirdWaveColor);
            for (int i = 0; i < viewWidth; i++) {
                //根据i y轴的坐标
                double sin_value = Math.sin((i + waveShiftRatio * viewWidth) % viewWidth * angularFrequency + 2.827433388230814);
                // The third layer uses a larger fixed phase offset than the second; all three
                // share the amplitude and the vertical offset.
                float y = (float) (verticalOffset + (amplitude * sin_value));

                path.lineTo(i, y);
            }
            //封闭视图
            path.lineTo(viewWidth, viewHeight);
            path.lineTo(0, viewHeight);
            path.close();

            canvas.drawPath(path, paint);
        }

        public float getWaveShiftRatio() {
            return waveShiftRatio;
        }

        /**
         * onLayout multiplies the view height by this fraction to get the amplitude.
         */
        public static float getDefaultAmplitudeRatio() {
            return 0.2f;
        }

        /**
         * Stores the ratio without invalidating, so the change shows only on the next draw that
         * something else triggers.
         */
        public void setmWaveShiftRatio(float ratio) {
            this.waveShiftRatio = ratio;
        }

        public void setOneLevelAlpha(int alpha) {
            // The argument is passed to getResources().getColor, so it must be a colour resource
            // id; the resolved colour, alpha included, is used for the first layer from the next
            // draw on, with no invalidate here.
            this.firstWaveColor = getResources().getColor(alpha);
        }

        public void setSecondLevelAlpha(int alpha) {
            this.secondWaveColor = getResources().getColor(alpha);
        }

        public void setThreeLevelAlpha(int alpha) {
            this.thirdWaveColor = getResources().getColor(alpha);
        }

        private long lastInvalidateTime = 0L;
        private long currentTime = 0L;

        /**
         * 当波形变化时重新绘制
         *
         * @param ratio
         */
        public void setWaveShiftRatio(float ratio) {
            // Equal values are ignored. A different value is always stored, but redraws are
            // throttled: if updates arrive 16 ms apart, only about every second one calls
            // invalidate, and that draw uses whatever ratio is current.
            if (waveShiftRatio != ratio) {
                waveShiftRatio = ratio;
                currentTime = System.currentTimeMillis();
                if (currentTime - lastInvalidateTime > 30) {
                    //执行invalidate进行重绘
                    invalidate();
                    lastInvalidateTime = currentTime;
                }
            }
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
        }

        /**
         * 当view的大小发生改变或者位置发生改变调用此方法
         * 由于在实例化View的时候，我们还不知道它的大小，所以我们在这个方法中初始化相关参数
         *
         * @param changed 是否被修正过
         * @param left    左边的点
         * @param top     上边的点
         * @param right   右边点
         * @param bottom  下边点
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Geometry is recomputed on every layout pass, so a resize changes the period,
            // amplitude and vertical offset together.
            super.onLayout(changed, left, top, right, bottom);
            //获取控件的高度
            viewHeight = getHeight();
            //获取控件的宽度
            viewWidth = getWidth();
            //角频率，一个周期占满控件宽度
            angularFrequency = 2.0f * Math.PI / viewWidth;

            //振幅为高度的0.2f倍
            amplitude = viewHeight * getDefaultAmplitudeRatio();
            //垂直偏移量为高度的0.7f倍
            verticalOffset = viewHeight * 0.7f;
            //波形高度为控件高度
            waveHeight = viewHeight * 1.0f;
        }

        public interface FinishInflateListener {
        }
    }
