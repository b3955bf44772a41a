/*
 * Splits the current chapter of one book into screen pages and draws them onto a Canvas with a
 * title or header, the body lines and a footer with battery, progress and time. loadChapter takes
 * the chapter text from AutoBuyManager's in-memory cache or from a memory-mapped cache file and
 * hands it, with the layout sizes, to AutoBuyManager.buildChapterInfo, which returns the list of
 * BookPageBean pages. nextPage and prePage move through that list and load the next or previous
 * chapter when they cross an end, after first copying the old position so restoreState can return
 * to it. chapterIndex (1-based), pageIndex, beginPos/endPos, lines and chapterInfo are shared by
 * every method, so loadChapter has to run before any paging or drawing reads them.
 */
package com.cyralin.novel.ui.readerengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookChapterInfo;
import com.cyralin.novel.bean.BookPageBean;
import com.cyralin.novel.bean.BookSubscribleChoice;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.CommonInfo;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.BookCacheManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.LogUtils;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.view.BookStatus;
import com.cyralin.novel.view.OnReadPayListener;
import com.cyralin.novel.view.OnReadStateChangeListener;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 翻页页面绘制类
 */

public class PageFactory {

    /**
     * Bitmap captured by captureBackground; recycleBackground frees it.
     */
    protected Bitmap pageBackground;
    //缓存内容
    protected MappedByteBuffer mappedBuffer;
    //每章内容长度
    protected long bufferLength;
    //背景截取的纵向偏移
    protected int viewOffset;
    /**
     * Byte offsets of the shown page within the chapter content, copied from the page bean's
     * curBeginPos and curEndPos; saveProgress stores both.
     */
    protected int endPos = 0;
    protected int beginPos = 0;

    /**
     * Outcome of the last load or page turn; isLoadFailed, isLoadSuccess, isBusy and
     * isLoadFinished all read it.
     */
    protected BookStatus loadStatus = BookStatus.LOAD_SUCCESS;
    /**
     * Becomes END_PAGE whenever lastPage is set by a page turn, otherwise NROMAL_PAGE.
     */
    public BookStatus pageStatus = BookStatus.NROMAL_PAGE;

    /**
     * Copied from loadStatus at the start of each nextPage/prePage so restoreState can put it
     * back.
     */
    protected BookStatus savedLoadStatus = loadStatus;

    /**
     * Copy of lines taken just before a page turn.
     */
    protected Vector<String> savedLines = new Vector<>();

    protected int savedBeginPos;
    protected int savedEndPos;
    /**
     * 1-based: chapter N is chapters.get(N - 1).
     */
    protected int chapterIndex = 1;
    protected int savedChapterIndex = 1;
    protected int savedPageIndex;
    /**
     * Lines of the page on screen; a line ending in "@" closes a paragraph and drawPage strips the
     * mark.
     */
    protected Vector<String> lines = new Vector<>();

    protected int screenHeight;
    protected int screenWidth;
    /**
     * Filled by drawPage on a chapter's first page; loadChapter passes its size to
     * buildChapterInfo, so the last drawn title's line count feeds the next layout.
     */
    protected Vector<String> titleLines = new Vector<>();

    protected int fontSize;
    protected int lineSpace;
    protected int numFontSize;  //数字、字母字体大小
    protected int horizontalMargin;
    protected int verticalMargin;
    /**
     * Height left for body text once margins, two title-size lines and two line gaps are removed;
     * set in the constructor only.
     */
    protected int textAreaHeight;
    protected int textWidth;
    protected int linesPerPage;

    /**
     * Set to chapters.size() by every loadChapter; the footer and getReadProgress divide the
     * chapter number by it.
     */
    protected int chapterCount = 0;
    protected int pageIndex = 0;

    /**
     * Memory content is encoded with this charset, so the page positions are byte offsets, not
     * character offsets.
     */
    protected String charset = "UTF-8";
    public final String pageVersion = "1";

    protected ChapterRead chapter;
    /**
     * drawPage draws the footer only while this is true.
     */
    private boolean flipEnabled = true;
    protected Paint textPaint;
    protected Paint headerPaint;
    protected Context context;
    protected Rect contentRect;
    protected Paint titlePaint;
    //每本书ID
    protected String bookId;
    //总章节信息
    protected List<Chapters> chapters;

    //头尾文本字号
    protected int statusTextSize;
    //头尾文本颜色及框
    protected Paint statusPaint;

    /**
     * Two decimals, e.g. chapter 3 of 8 gives 3 * 100 / 8 = 37.5, shown as "37.50%".
     */
    protected DecimalFormat percentFormat = new DecimalFormat("#0.00");
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Pixel widths of the sample strings "00:00" and "00.00%", used to right-align the time and
     * centre the percentage.
     */
    protected int timeWidth = 0;
    protected int percentWidth = 0;

    /**
     * Battery fill percentage for the footer, 40 until setReadPercent is called.
     */
    protected int readPercent = 40;

    protected Paint bitmapPaint;

