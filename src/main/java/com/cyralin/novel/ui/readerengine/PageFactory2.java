/*
 * Renders one reading page into a bitmap the caller supplies, with an optional full-screen overlay
 * image captured from a view. onBackgroundLoaded first sets the load status from the chapter's
 * audit flag, the first page of the current chapter and an error flag. It then passes the bitmap
 * to onBackgroundSet, which draws a plain background for the not-audited and failed states, or
 * else the title, text lines, overlay and footer. The not-audited, failed and normal text paths
 * each save the reading position after drawing, while the introduction page (chapter index 0) gets
 * only the background color. setOverlayView builds the overlay bitmap and recycleBackground frees
 * it.
 */
package com.cyralin.novel.ui.readerengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.view.BookStatus;

import java.util.List;
import java.util.Vector;

public class PageFactory2 extends PageFactory {
    /**
     * Image of the overlay view, drawn over the page; it is null when no overlay is set or after
     * recycleBackground.
     */
    private Bitmap pageBackground2;

    public PageFactory2(Context context, String bookId, List<Chapters> chapters) {
        super(context, bookId, chapters);
    }
    /**
     * Both entry points are synchronized on the factory, so two calls cannot interleave their
     * status update and drawing.
     */
    @Override
    public synchronized void onBackgroundLoaded(Bitmap background, boolean isError) {
        // chapterIndex is 1-based into chapters (it reads entry chapterIndex - 1), with 0 for the
        // introduction page, so the upper bound is inclusive; an empty list draws nothing.
        if (chapters.size() != 0 && chapterIndex <= chapters.size()) {
            // Any status other than "1" marks the chapter as not audited; index 0 skips this
            // check.
            if(chapterIndex > 0 && !"1".equals(chapters.get(chapterIndex-1).getStatus())) {//未审核
                loadStatus = BookStatus.NOT_AUDITED;
            }else if(chapterInfo.mCurrentChapter.size()!=0 && chapterInfo.mCurrentChapter.get(0).lines.size()!= 0) {//章节加载成功
                loadStatus = BookStatus.LOAD_SUCCESS;
            }else {
                loadStatus = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
            }
            // An error from the caller overrides whatever status was set above.
            if (isError) {//加载失败
                loadStatus = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
            }
            onBackgroundSet(background);
        }
    }

