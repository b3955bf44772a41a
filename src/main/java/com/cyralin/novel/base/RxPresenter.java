package com.cyralin.novel.base;

/**
 * Holds the view it drives; nothing is bound or released here.
 */
public class RxPresenter<T extends BaseContract.BaseView> implements BaseContract.BasePresenter<T> {
    protected T view;
}
