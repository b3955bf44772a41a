/*
 * Stores reading settings in PreferenceHelper under keys built from a book id plus a suffix; an
 * empty id gives the app-wide value, as with font size. It also keeps the saved chapter position,
 * theme, subscription flags, invite code and a sync timestamp. isChapterDownloaded combines the
 * saved position with the cached chapter list and a cache file on disk. The class holds no state
 * of its own, so every instance reads and writes the same preferences.
 */
package com.cyralin.novel.data;

import android.text.TextUtils;

import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.io.File;

public class ReadPreferences {

    private static volatile ReadPreferences instance;

    /**
     * Lazy creation without a lock; since the class has no other fields, any instance returned
     * behaves alike.
     */
    public static ReadPreferences getInstance() {
        ReadPreferences ret = instance;
        if (ret != null) {
            return ret;
        }

        ret = new ReadPreferences();
        instance = ret;

        return ret;
    }

    /**
     * 保存书籍字体大小
     *
     * @param bookId
     * @param fontSize
     */
    public void setFontSizeForBook(String bookId, final int fontSize) {
        PreferenceHelper.getInstance().putInt(fontSizeKey(bookId), fontSize);
    }

    /**
     * 设置阅读时字体大小
     *
     * @param fontSize
     */
    public void setFontSize(final int fontSize) {
        setFontSizeForBook("", fontSize);
    }


    /**
     * 获取书籍的字体大小
     *
     * @param bookId
     * @return
     */
    public int getFontSizeForBook(String bookId) {
        // The default is 18dp converted to pixels for this screen; a book with no saved size gets
        // that default, not the app-wide size.
        return PreferenceHelper.getInstance().getInt(fontSizeKey(bookId), ScreenUtils.dpToPxInt(18f));
    }


    /**
     * 获取阅读时字体大小
     *
     * @return
     */
    public int getFontSize() {
        return getFontSizeForBook("");
    }

    private String fontSizeKey(String bookId) {
        // An empty id yields "-readFontSize", the key that setFontSize and getFontSize use.
        return bookId + "-readFontSize";
    }


    /**
     * 保存阅读时的章节位置
     *
     * @param bookId
     * @param chapterIndex
     * @param locationStart
     * @param locationEnd
     */
    public synchronized void saveChapterPosition(String bookId, int chapterIndex, int locationStart, int locationEnd) {
        // Chapter index and both offsets are written as one chained sequence; synchronized so two
        // saves on this instance cannot interleave their three writes.
        PreferenceHelper.getInstance()
                .putInt(chapterKey(bookId), chapterIndex)
                .putInt(startPosKey(bookId), locationStart)
                .putInt(endPosKey(bookId), locationEnd);
    }


    /**
     * 获取阅读时的位置
     *
     * @param bookId
     * @return
     */
    public int[] getChapterPosition(String bookId) {
        // Defaults to {1, 0, 0} when nothing is saved; the chapter index is 1-based, as
        // isChapterDownloaded shows by reading menu entry index - 1.
        return new int[]{
                PreferenceHelper.getInstance().getInt(chapterKey(bookId), 1),
                PreferenceHelper.getInstance().getInt(startPosKey(bookId), 0),
                PreferenceHelper.getInstance().getInt(endPosKey(bookId), 0),
        };
    }

