/*
 * Keeps the local collection of recommended books in step with the server for a logged-in user.
 * uploadUnsyncedBooks, addBooks and removeBooks turn book ids into comma-joined strings and all
 * send them through postCollection, which posts an add list (ibids) or a delete list (dbids).
 * After a successful insert, postCollection marks every local collection entry as synchronous, and
 * that isSynchronous flag is what uploadUnsyncedBooks uses to pick books. fetchRecommendBooks asks
 * for the whole server list in one page and passes it to saveRecommendBooks, which stores books
 * not yet on the shelf through BookDataManager inside AsyncUtils.runAsync. Network failures are
 * only logged or ignored, so callers never get a result back.
 */
package com.cyralin.novel.data;

import android.text.TextUtils;

import com.cyralin.novel.bean.CollectionsBean;
import com.cyralin.novel.bean.RecommendBookBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LogUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 负责推荐本的同步(同步，上传，拉取)
 */
public class RecommendBookSync {

    private static RecommendBookSync instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RecommendBookSync getInstance() {
        if (instance == null) {
            instance = new RecommendBookSync();
        }
        return instance;
    }

    /**
     * Sends every collection book whose isSynchronous is false as one add request. Nothing is sent
     * when the user is logged out, the collection is null or empty, or every book is already
     * synchronous. The id and type lists stay aligned by position, and an empty type is written as
     * the literal text "null". For example, book 12 with type "a" and book 34 with no type give
     * "12,34" and "a,null".
     */
    public void uploadUnsyncedBooks() {
        if (LoginUtils.isLoggedIn()) {
            List<RecommendBooks> recommendBooks = BookDataManager.getInstance().getCollection();
            StringBuffer stringBuffer = new StringBuffer();
            StringBuffer type_stringBuffer = new StringBuffer();
            if (recommendBooks != null && recommendBooks.size() > 0) {
                for (RecommendBooks book : recommendBooks) {
                    if (!book.isSynchronous) {
                        stringBuffer.append(book.getBookid()).append(",");
                        type_stringBuffer.append(TextUtils.isEmpty(book.getRecommendtype()) ?"null" : book.getRecommendtype()).append(",");
                    }
                }
                String dataStr = stringBuffer.toString();
                if (!TextUtils.isEmpty(dataStr)) {
                    if (dataStr.length() > 0) {
                        // Drops the trailing comma that the loop leaves behind.
                        dataStr = dataStr.substring(0, dataStr.length() - 1);
                    }
                    String str = type_stringBuffer.toString();
                    // With only one unsynced book no comma remains, so postCollection sends the
                    // value as recommendtype rather than recommendtypes.
                    if (str.length() > 0) {
                        str = str.substring(0, str.length() - 1);
                    }
                    postCollection(dataStr, null,str);
                }
            }
        }
    }

