/*
 * Builds TranslateAnimation objects that slide a view along one axis, using a duration in
 * milliseconds that the caller supplies. Each call returns a new instance. Every offset is
 * RELATIVE_TO_SELF, so 1.0 means one full width (for X) or one full height (for Y) of the animated
 * view itself.
 */
package com.cyralin.novel.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    public static Animation slideInFromRight(long duration) {
        Animation inFromRight;

        // Starts 1.5 view widths to the right of the view's laid-out position and ends on it. Both
        // Y values are 0, so the motion is purely horizontal.
        inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  1.5f, Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f
        );
        inFromRight.setDuration(duration);
        return inFromRight;
    }

    public static Animation slideOutToRight(long duration) {
        Animation outToRight;

        // The reverse of slideInFromRight: the view moves from its resting position to 1.5 widths
        // to the right.
        outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  1.5f,
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f
        );
        outToRight.setDuration(duration);
        return outToRight;
    }

    public static Animation slideInFromLeft(long duration) {
        Animation inFromLeft;

        // Only the Y pair changes here. The view starts one view height above its place (-1.0) and
        // ends at rest, so it enters from above.
        inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,  0.0f
        );
        inFromLeft.setDuration(duration);
        return inFromLeft;
    }

    public static Animation slideOutToTop(long duration) {
        Animation outToTop;

        // Moves from rest to 1.5 view heights upward, because a negative Y offset is up.
        outToTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  -1.5f
        );
        outToTop.setDuration(duration);
        return outToTop;
    }

    public static Animation slideInFromBottom(long duration) {
        Animation inFromBottom;

        // Enters from exactly one view height below and ends at rest.
        inFromBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF,  1.0f, Animation.RELATIVE_TO_SELF,  0.0f
        );
        inFromBottom.setDuration(duration);
        return inFromBottom;
    }

    public static Animation slideOutToBottom(long duration) {
        Animation outToBottom;

        // Leaves downward by exactly one view height.
        outToBottom = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
                Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  1.0f
        );
        outToBottom.setDuration(duration);
        return outToBottom;
    }
}
