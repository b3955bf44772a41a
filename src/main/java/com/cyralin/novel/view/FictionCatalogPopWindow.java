/*
 * Chapter catalog popup that forwards user actions to a PopWindowListener. An item click passes
 * the tapped adapter position, and the title bar's left button reports an event and then
 * dismisses. Every dismissal notifies the listener after the popup closes.
 */
package com.cyralin.novel.view;

import android.widget.PopupWindow;

import com.cyralin.novel.adapter.ChapterListAdapter;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.view.widget.TitleBar;

import java.util.List;

public class FictionCatalogPopWindow extends PopupWindow implements ChapterListAdapter.ItemClickListener, TitleBar.LeftBtnOnClickListener {

    private PopWindowListener listener;

    TitleBar titleBar;
    /**
     * CatalogOrderClickListener reverses this list in place. After a reversal, the positions sent
     * to onChapterSelected count in the reversed order.
     */
    List<Chapters> chapters;
    boolean isReversed;
    ChapterListAdapter chapterAdapter;

    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            listener.onChapterSelected(position);
        }
    }

    @Override
    public void onLeftButtonClick() {
        ReportManager.getInstance().reportEvent("63");
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setPopWindowListener(PopWindowListener listener) {
        this.listener = listener;
    }

    public interface PopWindowListener {
        void onChapterSelected(int position);
        void onDismiss();
    }
}
