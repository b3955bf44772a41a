/*
 * Defines the four events a download reports, from its start through each chapter request to
 * completion or error.
 */
package com.cyralin.novel.download;

/**
 * ChapterDownloader's steps, which DownloadFileService answers: size is the download type (1000-1004),
 * name the book id, chapterid the chapter's number (from 1).
 */
public interface DownloadCallback {

    void onStart();

    void onRequestChapter(int size, String name, int chapterid);

    void onChapterDone(int size, String url);

    void onError(String url);
}
