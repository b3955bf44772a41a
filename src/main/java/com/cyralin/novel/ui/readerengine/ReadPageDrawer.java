/*
 * Draws a page-curl flip between two page bitmaps. calcCurlPoints turns a touch position (pageX,
 * pageY), pulled away from a chosen view corner, into curve points. drawCurl then composes the
 * untouched part of one page, the page revealed beneath, the edge shadows and the mirrored back of
 * the curled page. The page provider renders into currentPageBitmap and nextPageBitmap, and
 * displayBitmap picks which one a static draw shows. Touch calls set the corner and position, and
 * startAnimation moves the position to an end point with a ValueAnimator, refreshing the page on
 * each frame.
 */
package com.cyralin.novel.ui.readerengine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.cyralin.novel.view.OnReadStateChangeListener;

public class ReadPageDrawer extends PageAnimationDraw {
    /**
     * Duration of each startAnimation run, in milliseconds.
     */
    private final int animationDurationMs = 400;
    private final int autoFlipDurationMs = 300;
    /**
     * Both page bitmaps are view-sized and filled by the page provider; drawCurl decides by
     * direction which one is curled away.
     */
    protected Bitmap currentPageBitmap;
    protected Bitmap nextPageBitmap;
    /**
     * Bitmap that drawStatic shows; this class only ever points it at one of the two page bitmaps.
     */
    protected Bitmap displayBitmap;
    protected Scroller scroller;
    /**
     * Corner the curl is pulled from; after updateCorner each coordinate is 0 or the view width or
     * height.
     */
    private int cornerX = 1; // Page corner x coordinate
    private int cornerY = 1; // Page corner y coordinate
    private Paint bitmapPaint;
    private Paint colorPaint;
    /**
     * Set by calcCurlPoints: A and E are where the curve meets the corner's horizontal and
     * vertical edges, B and F the quadratic control points on those edges, D and H where the
     * curled page's edges cross line A–E, and C and G the midpoints of the two curves.
     */
    PointF pointA = new PointF();
    PointF pointB = new PointF();
    PointF pointC = new PointF();
    PointF pointD = new PointF();
    PointF pointE = new PointF();
    PointF pointF = new PointF();
    PointF pointG = new PointF();
    PointF pointH = new PointF();
    /**
     * Midpoint between the touch point and the corner.
     */
    float midX;
    float midY;
    ColorMatrixColorFilter colorFilter;
    /**
     * Only entries 0, 1, 3 and 4 are overwritten in drawBackPage, so the translation entries stay
     * 0 and the last stays 1.
     */
    float[] matrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 1.0f};
    Matrix matrix;
    /**
     * Fold angle in degrees, set in drawFrontPage and reused by drawBackPage, so the front page
     * must be drawn first.
     */
    float rotation;
    /**
     * True for the bottom-left and top-right corners; it picks the fade direction of every shadow
     * gradient.
     */
    boolean isDiagonal;
    int[] shadowColors;
    int[] foldShadowColors;
    GradientDrawable bottomShadowBottomToTop;
    GradientDrawable bottomShadowTopToBottom;
    GradientDrawable backShadowRightToLeft;
    GradientDrawable backShadowLeftToRight;
    GradientDrawable foldShadowRightToLeft;
    GradientDrawable foldShadowLeftToRight;
    GradientDrawable cornerShadowRightToLeft;
    GradientDrawable cornerShadowLeftToRight;
    /**
     * Distance from touch point to corner; the fold shadow on the revealed page is a quarter of it
     * wide.
     */
    float curlWidth;
    /**
     * True from startAnimation until the animator ends.
     */
    private boolean animating = false;
    private Handler handler = new Handler();
    private boolean bitmapFailed = false;
    private Path curlPath;
    private Path shadowPath;
    /**
     * Used as the length of rotated shadow strips so they span the view at any angle.
     */
    private float diagonalLength;
    private ValueAnimator animator;

    public ReadPageDrawer(PageFactory pageFactory, OnReadStateChangeListener stateListener, int viewWidth, int viewHeight, PageFlipCallback config, ReaderPageView pageWidget) {
        super(pageFactory, stateListener, viewWidth, viewHeight, config, pageWidget);
        curlPath = new Path();
        shadowPath = new Path();
        diagonalLength = (float) Math.hypot(viewWidth, viewHeight);
        colorPaint = new Paint();
        colorPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        initShadowDrawables();
        // Identity color matrix, so colorFilter leaves colors unchanged.
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[] {
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0,

        });
        colorFilter = new ColorMatrixColorFilter(cm);
        matrix = new Matrix();
        scroller = new Scroller(pageWidget.getContext(), new LinearInterpolator());
        // If the two bitmaps cannot be allocated, bitmapFailed makes draw do nothing and the
        // listener is told.
        try {
            currentPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
            nextPageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
            displayBitmap = currentPageBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmapFailed = true;
            if (stateListener!=null){
                stateListener.onOutOfMemory();
            }
        }
        // pageY 0.01 is neither height nor 1, so the first setPagePosition is not treated as
        // pinned.
        pageX = 0.01f;
        pageY = 0.01f;
    }

    public void draw(Canvas canvas) {
        if (bitmapFailed) {
            return;
        }
        // A curl is drawn only while the page has moved and a direction is set; otherwise the
        // static bitmap is shown.
        if (!isMoved || direction.equals(Direction.NONE)) {
            drawStatic(canvas);
        } else {
            drawCurl(canvas);
        }
    }

    /**
     * Order matters: calcCurlPoints fills the points, drawPageExcluding builds curlPath, which
     * every later step clips with, and drawFrontPage sets rotation for drawBackPage. For NEXT the
     * current page curls away over the next page; for PRE the two bitmaps swap roles.
     */
    public void drawCurl(Canvas canvas) {
        switch (direction) {
            case NEXT:
                calcCurlPoints();
                drawPageExcluding(canvas, currentPageBitmap, curlPath);
                drawFrontPage(canvas, nextPageBitmap);
                drawCornerShadows(canvas);
                drawBackPage(canvas, currentPageBitmap);
                break;
            case PRE:
            default:
                calcCurlPoints();
                drawPageExcluding(canvas, nextPageBitmap, curlPath);
                drawFrontPage(canvas, currentPageBitmap);
                drawCornerShadows(canvas);
                drawBackPage(canvas, nextPageBitmap);
        }
    }

    public void drawStatic(Canvas canvas) {
        if (displayBitmap != null) {
            canvas.drawBitmap(displayBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Cancelling a running ValueAnimator also calls onAnimationEnd, which clears isMoved and
     * animating and notifies listeners; startAnimation sets those flags again after this call.
     */
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The end point depends on shouldTurnPage, corner and direction. With width 1000, pageX 600
     * and shouldTurnPage set, NEXT from a right corner ends at x 1300, NEXT from a left corner at
     * -600, and PRE always at -(width + pageX) = -1600.
     */
    public void startAnimation() {
        stopAnimation();
        isMoved = true;
        animating = true;
        int endX, endY;
        if (shouldTurnPage) {
            if (cornerX > 0 && direction.equals(Direction.NEXT)) {
                endX = (int) (width + pageX / 2);
            } else {
                endX = -(int) pageX;
            }
            if (!direction.equals(Direction.NEXT)) {
                endX = -(int) (width + pageX);
            }

            // When turning, y ends at height - pageY for a bottom corner (1600 - 1200 = 400) and
            // at 1 for a top corner.
            if (cornerY > 0) {
                endY = (int) (height - pageY);
            } else {
                endY = 1;
            }
        } else {
            // Without shouldTurnPage, NEXT from a right corner ends at -(width + pageX) and every
            // other case at 2·width - pageX, with y 12 px inside the edge of the curled corner.
            if (cornerX > 0 && direction.equals(Direction.NEXT)) {
                endX = -(int) (width + pageX);
            } else {
                endX = (int) (width - pageX + width);
            }

            if (cornerY > 0) {
                endY = height - 12;
            } else {
                endY = 12;
            }
        }
        FloatPoint startPoint = new FloatPoint(pageX, pageY);
        FloatPoint endPoint = new FloatPoint(endX, endY);
        // Each animated FloatPoint goes through setPagePosition, so a pinned pageY stays fixed and
        // only x moves during the animation.
        animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                FloatPoint p = (FloatPoint) valueAnimator.getAnimatedValue();
                setPagePosition(p.pointX, p.pointY);
                if (flipCallback != null) {
                    flipCallback.refreshPage();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing isMoved makes the next draw static; when shouldTurnPage is false, that
                // static page becomes nextPageBitmap.
                isMoved = false;
                animating = false;
                if (!shouldTurnPage) {
                    displayBitmap = nextPageBitmap;
                }
                if (flipCallback != null) {
                    flipCallback.refreshPage();
                }
                if (flipCallback != null) {
                    flipCallback.onAnimationFinished();
                }
                if (stateListener!=null){
                    stateListener.onFlipEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(animationDurationMs);
        animator.start();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * PRE always passes height as y, so the curl comes from a bottom corner, and it mirrors a
     * left-half touch (width 1000, touch x 200 becomes 800, giving the bottom-right corner). NEXT
     * mirrors only left-half touches and keeps the touch y; right-half touches keep the corner set
     * in setTouchDown.
     */
    @Override
    public void setDirection(Direction direction) {
        super.setDirection(direction);
        switch (direction) {
            case PRE:
                if (touchDownX > width / 2) {
                    updateCorner(touchDownX, height);
                } else {
                    updateCorner(width - touchDownX, height);
                }
                break;
            case NEXT:
                if (width / 2 > touchDownX) {
                    updateCorner(width - touchDownX, touchDownY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resetting pageY to 0 clears any pin left by setPagePosition before the corner is chosen from
     * the touch.
     */
    @Override
    public void setTouchDown(float touchX, float touchY) {
        super.setTouchDown(touchX, touchY);
        pageY = 0.0f;
        updateCorner(touchX, touchY);

    }

    @Override
    public void setPagePosition(float x, float y) {
        if (pageY == height || pageY == 1.0f) {
            pageX = x;
        } else {
            super.setPagePosition(x, y);
            if ((touchDownY > height / 3 && touchDownY < height * 2 / 3) || direction.equals(Direction.PRE)) {
                pageY = height;
            }
            if ((touchDownY > height / 3 && touchDownY < height / 2) && direction.equals(Direction.NEXT)) {
                pageY = 1.0f;
            }
        }
    }

    public void onFlipComplete() {
    }

    /**
     * Initialize all of the shadow drawables.
     */
    private void initShadowDrawables() {
        // Each pair shares one color array and differs only in orientation, so isDiagonal decides
        // which way the fade runs.
        int[] color = {0x333333, 0xb0333333};
        backShadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
        backShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
        backShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowColors = new int[] {0xff111111, 0x111111};
        foldShadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        foldShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        foldShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        foldShadowColors = new int[] {0x80111111, 0x111111};
        cornerShadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldShadowColors);
        cornerShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldShadowColors);
        cornerShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        bottomShadowTopToBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, foldShadowColors);
        bottomShadowTopToBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomShadowBottomToTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, foldShadowColors);
        bottomShadowBottomToTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Draws the back of the curled page: the bitmap mirrored across fold line B–F and tinted with
     * its own corner color, clipped to the fold-over region G–C–D–touch–H inside curlPath, then a
     * shadow strip along the fold.
     */
    private void drawBackPage(Canvas canvas, Bitmap bitmap) {
        // The shadow width is the smaller gap from B to the midpoint of A and B, and from F to the
        // midpoint of E and F; with A.x 400, B.x 600, E.y 1000 and F.y 1200 both are 100.
        int width2 = (int) (pointA.x + pointB.x) / 2;
        int height2 = (int) (pointE.y + pointF.y) / 2;
        float f1 = Math.abs(width2 - pointB.x);
        float f2 = Math.abs(height2 - pointF.y);
        float dragDistance = Math.min(f1, f2);
        shadowPath.reset();
        shadowPath.moveTo(pointG.x, pointG.y);
        shadowPath.lineTo(pointC.x, pointC.y);
        shadowPath.lineTo(pointD.x, pointD.y);
        shadowPath.lineTo(pageX, pageY);
        shadowPath.lineTo(pointH.x, pointH.y);
        shadowPath.close();
        int left, right;
        GradientDrawable shadowDrawable;
        if (isDiagonal) {
            left = (int) (pointA.x - 1);
            right = (int) (pointA.x + dragDistance + 1);
            shadowDrawable = backShadowLeftToRight;
        } else {
            left = (int) (pointA.x - dragDistance - 1);
            right = (int) (pointA.x + 1);
            shadowDrawable = backShadowRightToLeft;
        }
        canvas.save();
        try {
            canvas.clipPath(curlPath);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        colorPaint.setColorFilter(colorFilter);
        // The color of pixel (1, 1), with its alpha replaced by 200, fills the clipped area over
        // the mirrored page.
        int color = bitmap.getPixel(1, 1);
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        color = Color.argb(200, red, green, blue);

        // (f6, f7) is the unit direction of fold line B→F, and the four values form a reflection
        // across it with B as the pivot. With corner (1000, 1600), B (600, 1600) and F (1000,
        // 1200), the map is (x, y) → (2200 - y, 2200 - x), sending the corner to the touch point
        // (600, 1200).
        float f5 = (float) Math.hypot(cornerX - pointB.x, pointF.y - cornerY);
        float f6 = (cornerX - pointB.x) / f5;
        float f7 = (pointF.y - cornerY) / f5;
        matrixValues[0] = 1 - 2 * f7 * f7;
        matrixValues[1] = 2 * f6 * f7;
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = 1 - 2 * f6 * f6;

        matrix.reset();
        matrix.setValues(matrixValues);
        matrix.preTranslate(-pointB.x, -pointB.y);
        matrix.postTranslate(pointB.x, pointB.y);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.drawColor(color);
        colorPaint.setColorFilter(null);
        // Rotating by the fold angle around A lets the shadow be an axis-aligned strip starting at
        // A.
        canvas.rotate(rotation, pointA.x, pointA.y);
        shadowDrawable.setBounds(left, (int) pointA.y, right, (int) (pointA.y + diagonalLength));
        shadowDrawable.draw(canvas);
        canvas.restore();
    }


    /**
     * Draws the shadows that the curled page's straight edges, touch–B and touch–F, cast outside
     * curlPath. Point (x, y) lies 25·1.414 px from the touch point, at an angle of π/4 minus the
     * direction of edge touch–B, and closes a thin quadrilateral with each edge.
     */
    public void drawCornerShadows(Canvas canvas) {
        double degree = Math.PI / 4 - (isDiagonal ? Math.atan2(pointB.y - pageY, pageX - pointB.x) : Math.atan2(pageY - pointB.y, pageX - pointB.x));
        double d1 = 25 * 1.414 * Math.cos(degree);
        double d2 = 25 * 1.414 * Math.sin(degree);
        float x = (float) (pageX + d1);
        float y = isDiagonal ? (float) (pageY + d2) : (float) (pageY - d2);

        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(pageX, pageY);
        shadowPath.lineTo(pointB.x, pointB.y);
        shadowPath.lineTo(pointA.x, pointA.y);
        shadowPath.close();
        canvas.save();
        // clipPath with an op other than INTERSECT or DIFFERENCE throws IllegalArgumentException
        // in apps targeting API 28 or later, so the curl is excluded with DIFFERENCE. The catch
        // logs any failure and draws with whatever clip was already applied.
        try {
            canvas.clipPath(curlPath, Region.Op.DIFFERENCE);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int left, right;
        GradientDrawable shadowDrawable1;
        if (isDiagonal) {
            left = (int) pointB.x;
            right = (int) pointB.x + 25;
            shadowDrawable1 = cornerShadowLeftToRight;
        } else {
            left = (int) (pointB.x - 25);
            right = (int) pointB.x + 1;
            shadowDrawable1 = cornerShadowRightToLeft;
        }
        // Rotating about B lines up the 25 px strip, which runs diagonalLength up from B, with
        // edge B–touch.
        float rotateDegrees = (float) Math.toDegrees(Math.atan2(pageX - pointB.x, pointB.y - pageY));
        canvas.rotate(rotateDegrees, pointB.x, pointB.y);
        shadowDrawable1.setBounds(left, (int) (pointB.y - diagonalLength), right, (int) (pointB.y));
        shadowDrawable1.draw(canvas);
        canvas.restore();

        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(pageX, pageY);
        shadowPath.lineTo(pointF.x, pointF.y);
        shadowPath.lineTo(pointE.x, pointE.y);
        shadowPath.close();
        canvas.save();
        try {
            canvas.clipPath(curlPath, Region.Op.DIFFERENCE);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int top, bottom;
        GradientDrawable shadowDrawable2;
        if (isDiagonal) {
            top = (int) pointF.y;
            bottom = (int) (pointF.y + 25);
            shadowDrawable2 = bottomShadowTopToBottom;
        } else {
            top = (int) (pointF.y - 25);
            bottom = (int) (pointF.y + 1);
            shadowDrawable2 = bottomShadowBottomToTop;
        }
        rotateDegrees = (float) Math.toDegrees(Math.atan2(pointF.y - pageY, pointF.x - pageX));
        canvas.rotate(rotateDegrees, pointF.x, pointF.y);
        float temp;
        // hmg is F's distance from the origin, with height subtracted from y when F lies above the
        // view. When it exceeds diagonalLength the bounds are shifted left by hmg; otherwise the
        // strip ends at F and reaches diagonalLength back.
        if (pointF.y < 0) {
            temp = pointF.y - height;
        } else {
            temp = pointF.y;
        }
        int hmg = (int) Math.hypot(pointF.x, temp);
        if (hmg > diagonalLength) {
            shadowDrawable2.setBounds((int) (pointF.x - 25) - hmg, top, (int) (pointF.x + diagonalLength) - hmg, bottom);
        } else {
            shadowDrawable2.setBounds((int) (pointF.x - diagonalLength), top, (int) (pointF.x), bottom);
        }
        shadowDrawable2.draw(canvas);
        canvas.restore();
    }

    /**
     * Shows the underlying page between the fold curve and the corner (A–C–G–E–corner inside
     * curlPath), then draws a fold shadow beside A a quarter of curlWidth wide.
     */
    private void drawFrontPage(Canvas canvas, Bitmap bitmap) {
        shadowPath.reset();
        shadowPath.moveTo(pointA.x, pointA.y);
        shadowPath.lineTo(pointC.x, pointC.y);
        shadowPath.lineTo(pointG.x, pointG.y);
        shadowPath.lineTo(pointE.x, pointE.y);
        shadowPath.lineTo(cornerX, cornerY);
        shadowPath.close();
        // With corner (1000, 1600), B.x 600 and F.y 1200, this is atan2(-400, -400), or -135
        // degrees.
        rotation = (float) Math.toDegrees(Math.atan2(pointB.x - cornerX, pointF.y - cornerY));
        int left, right;
        GradientDrawable shadowDrawable;
        if (isDiagonal) {
            left = (int) pointA.x;
            right = (int) (pointA.x + curlWidth / 4);
            shadowDrawable = foldShadowLeftToRight;
        } else {
            left = (int) (pointA.x - curlWidth / 4);
            right = (int) pointA.x;
            shadowDrawable = foldShadowRightToLeft;
        }
        canvas.save();
        try {
            canvas.clipPath(curlPath);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.rotate(rotation, pointA.x, pointA.y);
        shadowDrawable.setBounds(left, (int) pointA.y, right, (int) (diagonalLength + diagonalLength));
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds curlPath (A, curve via B to D, touch, H, curve via F to E, corner) and draws bitmap
     * outside exclusionPath. drawCurl passes curlPath itself, so the clip uses the outline just
     * built.
     */
    private void drawPageExcluding(Canvas canvas, Bitmap bitmap, Path exclusionPath) {
        curlPath.reset();
        curlPath.moveTo(pointA.x, pointA.y);
        curlPath.quadTo(pointB.x, pointB.y, pointD.x, pointD.y);
        curlPath.lineTo(pageX, pageY);
        curlPath.lineTo(pointH.x, pointH.y);
        curlPath.quadTo(pointF.x, pointF.y, pointE.x, pointE.y);
        curlPath.lineTo(cornerX, cornerY);
        curlPath.close();
        canvas.save();
        canvas.clipPath(exclusionPath, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        try {
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the corner in the touch's quadrant, with points exactly on a half line going to 0.
     * With width 1000, height 1600 and touch (700, 300), the corner is (1000, 0) and isDiagonal is
     * true.
     */
    public void updateCorner(float x, float y) {
        if (x <= width / 2) {
            cornerX = 0;
        } else {
            cornerX = width;
        }
        if (y <= height / 2) {
            cornerY = 0;
        } else {
            cornerY = height;
        }
        isDiagonal = cornerX == 0 && cornerY == height || cornerX == width && cornerY == 0;
    }

    /**
     * B and F are where the perpendicular bisector of touch–corner meets the corner's edges, and A
     * and E lie half the corner-to-control distance beyond them. With corner (1000, 1600) and
     * touch (600, 1200): mid (800, 1400), B (600, 1600), F (1000, 1200), A (400, 1600), E (1000,
     * 1000), curlWidth ≈ 566.
     */
    private void calcCurlPoints() {
        midX = (pageX + cornerX) / 2;
        midY = (pageY + cornerY) / 2;
        pointB.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        pointB.y = cornerY;
        pointF.x = cornerX;
        // A touch level with the corner divides by 0.1 instead of 0, which puts F far along the
        // edge.
        if ((cornerY - midY) == 0) {
            pointF.y = midY - (cornerX - midX) * (cornerX - midX) / 0.1f;
        } else {
            pointF.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        }
        pointA.x = pointB.x - (cornerX - pointB.x) / 2;
        pointA.y = cornerY;
        // If A has left the page while the touch is inside it, the touch point is pulled toward
        // the corner: a negative A.x first becomes width - A.x, then both drag distances shrink by
        // the ratio width / A.x and the points are recomputed. This rewrites pageX and pageY
        // themselves.
        if (pageX > 0 && pageX < width) {
            if (pointA.x < 0 || pointA.x > width) {
                if (pointA.x < 0) {
                    pointA.x = width - pointA.x;
                }
                float f1 = Math.abs(cornerX - pageX);
                float f2 = width * f1 / pointA.x;
                pageX = Math.abs(cornerX - f2);
                float f3 = Math.abs(cornerX - pageX) * Math.abs(cornerY - pageY) / f1;
                pageY = Math.abs(cornerY - f3);
                midX = (pageX + cornerX) / 2;
                midY = (pageY + cornerY) / 2;
                pointB.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                pointB.y = cornerY;
                pointF.x = cornerX;
                if ((cornerY - midY) == 0) {
                    pointF.y = midY - (cornerX - midX) * (cornerX - midX) / 0.1f;
                } else {
                    pointF.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
                }
                pointA.x = pointB.x - (cornerX - pointB.x) / 2;
            }
        }
        pointE.x = cornerX;
        pointE.y = pointF.y - (cornerY - pointF.y) / 2;
        curlWidth = (float) Math.hypot(pageX - cornerX, pageY - cornerY);
        pointD = getCrossPoint(new PointF(pageX, pageY), pointB, pointA, pointE);
        pointH = getCrossPoint(new PointF(pageX, pageY), pointF, pointA, pointE);
        // C and G are the t = 0.5 points of the quadratic curves A–B–D and E–F–H, that is (start +
        // 2·control + end) / 4.
        pointC.x = (pointA.x + 2 * pointB.x + pointD.x) / 4;
        pointC.y = (2 * pointB.y + pointA.y + pointD.y) / 4;
        pointG.x = (pointE.x + 2 * pointF.x + pointH.x) / 4;
        pointG.y = (2 * pointF.y + pointE.y + pointH.y) / 4;
    }

    /**
     * Intersects two lines, each given by two points, in the form y = a·x + b with b = (x1·y2 −
     * x2·y1) / (x1 − x2). A finite result needs neither line vertical and the two lines not
     * parallel.
     */
    public PointF getCrossPoint(PointF line1Point1, PointF line1Point2, PointF line2Point1, PointF line2Point2) {
        PointF point = new PointF();
        float a1 = (line1Point2.y - line1Point1.y) / (line1Point2.x - line1Point1.x);
        float b1 = (line1Point1.x * line1Point2.y - line1Point2.x * line1Point1.y) / (line1Point1.x - line1Point2.x);
        float a2 = (line2Point2.y - line2Point1.y) / (line2Point2.x - line2Point1.x);
        float b2 = (line2Point1.x * line2Point2.y - line2Point2.x * line2Point1.y) / (line2Point1.x - line2Point2.x);
        point.x = (b2 - b1) / (a1 - a2);
        point.y = a1 * point.x + b1;
        return point;
    }

    /**
     * Has the provider render into currentPageBitmap and makes it the static page; without a
     * provider nothing happens.
     */
    public void drawCurrentPage() {
        if (pageProvider != null) {
            pageProvider.onBackgroundSet(currentPageBitmap);
            displayBitmap = currentPageBitmap;
            Log.d("测试", "drawCurrentBitMap");
        }
    }

    /**
     * Leaves displayBitmap unchanged, so the rendered page shows only through a curl or the end of
     * an animation.
     */
    public void drawNextPage() {
        if (pageProvider != null) {
            pageProvider.onBackgroundSet(nextPageBitmap);
            Log.d("测试", "drawNextBitMap");
        }
    }

    /**
     * Like drawCurrentPage, but goes through onBackgroundLoaded so the provider re-derives the
     * load status with isError.
     */
    public void drawCurrentPageWithError(boolean isError) {
        if (pageProvider != null) {
            pageProvider.onBackgroundLoaded(currentPageBitmap, isError);
            displayBitmap = currentPageBitmap;
            Log.e("测试", "onDrawCurrentPage(boolean isError)");
        }
    }

    /**
     * Clearing isMoved and redrawing the current page makes the next draw a static, fresh page.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        isMoved = false;
        drawCurrentPage();
        flipCallback.refreshPage();
    }
}
