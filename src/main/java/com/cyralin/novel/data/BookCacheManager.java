/*
 * Stores ChapterRead and BookSubscribleChoice objects by caller-supplied key through a
 * CacheManager rooted at the chapter directory, and wipes the on-disk caches. Chapters and
 * subscribe choices share that one directory and key space. A key saved by one kind therefore
 * overwrites the other, and removeChapter deletes either kind. Store and read methods are
 * synchronized on the instance, and readers return null without calling CacheManager when the
 * directory does not exist yet.
 */
package com.cyralin.novel.data;

import com.cyralin.novel.bean.BookSubscribleChoice;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.PathConfig;

import java.io.File;

public class BookCacheManager {
    private static BookCacheManager instance;

    public static BookCacheManager getInstance() {
        if (instance == null) {
            instance = new BookCacheManager();
        }

        return instance;
    }

    public synchronized void saveChapter(String key, ChapterRead chapterRead) {
        CacheManager cacheManager = CacheManager.getInstance(new File(PathConfig.getChapterDir()));
        cacheManager.putObject(key, chapterRead);
    }

    public synchronized ChapterRead getChapter(String key) {
        File dir = new File(PathConfig.getChapterDir());
        ChapterRead chapter =  dir.exists() ?
                (ChapterRead)CacheManager.getInstance(dir).getObject(key) : null;
        return chapter;
    }

    /**
     * Any exception is printed and swallowed. A failure on the chapter directory therefore skips
     * deleting the book and cache data directories.
     */
    public void clearAll() {
        try {
            File file = new File(PathConfig.getChapterDir());
            FileUtils.deleteRecursively(file);
            FileUtils.deleteRecursively(new File(PathConfig.getBookDir()));
            FileUtils.deleteRecursively(new File(PathConfig.getCacheDir(), "data"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveSubscribeChoice(String key, BookSubscribleChoice chapterRead) {
        CacheManager cacheManager = CacheManager.getInstance(new File(PathConfig.getChapterDir()));
        cacheManager.putObject(key, chapterRead);
    }

    public synchronized void removeChapter(String key){
        CacheManager cacheManager = CacheManager.getInstance(new File(PathConfig.getChapterDir()));
        cacheManager.remove(key);
    }

    public synchronized BookSubscribleChoice getSubscribeChoice(String key) {
        File dir = new File(PathConfig.getChapterDir());
        BookSubscribleChoice choice =  dir.exists() ?
                (BookSubscribleChoice)CacheManager.getInstance(dir).getObject(key) : null;
        return choice;
    }

}