    protected String chapterSource;
    protected OnReadStateChangeListener readStateListener;
    /**
     * Holds the pages of the loaded chapter in mCurrentChapter; replaced on each successful
     * buildChapterInfo call.
     */
    protected BookChapterInfo chapterInfo = new BookChapterInfo();
    /**
     * Extra height reported for a short last page, computed by updateEndOffset.
     */
    private int endOffset;
    private CommonInfo commonInfo;
    private boolean lastPage = false;
    /**
     * Set by onPagesReady; nothing here sets it back to false.
     */
    private boolean pagesReady = false;
    private boolean preChapterEnabled = false;
    protected boolean contentVisible = true;
    //标题
    protected String savedTitle;
    // 书籍分类
    protected String bookKind;
    //Rowkey
    protected String targetRowkey;

    public PageFactory(Context ctx, int width, int height, int fontSize, String id, List<Chapters> chapterList) {
        context = ctx;
        screenWidth = width;
        screenHeight = height;
        this.fontSize = fontSize;
        // Worked example with fontSize 45, verticalMargin 45 and screenHeight 1920: lineSpace = 45
        // / 5 * 2 = 18 (integer division first), numFontSize = (int) 59.985 = 59, textAreaHeight =
        // 1920 - 90 - 118 - 36 = 1676, linesPerPage = 1676 / 63 = 26.
        lineSpace = this.fontSize / 5 * 2;
        this.numFontSize = (int) (this.fontSize * 1.333);
        horizontalMargin = ScreenUtils.dpToPxInt(15);
        verticalMargin = ScreenUtils.dpToPxInt(15);
        textAreaHeight = screenHeight - verticalMargin * 2 - numFontSize * 2 - 2 * lineSpace;
        textWidth = screenWidth - horizontalMargin * 2;
        linesPerPage = (textAreaHeight) / (this.fontSize + lineSpace);
        // Full-screen rectangle; the paints below take their colours from the current reading
        // theme, except statusPaint, which uses a fixed colour resource.
        contentRect = new Rect(0, 0, screenWidth, screenHeight);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.fontSize);
        textPaint.setColor(ReadThemeResources.chapterContentColor());  //内容字体颜色

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(numFontSize);
        titlePaint.setColor(ReadThemeResources.chapterTitleColor());

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setTextSize(ScreenUtils.spToPx(12));
        headerPaint.setColor(ReadThemeResources.chapterContentColor());

        bookId = id;
        chapters = chapterList;
        statusTextSize = ScreenUtils.dpToPxInt(12);
        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        statusPaint.setTextSize(statusTextSize);
        statusPaint.setColor(CommonUtils.getColor(R.color.text_color5));
        statusPaint.setDither(true);
        // Measured once with statusPaint at its final size, so the footer layout assumes that text
        // size.
        timeWidth = (int) statusPaint.measureText("00:00");
        percentWidth = (int) statusPaint.measureText("00.00%");

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public Vector<String> getLines() {
        return lines;
    }

