/*
 * Checks the shelf's ordering, pinned books first and then the most recently read, and checks that
 * a book whose id is already on the shelf is not added again.
 */
package com.cyralin.novel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyralin.novel.model.RecommendBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDataManagerTest {

    /**
     * Only the id, the read time string and the pin flag are set, which are the fields the
     * ordering is tested on.
     */
    private RecommendBooks book(String id, String readAt, boolean top) {
        RecommendBooks book = new RecommendBooks();
        book.setBookid(id);
        book.recentReadingTime = readAt;
        book.isTop = top;
        return book;
    }

    @Test
    public void theShelfListsPinnedBooksFirstThenTheLatestRead() {
        // The app is initialised before the BookDataManager singleton is fetched.
        AppInitializer.init(RuntimeEnvironment.getApplication());
        BookDataManager shelf = BookDataManager.getInstance();
        shelf.addToCollection(book("old", "2024-01-01 08:00:00.000", false));
        shelf.addToCollection(book("pinned", "2023-05-01 08:00:00.000", true));
        shelf.addToCollection(book("new", "2024-03-01 08:00:00.000", false));
        // A second "new" with a later time is refused, so the shelf stays at three books and keeps
        // the first read time for "new".
        assertFalse(shelf.addToCollection(book("new", "2024-04-01 08:00:00.000", false)));

        List<RecommendBooks> books = shelf.getShelfBooks();
        assertEquals(3, books.size());
        // "pinned" leads even though its read time is the oldest. The unpinned books follow newest
        // first, so "new" comes before "old".
        assertEquals("pinned", books.get(0).getBookid());
        assertEquals("new", books.get(1).getBookid());
        assertEquals("old", books.get(2).getBookid());
    }
}
