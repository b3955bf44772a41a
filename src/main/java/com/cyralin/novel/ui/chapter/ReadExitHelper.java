/*
 * Shows one add-to-shelf dialog for the book being read. On confirmation it saves the book to the
 * collection with its last-read chapter, recommendation type and reading time. Both entry points
 * go through show(), and the finish flag decides whether the activity closes after either button.
 * The dialog is kept in a field, so a second request while it is showing is ignored and release()
 * can dismiss it.
 */
package com.cyralin.novel.ui.chapter;

import android.app.Activity;
import android.view.View;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.model.BookUpdateStatusInfo;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.CommonDialog;

import java.util.List;

/**
 * Asks to put a book that is not on the shelf there: when the reader is left (showExitDialog, the
 * reader then closes either way) and while reading, e.g. after a subscription (showTimedExitDialog,
 * the reader stays).
 */
public class ReadExitHelper {

    private final Activity activity;
    private final ActiveLogInfo logInfo;
    /**
     * The dialog currently or last shown; it is null before the first show and after release().
     */
    private CommonDialog dialog;

    public ReadExitHelper(Activity activity, ActiveLogInfo logInfo) {
        this.activity = activity;
        this.logInfo = logInfo;
    }

    public void showExitDialog(RecommendBooks book, int currentChapter, List<Chapters> chapters, String key) {
        show(book, currentChapter, chapters, key, true);
    }

    public void showTimedExitDialog(RecommendBooks book, int currentChapter, List<Chapters> chapters) {
        show(book, currentChapter, chapters, null, false);
    }

    /**
     * key: the chapter read last (its rowkey); null takes currentChapter's (1-based) from chapters.
     */
    private void show(final RecommendBooks book, int currentChapter, List<Chapters> chapters, String key,
                      final boolean finish) {
        // Nothing is shown for an activity that is closing, or while a dialog from an earlier call
        // is still up.
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        // currentChapter is 1-based and checked against 1..size, e.g. 3 reads chapters.get(2).
        // Zero or an out-of-range value leaves key null, and the book keeps its stored chapter
        // key.
        if (key == null && currentChapter > 0 && currentChapter <= chapters.size()) {
            key = chapters.get(currentChapter - 1).getRowkey();
        }
        // Copied into a final local so the anonymous listener can read it.
        final String chapterKey = key;
        dialog = new CommonDialog(activity);
        dialog.init().setMessage(activity.getString(R.string.add_to_shelf_ask)).setTitleVisibility(View.GONE)
                .setLeftText(activity.getString(R.string.cancel)).setRightText(activity.getString(R.string.add_to_shelf))
                .setupButtons()
                .setDialogClickListener(new CommonDialog.DialogClickListener() {
                    @Override
                    public void onDialogClickListener(int id) {
                        // Dismissed first so the dialog is gone before any finish() below.
                        dialog.dismissDialog();
                        if (id == R.id.text_right) {
                            addToShelf(book, chapterKey);
                        }
                        // Runs for both buttons, so leaving the reader does not depend on the
                        // choice made.
                        if (finish) {
                            activity.finish();
                        }
                    }
                }).showDialog();
    }

    private void addToShelf(RecommendBooks book, String chapterKey) {
        if (chapterKey != null) {
            book.setChapterkey(chapterKey);
        }
        // A recommendation type already on the book is kept. The log's type fills it only when the
        // book has none.
        if (logInfo != null && book.getRecommendtype() == null) {
            book.setRecommendtype(logInfo.recommendtype);
        }
        book.recentReadingTime = DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
        // The update message (status 0, posted under id 1) and the toast go out only when
        // addToCollection returns true.
        if (BookDataManager.getInstance().addToCollection(book)) {
            BookUpdateStatusInfo info = new BookUpdateStatusInfo();
            info.bookId = book.getBookid();
            info.status = 0;
            MessageHub.getInstance().postData(1, info);
            ToastUtils.showToast(R.string.add_to_shelf_done);
        }
        // The action report is sent whether or not the book was added.
        ReportManager.getInstance().reportAction(null, null, "17", book.getBookid(), chapterKey);
    }

    /**
     * Dismisses a showing dialog and drops the reference, so a later show() builds a new one.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissDialog();
        }
        dialog = null;
    }
}
