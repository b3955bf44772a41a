/*
 * A single shared object keeps three things for the open book: chapter texts cached by number, and
 * two auto-buy flags, all guarded by the instance lock. enableAutoBuy and refresh raise the flags,
 * isEnabled and isReady read them, and reset clears both flags and the cache. buildChapterInfo
 * does not touch that state. It turns one chapter's text into pages of drawn lines, with byte
 * offsets into the text. It can also mark one mid-chapter page and the last page as having room
 * for ads.
 */
package com.cyralin.novel.ui.chapter;

import android.graphics.Paint;
import android.util.SparseArray;

import com.cyralin.mopnovel.ad.AdController;
import com.cyralin.novel.bean.BookChapterInfo;
import com.cyralin.novel.bean.BookPageBean;
import com.cyralin.novel.bean.CommonInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Holds the text of the chapters fetched while reading, by chapter number, so the reader can page
 * them from memory; pages a chapter; and keeps the book's auto-buy state (on while an activity
 * makes the whole book free or bought: its paid chapters then open without a purchase).
 */
public class AutoBuyManager {

    private static AutoBuyManager instance;

    /**
     * Keyed by chapter number. Caching the same number again replaces its text, and a number never
     * cached reads back as null.
     */
    private final SparseArray<String> contents = new SparseArray<>();

    /**
     * enabled is raised by enableAutoBuy, and ready by refresh. Only reset lowers them.
     */
    private boolean enabled;
    private boolean ready;

    public static synchronized AutoBuyManager getInstance() {
        if (instance == null) {
            instance = new AutoBuyManager();
        }
        return instance;
    }

    /**
     * The cache holds every chapter until reset, with no limit on size.
     */
    public synchronized void cacheContent(int chapter, String content) {
        contents.put(chapter, content);
    }

    public synchronized String getCachedContent(int chapter) {
        return contents.get(chapter);
    }

    /**
     * Forgets the chapters and the auto-buy state of the book that was open.
     */
    public synchronized void reset() {
        // This must run when another book opens, or its chapter numbers would read the last book's
        // cached text.
        contents.clear();
        enabled = false;
        ready = false;
    }

    public synchronized void enableAutoBuy() {
        enabled = true;
    }

    /**
     * Whether the open book's paid chapters still ask to be bought (the pay panels show): no
     * activity made them free.
     */
    public synchronized boolean isEnabled() {
        return !enabled;
    }

    /**
     * Ready once chapters may be read without a purchase: auto-buy is on, or a limit-free chapter
     * came in.
     */
    public synchronized boolean isReady() {
        return enabled || ready;
    }

    public synchronized void refresh() {
        ready = true;
    }

