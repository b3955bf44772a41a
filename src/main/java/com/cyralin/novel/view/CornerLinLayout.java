/*
 * A LinearLayout that clips its background, its own drawing and its children to a rounded
 * rectangle the size of the view. The radius comes from the corner_radius attribute, read as a
 * float in dp (default 18) and converted to pixels with the system display density; a layout built
 * from code alone keeps 12 pixels. Every constructor calls setWillNotDraw(false) so the layout
 * runs its own onDraw, where a draw filter turns on anti-aliasing and bitmap filtering.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyralin.mopnovel.R;

public class CornerLinLayout extends LinearLayout {
    private float cornerRadius = 12;

    public CornerLinLayout(Context context) {
        super(context);
        this.setWillNotDraw(false);
    }

    public CornerLinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        this.setWillNotDraw(false);
    }

    public CornerLinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        this.setWillNotDraw(false);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            int[] attr = {R.attr.corner_radius};
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, attr);
            float radius = typedArray.getFloat(0, 18);
            typedArray.recycle();
            // Scaling uses the system density rather than the context's resources; for example 18
            // at density 3.0 gives a 54-pixel radius.
            float density = Resources.getSystem().getDisplayMetrics().density;
            cornerRadius = radius * density;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Path and rectangle are rebuilt on every draw, so a size change is picked up without any
        // extra tracking.
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is set before super.draw, which paints the background, then onDraw and the
        // children, so all of them get rounded corners.
        canvas.clipPath(path);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.onDraw(canvas);
    }
}
