/*
 * Overlap page-turn effect, in which the current page bitmap slides horizontally by moveOffset
 * while the other page stays still in the strip it uncovers. drawCurPage builds clipPath around
 * that strip and draws the current page outside or inside it. drawNextPage then reuses the same
 * path to fill the remaining area with the other page, so the two must run in that order each
 * frame. A Scroller drives moveOffset through computeScroll for both completed and cancelled
 * turns. For 200 ms after a completing animation starts, touches are refused.
 */
package com.cyralin.novel.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 实现 book page 的覆盖效果
 */
public class OverlappedWidget extends BaseReadView {
    /**
     * While this is true, every touch event is refused, including the down that would start a new
     * gesture.
     */
    private boolean isTurnLocked;
    private Handler handler = new Handler();
    //Path是路径，值得是记录直线曲线的类，clipPaht用于剪切画布
    private Path clipPath = new Path();

    @Override
    protected void drawCurPage(Canvas canvas) {
        clipPath.reset();
        canvas.save();//每次绘制都要保存画布当前状态
        if (!isTurningPrev) {
            // For a next turn with a negative offset, the right strip of width -moveOffset is
            // clipped out. For example, with width 1080 and offset -300, the current page is drawn
            // shifted 300 px left and x 780 to 1080 is left for the next page.
            if (moveOffset < 0) {
                //裁剪
                clipPath.moveTo(viewWidth + moveOffset, 0);
                clipPath.lineTo(viewWidth + moveOffset, viewHeight);
                clipPath.lineTo(viewWidth, viewHeight);
                clipPath.lineTo(viewWidth, 0);
                clipPath.lineTo(viewWidth + moveOffset, 0);
            } else {
                clipPath.moveTo(0, 0);
                clipPath.lineTo(moveOffset, 0);
                clipPath.lineTo(moveOffset, viewHeight);
                clipPath.lineTo(0, viewHeight);
                clipPath.lineTo(0, 0);
            }
            clipPath.close();
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            //剪切后画图像，即可看见页面翻过去的一部分
            canvas.drawBitmap(mCurPageBitmap, moveOffset, 0, null);
        } else {
            // For a previous turn, the current page is kept only to the right of moveOffset and
            // drawn shifted right, so the previous page shows in 0 to moveOffset.
            if (moveOffset >= 0) { //向最左的翻页
                clipPath.moveTo(moveOffset, 0);
                clipPath.lineTo(moveOffset, viewHeight);
                clipPath.lineTo(viewWidth, viewHeight);
                clipPath.lineTo(viewWidth, 0);
                clipPath.lineTo(moveOffset, 0);
                clipPath.close();
                canvas.clipPath(clipPath);
                canvas.drawBitmap(mCurPageBitmap, moveOffset, 0, null);
            } else {
                clipPath.moveTo(0, 0);
                clipPath.moveTo(viewWidth + moveOffset, 0);
                clipPath.lineTo(viewWidth + moveOffset, viewHeight);
                clipPath.lineTo(0, viewHeight);
                clipPath.lineTo(0, 0);
                canvas.clipPath(clipPath);
                canvas.drawBitmap(mCurPageBitmap, moveOffset, 0, null);
            }
        }
        try {
            //旧的页面处理完了，恢复环境，为新页面做准备
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void prepareFrame() {

    }

    @Override
    protected void updateTouchPoint(float x, float y) {

    }

    @Override
    protected void saveCanvas(Canvas canvas) {

        canvas.save();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {

    }

    @Override
    protected void drawNextPage(Canvas canvas) {
        canvas.save();
        if (!isTurningPrev) {
            //对路径以内的区域显示
            canvas.clipPath(clipPath);
            //显示next页面（在这里显示）
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        } else {
            //对绘制路径外的页面显示，即在path中产生一个空洞，透出下面的内容
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
        }
        try {
            canvas.restore();
        } catch (Exception e) {
        }
    }

    @Override
    public void computeScroll() {
        // This turns the scroller's x back into moveOffset. For a next turn, x is the right edge
        // of the sliding page: with width 1080, x falling from 780 to 0 gives offsets from -300 to
        // -1080. For a previous turn, x is the offset itself.
        if (scroller.computeScrollOffset()) {

            float x = scroller.getCurrX();
            float y = scroller.getCurrY();
            if (!isTurningPrev) {

                moveOffset = -(viewWidth - x);
            } else {

                moveOffset = x;
            }
            touchPoint.y = y;
            postInvalidate();
        }
        super.computeScroll();
    }


    /**
     * This removes any pending unlock so that a new turn restarts the 200 ms lock. It then scrolls
     * over 1000 ms from the current offset to the fully turned position.
     */
    @Override
    protected void startTurnAnimation() {
        Log.e("位置", "x:" + moveOffset);
        // 动画开始后 200ms 内不响应触摸事件
        isTurnLocked = true;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTurnLocked = false;
            }
        }, 200);

        int startOffset;

        if (!isTurningPrev) {

            startOffset = (int) (viewWidth + moveOffset);  //move<0的时候，宽+负 还是正的
            int distance = (int) (-1 * (viewWidth + moveOffset));
            scroller.startScroll(startOffset, 0, distance, 0, 1000);
        } else {
            //设定到左侧边缘，看不见内容了


            startOffset = (int) moveOffset; //move>0时，为正值
            int distance = (int) (viewWidth - moveOffset);
            scroller.startScroll(startOffset, 0, distance, 0, 1000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTurnLocked) {
            return false;
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void stopScroll() {
        // Aborting an unfinished scroll stops the Scroller at its final position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

    }

    /**
     * This springs back over 300 ms from the touch x. A next turn scrolls to viewWidth, so
     * computeScroll ends with moveOffset at 0, and a previous turn scrolls to 0.
     */
    @Override
    protected void settlePageTurn() {

        int distance;
        if (!isTurningPrev) {
            distance = (int) (viewWidth - touchPoint.x);
        } else {
            distance = (int) (-touchPoint.x);
        }
        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, distance,
                0, 300);
    }

    @Override
    public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        mCurPageBitmap = bitmap1;
        mNextPageBitmap = bitmap2;
    }
}
