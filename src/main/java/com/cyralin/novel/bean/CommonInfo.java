/*
 * Groups public, mutable paging state: spacing, font sizes, visible area, margin and Paint, plus
 * the chapter text held as a String, a byte array, or a MappedByteBuffer with its length and
 * charset.
 */
package com.cyralin.novel.bean;

import android.graphics.Paint;

import java.nio.MappedByteBuffer;

public class CommonInfo {
    public int mLineSpace;
    public int mFontSize;
    public int mNumFontSize;
    public int mVisibleWidth;
    public int mHeight;
    public int marginHeight;
    public int titleLineSize;
    public Paint mPaint;
    public int chapterId;
    public String memoryContent; // 单章非VIP的内容（需要断章）
    public byte[] memoryContentByte; // 全部VIP或免费内容（不用断章）
    public MappedByteBuffer mbBuff;
    public long mbBufferLen;
    public String charset = "UTF-8";
}
