package com.cyralin.novel.base;

/**
 * Holds the view it drives; detachView releases it.
 */
public class RxPresenter<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {
    protected T view;

    @Override
    public void detachView() {
        view = null;
    }
}
