/*
 * Tests for PageFactory, which pages cached chapter text into lines for a 480×800 page over a
 * four-chapter list. AutoBuyManager supplies the text: cacheContent stores it by chapter number,
 * and loadChapter returns 1 when a chapter with text was loaded and 0 otherwise. Pages are tracked
 * as byte offsets into the chapter through getBeginPos and endPos. nextPage and prePage cross
 * chapter boundaries, while getReadProgress reports progress by chapter.
 */
package com.cyralin.novel.ui.readerengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.view.BookStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageFactoryTest {

    private PageFactory factory;

    @Before
    public void setUp() {
        // AutoBuyManager is a singleton, so text cached by an earlier test is cleared first.
        AutoBuyManager.getInstance().reset();
        List<Chapters> chapters = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Chapters chapter = new Chapters();
            chapter.setRowkey("k" + i);
            chapter.setTitle("第" + i + "章");
            chapter.setStatus("1");
            chapters.add(chapter);
        }
        factory = new PageFactory(RuntimeEnvironment.getApplication(), 480, 800, 30, "b", chapters);
    }

    @Test
    public void aChapterIsPagedWholeInOrderAndTurnsIntoTheNext() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Each paragraph starts with two spaces and ends with a newline, which the round-trip
            // check below relies on.
            text.append("  第").append(i).append("段，山路越走越窄，雾气越来越浓，他一直往上走。\n");
        }
        AutoBuyManager.getInstance().cacheContent(1, text.toString());
        AutoBuyManager.getInstance().cacheContent(2, "下一章的第一段。");
        assertEquals(1, factory.loadChapter(1, new int[]{0, 0}));

        StringBuilder read = new StringBuilder();
        int pages = 0;
        int end = 0;
        while (true) {
            pages++;
            // Each page must begin exactly where the previous one ended (0 for the first page), so
            // no text is skipped or repeated.
            assertEquals(end, factory.getBeginPos());
            end = factory.endPos;
            for (String line : factory.getLines()) {
                // A line ending in "@" closes a paragraph, so the marker is turned back into the
                // newline it replaced.
                read.append(line.endsWith("@") ? line.substring(0, line.length() - 1) + "\n" : line);
            }
            if (factory.isChapterEnd()) {
                break;
            }
            assertEquals(BookStatus.LOAD_SUCCESS, factory.nextPage());
        }
        assertTrue(pages > 2);
        // The rebuilt text matches the source minus the two-space indents: paging drops the indent
        // and loses nothing else.
        assertEquals(text.toString().replace("  ", ""), read.toString());
        // endPos is inclusive and counted in UTF-8 bytes, so the last page ends at the byte length
        // minus one.
        assertEquals(text.toString().getBytes(StandardCharsets.UTF_8).length - 1, end);

        // A next page at the chapter end moves into chapter 2 and shows its only paragraph.
        assertEquals(BookStatus.LOAD_SUCCESS, factory.nextPage());
        assertEquals(2, factory.getChapterIndex());
        assertEquals("下一章的第一段。@", factory.getLines().get(0));
        // Going back from chapter 2 lands on the last page of chapter 1.
        assertEquals(BookStatus.LOAD_SUCCESS, factory.prePage());
        assertEquals(1, factory.getChapterIndex());
        assertTrue(factory.isChapterEnd());
    }

    @Test
    public void theProgressIsTheChapterShareOfTheBookAndAnEmptyChapterDoesNotLoad() {
        AutoBuyManager.getInstance().cacheContent(3, "第三章。");
        assertEquals(1, factory.loadChapter(3, new int[]{0, 0}));
        // Progress is by chapter: chapter 3 of 4 gives 3/4 = 75.00%, whichever page is shown.
        assertEquals("75.00%", factory.getReadProgress());
        // Chapter 4 has no cached text, so it does not load.
        assertEquals(0, factory.loadChapter(4, new int[]{0, 0}));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTitleWiderThanTheScreenAt24spThatFitsTheTitleFontIsOneLine() {
        PageFactory small = new PageFactory(RuntimeEnvironment.getApplication(), ScreenUtils.getScreenWidth(), 800, 12, "b", new ArrayList<>());
        String title = "第一百二十三章 山门外的风雪夜归人";
        assertEquals(Collections.singletonList(title), small.wrapTitle(title));
    }
}
