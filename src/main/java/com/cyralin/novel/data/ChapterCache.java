/*
 * Gathers several reader caches behind one instance. Search history and read-chapter numbers are
 * stored as whole objects in PreferenceHelper under fixed keys, and table-of-contents entries live
 * in a context-based CacheManager. Chapter text goes to per-book files located by
 * FileUtils.getCacheFile, always passing through CommonUtils.encode before it is written.
 * getCacheSize totals the book, chapter and cache data directories.
 */
package com.cyralin.novel.data;

import android.content.Context;

import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.LogUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.PathConfig;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.io.File;
import java.util.List;

public class ChapterCache {
    private static ChapterCache instance;

    public static ChapterCache getInstance() {
        if (instance == null) {
            instance = new ChapterCache();
        }

        return instance;
    }

    public List<String> getSearchHistory() {
        return PreferenceHelper.getInstance().getObject(searchHistoryKey(), List.class);
    }

    public void saveSearchHistory(Object historyList) {
        PreferenceHelper.getInstance().putObject(searchHistoryKey(), historyList);
    }

    private String searchHistoryKey() {
        return "searchHistory";
    }

    /**
     * getReadChapterNums and saveReadChapterNums share one key, so a save replaces the whole
     * stored list.
     */
    public List<Integer> getReadChapterNums() {
        return PreferenceHelper.getInstance().getObject(readChapterNumKey(), List.class);
    }

    public void saveReadChapterNums(Object readChapterNums) {
        PreferenceHelper.getInstance().putObject(readChapterNumKey(), readChapterNums);
    }

    private String readChapterNumKey() {
        return "task_reader_chapter_num";
    }


    public void removeBookToc(Context context, String bookId) {
        CacheManager.getInstance(context).remove(bookTocKey(bookId));
    }

    private String bookTocKey(String bookId) {
        // The key is the book id plus "-bookToc", and removeBookToc deletes only that entry.
        return bookId + "-bookToc";
    }

    // region chapter

    /**
     * 返回指定章节缓存文件
     *
     * @param bookId  图书的唯一id
     * @param chapter 章节号
     * @return 文件，不存在或过小时为null
     */
    public File getChapterFile(String bookId, int chapter) {
        File file = FileUtils.getCacheFile(bookId, chapter);
        // Files of 50 bytes or fewer count as missing: a 50-byte file gives null, while a 51-byte
        // file is returned.
        return (file != null && file.length() > 50L) ? file : null;
    }

    /**
     * 缓存章节内容
     *
     * @param bookId      图书的唯一id
     * @param chapter     章节号
     * @param readChapter 章节内容
     */
    public void cacheChapter(String bookId, int chapter, ChapterRead readChapter) {
        File cacheFile = FileUtils.getCacheFile(bookId, chapter);
        if (!cacheFile.exists()) {
            FileUtils.ensureFile(cacheFile);
        }

        // ensureFile may still fail to create the file, so this second check returns before any
        // encoding or handoff to AutoBuyManager.
        if (!cacheFile.exists()) {
            LogUtils.logDebug("file not exists");
            return;
        }

        String content = CommonUtils.encode(readChapter.getContent());
        // AutoBuyManager receives the encoded content for every chapter, limit-free or not; only
        // the disk write below is skipped.
        AutoBuyManager.getInstance().cacheContent(chapter, content);
        if(!readChapter.isLimitFree()){
            // 非限免章节才写入本地缓存
            FileUtils.writeStringToFile(cacheFile.getAbsolutePath(), content);
        }
    }

    /**
     * Keeps a downloaded chapter's text in its cache file (download.DownloadFileService), as
     * cacheChapter keeps a fetched one, so the reader opens it without the network.
     */
    public void saveChapter(File cacheFile, int chapter, String content) {
        FileUtils.ensureFile(cacheFile);
        FileUtils.writeStringToFile(cacheFile.getAbsolutePath(), CommonUtils.encode(content));
    }

    // endregion

    // region other
    public synchronized String getCacheSize() {
        // If a directory size lookup throws, the sizes added before it are still formatted and
        // returned.
        long size = 0;
        try {
            File cacheDataFile = new File(PathConfig.getCacheDir(), "data");
            size += FileUtils.getDirSize(cacheDataFile.getAbsolutePath());
            size += FileUtils.getDirSize(PathConfig.getBookDir());
            size += FileUtils.getDirSize(PathConfig.getChapterDir());
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
        return FileUtils.formatSize(size);
    }
    // endregion
}
