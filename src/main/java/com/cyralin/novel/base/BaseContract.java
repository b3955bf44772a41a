/*
 * Pairs a presenter that can release its view with a view that can show and hide loading.
 */
package com.cyralin.novel.base;

public interface BaseContract {


    //基类presenter
    interface BasePresenter<T> {
        void detachView();
    }

    //基类view
    interface BaseView {
        void showLoading();

        void hideLoading();
    }
}
