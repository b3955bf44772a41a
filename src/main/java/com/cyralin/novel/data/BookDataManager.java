/*
 * Keeps the bookshelf as one serialized list of RecommendBooks under the "collection" key of a
 * CacheManager in the collect directory, with a separate "recommend" list beside it. Every update
 * follows the same order: load the list with getCollection, change the entries matching a book id,
 * then write the whole list back with saveCollection. Adding or removing books also notifies
 * RecommendBookSync. Removal can delete a book's files, table of contents and saved position, and
 * read-progress changes are announced through MessageHub.
 */
package com.cyralin.novel.data;

import android.text.TextUtils;

import com.cyralin.novel.model.BookUpdateStatusInfo;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.task.TaskManager;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.LogUtils;
import com.cyralin.novel.util.PathConfig;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookDataManager {
    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads before they skip the lock.
     */
    private volatile static BookDataManager instance;

    private BookDataManager() {
    }

    public static BookDataManager getInstance() {
        if (instance == null) {
            synchronized (BookDataManager.class) {
                if (instance == null) {
                    instance = new BookDataManager();
                }
            }
        }

        return instance;
    }

    public List<RecommendBooks> getCollection() {
        ArrayList<RecommendBooks> localbook = (ArrayList<RecommendBooks>) CacheManager.getInstance(new File(PathConfig.getCollectDir())).getObject("collection");
        return localbook == null ? null : localbook;
    }

    public void saveCollection(List<RecommendBooks> collectionBooks) {
        CacheManager.getInstance(new File(PathConfig.getCollectDir())).putObject("collection", (Serializable) collectionBooks);
    }


    public List<RecommendBooks> getRecommend() {
        ArrayList<RecommendBooks> recommendBooks = (ArrayList<RecommendBooks>) CacheManager.getInstance(new File(PathConfig.getCollectDir())).getObject("recommend");
        return recommendBooks == null ? null : recommendBooks;
    }

    public void saveRecommend(List<RecommendBooks> recommends) {
        CacheManager.getInstance(new File(PathConfig.getCollectDir())).putObject("recommend", (Serializable) recommends);
    }

    public List<RecommendBooks> getShelfBooks() {
        List<RecommendBooks> books = getCollection();
        if (books == null) return null;
        // The isByUpdateSort preference defaults to true. Both comparators put books with isTop
        // first and, within each group, the newer recentReadingTime first. The timestamp format
        // has fixed-width, zero-padded fields from year to millisecond, so comparing the strings
        // orders them by time. The list is sorted in place and the order is not saved.
        if (PreferenceHelper.getInstance().getBoolean("isByUpdateSort", true)) {
            Collections.sort(books, new TopThenRecentComparator());
        } else {
            Collections.sort(books, new BookRecencyComparator());
        }
        return books;
    }

    /**
     * A linear scan that returns the first book whose id matches under TextUtils.equals, or null
     * when the shelf is absent or has no match.
     */
    public RecommendBooks getBook(String bookId) {
        List<RecommendBooks> books = getCollection();
        if (books != null) {
            for (RecommendBooks book : books) {
                if (TextUtils.equals(book.getBookid(), bookId))
                    return book;
            }
        }
        return null;
    }


    /**
     * 更新书架中的书籍阅读到的最新章节
     * @param bookId
     * @param sectionNumText
     */
    public void updateLatestRead(String bookId, String sectionNumText) {
        List<RecommendBooks> collection = getCollection();
        if(collection == null) return;

        // Only the first matching book is changed, and the list is saved even when no book
        // matched; updateChapterKey works the same way.
        for (int i = 0; i < collection.size(); i++) {
            if (!TextUtils.equals(collection.get(i).getBookid(), bookId))
                continue;
            collection.get(i).setLatestSectionReadRow(sectionNumText);
            break;
        }
        saveCollection(collection);
    }

    /**
     * The latest chapter read, as updateLatestRead stored it; null when the book is not on the shelf.
     */
    public String getReadSectionRow(String bookId) {
        RecommendBooks book = getBook(bookId);
        return book == null ? null : book.getLatestSectionReadRow();
    }

    public void updateChapterKey(String bookId, String chapterKey){
        List<RecommendBooks> collection = getCollection();
        if(collection == null) return;

        for (int i = 0; i < collection.size(); i++) {
            if (!TextUtils.equals(collection.get(i).getBookid(), bookId))
                continue;
            collection.get(i).setChapterkey(chapterKey);
            break;
        }
        saveCollection(collection);
    }

    public boolean containsBook(String bookId) {
        List<RecommendBooks> books = getCollection();
        if (books == null || books.isEmpty()) return false;

        for (RecommendBooks existBook : books) {
            if (existBook.getBookid().equals(bookId)) {
                return true;
            }
        }
        return false;
    }

    public void removeBooks(List<RecommendBooks> removeList, boolean deleteCache) {
        List<RecommendBooks> myCollection = getCollection();
        if (myCollection == null) return;

        // Per-book cleanup runs before the shelf list changes and removes the book's folder, its
        // table of contents and its saved chapter position. An IOException for one book is logged,
        // and the loop moves on to the next.
        if (deleteCache) {
            for (RecommendBooks book : removeList) {
                try {
                    File filePath = FileUtils.getBookFilePath(book.getBookid());
                    FileUtils.deleteRecursively(filePath);
                    ChapterCache.getInstance().removeBookToc(AppContextHolder.getApplicationContext(), book.getBookid());
                    ReadPreferences.getInstance().clearChapterPosition(book.getBookid());
                } catch (IOException e) {
                    LogUtils.logError(e.toString());
                }
            }
        }

        // Walks backwards so that removing index i does not shift entries not yet visited.
        // Matching uses List.contains, and so RecommendBooks.equals, rather than the book id.
        for (int i = myCollection.size() - 1; i >= 0; i--) {
            if (removeList.contains(myCollection.get(i))) {
                myCollection.remove(i);
            }
        }

        saveCollection(myCollection);
        RecommendBookSync.getInstance().removeBooks(removeList);
    }

    /**
     * 向存储的书籍中添加新书
     *
     * @param recommend             新增的书籍
     */
    public boolean addToCollection(RecommendBooks recommend) {

        // Returns false for a book id already on the shelf, so nothing is saved, synced or claimed
        // twice.
        if (containsBook(recommend.getBookid())) {
            return false;
        }

        List<RecommendBooks> myCollection = getCollection();
        if (myCollection == null) {
            myCollection = new ArrayList<>();
        }
        myCollection.add(recommend);
        saveCollection(myCollection);

        // The sync entry and TaskManager.claimTask101 run only after the new book has been saved.
        RecommendBookSync.getInstance().addBooks(recommend.getBookid(), recommend.getRecommendtype());

        TaskManager.getInstance().claimTask101();
        return true;
    }

    /**
     * Uses the same duplicate check as addToCollection, then appends to the list from
     * getCollection and saves it with saveCollection, with no sync or task claim.
     */
    public boolean addToRecommend(RecommendBooks recommend) {

        if (containsBook(recommend.getBookid())) {
            return false;
        }

        List<RecommendBooks> myRecommend = getCollection();
        if (myRecommend == null) {
            myRecommend = new ArrayList<>();
        }
        myRecommend.add(recommend);
        saveCollection(myRecommend);
        return true;
    }

    /**
     * Every entry with the chapter's book id gets both chapterkey and endkey set to the chapter's
     * endkey, not just the first one. A null chapter or an empty shelf returns without saving.
     */
    public void updateEndKey(RecommendBooks chapter) {
        List<RecommendBooks> books = getCollection();
        if (chapter == null || books == null || books.size() == 0) return;

        for (RecommendBooks book : books) {
            if (TextUtils.equals(book.getBookid(), chapter.getBookid())) {
                book.setChapterkey(chapter.getEndkey());
                book.setEndkey(chapter.getEndkey());
            }
        }

        saveCollection(books);
    }

    public synchronized void updateReadProgress(final String bookId, final String lastChapter, final String lastRead,
                                                final String endkey, final float readPercent) {
        // The list work runs through AsyncUtils.runAsync with an empty-string argument that
        // convert returns unchanged; onResult does nothing.
        AsyncUtils.runAsync("", new AsyncUtils.Callback2<String, String>() {
            @Override
            public String convert(String arg) {
                List<RecommendBooks> books = getCollection();
                if (books != null) {
                    for (RecommendBooks book : books) {
                        if (TextUtils.equals(book.getBookid(), bookId)) {
                            book.lastChapter = lastChapter;
                            book.lastRead = lastRead;
                            book.recentReadingTime = DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
                            book.setReadPercent(readPercent);
                            book.setEndkey(endkey);
                            book.setRowkey(endkey);

                            // Move the current book to the end of the list
                            books.remove(book);
                            books.add(book);
                            saveCollection(books);
                            // Breaking right after the remove and add stops the for-each iterator
                            // from advancing over the modified list, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    // Posted whenever a shelf list exists, even when no book matched bookId; a
                    // null shelf posts nothing.
                    BookUpdateStatusInfo bookUpdateStatusInfo = new BookUpdateStatusInfo();
                    bookUpdateStatusInfo.bookId = bookId;
                    bookUpdateStatusInfo.status = 2;
                    MessageHub.getInstance().postData(1, bookUpdateStatusInfo);
                }

                return arg;
            }

            @Override
            public void onResult(String data) {

            }
        });
    }

    /**
     * Like updateReadProgress, but synchronous and limited to refreshing recentReadingTime and
     * moving the book to the end. Nothing is posted, and nothing is saved when no book matches.
     */
    public void touchBook(String bookId) {
        List<RecommendBooks> books = getCollection();

        if (books != null) {
            for (RecommendBooks book : books) {
                if (TextUtils.equals(book.getBookid(), bookId)) {
                    book.recentReadingTime = DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");

                    // Move the current book to the end of the list
                    books.remove(book);
                    books.add(book);
                    saveCollection(books);
                    break;
                }
            }
        }
    }

    public void saveBookExtra(String bookId, String extra) {
        // Extra per-book text lives in a separate CacheManager directory, keyed by the bare book
        // id.
        CacheManager.getInstance(new File(PathConfig.getLatestSectionDir())).putString(bookId, extra);
    }

    public String getBookExtra(String bookId) {
        CacheManager cacheManager = CacheManager.getInstance(new File(PathConfig.getLatestSectionDir()));
        return cacheManager.getString(bookId);
    }

    /**
     * A raw Comparator over RecommendBooks. Books with isTop come first, and within each group the
     * later recentReadingTime sorts first because book2 is compared against book1.
     */
    public static class TopThenRecentComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            RecommendBooks book1 = (RecommendBooks) arg0;
            RecommendBooks book2 = (RecommendBooks) arg1;

            if ((book1.isTop && book2.isTop) || (!book1.isTop && !book2.isTop))
                return book2.recentReadingTime.compareTo(book1.recentReadingTime);

            // At this point exactly one of the two has isTop set, and -1 puts book1 first when it
            // is that one.
            return book1.isTop ? -1 : 1;
        }
    }

    /**
     * Orders by the same rules: isTop first, then the later recentReadingTime first.
     */
    public static class BookRecencyComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            RecommendBooks book1 = (RecommendBooks) arg0;
            RecommendBooks book2 = (RecommendBooks) arg1;

            if ((book1.isTop && book2.isTop) || (!book1.isTop && !book2.isTop))
                return book2.recentReadingTime.compareTo(book1.recentReadingTime);

            return book1.isTop ? -1 : 1;
        }
    }
}
