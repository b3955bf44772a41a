/*
 * Builds every backend endpoint as one string each by joining a base address with a fixed path, so
 * the rest of the app names endpoints only through these constants. The base is read once from a
 * system property, and every other constant is computed from it when the class is first
 * initialized. Several constants are aliases holding exactly the same string as another, so
 * changing one path changes all of its aliases.
 */
package com.cyralin.novel.config;

/**
 * The backend's addresses. All hang off one setting, the base URL (system property
 * mopnovel.baseUrl); each path is the constant's name in snake_case, lower-cased, without a
 * trailing "_url". Names that are one page or one call share one path (see the notes below).
 */
public class ApiUrls {

    /**
     * System.getProperty is not a compile-time constant, so this field and every field below are
     * evaluated at class initialization: the property must be set before ApiUrls is first touched,
     * and later changes have no effect. The value must end with a slash, because each path is
     * appended directly and a base without one would run straight into the path name.
     */
    public static final String baseUrl = System.getProperty("mopnovel.baseUrl", "http://127.0.0.1:8390/");

    // account
    public static final String LOGIN_BY_OPEN_ID = baseUrl + "login_by_open_id";
    /**
     * Names without the _url suffix map the same way, e.g. ACCOUNT_INFO gives account_info.
     */
    public static final String ACCOUNT_INFO = baseUrl + "account_info";
    public static final String LOGOUT = baseUrl + "logout";
    public static final String USER_INFO_UPDATE_URL = baseUrl + "user_info_update";
    public static final String IMG_UPLOAD_URL = baseUrl + "img_upload";
    public static final String CITY_LIST_URL = baseUrl + "city_list";
    public static final String IMG_FILE_UPLOAD_URL = baseUrl + "img_file_upload";
    public static final String BIND_STATUS_URL = baseUrl + "bind_status";
    public static final String BIND_ACCOUNT_URL = baseUrl + "bind_account";
    public static final String UNBIND_ACCOUNT_URL = baseUrl + "unbind_account";
    public static final String AGREEMENT_URL = baseUrl + "agreement";

    // login and sign-up: SMS code, phone login, third-party login and its phone binding, interests
    public static final String SEND_SMS_CODE_URL = baseUrl + "send_sms_code";
    public static final String PHONE_LOGIN_URL = baseUrl + "phone_login";
    public static final String THIRD_LOGIN_URL = baseUrl + "third_login";
    public static final String BIND_PHONE_URL = baseUrl + "bind_phone";
    public static final String REGISTER_WITH_PHONE_URL = baseUrl + "register_with_phone";
    public static final String NICKNAME_CHECK_URL = baseUrl + "nickname_check";
    public static final String INTEREST_TAGS_URL = baseUrl + "interest_tags";
    public static final String SUBMIT_INTEREST_URL = baseUrl + "submit_interest";
    public static final String DFTT_CODE_REPORT_URL = baseUrl + "dftt_code_report";

    // cloud config
    public static final String CLOUD_CONFIG_URL = baseUrl + "cloud_config";
    /**
     * Separate from TASK_CONFIG below: hide_task_config and task_config are two different paths.
     */
    public static final String HIDE_TASK_CONFIG_URL = baseUrl + "hide_task_config";
    public static final String FLOAT_CONFIG_URL = baseUrl + "float_config";

    // shelf and recommendations: the shelf's list and its sync read one call
    public static final String RECOMMEND_BOOKS_URL = baseUrl + "recommend_books";
    /**
     * Assigned from RECOMMEND_BOOKS_URL, so both names hold the same string and can never diverge.
     */
    public static final String RECOMMEND_BOOK_LIST = RECOMMEND_BOOKS_URL;
    public static final String SHELF_RECOMMEND_URL = baseUrl + "shelf_recommend";
    public static final String COLLECTION_UPDATE = baseUrl + "collection_update";
    public static final String DELETE_READ_RECORDS_URL = baseUrl + "delete_read_records";
    /**
     * The store's home page; TabKeys builds the other channel tabs by appending a channel query to
     * this address.
     */
    public static final String BOOK_STORE = baseUrl + "book_store";

    // search
    public static final String SEARCH_BOOK = baseUrl + "search_book";
    public static final String SEARCH_SUGGEST = baseUrl + "search_suggest";
    public static final String RECOMMEND_LIKE = baseUrl + "recommend_like";
    public static final String HOT_SEARCH = baseUrl + "hot_search";
    // book lists: a tag's books in a sort order, the books behind a recommendation's "more"
    public static final String TAG_BOOKS_URL = baseUrl + "tag_books";
    public static final String RECOMMEND_MORE_URL = baseUrl + "recommend_more";

    // reader: chapters, purchase, subscription, tips
    public static final String CHAPTER_LIST_URL = baseUrl + "chapter_list";
    public static final String CHAPTER_CONTENT_URL = baseUrl + "chapter_content";
    public static final String PAID_CHAPTER_CONTENT_URL = baseUrl + "paid_chapter_content";
    public static final String SUBSCRIBE_CHAPTER_URL = baseUrl + "subscribe_chapter";
    public static final String BUY_FULL_BOOK_URL = baseUrl + "buy_full_book";
    public static final String SUBSCRIBE_CHOICES_URL = baseUrl + "subscribe_choices";
    public static final String SUBSCRIBE_STATE_URL = baseUrl + "subscribe_state";
    public static final String BOOKS_SUBSCRIBE_STATE_URL = baseUrl + "books_subscribe_state";
    public static final String ADD_SUBSCRIBE_URL = baseUrl + "add_subscribe";
    public static final String DEL_SUBSCRIBE_URL = baseUrl + "del_subscribe";
    public static final String TIPS_STATE_URL = baseUrl + "tips_state";
    public static final String OPEN_TIPS_URL = baseUrl + "open_tips";
    public static final String CLOSE_TIPS_URL = baseUrl + "close_tips";
    public static final String ACTIVITY_DETAIL_URL = baseUrl + "activity_detail";
    // paid: chapters downloaded for offline reading, the download rows' discounts
    public static final String CHAPTER_DOWNLOAD_URL = baseUrl + "chapter_download";
    public static final String DOWNLOAD_DISCOUNT_URL = baseUrl + "download_discount";