    /**
     * 拉取推荐好书 + 本地化
     */
    public void fetchRecommendBooks() {
        try {
            ApiService service = ApiClient.createService(ApiService.class);
            Map<String, String> param = DeviceInfo.getParamsWithoutUid();
            // A pgnum of 0 with a pgsize of 99999 asks for the whole list in one page. Any
            // exception thrown while building the call is printed and swallowed.
            param.put("pgnum", "0");
            param.put("pgsize", "99999");
            param.put("mf_token", DeviceInfo.getToken());
            ApiClient.enqueueWithRetry(0, service.getRecommendBooks(ApiUrls.RECOMMEND_BOOK_LIST, param), new ApiClient.ApiCallback<RecommendBookBean>() {

                @Override
                public void onSuccess(RecommendBookBean result) {
                    List<RecommendBooks> recommendBooksList = result.getData();
                    // When the data is null or empty, local storage is left untouched. Books that
                    // are missing from the server list are never removed locally.
                    if (recommendBooksList != null && recommendBooksList.size() > 0) {
                        saveRecommendBooks(recommendBooksList);
                    }
                }

                @Override
                public void onError(String errCode) {
                    LogUtils.logDebug("sync cache fail  errCode: " + errCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //把服务器上拉取的数据放到本地
    private void saveRecommendBooks(List<RecommendBooks> recommendeBooks) {
        List<RecommendBooks> saveBooks = BookDataManager.getInstance().getShelfBooks();
        final List<RecommendBooks> addBooks = new ArrayList<>();
        if (recommendeBooks != null && recommendeBooks.size() > 0) {
            if (saveBooks != null) {
                // Walks the server list from the end, so addBooks and the later addToRecommend
                // calls run in reverse server order. Each server book object gets isSynchronous
                // set, even one already on the shelf.
                for (int i = recommendeBooks.size() - 1; i >= 0; i--) {
                    RecommendBooks books = recommendeBooks.get(i);
                    books.isSynchronous = true;
                    // The match uses List.contains, so it depends on how RecommendBooks.equals
                    // compares books.
                    if (!saveBooks.contains(books)) {
                        // A newly added book starts with its chapterkey equal to its endkey.
                        books.setChapterkey(books.getEndkey());
                        addBooks.add(books);
                    }
                }
            } else {
                // When there is no shelf list at all, every server book is added.
                for (RecommendBooks book : recommendeBooks) {
                    book.setChapterkey(book.getEndkey());
                }
                addBooks.addAll(recommendeBooks);
            }

            if (addBooks.size() > 0) {
                // convert does the storing and returns null, so onResult has nothing to handle.
                AsyncUtils.runAsync(addBooks, new AsyncUtils.Callback2<List<RecommendBooks>, String>() {
                    @Override
                    public String convert(List<RecommendBooks> recommendBooks) {
                        for (RecommendBooks book : recommendBooks) {
                            // Each book is stamped with the current time to the millisecond before
                            // it is stored.
                            book.recentReadingTime=DateFormatUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
                            BookDataManager.getInstance().addToRecommend(book);
                        }
                        return null;
                    }

                    @Override
                    public void onResult(String s) {

                    }
                });
            }
        }
    }

    /**
     * 增加书
     */
    public void addBooks(String bookIds,String recommendType) {
        // bookIds is passed through unchanged, so it must already be comma-joined. A recommendType
        // that contains a comma is sent as recommendtypes.
        if (LoginUtils.isLoggedIn()) {
            postCollection(bookIds, null,recommendType);
        }
    }


    /**
     * 移除多本书
     */
    public void removeBooks(List<RecommendBooks> recommendeBooks) {
        // Joins the ids and strips the trailing comma. Passing an empty type means no type
        // parameter is sent.
        if (LoginUtils.isLoggedIn()) {
            StringBuffer stringBuffer = new StringBuffer();
            if (recommendeBooks != null && recommendeBooks.size() > 0) {
                for (RecommendBooks book : recommendeBooks) {
                    stringBuffer.append(book.getBookid()).append(",");
                }
                String dataStr = stringBuffer.toString();
                dataStr = dataStr.substring(0, dataStr.length() - 1);
                postCollection(null, dataStr,"");
            }
        }
    }


    private void postCollection(String addStr, String delStr,String recommendeType) {
        try {
            ApiService service = ApiClient.createService(ApiService.class);
            Map<String, String> param = DeviceInfo.getParamsWithoutUid();
            // Only non-empty strings become parameters, so a call with both lists empty still
            // posts the device parameters and the token.
            if (!TextUtils.isEmpty(addStr)) param.put("ibids", addStr);//添加的bookid
            if (!TextUtils.isEmpty(delStr)) param.put("dbids", delStr);//删除的bookid
            if (!TextUtils.isEmpty(recommendeType)) {
                if(recommendeType.contains(",")){
                    param.put("recommendtypes",recommendeType);
                }else{
                    param.put("recommendtype",recommendeType);
                }
            }
            param.put("mf_token", DeviceInfo.getToken());
            ApiClient.enqueueWithRetry(0, service.updateCollections(ApiUrls.COLLECTION_UPDATE, param), new ApiClient.ApiCallback<CollectionsBean>() {
                @Override
                public void onSuccess(CollectionsBean result) {
                    // The returned backhaul value is stored under "collectbackhaul" after every
                    // success, whether the request added or deleted books.
                    PreferenceHelper.getInstance().putString("collectbackhaul",result.getBackhaul());//记录最新收藏回话
                    // After an accepted insert, every book in the local collection is marked
                    // synchronous and saved, not only the ids that were just sent.
                    if (!TextUtils.isEmpty(addStr) && result.isInsert()) {
                        List<RecommendBooks> recommendBooksList = BookDataManager.getInstance().getCollection();
                        for (RecommendBooks book : recommendBooksList) {
                            book.isSynchronous = true;
                        }
                        BookDataManager.getInstance().saveCollection(recommendBooksList);
                    }
                }

                @Override
                public void onError(String errCode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
