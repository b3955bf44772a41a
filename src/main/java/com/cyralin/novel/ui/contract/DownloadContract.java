/*
 * Declares the two outcomes of one chapter download, which DownloadPresenter reports back to the
 * download service.
 */
package com.cyralin.novel.ui.contract;

import com.cyralin.novel.bean.DownLoadChapterDetail;

/**
 * The chapter download (download.DownloadFileService) and its presenter (DownloadPresenter).
 */
public interface DownloadContract {

    interface View {
        /** id: the download type; size: the chapter's number; name: the book id. */
        void onChapterDownloadFailed(int id, int size, String name);

        /**
         * Called only for an answer that is a success and carries a data part.
         */
        void onChapterDownloaded(int size, String name, int chapterid, DownLoadChapterDetail dowloadData);
    }
}
