/*
 * Exposes Java methods to pages loaded in an AgentWeb WebView through @JavascriptInterface. The
 * page passes strings, mostly JSON, which the bridge turns into ActiveLogInfo, share and log
 * objects before opening screens, sharing or reporting. WebView calls these methods on its own
 * background thread, so the book-detail, web-page and active-log calls are posted to the main
 * looper through deliver, while the others run on that thread directly. App-wide effects go out as
 * integer codes through MessageHub; page-local effects such as reload, the loading dialog and
 * switch events go to the optional LoadListener given to the constructor. JSON parse errors are
 * caught and printed rather than returned to the page.
 */
package com.cyralin.novel.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.just.library.AgentWeb;
import com.cyralin.mopnovel.MarketWebActivity;
import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.config.AppConfig;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.share.bean.ShareInfo;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.EnterShowLogBean;
import com.cyralin.novel.stat.LogUploader;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novel.ui.avtivity.RecommMoreActivity;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.JsonUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge {

    /**
     * Kept from the constructor; no method here reads it.
     */
    private AgentWeb agent;
    /**
     * Used both to start screens and to finish the host when it is a BookWebActivity, so it should
     * be the hosting Activity.
     */
    private Context context;
    /**
     * Bound to the main looper so posted Runnables run on the UI thread instead of the WebView
     * bridge thread.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());
    /**
     * pageName values matched by openPage with equalsIgnoreCase; CHONGZHI is also used as a log
     * value in recharge ActiveLogInfo objects.
     */
    private static final String ACTIVITY = "activity";
    private static final String ACTIVITY_V2 = "activityV2";
    private static final String CHONGZHI = "chongzhi";
    private static final String WO_DE_CHONGZHI = "wodechongzhi";
    /**
     * Holds the same text as TASK_CENTER; openLocalPage checks OPEN_TASK and openPage checks
     * TASK_CENTER.
     */
    private static final String OPEN_TASK = "taskcenter";

    private static final String OPEN_OTHER_APP = "otherAPP";
    private static final String OPEN_H5 = "H5";


    private static final String TASK_CENTER = "taskcenter";
    private static final String RECOMM_MORE = "more";

    /**
     * Numeric codes for the first argument of share(), compared after CommonUtils.toInt.
     */
    private static final int H5_SIGN_SHARE = 0;
    private static final int H5_SHARE_BOOK = 1;
    private static final int H5_SHARE_ACTIVITY = 2;

    /**
     * listener may be null; every use of mLoadListener checks for that first.
     */
    public WebJsBridge(AgentWeb agent, Context context, LoadListener listener) {
        this.agent = agent;
        this.context = context;
        this.mLoadListener = listener;
    }

    /**
     * 详情页
     *
     * @param title
     * @param bookId
     */
    @JavascriptInterface
    public void openBookDetail(String title, String bookId, String title1, String jsonLogParam) {
        // Posted to the main thread because it starts an Activity. Only bookId and title1 reach
        // BookDetailActivity. A malformed jsonLogParam throws from the JSONObject constructor
        // before any field is set, so an empty ActiveLogInfo is passed and the screen still opens.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                ActiveLogInfo info = new ActiveLogInfo();
                if (!TextUtils.isEmpty(jsonLogParam)) {
                    try {
                        JSONObject json = new JSONObject(jsonLogParam);
                        // optString returns an empty string for a missing key, so absent log
                        // fields become "" rather than null.
                        info.level1 = json.optString("level1");
                        info.level2 = json.optString("level2");
                        info.level3 = json.optString("level3");
                        info.level4 = json.optString("level4");
                        info.level5 = json.optString("level5");
                        info.level6 = json.optString("level6");
                        info.isoutlink = json.optString("isoutlink");
                        info.bookid = json.optString("bookid");
                        info.pgnum = json.optString("pgnum");
                        info.pgsize = json.optString("pgsize");
                        info.sectionid = json.optString("sectionid");
                        info.type = json.optString("type");
                        info.urlfrom = json.optString("urlfrom");
                        info.urlto = json.optString("urlto");
                        info.ishot = json.optString("ishot");
                        info.recommendtype = json.optString("recommendtype");
                        info.recommendurl = json.optString("recommendurl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                BookDetailActivity.startWithJson(context, bookId, title1, info);

            }
        });
    }

    /**
     * 上报浏览还热炼日志,还有其他浏览埋点
     *
     * @param jsonStr
     */
    @JavascriptInterface
    public void inScreenLog(String jsonStr) {
        // Runs on the bridge thread; nothing is posted to the main looper for logging.
        enterShowLog(jsonStr);

    }

    private void enterShowLog(String jsonStr) {
        // An empty or null string skips logging entirely.
        if (!TextUtils.isEmpty(jsonStr)) {
            EnterShowLogBean bean = null;
            try {
                JSONObject mJson = new JSONObject(jsonStr);
                // Each setter reads the JSON key shown beside it, so changing a setter or key here
                // changes what the log records.
                bean = new EnterShowLogBean();
                bean.setPointId(mJson.optString("pointid"));
                bean.setBatchId(mJson.optString("pointdesc"));
                bean.setBatchIdx(mJson.optString("mainparam"));
                bean.setIdx(mJson.optString("batcheid"));
                bean.setPgNum(mJson.optString("batcheidx"));
                bean.setType(mJson.optString("idx"));
                bean.setSubType(mJson.optString("pgnum"));
                bean.setSupTop(mJson.optString("recommendtype"));
                bean.setPgNumExtra(mJson.optString("recommendurl"));
                bean.setRecommendUrl(mJson.optString("ishot"));
                bean.setUrl(mJson.optString("tag"));
                bean.setHotNews(mJson.optString("tplv001"));
                // The same input string is parsed a second time; the remaining four values are
                // read from this second object.
                JSONObject rawJson = new JSONObject(jsonStr);
                bean.setExtraParam(rawJson.optString("recommendcolumnname"));
                bean.setSupTopValue(rawJson.optString("suptop"));
                bean.setRecommendType(rawJson.optString("url"));
                // getString, unlike optString, throws when "bookid" is missing. The catch then
                // keeps the bean with every earlier field already set, so it is still logged, just
                // without a book id.
                bean.setBookId(rawJson.getString("bookid"));//书籍id
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed. If the input is not valid JSON, the constructor
            // throws before the bean is created, so null is what gets passed here.
            LogUploader.getInstance().logBean(bean);
        }
    }


    /**
     * 网页
     *
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void openWebPage(String title,
                            String url,
                            String jsonLogParam) {
        // Same log parsing as openBookDetail minus the ishot and recommend fields; the page opens
        // in BookWebActivity even if jsonLogParam fails to parse.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                ActiveLogInfo info = new ActiveLogInfo();
                if (!TextUtils.isEmpty(jsonLogParam)) {
                    try {
                        JSONObject json = new JSONObject(jsonLogParam);
                        info.level1 = json.optString("level1");
                        info.level2 = json.optString("level2");
                        info.level3 = json.optString("level3");
                        info.level4 = json.optString("level4");
                        info.level5 = json.optString("level5");
                        info.level6 = json.optString("level6");
                        info.isoutlink = json.optString("isoutlink");
                        info.bookid = json.optString("bookid");
                        info.pgnum = json.optString("pgnum");
                        info.pgsize = json.optString("pgsize");
                        info.sectionid = json.optString("sectionid");
                        info.type = json.optString("type");
                        info.urlfrom = json.optString("urlfrom");
                        info.urlto = json.optString("urlto");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                BookWebActivity.open(context, url, title, info);
            }
        });
    }

    /**
     * 网页(带有头的)
     *
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void openNeedHeaderWebPage(String title,
                                      String url,
                                      String jsonLogParam) {
        // Identical to openWebPage except that it ends with BookWebActivity.openWithHeader instead
        // of open.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                ActiveLogInfo info = new ActiveLogInfo();
                if (!TextUtils.isEmpty(jsonLogParam)) {
                    try {
                        JSONObject json = new JSONObject(jsonLogParam);
                        info.level1 = json.optString("level1");
                        info.level2 = json.optString("level2");
                        info.level3 = json.optString("level3");
                        info.level4 = json.optString("level4");
                        info.level5 = json.optString("level5");
                        info.level6 = json.optString("level6");
                        info.isoutlink = json.optString("isoutlink");
                        info.bookid = json.optString("bookid");
                        info.pgnum = json.optString("pgnum");
                        info.pgsize = json.optString("pgsize");
                        info.sectionid = json.optString("sectionid");
                        info.type = json.optString("type");
                        info.urlfrom = json.optString("urlfrom");
                        info.urlto = json.optString("urlto");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                BookWebActivity.openWithHeader(context, url, title, info);
            }
        });
    }


    /**
     * 活动上报日志
     *
     * @param jsonLogParam
     */
    @JavascriptInterface
    public void upActive(String jsonLogParam) {
        // Compared with the page openers, it also reads batcheid and batcheidx, and it sends a log
        // instead of opening anything.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                ActiveLogInfo info = new ActiveLogInfo();
                if (!TextUtils.isEmpty(jsonLogParam)) {
                    try {
                        JSONObject json = new JSONObject(jsonLogParam);
                        info.level1 = json.optString("level1");
                        info.level2 = json.optString("level2");
                        info.level3 = json.optString("level3");
                        info.level4 = json.optString("level4");
                        info.level5 = json.optString("level5");
                        info.level6 = json.optString("level6");
                        info.isoutlink = json.optString("isoutlink");
                        info.bookid = json.optString("bookid");
                        info.pgnum = json.optString("pgnum");
                        info.pgsize = json.optString("pgsize");
                        info.sectionid = json.optString("sectionid");
                        info.type = json.optString("type");
                        info.urlfrom = json.optString("urlfrom");
                        info.urlto = json.optString("urlto");
                        info.batcheid = json.optString("batcheid");
                        info.batcheidx = json.optString("batcheidx");
                        // The log is sent only when isoutlink is exactly "0"; a missing key yields
                        // "" and nothing is sent.
                        if (info != null && "0".equals(info.isoutlink)) {
                            ReportManager.getInstance().sendActiveLog(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the bridge thread. Missing keys are reported as empty strings, and input that is not
     * valid JSON is caught, so no action is reported.
     */
    @JavascriptInterface
    public void onclickLog(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            ReportManager.getInstance().reportAction(object.optString("pgnum"),
                    object.optString("pgsize"),
                    object.optString("buttonid"),
                    object.optString("bookid"),
                    object.optString("sectionid"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付完成，更新余额
     *
     * @param balance
     */
    @JavascriptInterface
    public void payFinish(String balance) {
        // An empty balance leaves the account untouched and sends no message.
        if (!TextUtils.isEmpty(balance)) {
            AccountManager.getInstance().getAccountInfo().setBalance(balance);
            // Chooses message code 5 when ReadActivity.loadState is 1, otherwise code 10.
            if (ReadActivity.loadState == 1) {
                MessageHub.getInstance().postCode(5);
            } else {
                MessageHub.getInstance().postCode(10);
            }
            // Closes the hosting screen only when it is a BookWebActivity; other hosts stay open.
            if (context instanceof BookWebActivity) {
                ((BookWebActivity) context).finish();
            }
        }
    }

    @JavascriptInterface
    public void onFinish(String status) {
        // "1" closes a BookWebActivity host, "2" posts code 17, and any other value is ignored.
        if (!CommonUtils.isEmpty(status)) {
            if (status.equals("1")) {
                if (context instanceof BookWebActivity) {
                    ((BookWebActivity) context).finish();
                }
            } else if (status.equals("2")) {
                MessageHub.getInstance().postCode(17);
            }
        }
    }


    /**
     * html加载完
     */
    @JavascriptInterface
    public void ready() {
    }

    /**
     * html加载前
     */
    @JavascriptInterface
    public void load() {

    }

    /**
     * 重新加载
     */
    @JavascriptInterface
    public void reload() {
        // When offline, the page only gets a toast and the listener is not called.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.showLongCenterToast("请检查网络是否连接");
            return;
        }

        if (mLoadListener != null) {
            mLoadListener.onReload();
        }
    }

    /**
     * 获取公共参数
     *
     * @param
     */
    @JavascriptInterface
    public String getPublicParam() {
        // Returned synchronously to the page as a JSON string of device and app parameters.
        JSONObject json = new JSONObject();
        try {
            json.put("ime", DeviceInfo.getLanguage());
            json.put("appqid", DeviceInfo.getAppKey());
            json.put("deviceid", DeviceInfo.getDeviceId());
            json.put("uid", DeviceInfo.getUid());
            json.put("apptypeid", DeviceInfo.getAppTypeId());
            json.put("ver", DeviceInfo.getVersionName());
            json.put("softtype", DeviceInfo.getSoftType());
            json.put("softname", DeviceInfo.getSoftName());
            json.put("os", DeviceInfo.getOsVersion());
            json.put("position", DeviceInfo.getPosition());
            json.put("network", DeviceInfo.getNetworkType());
            json.put("platform", DeviceInfo.getPlatform());
            json.put("token", DeviceInfo.getToken());
            // "sex" is added only when account info exists, so the page must handle its absence.
            if (AccountManager.getInstance().getAccountInfo() != null) {
                json.put("sex", AccountManager.getInstance().getAccountInfo().getSex());
            }
        } catch (JSONException e) {
            // On a JSONException, the keys added before the failure are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * 获取用户信息
     *
     * @param
     */
    @JavascriptInterface
    public String getUserInfo() {
        JSONObject json = new JSONObject();
        // Serializes the whole account info object through JsonUtils; when there is no account,
        // null is returned.
        if (AccountManager.getInstance().getAccountInfo() != null) {
            return JsonUtils.toJson(AccountManager.getInstance().getAccountInfo());
        }
        return null;
    }


    /**
     * 通知刷新
     *
     * @param
     */
    @JavascriptInterface
    public void finishRefresh() {
        // Only posts message code 6; the receiver decides what to refresh.
        MessageHub.getInstance().postCode(6);
    }

    /**
     * 签到/签到再次获得/任务成功分享
     *
     * @param type
     */
    @JavascriptInterface
    public void share(String type, final String json) {

        // Runs on the bridge thread. A type matching none of the three codes does nothing.
        if (CommonUtils.toInt(type) == H5_SIGN_SHARE) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String sharetype = jsonObject.optString("turnId");
                String mSubTitle = jsonObject.optString("subTitle");
                String shareUrl = jsonObject.optString("url");
                // A sign share is started only when "turnId" is non-empty; subTitle and url may be
                // empty.
                if (!TextUtils.isEmpty(sharetype)) {
                    ShareManager.getInstance().shareSign(context, mSubTitle, sharetype, shareUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (CommonUtils.toInt(type) == H5_SHARE_BOOK) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                //增加书籍分享
                ShareManager managers = ShareManager.getInstance();
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareType(2);
                shareInfo.setText(jsonObject.optString("text"));
                shareInfo.setSubTitle(jsonObject.optString("subTitle"));
                shareInfo.setImageUrl(jsonObject.optString("imageUrl"));
                shareInfo.setTitle(jsonObject.optString("title"));
                String bookid = jsonObject.optString("bookid");
                // The QQ and WeChat links append fixed query parameters to configured base URLs;
                // for bookid "42" the suffix is "?bookId=42&qid=xshare&channelCode=xshareapp".
                shareInfo.setQqUrl(AppSettings.getInstance().getQqShareBookUrl() + "?bookId=" + bookid + "&qid=xshare&channelCode=xshareapp");
                shareInfo.setWxUrl(AppSettings.getInstance().getWxShareBookUrl() + "?bookId=" + bookid + "&qid=xshare&channelCode=xshareapp");
                managers.shareBook(context, shareInfo, bookid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (CommonUtils.toInt(type) == H5_SHARE_ACTIVITY) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                //增加活动分享
                ShareManager managers = ShareManager.getInstance();
                ShareInfo shareInfo = new ShareInfo();
                // Activity shares use share type 4 (book shares use 2) and take the QQ and WeChat
                // links from the nested "urlModel" object rather than building them.
                shareInfo.setShareType(4);

                shareInfo.setText(jsonObject.optString("text"));
                shareInfo.setSubTitle(jsonObject.optString("subTitle"));
                shareInfo.setImageUrl(jsonObject.optString("imageUrl"));
                shareInfo.setTitle(jsonObject.optString("title"));
                String shareId = jsonObject.optString("shareId");

                shareInfo.setQqUrl(jsonObject.optJSONObject("urlModel").optString("qq"));
                shareInfo.setWxUrl(jsonObject.optJSONObject("urlModel").optString("wx"));
                managers.shareActivity(context, shareInfo, shareId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 调用页面地址
     *
     * @param json
     */
    @JavascriptInterface
    public void openPage(String json) {
        // Not posted to the main looper, so the screens below are started from the bridge thread.
        if (!CommonUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getString makes "pageName" mandatory: when it is missing, the catch below ends
                // the call and nothing opens.
                String pageName = jsonObject.getString("pageName");
                String url = jsonObject.optString("url");
                String title = jsonObject.optString("title");
                String jsonLogParam = jsonObject.optString("jsonLogParam");
                String content = jsonObject.optString("content");
                // optBoolean defaults to false, so "needLogin" must be true explicitly before
                // activityV2 asks for login.
                boolean mNeedLogin = jsonObject.optBoolean("needLogin");
                ActiveLogInfo info = new ActiveLogInfo();
                if (!TextUtils.isEmpty(jsonLogParam)) {
                    // Unlike the other openers, this parse is inside the outer try, so a malformed
                    // jsonLogParam aborts the whole call.
                    JSONObject infoJson = new JSONObject(jsonLogParam);
                    info.level1 = infoJson.optString("level1");
                    info.level2 = infoJson.optString("level2");
                    info.level3 = infoJson.optString("level3");
                    info.level4 = infoJson.optString("level4");
                    info.level5 = infoJson.optString("level5");
                    info.level6 = infoJson.optString("level6");
                    info.isoutlink = infoJson.optString("isoutlink");
                    info.bookid = infoJson.optString("bookid");
                    info.pgnum = infoJson.optString("pgnum");
                    info.pgsize = infoJson.optString("pgsize");
                    info.sectionid = infoJson.optString("sectionid");
                    info.type = infoJson.optString("type");
                    info.urlfrom = infoJson.optString("urlfrom");
                    info.urlto = infoJson.optString("urlto");
                }
                if (!TextUtils.isEmpty(pageName)) {
                    if (ACTIVITY.equalsIgnoreCase(pageName)) {
                        // ensureLogin gates the open; when it returns false the page is not
                        // opened.
                        if (LoginUtils.ensureLogin()) {
                            MarketWebActivity.open(context, url, title, info);
                        }
                    } else if (ACTIVITY_V2.equalsIgnoreCase(pageName)) {
                        if (!mNeedLogin) {
                            MarketWebActivity.openWithoutShareLog(context, url, title, info);
                        } else {
                            if (LoginUtils.ensureLogin()) {
                                MarketWebActivity.openWithoutShareLog(context, url, title, info);
                            }
                        }
                    } else if (CHONGZHI.equalsIgnoreCase(pageName)) { //充值页
                        // Any non-empty "time" value is what turns on the recharge screen's second
                        // argument.
                        boolean formBoosReadAvtivity = !TextUtils.isEmpty(jsonObject.optString("time"));
                        BookWebActivity.openRecharge(context, formBoosReadAvtivity, info);
                    } else if (OPEN_OTHER_APP.equalsIgnoreCase(pageName)) {//调其他app
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                // content is used as a URI for an ACTION_VIEW intent; failures
                                // such as no app handling it are caught here.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (OPEN_H5.equalsIgnoreCase(pageName)) {//新开一个h5
                        BookWebActivity.open(context, url, title, info);
                    } else if (TASK_CENTER.equalsIgnoreCase(pageName)) {//任务中心
                        TaskWebActivity.open(context, ApiUrls.TASK_CENTER_URL, "签到&任务", info);
                    } else if (RECOMM_MORE.equalsIgnoreCase(pageName)) {//书城栏目的更多
                        // The "more" page gets the title as hTag and "traceNum" from the outer
                        // JSON, on top of the parsed log fields.
                        info.hTag = title;
                        info.traceNum = jsonObject.optString("traceNum");
                        RecommMoreActivity.start(context, info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void openLocalPage(String page, String time) {
        // chongzhi and wodechongzhi are matched case-sensitively, while taskcenter below ignores
        // case.
        if (CHONGZHI.equals(page)) {
            ActiveLogInfo info = new ActiveLogInfo();
            info.isoutlink = "0";
            boolean needRefresh = false;
            // An empty time means a plain recharge. A time marks a "bqcz" recharge that requests a
            // refresh and records the time in signAgainTime.
            if (TextUtils.isEmpty(time)) {
                info.urlto = CHONGZHI;
                info.urlfrom = "qdrw";
                info.level1 = CHONGZHI;
            } else {
                info.urlto = "bqcz";
                info.urlfrom = "qdrw";
                info.level1 = "bqcz";
                needRefresh = true;
                info.signAgainTime = time;
            }
            BookWebActivity.openRecharge(context, needRefresh, info);
        } else if (WO_DE_CHONGZHI.equals(page)) {
            ActiveLogInfo info = new ActiveLogInfo();
            info.isoutlink = "0";
            info.urlto = CHONGZHI;
            info.urlfrom = "wdye";
            info.level1 = CHONGZHI;
            BookWebActivity.openRecharge(context, false, info);
        } else if (OPEN_TASK.equalsIgnoreCase(page)) {
            // The task center opens only after ensureLogin succeeds.
            if (LoginUtils.ensureLogin()) {
                ActiveLogInfo info = new ActiveLogInfo();
                info.isoutlink = "0";
                info.urlfrom = "shucheng";
                info.urlto = "qdrw";
                info.level1 = "qdrw";
                TaskWebActivity.start(context, ApiUrls.TASK_CENTER_URL, "签到&任务", info);
            }
        }
    }

    @JavascriptInterface
    public void doTask(String mission) {
        // Shared by every branch of the switch; only cases 102, 106 and 107 fill it, and unknown
        // mission codes do nothing.
        ActiveLogInfo info = new ActiveLogInfo();
        switch (CommonUtils.toInt(mission)) {
            case 101:
                MessageHub.getInstance().postData(9, false);
                break;
            case 102:
                info.isoutlink = "0";
                info.urlto = CHONGZHI;
                info.urlfrom = "qdrw";
                info.level1 = CHONGZHI;
                BookWebActivity.openRecharge(context, false, info);
                break;
            case 103:
            case 104:
                MessageHub.getInstance().postCode(8);
                break;
            case 105:
                ShareManager.getInstance().shareByType(context, 1, null);
                break;
            case 106://分享小说
                info.isoutlink = "0";
                info.urlto = "fenxiang";
                info.urlfrom = "qdrw";
                // AppConfig.isDebug picks the test URL instead of the production share-novel URL.
                if (AppConfig.isDebug) {
                    BookWebActivity.open(context, ApiUrls.SHARE_NOVEL_TEST_URL, "分享小说", info);
                } else {
                    BookWebActivity.open(context, ApiUrls.SHARE_NOVEL_URL, "分享小说", info);
                }

                break;
            case 107://完善信息
                info.isoutlink = "0";
                info.urlto = "jbzl";
                info.urlfrom = "qdrw";
                // Opens the target implicitly by action string rather than by class, passing the
                // flag and the log info as extras.
                Intent intent = new Intent();
                intent.putExtra("page_from_qdrw", true);
                intent.putExtra("json_log", info);
                intent.setAction("com.cyralin.mopnovel.usercenter.UserInfoActivity");
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 在JS里调用JAVA方法
     */
    @JavascriptInterface
    public void toast(String type, String message) {
        // The two-argument form ignores type and shows any non-empty message.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showCenterToast(message);
        }
    }

    @JavascriptInterface
    public void toast(String type, String message, String from) {
        // The three-argument form shows a coin toast only when type is "2" and from and message
        // are both non-empty; it uses the application context, not the host.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(message) && "2".equals(type)) {
            ToastUtils.showTaskCoinToast(AppContextHolder.getContext(), message, from);
        }
    }


    /**
     * 显示默认的加载圈
     */
    @JavascriptInterface
    public void loadingWebDialog() {
        // Does nothing when no listener was given; the same holds for dismissLoadingWebDialog and
        // requestEvent.
        if (mLoadListener != null) {
            mLoadListener.onShowLoadingDialog();
        }
    }

    /**
     * 隐藏默认的加载圈
     */
    @JavascriptInterface
    public void dismissLoadingWebDialog() {
        if (mLoadListener != null) {
            mLoadListener.onDismissLoadingDialog();
        }
    }

    /**
     * 状态：开关
     */
    @JavascriptInterface
    public void requestEvent(boolean result) {
        if (mLoadListener != null) {
            mLoadListener.onRequestEvent(result);
        }

    }

    /**
     * 隐藏任务提醒点
     */
    @JavascriptInterface
    public void hideTaskAlert() {
        // Only posts message code 19; hiding the alert is up to whoever handles that code.
        MessageHub.getInstance().postCode(19);
    }

    /**
     * Set once in the constructor and may be null.
     */
    private LoadListener mLoadListener;

    /**
     * Implemented by the host screen to carry out page-local requests; these callbacks are invoked
     * on the WebView bridge thread, not posted.
     */
    public interface LoadListener {
        void onReload();

        void onShowLoadingDialog();

        void onDismissLoadingDialog();

        void onRequestEvent(boolean enable);
    }

}