    /**
     * Draws into background through a Canvas wrapped around it; a null bitmap is ignored, and an
     * OutOfMemoryError goes to the read state listener instead of propagating.
     */
    @Override
    public synchronized void onBackgroundSet(Bitmap background) {
        if (null != background){
            try{
                Canvas c = new Canvas(background);
                if(BookStatus.NOT_AUDITED == loadStatus){//未审核
                    // Clearing lines keeps a not-audited chapter's text out of later draws.
                    lines.clear();
                    if(pageBackground2 != null){
                        c.drawBitmap(pageBackground2, 0, 0, bitmapPaint);
                    }else{
                        c.drawColor(ReadThemeResources.readThemeBackgroundColor());
                    }
                    ReadPreferences.getInstance().saveChapterPosition(bookId,chapterIndex,beginPos,endPos);
                }else if(isLoadFailed()){//其他错误状态
                    lines.clear();
                    loadStatus = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
                    //绘制章节加载失败
                    if(pageBackground2 != null){
                        c.drawBitmap(pageBackground2, 0, 0, bitmapPaint);
                    }else{
                        c.drawColor(ReadThemeResources.readThemeBackgroundColor());
                    }
                    ReadPreferences.getInstance().saveChapterPosition(bookId,chapterIndex,beginPos,endPos);
                }else if(lines.size() > 0){
                    // The first baseline sits two vertical margins and two line spaces below the
                    // top; y then advances line by line.
                    int y = verticalMargin + verticalMargin;
                    y += lineSpace * 2;
                    c.drawColor(ReadThemeResources.readThemeBackgroundColor());
                    if(chapterIndex != 0){//简介页（即：第 0 章）只绘制背景色
                        //绘制标题
                        if(beginPos == 0){//第一页绘制标题
                            titleLines = wrapTitle(chapters.get(chapterIndex - 1).getTitle());
                            for (int j = 0; j < titleLines.size(); ++j) {
                                String strLine = titleLines.get(j);
                                y += lineSpace;
                                c.drawText(strLine, horizontalMargin, y, titlePaint);
                                y += lineSpace + numFontSize;

                                if (j >= 1) {
                                    break;
                                }
                            }
                        }else{//其他页面绘制章节名
                            //显示当前章节标题
                            c.drawText(chapters.get(chapterIndex - 1).getTitle(), horizontalMargin, Math.abs(headerPaint.getFontMetrics().top) + ScreenUtils.dpToPxInt(5), headerPaint);
                        }
                        //内容区
                        for (String line : contentVisible ? lines : new Vector<String>())
                        {
                            // When contentVisible is false, an empty Vector is iterated, so only
                            // the title, overlay and footer appear. Each line costs lineSpace
                            // before it and fontSize after it.
                            y += lineSpace;
                            // A trailing "@" is drawn without the marker and adds one more
                            // lineSpace; with lineSpace 10 and fontSize 40, a plain line advances
                            // y by 50 and a marked one by 60.
                            if (line.endsWith("@")) {
                                c.drawText(line.substring(0,line.length()-1), horizontalMargin, y, textPaint);
                                y += lineSpace;
                            }else{
                                c.drawText(line, horizontalMargin, y, textPaint);
                            }
                            y += fontSize;
                        }
                        // The overlay is painted after the text, so it covers it.
                        if(pageBackground2 != null){
                            c.drawBitmap(pageBackground2, 0, 0, bitmapPaint);
                        }
                        // pageBackground goes at viewOffset when that is positive, otherwise right
                        // below the last drawn line at y.
                        if(pageBackground != null){
                            if(viewOffset > 0){
                                c.drawBitmap(pageBackground, 0, viewOffset, bitmapPaint);
                            }else{
                                c.drawBitmap(pageBackground, 0, y, bitmapPaint);
                            }
                        }
                        if (isFlipEnabled()) {
                            drawFooter(c, chapterIndex);
                        }
                        ReadPreferences.getInstance().saveChapterPosition(bookId, chapterIndex, beginPos, endPos);
                    }
                }
            }catch (OutOfMemoryError e){
                e.printStackTrace();
                if (readStateListener!=null){
                    readStateListener.onOutOfMemory();
                }
            }

        }
    }

    /**
     * Captures topView as a full-screen overlay bitmap. A null view only drops the reference
     * without recycling it, and an OutOfMemoryError leaves the previous overlay in place.
     */
    @Override
    public void setOverlayView(View topView) {
        if (null == topView){
            pageBackground2 = null;
        }else{
            try {
                topView.setDrawingCacheEnabled(true);
                // Measuring with EXACTLY specs of screen size and laying out at the origin gives
                // the drawing cache that size, whatever the view's earlier layout was.
                topView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(),View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY));
                topView.layout(0, 0, topView.getMeasuredWidth(), topView.getMeasuredHeight());
                topView.buildDrawingCache();
                Bitmap bitmap = null;
                // If no cache could be built, the overlay becomes null.
                if (null != topView.getDrawingCache()) {
                    bitmap = Bitmap.createBitmap(topView.getDrawingCache());
                }
                topView.setDrawingCacheEnabled(false);
                topView.destroyDrawingCache();
                pageBackground2 = bitmap ;
            }catch (OutOfMemoryError e){
                e.printStackTrace();
                if (readStateListener!=null){
                    readStateListener.onOutOfMemory();
                }
            }

        }

    }
    @Override
    public void captureBackground(View rl, int colorChoose) {
        super.captureBackground(rl,colorChoose);
    }
    @Override
    public void recycleBackground() {
        if(pageBackground2 !=null && !pageBackground2.isRecycled()){
            pageBackground2.recycle();
            pageBackground2 = null;
            Log.e("ReaderPageFactory","mBookPageBg recycle");
        }
    }
}
