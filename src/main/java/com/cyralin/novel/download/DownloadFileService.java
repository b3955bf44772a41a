package com.cyralin.novel.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.DownLoadChapterDetail;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.config.AppConstants;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.ui.contract.DownloadContract;
import com.cyralin.novel.ui.presenter.DownloadPresenter;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.view.AcivityWindowView;
import com.cyralin.novellibrary.util.CryptoUtils;
import com.cyralin.novellibrary.utils.DigestUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novel.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadFileService extends Service implements DownloadContract.View, Observer {

    private final IBinder binder = new DownloadBinder();
    private DownloadPresenter presenter;
    private List<Map<Integer, String>> downloadList = new ArrayList<>();
    private List<Chapters> chapters = new ArrayList<>();
    public static int downloadType;
    public interface CacheListener {
        void onCacheUpdate(int type);
    }

    CacheListener cacheListener = null;
    boolean hasCacheListener = false;

    public List<Map<Integer, String>> getDownloadList() {
        return downloadList;
    }

    private String bookId;
    public String getBookId() {
        return bookId;
    }

    public void setChapters(List<Chapters> chapters){
        this.chapters = chapters;
    }

    public void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
        hasCacheListener = true;
    }

    public void removeCacheListener(){
        hasCacheListener = false;
        cacheListener = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MessageHub.getInstance().deleteObserver(this);
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        presenter = new DownloadPresenter(this);
        MessageHub.getInstance().addObserver(this);
        return binder;
    }

    /**
     * 观察者模式，当flag有值代表有订阅的消息到来
     *
     * @param o
     * @param flag
     */
    @Override
    public void update(Observable o, Object flag) {
        if (flag == null) {
        } else if (((NotifyMsgBean) flag).getCode() == 30) {
            //清除正在加载标志
            GlobalVariable.setStateOn(true);
            downloadType = -1;
            if (downloadList != null) {
                downloadList.clear();
            }
        }
    }

    /**
     * 开启下载任务
     * @param type 下载类型
     * @param bookId 书的唯一标示
     */
    public void startDownload(int type, String bookId) {
        this.bookId = bookId;
        downloadType = type;
        long time = Long.MAX_VALUE - CommonUtils.parseLong(bookId);
        prepareDownloadList(time,type);
        download(type,bookId);
    }

    /**
     * 按下载类型准备待下载的章节文件列表
     * @param time
     */
    private void prepareDownloadList(long time,int downLoadType) {
        if(!CommonUtils.isEmpty(chapters)){
            if (downLoadType == 1000) {
                downloadList.clear();
                for (int i = 0; i < AcivityWindowView.freeChapterCount && i < chapters.size(); i++) {
                    Map<Integer, String> map = new HashMap<>();
                    String key = DigestUtils.digest(time + "\u0001" + chapters.get(i).getRowkey())
                            .toUpperCase();
                    String value = AppConstants.CHAPTER_CACHE_DIR + key + ".data";
                    map.put(i + 1, value);
                    downloadList.add(map);
                }
            } else if (downLoadType == 1001) {
                downloadList.clear();
                for (int i = AcivityWindowView.freeChapterCount; i < (AcivityWindowView.freeChapterCount + GlobalVariable.pageCountLimit) && i < chapters.size(); i++) {
                    Map<Integer, String> map = new HashMap<>();
                    String key = DigestUtils.digest(time + "\u0001" + chapters.get(i).getRowkey())
                            .toUpperCase();
                    String value = AppConstants.CHAPTER_CACHE_DIR + key + ".data";
                    map.put(i + 1, value);
                    downloadList.add(map);
                }
            }else if (downLoadType == 1002) {
                downloadList.clear();
                for (int i = AcivityWindowView.freeChapterCount+GlobalVariable.pageCountLimit; i < (AcivityWindowView.freeChapterCount+GlobalVariable.pageCountLimit+GlobalVariable.pageCountMax) && i < chapters.size(); i++) {
                    Map<Integer, String> map = new HashMap<>();
                    String key = DigestUtils.digest(time + "\u0001" + chapters.get(i).getRowkey())
                            .toUpperCase();
                    String value = AppConstants.CHAPTER_CACHE_DIR + key + ".data";
                    map.put(i + 1, value);
                    downloadList.add(map);
                }
            }else if (downLoadType == 1003) {
                downloadList.clear();
                for (int i = AcivityWindowView.freeChapterCount+GlobalVariable.pageCountLimit+GlobalVariable.pageCountMax; i < chapters.size(); i++) {
                    Map<Integer, String> map = new HashMap<>();
                    String key = DigestUtils.digest(time + "\u0001" + chapters.get(i).getRowkey())
                            .toUpperCase();
                    String value = AppConstants.CHAPTER_CACHE_DIR + key + ".data";
                    map.put(i + 1, value);
                    downloadList.add(map);
                }
            }else if (downLoadType == 1004) {
                downloadList.clear();
                for (int i = 0; i < chapters.size(); i++) {
                    Map<Integer, String> map = new HashMap<>();
                    String key = DigestUtils.digest(time + "\u0001" + chapters.get(i).getRowkey())
                            .toUpperCase();
                    String value = AppConstants.CHAPTER_CACHE_DIR + key + ".data";
                    map.put(i + 1, value);
                    downloadList.add(map);
                }
            }
        }
    }

    private int retryCount = 0;
    /**
     * 开始下载
     * @param id
     * @param name
     */
    private void download(final int id, final String name) {
        if (downloadList != null && downloadList.size() != 0) {
            DownloadCallback listener = new DownloadCallback() {
                @Override
                public void onStart() {
                    GlobalVariable.setStateOn(false);
                }

                @Override
                public void onRequestChapter(int size, String name, int chapterid) {
                    if (!CommonUtils.isEmpty(chapters)) {
                        String rowkey = chapters.get(chapterid - 1).getRowkey();
                        if (presenter != null) {
                            presenter.loadChapter(size, name, chapterid,
                                    rowkey);
                        }
                    }
                }

                @Override
                public void onChapterDone(int size, String url) {
                    onChapterFinished(size, url);
                }

                @Override
                public void onError(String url) {
                    if (retryCount < 3) {
                        retryCount++;
                        download(id, name);
                    } else {
                        GlobalVariable.setStateOn(true);
                        retryCount=0;
                    }
                }
            };
            ChapterDownloader downLoad = new ChapterDownloader(listener);
            downLoad.download(id, name, downloadList.get(0));
        } else {
            GlobalVariable.setStateOn(true);
            reportCacheFinished(name);
        }
    }

    @Override
    public void onChapterDownloadFailed(final int id, final int size, final String name) {
        if (retryCount < 3) {
            retryCount++;
            if (!CommonUtils.isEmpty(chapters)) {
                final String RowKey = chapters.get(size - 1)
                        .getRowkey();
                AppContextHolder.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter != null) {
                            presenter.loadChapter(id,
                                    name, size, RowKey);
                        }
                    }
                }, 500L);
            }
        } else {
            GlobalVariable.setStateOn(true);
            retryCount=0;
        }
    }

    /**
     * 编码并存储数据
     * @param size
     * @param name
     * @param chapterid
     * @param dowloadData
     */
    @Override
    public void onChapterDownloaded(int size, String name, int chapterid, DownLoadChapterDetail dowloadData) {
        File file = FileUtils.getCacheFile(name, chapterid);
        saveChapter(file, name, chapterid, dowloadData);
        onChapterFinished(size, name);
    }

    /**
     * 在后台结合私钥处理章节内容，并将结果存入缓存
     * @param file
     * @param name
     * @param chapterid
     * @param dowloadData
     */
    private void saveChapter(final File file, final String name, final int chapterid, final DownLoadChapterDetail dowloadData) {
        AsyncUtils.runAsync(null, new AsyncUtils.Callback2<Object, Object>() {
            @Override
            public void onResult(Object result) {
                onSaved((String) result);
            }

            @Override
            public Object convert(Object param) {
                return encryptAndSave((String) param);
            }

            public String encryptAndSave(String url) {
                String bodyData = dowloadData.getData().getChaptercontent();
                String key = dowloadData.getData().getPrivatekey();
                String secretStr;
                try {
                    secretStr = CryptoUtils.decrypt(key,bodyData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                ChapterCache.getInstance().saveChapter(file, chapterid, secretStr);
                return null;
            }

            public void onSaved(String result) {

            }
        });
    }

    /**
     * 管理下载文件的集合
     * @param size
     * @param name
     */
    private void onChapterFinished(final int size, final String name) {
        retryCount = 0;
        if (downloadList != null&&downloadList.size()>0) {
            //移除下载完成的文件
            downloadList.remove(0);
        }
        if (hasCacheListener) {
            if (cacheListener != null) {
                cacheListener.onCacheUpdate(size);
            }
        }
        //延迟30ms再执行下载，执行回调接口用于通知观察者刷新ui
        AppContextHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                download(size, name);
            }
        }, 30L);
    }

    private List<String> reportedBookIds=new ArrayList<>();
    /**
     * 缓存结束上报
     * @param bookid
     */
    public void reportCacheFinished(String bookid){
        if(!reportedBookIds.contains(bookid)){
            reportedBookIds.add(bookid);
            Map<String, String> map = new HashMap<String, String>();
            map.put("bookid", bookid);
            Call<ResponseBody> downCall=ApiClient.createService(ApiService.class).reportCacheFinished(AppConstants.CACHE_FINISH_REPORT_URL, map);
            downCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }

            });
        }
    }

    public class DownloadBinder extends Binder {
        public DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }
}
