/*
 * Declares what RecommendPresenter2 calls on the bookshelf screen: closing the refresh header,
 * delivering the server shelf list or a failure, and the promoted-books block with or without
 * server data.
 */
package com.cyralin.novel.ui.contract;

import com.cyralin.novel.model.RecommendBooks;

import java.util.List;

/**
 * The bookshelf (BookRecommendFragment) as RecommendPresenter2 drives it.
 */
public interface RecommendContract {

  /**
   * showShelfRecommend and showEmptyShelf both carry the shelf books and showDefault, so the
   * screen can build the promotion block on either path.
   */
  interface View {
    /** The shelf's list answered; the pull-to-refresh header closes. */
    void hideLoading();

    /** The server's shelf list, to be merged with the local one. */
    void showBooks(List<RecommendBooks> books, boolean refreshing);

    /** The request failed. */
    void showError();

    /** Books to promote on the shelf, from the server. */
    void showShelfRecommend(List<RecommendBooks> recommendBooks, List<RecommendBooks> shelfBooks, boolean showDefault);

    /** No promoted books from the server: the shelf promotes from its local table. */
    void showEmptyShelf(List<RecommendBooks> shelfBooks, boolean showDefault);
  }
}
