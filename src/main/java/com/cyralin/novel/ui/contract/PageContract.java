/*
 * Declares the reading screen's callbacks and the reader menu's toggle callbacks. Each interface
 * has abstract methods the screen implements, plus default methods under the presenter's names
 * that only forward to them. A screen therefore writes just the abstract ones. Some defaults share
 * a target: showChapterContent and showSubscribeSuccess both end in showChapterRead.
 */
package com.cyralin.novel.ui.contract;

import android.app.Activity;
import android.content.Context;

import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.ChapterReadBean;
import com.cyralin.novel.bean.ChaptersBean;

/**
 * The reading page and its presenter (ChapterPresenter). The presenter calls the view and the
 * menu listener under its own names; each points at the screen's method for the same step.
 */
public interface PageContract {

    interface View {
        void showChapterList(ChaptersBean chaptersBean);

        void onChapterListRefreshed(ChaptersBean chaptersBean);

        void showChapterRead(ChapterReadBean chapterReadBean, int requestPosition, boolean fromVip);

        void openChapter(int requestPosition);

        void reopenChapter(int requestPosition);

        void onRequestComplete();

        void onChapterListFailed();

        void onBuyComplete();

        void refreshPage();

        Activity getActivity();

        void setActivityDetail(ActivityDetiaData activityData);

        void showChargePopup();

        default void showChapters(ChaptersBean chaptersBean) {
            showChapterList(chaptersBean);
        }

        default void appendChapters(ChaptersBean chaptersBean) {
            onChapterListRefreshed(chaptersBean);
        }

        /**
         * sync is handed to showChapterRead as its fromVip argument.
         */
        default void showChapterContent(ChapterReadBean chapterReadBean, int position, boolean sync) {
            showChapterRead(chapterReadBean, position, sync);
        }

        /**
         * Same target as showChapterContent, so a subscribed chapter is displayed exactly like a
         * freshly loaded one.
         */
        default void showSubscribeSuccess(ChapterReadBean chapterReadBean, int position, boolean sync) {
            showChapterRead(chapterReadBean, position, sync);
        }

        /** The chapter's text could not be had: it opens with the engine's retry state. */
        default void showChapterError(int position) {
            openChapter(position);
        }

        /** A purchase that failed: the chapter opens again with its pay panel. */
        default void markBuyFailed(int position) {
            reopenChapter(position);
        }

        default void showLoadError() {
            onChapterListFailed();
        }

        default void hideProgress() {
            onRequestComplete();
        }

        default void showBuyError() {
            onBuyComplete();
        }

        /** A neighbour chapter finished loading (whatever the name says): the page redraws. */
        default void onPreloadFailed() {
            refreshPage();
        }

        default void showLowBalance() {
            showChargePopup();
        }

        default void showActivityDetail(ActivityDetiaData activityData) {
            setActivityDetail(activityData);
        }

        /**
         * Defaults to the activity, so implementing getActivity also supplies the Context.
         */
        default Context getContext() {
            return getActivity();
        }
    }

    /**
     * Adds nothing to View and only gives the reading screen its own type.
     */
    interface ReadView extends View {
    }

    /** The reader menu's toggles (AutoSubscribeView). */
    interface Listener {
        void setSubscribed(boolean subscribed);

        void onSubscribeResult(boolean subscribed, boolean autoSubscribed);

        void onUnsubscribeResult(boolean subscribed, boolean autoSubscribed);

        void promptSubscribe();

        void setNotifyChecked(boolean notifyChecked);

        void onNotifyResult(boolean notifyChecked, boolean autoSubscribed);

        void onNotifyOffResult(boolean notifyChecked, boolean autoSubscribed);

        default void onSubscribeStateLoaded(boolean subscribed) {
            setSubscribed(subscribed);
        }

        /**
         * The boolean named error is handed on unchanged in the second position. The remove,
         * open-tips and close-tips forwards do the same.
         */
        default void onAddSubscribeChanged(boolean subscribed, boolean error) {
            onSubscribeResult(subscribed, error);
        }

        default void onRemoveSubscribeChanged(boolean subscribed, boolean error) {
            onUnsubscribeResult(subscribed, error);
        }

        default void onOpenTipsChanged(boolean notifyChecked, boolean error) {
            onNotifyResult(notifyChecked, error);
        }

        default void onCloseTipsChanged(boolean notifyChecked, boolean error) {
            onNotifyOffResult(notifyChecked, error);
        }

        default void onTipsStateLoaded(boolean notifyChecked) {
            setNotifyChecked(notifyChecked);
        }

        /** After a purchase: a book not on the shelf asks to be added. */
        default void onBuySuccess() {
            promptSubscribe();
        }
    }
}
