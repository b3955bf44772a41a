/*
 * Turns a download request into callback calls: onStart once, then onRequestChapter for each
 * chapter number, in the map's key order.
 */
package com.cyralin.novel.download;

import java.util.Map;

/**
 * Starts the download of one entry of DownloadFileService's list (a chapter's number and the file
 * named for it): the service asks the server for the chapter and reports back when it is saved.
 */
public class ChapterDownloader {

    private final DownloadCallback callback;

    public ChapterDownloader(DownloadCallback callback) {
        this.callback = callback;
    }

    public void download(int type, String bookId, Map<Integer, String> chapter) {
        callback.onStart();
        // An empty map produces onStart alone, with no chapter requests.
        for (Integer chapterNumber : chapter.keySet()) {
            callback.onRequestChapter(type, bookId, chapterNumber);
        }
    }
}