    public PageFactory(Context ctx, String id, List<Chapters> chapterList) {
        // Fills in screen size and the saved font size, then builds bitmapPaint again with the
        // same settings as the delegated constructor.
        this(ctx, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
                ReadPreferences.getInstance().getFontSize(), id, chapterList);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    public void setSavedTitle(String savedTitle) {
        this.savedTitle = savedTitle;
    }

    public boolean isTwoBookKind() {
        // Only books whose kind is "2" let updateLastPageFlag recompute lastPage, and only they
        // can show the chapter-end ad.
        return "2".equals(bookKind);
    }

    public void setBookKind(String bookKind) {
        this.bookKind = bookKind;
    }

    public boolean isFlipEnabled() {
        return flipEnabled;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    /**
     * 加载指定章节：优先使用内存中的内容，否则读取缓存文件
     *
     * @return 成功返回1，失败返回0
     */
    public int loadChapter(int chapterNum, int[] lastStartEndPos) {
        // Only chapterIndex is clamped to the chapter count; the ChapterRead lookup, the in-memory
        // lookup and the cache file below all use chapterNum as passed.
        chapterIndex = chapterNum;
        chapterCount = chapters.size();    //总的章节数
        if (chapterIndex > chapterCount)
            chapterIndex = chapterCount;
        try {
            // Cache keys are the book id with the chapter number appended as text, e.g. "abc" + 12
            // gives "abc12".
            chapter = BookCacheManager.getInstance().getChapter(bookId + chapterNum);

            // Carries the layout sizes and the content source to buildChapterInfo, which paginates
            // from them.
            commonInfo = new CommonInfo();
            commonInfo.chapterId = chapterNum;
            commonInfo.charset = charset;
            commonInfo.marginHeight = verticalMargin;
            commonInfo.mFontSize = fontSize;
            commonInfo.mLineSpace = lineSpace;
            commonInfo.mNumFontSize = numFontSize;
            commonInfo.mPaint = textPaint;
            commonInfo.mHeight = screenHeight;
            commonInfo.titleLineSize = titleLines.size();
            commonInfo.mVisibleWidth = textWidth;
            // In-memory content, when present, wins over the cache file and skips the VIP check
            // below.
            String memoryContent = AutoBuyManager.getInstance().getCachedContent(chapterNum);
            if (!TextUtils.isEmpty(memoryContent)) {
                commonInfo.memoryContentByte = memoryContent.getBytes(charset);
                bufferLength = commonInfo.memoryContentByte.length;
                // lastStartEndPos[0] is the begin offset to reopen at; [1] is only copied into
                // endPos, which jumpToPosition then replaces from the page bean.
                beginPos = lastStartEndPos[0];//上一页开始位置
                endPos = lastStartEndPos[1];
                /** 保存每行对应修正的相关参数 */
                commonInfo.mbBufferLen = bufferLength;
                commonInfo.memoryContent = memoryContent;
                chapterInfo = AutoBuyManager.getInstance().buildChapterInfo(commonInfo, isTwoBookKind());
                // buildChapterInfo may change mbBufferLen, so the length is read back after it.
                bufferLength = commonInfo.mbBufferLen;
                jumpToPosition(beginPos);
                // An empty page list or a first page without lines counts as a failed load (0).
                if (chapterInfo.mCurrentChapter.size() == 0 || chapterInfo.mCurrentChapter.get(0).lines.size() == 0) {
                    return 0;
                } else {
                    updateLastPageFlag();
                    return 1;
                }
            }

            // When this point is reached with chapterIndex below 1, get throws and the catch below
            // returns 0; a VIP chapter with a cached record that is not paid also returns 0, while
            // a missing record lets loading go on.
            if (!AutoBuyManager.getInstance().isReady()
                    && chapters.get(chapterIndex - 1).isVip()) {
                //判断是否支付
                ChapterRead readChapter = BookCacheManager.getInstance().getChapter(bookId + chapterIndex);
                if (readChapter != null && !readChapter.havePayed())
                    return 0;
            }

            File file = FileUtils.getCacheFile(bookId, chapterNum);

            long tlen = file.length();
            // Files of 10 bytes or fewer are treated as having no chapter text.
            if (tlen <= 10) {
                return 0;
            }
            bufferLength = tlen;
            // Maps the whole file read-only; buildChapterInfo reads the text through mappedBuffer.
            mappedBuffer = new RandomAccessFile(file, "r").getChannel().map(FileChannel.MapMode.READ_ONLY, 0, tlen);
            beginPos = lastStartEndPos[0];//上一页开始位置
            endPos = lastStartEndPos[1];
            /** 保存每行对应修正的相关参数 */
            commonInfo.mbBuff = mappedBuffer;
            commonInfo.mbBufferLen = bufferLength;
            chapterInfo = AutoBuyManager.getInstance().buildChapterInfo(commonInfo, isTwoBookKind());
            bufferLength = commonInfo.mbBufferLen;
            jumpToPosition(beginPos);
            // Same empty-chapter test as the memory path, but skipped when chapterInfo or its page
            // list is null.
            if (chapterInfo != null && chapterInfo.mCurrentChapter != null && (chapterInfo.mCurrentChapter.size() == 0 || chapterInfo.mCurrentChapter.get(0).lines.size() == 0)) {
                return 0;
            }
            updateLastPageFlag();
            return 1;
        } catch (Exception e) {
            // Any exception here, I/O, encoding or index, ends in a return of 0.
            e.printStackTrace();
        }
        return 0;
    }

    //更新末页标志
    private boolean updateLastPageFlag() {
        // For other kinds lastPage keeps whatever value the caller set; nextPage and prePage
        // assign it directly in several branches.
        if (isTwoBookKind() && chapterInfo != null && chapterInfo.mCurrentChapter != null) {
            lastPage = pageIndex == chapterInfo.mCurrentChapter.size() - 1;
            pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
        }

        updateEndOffset();
        return lastPage;
    }

    //更新末页对应偏移
    private void updateEndOffset() {
        // Example with fontSize 45 and lineSpace 18 on a 1920 px screen: a 10-line last page is
        // 630 px, leaving 1290 > 960, so endOffset = 630; a 20-line page (1260 px) leaves 660 and
        // endOffset stays 0.
        endOffset = 0;
        if (lastPage) {
            BookPageBean bookPageBean = chapterInfo.mCurrentChapter.get(chapterInfo.mCurrentChapter.size() - 1);
            int pageHeight = (lineSpace + fontSize);
            int endPageHeight = (bookPageBean.lines.size()) * pageHeight;
            int endTempHeight = ScreenUtils.getScreenHeight() - endPageHeight;
            if (endTempHeight > ScreenUtils.getScreenHeight() / 2) {
                endOffset = endPageHeight;
            }
        }
    }

    public boolean isChapterLoaded() {
        // This reloads the current chapter and finds the page shown again, as a side effect of the
        // check.
        return loadChapter(chapterIndex, new int[]{beginPos, endPos}) == 1;
    }

    public boolean isLastPage() {
        return lastPage;
    }


    public String getBookId() {
        return bookId;
    }


    public void bindFlipView(ReadFlipContainerView flipView, OnReadPayListener readPayListener, boolean isFixView) {
        if (flipView != null) {
            flipView.setReadPayListener(readPayListener);
            flipView.setPageFactory(this);
            // isFixView goes to the view's own flip flag, not to this factory's flipEnabled.
            flipView.setFlipEnabled(isFixView);
        }
    }

    public void bindFlipView(ReadFlipContainerView flipView, OnReadPayListener readPayListener) {
        if (flipView != null) {

            flipView.setReadPayListener(readPayListener);
            flipView.setPageFactory(this);
        }
    }

    public ReadFlipContainerView createPageView() {
        // Inflated with no parent; the caller attaches the returned view.
        return (ReadFlipContainerView) LayoutInflater.from(context).inflate(R.layout.read_content_view, null).findViewById(R.id.reader_flip_view);
    }

    /**
     * 跳到 指定 位置
     */
    public void jumpToPosition(int pos) {
        // Picks the page whose range [curBeginPos, curEndPos) holds pos, e.g. pages 0–1200 and
        // 1200–2400 put pos 1200 on the second; a pos past every page falls back to the first
        // page, and an empty chapter leaves the state as it was.
        if (chapterInfo.mCurrentChapter.size() != 0) {
            for (int i = 0; i < chapterInfo.mCurrentChapter.size(); i++) {
                BookPageBean bookPageBean = chapterInfo.mCurrentChapter.get(i);
                if (bookPageBean.curEndPos > pos && bookPageBean.curBeginPos <= pos) {
                    loadPageLines(bookPageBean.currentPage);
                    return;
                }
            }
            loadPageLines(0);
        }

    }

    //是否是VIP章节
    public boolean isVipChapter() {
        // Out-of-range or empty chapter lists count as not VIP.
        if (CommonUtils.isListEmpty(chapters) || chapterIndex <= 0 || chapterIndex > chapters.size()) {
            return false;
        }
        return chapters.get(chapterIndex - 1).isVip();
    }

    public boolean isChapterUnlocked() {
        ChapterRead chapterRead = BookCacheManager.getInstance().getChapter(bookId + chapterIndex);
        // Needs a cached record; then any chapter index at or below 0, a chapter that is not a pay
        // chapter, or a paid one counts as unlocked.
        return chapterRead != null
                && (chapterIndex <= 0 || !chapterRead.isPay() || chapterRead.havePayed());
    }

    public boolean isChapterNotAudited() {
        // Status "1" means audited; an index outside the list also counts as not audited.
        if (chapterIndex > 0 && chapterIndex <= chapters.size()) {
            return !"1".equals(chapters.get(chapterIndex - 1).getStatus());
        }
        return true;
    }

    public int getEndOffset() {

        // A nonzero offset gets a fixed 109 px added (36 + 37 + 36), e.g. 630 becomes 739; zero
        // stays zero.
        return endOffset > 0 ? endOffset + 36 + 37 + 36 : 0;
    }

    public void setNextChapterLoadFailed() {
        this.loadStatus = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
    }

    public void setLoadSuccess() {
        loadStatus = BookStatus.LOAD_SUCCESS;
    }

    public boolean isLoadFailed() {
        // NOT_AUDITED is neither a failure nor a success, so isLoadFinished and isBusy are both
        // true for it.
        return loadStatus == BookStatus.NEXT_CHAPTER_LOAD_FAILURE || loadStatus == BookStatus.PRE_CHAPTER_LOAD_FAILURE;
    }

    public boolean isLoadSuccess() {
        return loadStatus == BookStatus.LOAD_SUCCESS;
    }

    /**
     * 绘制当前页面
     *
     * @param canvas 画布
     */
    public synchronized void drawPage(Canvas canvas, Vector<String> vector, int chapterNum, int pageIndex) {

        // Draws nothing with no chapters, with chapterNum beyond the list or with no lines; the
        // pageIndex and chapterNum parameters, not the fields, choose what is drawn.
        if (chapters.size() != 0 && chapterNum <= chapters.size() && vector.size() > 0) {
            // 先画标题和正文内容之间的间隔
            int y = verticalMargin + verticalMargin + (lineSpace << 1);
            if (chapterNum > 0 && chapterNum <= chapters.size()) {
                // A chapter's first page draws its title large in the body area; other pages draw
                // it small as a running header at the top.
                if (pageIndex == 0) {//章节首页绘制标题
                    String title = chapters.get(chapterNum - 1).getTitle();
                    if (!"".equals(title)) {
                        titleLines = wrapTitle(title);
                        for (int i = 0; i < titleLines.size(); i++) {
                            y += lineSpace;
                            canvas.drawText(titleLines.get(i), horizontalMargin, y, titlePaint);
                            y += lineSpace + numFontSize;

                            // After the second title line, y is pulled back by half a title line
                            // and the rest of the title is dropped.
                            if (i >= 1) {//标题最多绘制两行
                                y -= numFontSize / 2;
                                break;
                            }
                        }
                    }
                } else {
                    String title = chapters.get(chapterNum - 1).getTitle();
                    title = title == null ? "" : title;
                    // The header's baseline sits at the font's top metric plus 5dp, so its glyphs
                    // start about 5dp below the top edge.
                    canvas.drawText(title, horizontalMargin, Math.abs(headerPaint.getFontMetrics().top) + ScreenUtils.dpToPxInt(5), headerPaint);
                }
                // Each line adds lineSpace before drawing (y is the baseline) and fontSize after,
                // e.g. 18 + 45 = 63 px per line, plus 18 more after a line that closes a
                // paragraph.
                for (String line : vector) {
                    y += lineSpace;
                    String tempLine = null;

                    if (line.endsWith("@")) {//以@结尾的行后加段间距
                        tempLine = line.substring(0, line.length() - 1);
                        canvas.drawText(tempLine, horizontalMargin, y, textPaint);
                        y += lineSpace;
                    } else {
                        canvas.drawText(line, horizontalMargin, y, textPaint);
                    }

                    y += fontSize;
                }

                //绘制底部状态栏
                if (isFlipEnabled()) {
                    drawFooter(canvas, chapterNum);
                }

            }

        }
    }


    public void drawFooter(Canvas canvas, int chapterNum) {
        //左右间距
        int em = (int) statusPaint.measureText("xxx");
        int textSize = (int) statusPaint.getTextSize();
        // 绘电池
        {
            int left = horizontalMargin + em;
            // The footer's base line is one vertical margin above the bottom edge; the battery
            // sits 2dp below it.
            int top = (screenHeight - this.verticalMargin);
            top = top + (int) ScreenUtils.dpToPx(2);
            int capHeight = (int) ScreenUtils.dpToPx(6);
            int rLeft = left - (int) ScreenUtils.dpToPx(2);
            int rRight = left;

            // Small filled cap, 2dp wide, drawn just right of the battery frame.
            int rTop = top - (textSize + capHeight) / 2;
            int rBottom = capHeight + rTop - (int) ScreenUtils.dpToPx(2);
            Rect reR = new Rect(rLeft, rTop, rRight, rBottom);

            statusPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(reR, statusPaint);

            // 绘电池外框
            {
                int frameLeft = rLeft - em;
                int frameTop = top - textSize;
                int frameBottom = top - (int) ScreenUtils.dpToPx(2);
                Rect rectangle = new Rect(frameLeft, frameTop, rLeft, frameBottom);
                // statusPaint switches to STROKE for the frame and back to FILL below; the time
                // and percentage text rely on it ending in FILL.
                statusPaint.setStyle(Paint.Style.STROKE);
                statusPaint.setStrokeWidth(1);
                canvas.drawRect(rectangle, statusPaint);
                // 绘电池内框
                float batteryWidth = (rectangle.width() - 2 - 1);
                float level = batteryWidth * ((float) readPercent / 100);
                float offset = 1 + 1;
                RectF level_frame = new RectF(frameLeft + offset, frameTop + offset, frameLeft
                        + offset + level, frameBottom - offset);

                statusPaint.setStyle(Paint.Style.FILL); // 前景色
                canvas.drawRect(level_frame, statusPaint);

                //百分比
                String text = percentFormat.format(chapterNum * 100.0F / chapterCount) + "%";
                float textWidth = (screenWidth - percentWidth) / 2;
                float textHeight = screenHeight - this.verticalMargin;
                canvas.drawText(text, textWidth, textHeight, statusPaint);

                //时间
                canvas.drawText(timeFormat.format(new Date()), screenWidth - horizontalMargin - timeWidth, screenHeight - this.verticalMargin, statusPaint);

            }
        }


    }

    //章节百分比
    public String getReadProgress() {
        // Same chapter-based percentage as the footer, using chapterIndex.
        String text = percentFormat.format(chapterIndex * 100.0F / chapterCount) + "%";
        return text;
    }

    //当前时间
    public String getCurrentTime() {
        return timeFormat.format(new Date());
    }

    /**
     * 计算文本宽度
     */
    public static float measureTextWidth(TextView preTv, String str) {
        // Measures with the TextView's own paint, so its text size, not titlePaint's, decides the
        // width.
        Paint textPaint = preTv.getPaint();
        return textPaint.measureText(str);
    }

    protected Vector<String> wrapTitle(String content) {
        content = content == null ? "" : content;
        content = content.trim();
        String tempTitle = "";
        Vector<String> tempLines = new Vector<>();

        // Number of title-size lines that fit in the text area; it caps how many lines the title
        // may produce.
        int textMargin = textAreaHeight / (numFontSize + lineSpace);
        TextView preTv = new TextView(context);
        // The one-or-two-line decision measures at text size 24 against the full screen width,
        // while the breaking below uses titlePaint against textWidth.
        preTv.setTextSize(24);
        preTv.setText(content);
        int witdhLength = (int) measureTextWidth(preTv, content);
        //标题占行数
        int titleLine = witdhLength > ScreenUtils.getScreenWidth() ? 2 : 1;
        while (tempLines.size() < titleLine) {
            try {
                // Rebuilds the working copy of the title on every pass of the outer loop.
                tempTitle = new String(content.getBytes(), charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            while (tempTitle.length() > 0) {
                // breakText returns how many characters fit in textWidth counting from the start;
                // that prefix becomes one line.
                int letter = titlePaint.breakText(tempTitle, true, textWidth, null);
                tempLines.add(tempTitle.substring(0, letter));
                tempTitle = tempTitle.substring(letter);

                if (tempLines.size() >= textMargin) {
                    break;
                }
            }
            // Fewer lines than titleLine (an empty title, or one that fits a line at the title
            // size) end the loop, so the title is not wrapped a second time.
            if (tempLines.size() < titleLine) {
                break;
            }
            tempLines.set(tempLines.size() - 1, tempLines.get(tempLines.size() - 1));
        }
        return tempLines;
    }

    /**
     * 是否有下一页
     */
    public boolean hasNextPage() {
        // Before the last chapter there is always a next page; on the last chapter there is one
        // only when it is audited and endPos < bufferLength, e.g. 3000 of 3600 yes, 3600 of 3600
        // no.
        return chapterIndex != chapters.size() || "1".equals(chapters.get(chapterIndex - 1).getStatus()) ? (chapterIndex < chapters.size() || endPos < bufferLength) : false;
    }

    public boolean hasPrePage() {
        // Any chapter after the first has a previous page; the first chapter has one only past its
        // start.
        return chapterIndex > 1 || chapterIndex == 1 && beginPos > 0;
    }

    /**
     * 读取下一页内容
     */
    public BookStatus nextPage() {
        // Saved even when there is no next page, so restoreState after NO_NEXT_PAGE restores the
        // same status.
        savedLoadStatus = loadStatus;//保存后
        BookStatus result;
        if (!hasNextPage()) {//最后一页
            result = BookStatus.NO_NEXT_PAGE;
        } else {
            //保存前
            savedChapterIndex = chapterIndex;
            savedBeginPos = beginPos;
            savedEndPos = endPos;
            savedPageIndex = pageIndex;
            savedLines.clear();
            savedLines.addAll(lines);
            // Goes to the next chapter from the last page, from an empty page (such as after a
            // failed load) or from a chapter that is not audited.
            if ((pageIndex >= 0 && pageIndex == chapterInfo.mCurrentChapter.size() - 1) || lines.size() == 0 || !"1".equals(chapters.get(chapterIndex - 1).getStatus())) {//章节末页
                chapterIndex++;//下一章
                if (loadChapter(chapterIndex, new int[]{0, 0}) == 0) {
                    // On failure the page is cleared but chapterIndex stays advanced and the
                    // listener still hears of the new chapter.
                    pageIndex = 0;
                    beginPos = 0;
                    endPos = 0;
                    lines.clear();
                    notifyChapterChanged(chapterIndex);
                    pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
                    result = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
                    loadStatus = BookStatus.NEXT_CHAPTER_LOAD_FAILURE;
                } else {
                    pageIndex = 0;
                    notifyChapterChanged(chapterIndex);
                    // A loaded chapter that is not audited returns without a page-change notice;
                    // lines still hold the first page that loadChapter opened, and the next
                    // nextPage skips on to the following chapter.
                    if (!"1".equals(chapters.get(chapterIndex - 1).getStatus())) {
                        pageIndex = 0;
                        beginPos = 0;
                        endPos = 0;
                        pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
                        result = BookStatus.NOT_AUDITED;
                        loadStatus = BookStatus.NOT_AUDITED;
                        return result;
                    }
                    loadPageLines(pageIndex);
                    // lastPage is set directly here, for every book kind.
                    lastPage = pageIndex == chapterInfo.mCurrentChapter.size() - 1;
                    notifyPageChanged(chapterIndex, pageIndex);
                    pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
                    loadStatus = BookStatus.LOAD_SUCCESS;
                    result = loadStatus;

                }
            } else {
                beginPos = endPos;
                // loadPageLines clamps past the last page and sets beginPos, endPos and pageIndex
                // from the page bean.
                loadPageLines(pageIndex + 1);
                updateLastPageFlag();
                notifyPageChanged(chapterIndex, pageIndex);
                pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
                loadStatus = BookStatus.LOAD_SUCCESS;
                result = loadStatus;

            }
        }
        return result;
    }

    /**
     * 读取上一页内容
     */

    public BookStatus prePage() {
        // Reset first, so a NO_PRE_PAGE result leaves the page marked normal.
        pageStatus = BookStatus.NROMAL_PAGE;
        savedLoadStatus = loadStatus;//保存后
        BookStatus result;
        if (!hasPrePage()) {//第一页
            result = BookStatus.NO_PRE_PAGE;
        } else {
            //保存前
            savedChapterIndex = chapterIndex;
            savedBeginPos = beginPos;
            savedEndPos = endPos;
            savedPageIndex = pageIndex;
            savedLines.clear();
            savedLines.addAll(lines);
            if (pageIndex != 0) {
                //本章上一页
                loadPageLines(pageIndex - 1);
                // lastPage is set directly here, for every book kind.
                lastPage = pageIndex == chapterInfo.mCurrentChapter.size() - 1;
                notifyPageChanged(chapterIndex, pageIndex);
                pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
                loadStatus = BookStatus.LOAD_SUCCESS;
                result = loadStatus;

            } else {
                chapterIndex--;//上一章
                // The previous chapter opens at its start; the last page is chosen once loading
                // succeeds.
                int code = loadChapter(chapterIndex, new int[]{0, 0});
                if (code == 0) {
                    pageIndex = 0;
                    beginPos = 0;
                    endPos = 0;
                    lines.clear();
                    notifyChapterChanged(chapterIndex);
                    loadStatus = BookStatus.PRE_CHAPTER_LOAD_FAILURE;
                    result = loadStatus;
                } else {
                    if (!"1".equals(chapters.get(chapterIndex - 1).getStatus())) {
                        pageIndex = 0;
                        beginPos = 0;
                        endPos = 0;
                        // A previous chapter that is not audited is shown as its end page.
                        pageStatus = BookStatus.END_PAGE;
                        result = BookStatus.NOT_AUDITED;
                        loadStatus = BookStatus.NOT_AUDITED;
                        return result;
                    }
                    // Jumps from the first page that loadChapter opened to the chapter's last
                    // page, since going back lands on the chapter's end.
                    loadPageLines(chapterInfo.mCurrentChapter.size() - 1);
                    notifyChapterChanged(chapterIndex);
                    updateLastPageFlag();
                    notifyPageChanged(chapterIndex, pageIndex);
                    pageStatus = lastPage ? BookStatus.END_PAGE : BookStatus.NROMAL_PAGE;
                    loadStatus = BookStatus.LOAD_SUCCESS;
                    result = loadStatus;

                }
            }
        }
        return result;
    }

    /**
     * 加载指定页的行内容
     */
    private void loadPageLines(int pageIndex) {
        // Negative indexes and empty chapters reset to page 0 with zero offsets; indexes past the
        // end clamp to the last page.
        lines.clear();
        if (pageIndex < 0) {
            this.pageIndex = 0;
            beginPos = 0;
            endPos = 0;
            return;
        }
        int tempIndex = pageIndex;
        if (pageIndex >= chapterInfo.mCurrentChapter.size()) {
            tempIndex = chapterInfo.mCurrentChapter.size() - 1;
        }
        if (tempIndex < 0) {
            this.pageIndex = 0;
            beginPos = 0;
            endPos = 0;
            return;
        }
        BookPageBean bookPage = chapterInfo.mCurrentChapter.get(tempIndex);
        lines.addAll(bookPage.lines);
        beginPos = bookPage.curBeginPos;
        endPos = bookPage.curEndPos;
        // pageIndex comes from the bean's currentPage, not from the argument.
        this.pageIndex = bookPage.currentPage;
        return;
    }

    /**
     * 恢复翻页前保存的状态并重新加载
     */
    public void restoreState() {
        chapterIndex = savedChapterIndex;
        beginPos = savedBeginPos;
        // endPos is set to beginPos; loadChapter below sets it again from the page bean.
        endPos = beginPos;
        pageIndex = savedPageIndex;
        loadStatus = savedLoadStatus;
        lines.clear();
        // These restored lines stay only if the reload fails before pages are built; a successful
        // reload replaces them with the page containing beginPos.
        lines.addAll(savedLines);
        // The second slot gets pageIndex, which loadChapter puts into endPos until jumpToPosition
        // overwrites it.
        loadChapter(chapterIndex, new int[]{beginPos, pageIndex});
        // Stores the restored position in preferences.
        saveProgress();
    }

    public void setFontSize(int fontSize) {
        LogUtils.logInfo("fontSize=" + fontSize);
        this.fontSize = fontSize;
        // Same derivation as the constructor; textAreaHeight is not recomputed, so linesPerPage
        // uses the height from construction.
        lineSpace = this.fontSize / 5 * 2;
        this.numFontSize = (int) (this.fontSize * 1.333);
        textPaint.setTextSize(this.fontSize);
        titlePaint.setTextSize(numFontSize);
        linesPerPage = (textAreaHeight) / (this.fontSize + lineSpace);

        // Reloading at the old begin offset reopens the page that contains it, laid out with the
        // new size.
        endPos = beginPos;
        // The new size is stored before the reload, so it persists even if the reload fails.
        ReadPreferences.getInstance().setFontSize(fontSize);
        //重新加载当前页
        loadChapter(chapterIndex, new int[]{beginPos, beginPos});
    }

    public void setReadPercent(int readPercent) {
        this.readPercent = readPercent;
    }

    public int getBatteryLevel() {
        return readPercent;
    }

    public void refreshColors() {
        // statusPaint keeps its fixed colour; only the text, title and header paints follow the
        // theme.
        textPaint.setColor(ReadThemeResources.chapterContentColor());
        titlePaint.setColor(ReadThemeResources.chapterTitleColor());
        headerPaint.setColor(ReadThemeResources.chapterContentColor());
    }

    public void setChapterSource(String chapterSource) {
        this.chapterSource = chapterSource;
    }

    public void setReadStateListener(OnReadStateChangeListener readStateListener) {
        this.readStateListener = readStateListener;
    }

    public void notifyChapterChanged(int chapterIndex) {
        if (readStateListener != null) {
            readStateListener.onChapterChanged(chapterIndex);
        }
    }

    private void notifyPageChanged(int chapterIndex, int pageIndex) {
        if (readStateListener != null) {
            readStateListener.onPageChanged(chapterIndex, pageIndex);
        }
    }

    public void recycleBackground() {
        // The field is nulled after recycling so a second call does nothing.
        if (pageBackground != null && !pageBackground.isRecycled()) {
            pageBackground.recycle();
            pageBackground = null;
            Log.e("ReaderPageFactory", "mBookPageBg recycle");
        }
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getRemainingChapters() {
        if (chapters != null) {
            // Counts the current chapter too: 10 chapters at chapter 3 gives 8; no list gives 1.
            return chapters.size() - chapterIndex + 1;
        } else {
            return 1;
        }

    }

    public int getBeginPos() {
        return beginPos;
    }

    public ChapterRead getChapterRead() {
        return BookCacheManager.getInstance().getChapter(bookId + chapterIndex);
    }

    public BookSubscribleChoice getSubscribeChoice(String key) {
        // Key is book id, chapter index and the given key joined as text.
        return BookCacheManager.getInstance().getSubscribeChoice(bookId + chapterIndex + key);
    }

    public void saveSubscribeChoice(String key, BookSubscribleChoice subscribleChoice) {
        BookCacheManager.getInstance().saveSubscribeChoice(bookId + chapterIndex + key, subscribleChoice);
    }

    public void removeSubscribeChoice(String key) {
        // Removes the entry through removeChapter, using the same joined key form as
        // saveSubscribeChoice.
        BookCacheManager.getInstance().removeChapter(bookId + chapterIndex + key);

    }

    public void saveProgress() {
        // Stores chapter, begin and end offsets under the book id.
        ReadPreferences.getInstance().saveChapterPosition(bookId, chapterIndex, beginPos, endPos);
    }

    /**
     * Saves the page shown; a chapter above 0 becomes the current one first (the page views pass
     * 0 after reopening the saved place).
     */
    public void saveProgress(int chapter) {
        if (chapter > 0) {
            chapterIndex = chapter;
        }
        saveProgress();
    }

    public void updateBookMap() {
        saveProgress();
    }

    public int openChapter(int chapterNum, int[] lastStartEndPos) {
        // Same result codes as loadChapter: 1 for a page to show, 0 otherwise.
        return loadChapter(chapterNum, lastStartEndPos);
    }

    /**
     * The page views show the opened chapter: the listener learns which it is.
     */
    public void onPagesReady() {
        pagesReady = true;
        notifyChapterChanged(chapterIndex);
    }

    public boolean isPending() {
        // True until onPagesReady is first called.
        return !pagesReady;
    }

    public boolean isBusy() {
        // True for every status except LOAD_SUCCESS, NOT_AUDITED included.
        return !isLoadSuccess();
    }

    public void enablePreChapter() {
        preChapterEnabled = true;
    }

    public void disablePreChapter() {
        preChapterEnabled = false;
    }

    public boolean isPreChapterEnabled() {
        return preChapterEnabled;
    }

    /**
     * Whether the page draws its lines; an overlay (pay panel, message) covers them when not.
     */
    public void setContentVisible(boolean contentVisible) {
        this.contentVisible = contentVisible;
    }

    /**
     * The page on screen has lines to show.
     */
    public boolean hasChapter() {
        return !lines.isEmpty();
    }

    public boolean isLoadFinished() {
        // True for success and NOT_AUDITED; false only after a next- or previous-chapter load
        // failure.
        return !isLoadFailed();
    }

    public boolean isUnderReview() {
        return isChapterNotAudited();
    }

    public boolean isNotAudited() {
        return isChapterNotAudited();
    }

    public boolean isPayChapter() {
        return isVipChapter();
    }

    /**
     * The line offset the text view draws with: the page's index in its chapter.
     */
    public int getContentOffset() {
        return pageIndex;
    }

    /**
     * The chapter-end native ad: free books, while the cloud config turns it on.
     */
    public boolean isAdEnabled() {
        return isTwoBookKind() && AppSettings.getInstance().isChapterTailApp();
    }

    public boolean isChapterEnd() {
        // Also true for an empty chapter, where size - 1 is -1.
        return pageIndex >= chapterInfo.mCurrentChapter.size() - 1;
    }

    /**
     * The chapter's page at this index, or null past its ends.
     */
    public BookPageBean getBookPage(int index) {
        return index >= 0 && index < chapterInfo.mCurrentChapter.size() ? chapterInfo.mCurrentChapter.get(index) : null;
    }

    public synchronized void onBackgroundSet(Bitmap bitmap) {
    }

    public synchronized void onBackgroundLoaded(Bitmap background, boolean checkBackgroundSeted) {
    }

    public void setOverlayView(final View readContentView) {
    }

    /**
     * 截取视图的绘图缓存作为页面背景
     */
    public void captureBackground(View backgroundView, int yPos) {
        // The offset is kept even when the view is null.
        viewOffset = yPos;
        if (backgroundView == null) {
            // Clearing does not recycle the old bitmap; recycleBackground does that.
            pageBackground = null;
        } else {
            try {
                Bitmap cacheBitmap = null;
                backgroundView.setDrawingCacheEnabled(true);
                // Lays the view out at the shorter screen side wide and 3/7 of it tall, e.g. 1080
                // gives 462, shifted down by yPos.
                int readWidth = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                int height = readWidth * 3 / 7;
                backgroundView.measure(View.MeasureSpec.makeMeasureSpec(readWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                backgroundView.layout(0, yPos, backgroundView.getMeasuredWidth(), backgroundView.getMeasuredHeight() + yPos);
                backgroundView.buildDrawingCache();

                if (backgroundView.getDrawingCache() != null) { // 保存绘图缓存
                    // Copied into its own bitmap because the drawing cache is destroyed just
                    // below.
                    cacheBitmap = Bitmap.createBitmap(backgroundView.getDrawingCache());
                }
                backgroundView.setDrawingCacheEnabled(false);
                backgroundView.destroyDrawingCache();

                pageBackground = cacheBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (readStateListener != null) {
                    readStateListener.onOutOfMemory();
                }
            }

        }
    }

    /**
     * 当前章节的Rowkey
     */
    public String getCurrentRowkey() {
        // Throws when chapterIndex is outside the chapter list.
        return chapters.get(chapterIndex - 1).getRowkey();
    }

    /**
     * 设置目标章节的Rowkey
     */
    public void setTargetRowkey(String targetRowkey) {
        this.targetRowkey = targetRowkey;
    }

    /**
     * 判断是否是当前章节
     */
    public boolean isCurrentTarget() {
        // With no target set it is never the current chapter; otherwise rowkeys are compared as
        // strings.
        if (TextUtils.isEmpty(getTargetRowkey())) {
            return false;
        }
        return getCurrentRowkey().equals(getTargetRowkey());
    }

    public String getTargetRowkey() {
        return targetRowkey;
    }
}
