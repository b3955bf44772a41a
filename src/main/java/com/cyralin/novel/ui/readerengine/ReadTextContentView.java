/*
 * A custom view that copies the lines and two offsets from a PageFactory and hands them back to
 * that factory's drawPage whenever it is drawn. setContentSource stores the factory and takes a
 * first copy without asking for a redraw. refreshContent takes a fresh copy and posts an
 * invalidate, so onDraw later paints that copy. Nothing is drawn while no factory is set.
 */
package com.cyralin.novel.ui.readerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Vector;

/**
 * @desc 显示小说的具体内容的view
 */
public class ReadTextContentView extends View {

    /**
     * Local copy of the factory's lines; it is cleared and refilled on each refresh rather than
     * replaced, so the same Vector is always passed to drawPage.
     */
    private Vector<String> lines = new Vector<>();
    /**
     * Filled from the factory's getChapterIndex() and passed to drawPage as its third argument.
     */
    private int lineOffset;
    private int contentOffset = 0;
    private PageFactory contentSource;


    public ReadTextContentView(Context context) {
        super(context);
    }

    public ReadTextContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadTextContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReadTextContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Without a factory the view paints nothing beyond what View itself draws.
        if (contentSource != null) {
            contentSource.drawPage(canvas, lines, lineOffset, contentOffset);
        }
    }


    /**
     * 返回小说信息是否为空
     */
    public boolean isContentEmpty() {
         // True only until a non-null factory is set with setContentSource.
         return contentSource == null;
    }

    /**
     * 更新view
     */
    public void refreshContent() {
        if (contentSource != null&&contentSource!=null) {
            lines.clear();
            lines.addAll(contentSource.getLines());
            lineOffset = contentSource.getChapterIndex();
            contentOffset = contentSource.getContentOffset();
            // postInvalidate only schedules the redraw and may be called off the UI thread; onDraw
            // then uses the values copied just above.
            postInvalidate();

            Log.e("测试","updateView"+lines.size());
        }
    }

    /**
     * 设置文章的具体内容
     */
    public void setContentSource(PageFactory pageFactory) {
        this.contentSource = pageFactory;
        // A null factory is stored as is, but the previous lines and offsets are kept, and no
        // redraw is requested here.
        if (pageFactory != null) {
            lines.clear();
            lines.addAll(pageFactory.getLines());
            lineOffset = pageFactory.getChapterIndex();
            contentOffset = pageFactory.getContentOffset();
        }
    }
}
