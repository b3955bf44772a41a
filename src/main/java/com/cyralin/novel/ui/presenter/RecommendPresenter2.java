/*
 * Loads book recommendations for a RecommendContract.View: a full recommendation list, and a shelf
 * recommendation list shown next to the user's shelf books. Both requests send device parameters
 * without a user id plus the token through ApiClient.enqueueWithRetry, and results reach the view
 * only while it is non-null. A third method sends an in-app active log for entering the shelf.
 */
package com.cyralin.novel.ui.presenter;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.RecommendBookBean;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.contract.RecommendContract;
import com.cyralin.novel.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendPresenter2 {
  private RecommendContract.View recommendView;
  /**
   * Neither value is changed in this class, so every request asks for page 0 with size 99999.
   */
  private int pageSize = 99999;
  private int pageNum = 0;

  public RecommendPresenter2(RecommendContract.View recommendView) {
    this.recommendView = recommendView;
  }

  /**
   * isLoad is passed unchanged to showBooks. A null or empty list hides the loading state and
   * shows nothing else; an exception while building the request is only printed.
   */
  public void loadRecommendBooks(final boolean isLoad) {
    try {
      ApiService service = ApiClient.createSyncService(ApiService.class);

      Map<String, String> params = DeviceInfo.getParamsWithoutUid();

      params.put("pgnum", pageNum + "");
      params.put("pgsize", pageSize + "");
      params.put("mf_token", DeviceInfo.getToken());
      ApiClient.enqueueWithRetry(0, service.getRecommendBooks(ApiUrls.RECOMMEND_BOOKS_URL, params),new ApiClient.ApiCallback<RecommendBookBean>() {
        @Override
        public void onSuccess(RecommendBookBean recommendBookBean) {
          if (recommendView != null) {
            recommendView.hideLoading();
            List<RecommendBooks> recommendBooks = recommendBookBean.getData();
            if (recommendBooks == null || recommendBooks.size() <= 0) return;
            recommendView.showBooks(recommendBooks, isLoad);
          }
        }

        @Override
        public void onError(String error) {
          if (recommendView != null) {
            recommendView.showError();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With showDefault set, shelf recommendations are fetched and shown with the shelf books, and an
   * empty answer falls back to the empty-shelf view; without it the empty-shelf view is shown at
   * once with no request.
   */
  public void loadShelfBooks(List<RecommendBooks> books, final boolean showDefault) {
    // A shelf that never held a book has no list yet.
    final List<RecommendBooks> shelfBooks = books == null ? new ArrayList<RecommendBooks>() : books;
    if (showDefault) {
      try {
        ApiService service = ApiClient.createSyncService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.enqueueWithRetry(0, service.getShelfRecommendBooks(ApiUrls.SHELF_RECOMMEND_URL, params),new ApiClient.ApiCallback<RecommendBookBean>() {
          @Override
          public void onSuccess(RecommendBookBean recommendBookBean) {
            if (recommendView != null) {
              recommendView.hideLoading();
              List<RecommendBooks> recommendBooks = recommendBookBean.getData();
              if (recommendBooks != null && recommendBooks.size() > 0) {
                recommendView.showShelfRecommend(recommendBooks, shelfBooks, showDefault);
              } else {
                recommendView.showEmptyShelf(shelfBooks, showDefault);
              }
            }
          }

          @Override
          public void onError(String error) {
            if (recommendView != null) {
              recommendView.showError();
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      if (recommendView != null) {
        recommendView.showEmptyShelf(shelfBooks, showDefault);
      }
    }
  }

  public void reportShelfEntry(){
    ActiveLogInfo activeLogInfo = new ActiveLogInfo();
    // Marked in-app by isoutlink 0 with a fixed urlto; no book or section is set.
    activeLogInfo.isoutlink = "0";
    activeLogInfo.urlto = "shujia";
    ReportManager.getInstance().sendActiveLog(activeLogInfo);
  }
}
