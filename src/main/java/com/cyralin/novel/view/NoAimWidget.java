/*
 * Overlapped page turn whose completing animation is a straight 700 ms scroll. BaseReadView calls
 * startScrollAnimation with duration 0 to finish a turn instantly.
 */
package com.cyralin.novel.view;

public class NoAimWidget extends OverlappedWidget {

    @Override protected void startTurnAnimation() {
        startScrollAnimation(700);
    }

    // 按给定时长滚动到翻页终点
    protected void startScrollAnimation(int duration) {
        int startOffset;

        // The direction comes from the side of the press rather than from isTurningPrev. A
        // right-half press scrolls from viewWidth+moveOffset down to 0, and a left-half press
        // scrolls from moveOffset up to viewWidth.
        if (downX > viewWidth / 2) {
            //设定超出右侧边缘（看不见内容了），但滑动过程保持线性
            startOffset = (int) (viewWidth + moveOffset);  //move<0的时候，宽+负 还是正的
            int distance = (int) (-1 * (viewWidth + moveOffset));
            scroller.startScroll(startOffset, (int) (touchPoint.y), distance, 0, duration);
        } else {
            //设定到左侧边缘，看不见内容了
            startOffset = (int) moveOffset; //move>0时，为正值
            int distance = (int) (viewWidth -moveOffset);
            scroller.startScroll(startOffset, (int) (touchPoint.y), distance, 0, duration);
        }
    }
}