    /**
     * Pages a chapter's text as PageFactory draws it: lines broken to the visible width, a trailing
     * "@" on a paragraph's last line (one more line gap after it), the title's room on the first
     * page. Page bounds are byte offsets into the text in info.charset; mbBufferLen becomes the end
     * of the last page.
     */
    public BookChapterInfo buildChapterInfo(CommonInfo info, boolean twoBookKind) {
        BookChapterInfo chapterInfo = new BookChapterInfo();
        // The text comes from the first source present: the string, then the byte array, then the
        // byte buffer up to mbBufferLen.
        String text = info.memoryContent;
        try {
            if (text == null && info.memoryContentByte != null) {
                text = new String(info.memoryContentByte, info.charset);
            } else if (text == null && info.mbBuff != null) {
                byte[] bytes = new byte[(int) info.mbBufferLen];
                // The duplicate has its own position, so reading from 0 leaves the shared buffer's
                // position as it was.
                ByteBuffer buffer = info.mbBuff.duplicate();
                buffer.position(0);
                buffer.get(bytes);
                text = new String(bytes, info.charset);
            }
            if (text == null) {
                // With no text at all, the info comes back with no pages, and mbBufferLen is left
                // unchanged.
                return chapterInfo;
            }
            Paint paint = info.mPaint;
            // Lines go between top and bottom. For example, marginHeight 10 and mLineSpace 8 give
            // a top of 36.
            int top = info.marginHeight * 2 + info.mLineSpace * 2;
            int bottom = info.mHeight - info.mNumFontSize * 2;
            int titleLines = Math.min(2, Math.max(1, info.titleLineSize));
            // The first page starts below the title, which takes one or two lines. For example,
            // with top 36, mLineSpace 8 and mNumFontSize 30, one line gives 82 and two lines give
            // 36+92−15=113.
            int y = top + titleLines * (info.mLineSpace * 2 + info.mNumFontSize) - (titleLines > 1 ? info.mNumFontSize / 2 : 0);
            BookPageBean page = newPage(chapterInfo, 0);
            // A free book's page where the chapter's middle falls keeps room under its text for the
            // chapter-middle ad while the ads are on, and a last page with that room takes the
            // chapter-end ad.
            int adRoom = twoBookKind ? AdController.getInstance().getPageAdRoom() : 0;
            // The middle is measured in bytes of the whole text. For 1000 bytes the mid-chapter ad
            // goes on the first page that begins at offset 500 or later.
            int middle = text.getBytes(info.charset).length / 2;
            // With no ad room the ad counts as already placed, so no page is ever marked.
            boolean adPlaced = adRoom == 0;
            int pos = 0;
            int end = 0;
            // The -1 limit keeps trailing empty paragraphs, so pos counts every newline's bytes.
            for (String paragraph : text.split("\n", -1)) {
                int from = 0;
                int to = paragraph.length();
                // Leading and trailing whitespace is not drawn. A blank paragraph adds no line but
                // still moves pos on.
                while (from < to && Character.isWhitespace(paragraph.charAt(from))) {
                    from++;
                }
                while (to > from && Character.isWhitespace(paragraph.charAt(to - 1))) {
                    to--;
                }
                while (from < to) {
                    // At least one character per line, so a width too narrow for a single
                    // character still moves on. At most what is left of the paragraph.
                    int count = Math.min(to - from, Math.max(1, paint.breakText(paragraph, from, to, true, info.mVisibleWidth, null)));
                    String line = paragraph.substring(from, from + count);
                    from += count;
                    // A page breaks when the next line would pass the bottom, which is lowered by
                    // the ad room on the ad page. A page that is still empty always takes its
                    // first line, even if that line overflows.
                    if (y + info.mLineSpace + info.mFontSize > bottom - (page.isAdPage ? adRoom : 0) && page.lines.size() > 0) {
                        page.curEndPos = end;
                        page = newPage(chapterInfo, end);
                        // The first page is never the ad page. Only the first later page starting
                        // at or after the middle is marked, and adPlaced stops any further marks.
                        page.isAdPage = !adPlaced && end >= middle;
                        adPlaced |= page.isAdPage;
                        y = top;
                    }
                    boolean paragraphEnd = from == to;
                    page.lines.add(paragraphEnd ? line + "@" : line);
                    // A paragraph's last line adds one extra line gap after it, matching the "@"
                    // marker.
                    y += info.mLineSpace + info.mFontSize + (paragraphEnd ? info.mLineSpace : 0);
                    // end is the byte offset just after this line. It counts from the paragraph's
                    // untrimmed start, so skipped leading whitespace is included.
                    end = pos + paragraph.substring(0, from).getBytes(info.charset).length;
                }
                // The trailing whitespace and the newline are counted here, so the next
                // paragraph's offsets begin after them.
                pos += (paragraph + "\n").getBytes(info.charset).length;
            }
            page.curEndPos = end;
            // The last page takes the chapter-end ad only when the ad room still fits below its
            // last line.
            page.isLastAdPage = adRoom > 0 && y + adRoom <= bottom;
            // Pages other than the first are created only to take a line. So only a chapter that
            // is all whitespace leaves an empty page, and it is dropped.
            if (page.lines.size() == 0) {
                chapterInfo.mCurrentChapter.remove(page);
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset ends paging early. Any pages built so far are kept and counted
            // below.
            e.printStackTrace();
        }
        // This is the index of the last page, or -1 when no page is left.
        chapterInfo.currentChapter = chapterInfo.mCurrentChapter.size() - 1;
        if (chapterInfo.currentChapter >= 0) {
            // mbBufferLen is narrowed to the last page's end byte. Trailing blank text after it is
            // no longer counted.
            info.mbBufferLen = chapterInfo.mCurrentChapter.get(chapterInfo.currentChapter).curEndPos;
        }
        return chapterInfo;
    }

    private BookPageBean newPage(BookChapterInfo chapterInfo, int begin) {
        BookPageBean page = new BookPageBean();
        page.curBeginPos = begin;
        // Each page's number is its index in the chapter's page list.
        page.currentPage = chapterInfo.mCurrentChapter.size();
        chapterInfo.mCurrentChapter.add(page);
        return page;
    }
}