    // book detail and comments: the flash-sale purchase, a book's comments (or a comment's replies),
    // one comment, posting a comment or reply, praising or reporting one
    public static final String SECKILL_BUY_URL = baseUrl + "seckill_buy";
    public static final String COMMENT_LIST_URL = baseUrl + "comment_list";
    public static final String COMMENT_DETAIL_URL = baseUrl + "comment_detail";
    public static final String COMMENT_PUBLISH_URL = baseUrl + "comment_publish";
    public static final String COMMENT_OPERATE_URL = baseUrl + "comment_operate";

    // pages: recharge, VIP (billing pages; the server answers unpaid)
    public static final String RECHARGE_URL = baseUrl + "recharge";
    public static final String WX_ORDER_URL = baseUrl + "wx_order";
    public static final String VIP_PAGE_URL = baseUrl + "vip_page";
    public static final String VIP_ACTIVITY_URL = baseUrl + "vip_activity";
    /**
     * The three lower-case names keep camelCase, yet their paths still follow the snake_case rule,
     * e.g. myVipUrl becomes my_vip and vipZoneUrl becomes vip_zone.
     */
    public static final String myVipUrl = baseUrl + "my_vip";
    public static final String vipZoneUrl = baseUrl + "vip_zone";

    // tasks: the sign-in and task page is one page under four names
    public static final String TASK_CENTER_URL = baseUrl + "task_center";
    /**
     * TASK_URL, SIGN_TASK_URL and TASK_WEB_URL all alias TASK_CENTER_URL, so they compare equal
     * and open the same page.
     */
    public static final String TASK_URL = TASK_CENTER_URL;
    public static final String SIGN_TASK_URL = TASK_CENTER_URL;
    public static final String TASK_WEB_URL = TASK_CENTER_URL;
    public static final String TASK_CONFIG = baseUrl + "task_config";
    public static final String TASK_COMPLETE = baseUrl + "task_complete";
    public static final String TASK_SHARE_DOUBLE = baseUrl + "task_share_double";
    public static final String CHECK_TASK_URL = baseUrl + "check_task";
    /**
     * Distinct from READ_TIME_URL below: read_time_report and read_time are two separate paths.
     */
    public static final String READ_TIME_REPORT = baseUrl + "read_time_report";
    public static final String READ_RECORD_UPLOAD = baseUrl + "read_record_upload";

    // invitations and messages
    public static final String PARENT_INVITER_URL = baseUrl + "parent_inviter";
    public static final String INVITE_INFO_URL = baseUrl + "invite_info";
    public static final String BIND_PARENT_URL = baseUrl + "bind_parent";
    public static final String INVITE_LIST_URL = baseUrl + "invite_list";
    public static final String MESSAGE_LIST_URL = baseUrl + "message_list";
    public static final String MESSAGE_STATUS_URL = baseUrl + "message_status";

    // sharing: the share-novel page has one address for test and release builds
    public static final String APP_SHARE_URL = baseUrl + "app_share";
    public static final String BOOK_SHARE_URL = baseUrl + "book_share";
    public static final String SIGN_SHARE_URL = baseUrl + "sign_share";
    public static final String SHARE_NOVEL_URL = baseUrl + "share_novel";
    /**
     * Aliases SHARE_NOVEL_URL, so a debug build choosing the test address (AppConfig.isDebug)
     * still reaches the same page.
     */
    public static final String SHARE_NOVEL_TEST_URL = SHARE_NOVEL_URL;
    public static final String SHARE_REPORT = baseUrl + "share_report";
    public static final String SHARE_SUCCESS = baseUrl + "share_success";

    // app: latest version and its apk
    public static final String APP_VERSION_URL = baseUrl + "app_version";

    // logs and reports
    public static final String ACTIVE_LOG_URL = baseUrl + "active_log";
    public static final String BATCH_LOG_URL = baseUrl + "batch_log";
    public static final String READ_TIME_URL = baseUrl + "read_time";
    public static final String SECTION_NUM_URL = baseUrl + "section_num";
    public static final String RAW_REPORT_URL = baseUrl + "raw_report";
    public static final String DETAIL_REPORT_URL = baseUrl + "detail_report";
    /**
     * activeUrl (active) and ACTIVE_LOG_URL (active_log) differ only by the suffix and are
     * separate paths.
     */
    public static final String activeUrl = baseUrl + "active";
    public static final String installSourceUrl = baseUrl + "install_source";
    public static final String appInfoUrl = baseUrl + "app_info";
    public static final String enterShowUploadUrl = baseUrl + "enter_show_upload";

    // ads: the server's own ad list (DSP) per slot, and the ads' exposure and click reports
    public static final String DSP_AD_URL = baseUrl + "dsp_ad";
    public static final String AD_REPORT_URL = baseUrl + "ad_report";
}