    /**
     * 判断当前章节是否已下载
     *
     * @param bookId
     * @param rowkey
     * @return
     */
    public boolean isChapterDownloaded(String bookId, final String rowkey) {
        // 判断章节是否已下载
        if (TextUtils.isEmpty(rowkey)) {
            return false;
        }

        int chapterIndex[] = ReadPreferences.getInstance().getChapterPosition(bookId);
        ChaptersBean chapters = (ChaptersBean) CacheManager.getInstance(AppContextHolder.getApplication()).getObject(bookId);

        // Needs a cached chapter list for the book, a non-empty menu and a saved index above 0.
        if (chapters != null && !CommonUtils.isNullOrEmpty(chapters.getMenuDto()) && chapterIndex[0] > 0) {

            File chapterCache = new File(FileUtils.buildCacheFilePath(bookId, chapterIndex[0]));
            if (chapterCache.exists()) {
                // With saved chapter 3 this reads menu entry 2; the given rowkey must equal that
                // entry's, so an existing file for the saved chapter with a different rowkey still
                // returns false.
                String realRowkey = chapters.getMenuDto().get(chapterIndex[0] - 1).getRowkey();
                if (!TextUtils.isEmpty(realRowkey) && rowkey.equals(realRowkey)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 清除阅读时章节位置
     *
     * @param bookId
     */
    public void clearChapterPosition(String bookId) {
        // Removes the same three keys saveChapterPosition writes, so getChapterPosition returns
        // its defaults afterwards.
        PreferenceHelper.getInstance()
                .remove(chapterKey(bookId))
                .remove(startPosKey(bookId))
                .remove(endPosKey(bookId));
    }

    /**
     * 保存用户同步数据时的时间戳
     *
     * @param latest_ts
     */
    public void saveLatestTs(Long latest_ts) {
        // Zero and negative timestamps are ignored, keeping the last positive one.
        if (latest_ts > 0) {
            PreferenceHelper.getInstance()
                    .putLong(latestTsKey(), latest_ts);
        }
    }

    /**
     * 获取时间戳
     *
     * @return
     */
    public String getLatestTs() {
        // Returned as a decimal string, "0" when none was saved.
        return PreferenceHelper.getInstance().getLongOrZero(latestTsKey()) + "";
    }

    private String latestTsKey() {
        return "latest_ts";
    }

    public String chapterKey(String bookId) {
        return bookId + "-chapter";
    }

    private String startPosKey(String bookId) {
        return bookId + "-startPos";
    }

    private String endPosKey(String bookId) {
        return bookId + "-endPos";
    }

    private String inviteCodeKey() {
        return "inviteCode";
    }

    private String autoSubscribeKey(String bookId) {
        return bookId + "-autsubscrib";
    }


    public void setAutoSubscribe(String bookId, boolean subscribed) {
        PreferenceHelper.getInstance().putBoolean(autoSubscribeKey(bookId), subscribed);
    }

    /**
     * 是否自动订阅过
     *
     * @param bookId
     * @return
     */
    public boolean isAutoSubscribe(String bookId) {
        return PreferenceHelper.getInstance().getBoolean(autoSubscribeKey(bookId), false);
    }

    /**
     * Whether the book's auto-subscribe flag was ever set.
     */
    public boolean hasAutoSubscribeSetting(String bookId) {
        // contains tells an unset flag apart from one saved as false, which isAutoSubscribe cannot
        // do.
        return PreferenceHelper.getInstance().sharedPreferences.contains(autoSubscribeKey(bookId));
    }

    /**
     * The first choice on the pay panel turns the book's auto-subscribe on.
     */
    public void initAutoSubscribe(String bookId) {
        setAutoSubscribe(bookId, true);
    }

    /**
     * 是否已订阅
     *
     * @param bookId
     * @return
     */
    public boolean isSubscribed(String bookId) {
        // The key becomes "subscribed_" + id + "-autsubscrib", so this flag is stored apart from
        // the auto-subscribe flag. Example: id "42" gives "subscribed_42-autsubscrib".
        bookId = "subscribed_" + bookId;
        return PreferenceHelper.getInstance().getBoolean(autoSubscribeKey(bookId), false);
    }

    public void setSubscribed(String bookId, boolean subscribed) {
        bookId = "subscribed_" + bookId;
        PreferenceHelper.getInstance().putBoolean(autoSubscribeKey(bookId), subscribed);
    }

    public void setReadTheme(int theme) {
        PreferenceHelper.getInstance().putInt("readTheme", theme);
    }

    /**
     * 获取阅读主题
     *
     * @return
     */
    public int getReadTheme() {
        // The isNight flag overrides the stored theme and yields 5; with it off, the stored theme
        // is returned, or 0 if none was set.
        return PreferenceHelper.getInstance().getBoolean("isNight", false) ? 5 : PreferenceHelper.getInstance().getInt("readTheme", 0);
    }


    public void setInviteCode(String code) {
        PreferenceHelper.getInstance().putString(inviteCodeKey(), code);

    }

    public String getInviteCode() {
        return PreferenceHelper.getInstance().getString(inviteCodeKey());

    }

    public void setBindInviteCode(boolean isBind) {
        PreferenceHelper.getInstance().putBoolean(bindInviteCodeKey(), isBind);
    }

    private String bindInviteCodeKey() {
        return "bindInviteCode";
    }

}
