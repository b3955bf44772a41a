/*
 * Handles the title bar's right button by flipping the catalog's chapter order. It toggles
 * isReversed, relabels the button for the other order, reports an event, reverses the list in
 * place and refreshes the adapter.
 */
package com.cyralin.novel.view;

import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.Collections;

// 切换目录的正序/倒序
class CatalogOrderClickListener implements TitleBar.RightBtnOnClickListener {
    FictionCatalogPopWindow popWindow;

    @Override
    public void onRightButtonClick() {
        // An empty list leaves both the order flag and the label unchanged.
        if (!CommonUtils.isEmpty(popWindow.chapters)) {
            popWindow.isReversed = !popWindow.isReversed;
            popWindow.titleBar.setRightBtnText(popWindow.isReversed ? "正序↑" : "倒序↓");
            ReportManager.getInstance().reportEvent(popWindow.isReversed ? "128" : "129");
            Collections.reverse(popWindow.chapters);
            popWindow.chapterAdapter.notifyDataSetChanged();
        }
    }
}
