/*
 * Sets up app-wide services at startup and works out a channel id and a session id for analytics.
 * init prepares context, paths, preferences and the database before resolving the channel, because
 * the channel is cached in KeyValueStore; the session id is the channel followed by the day in
 * yyMMdd form, and both live in public static fields. updateChannel later replaces the channel
 * with one parsed from an outside string, saves it, and starts MobclickAgent again with the new
 * value.
 */
package com.cyralin.novel.data;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.database.DatabaseManager;
import com.cyralin.novel.util.PathConfig;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用初始化工具：统一管理应用启动时必须完成的基础设施初始化，包括
 * <ul>
 *     <li>应用上下文、路径和本地存储的初始化</li>
 *     <li>渠道号与会话标识的生成</li>
 *     <li>统计组件的配置与启动</li>
 * </ul>
 */
public class AppInitializer {

    // ---------------------------------------------------------------------
    // 应用级上下文信息
    // ---------------------------------------------------------------------
    public static String sessionId;   // 会话ID，由渠道 + 当前日期组成
    /**
     * Both fields stay null until init or updateChannel runs.
     */
    public static String channelId;   // 渠道ID

    // ---------------------------------------------------------------------
    // 初始化入口
    // ---------------------------------------------------------------------

    /**
     * 在 Application 创建阶段调用，负责初始化所有全局依赖。
     */
    public static void init(Application application) {
        AppContextHolder.init(application);
        PathConfig.initPaths(application);
        PreferenceHelper.init(application.getApplicationContext(),
                application.getPackageName() + "_preference",
                4);
        DatabaseManager.init(application);

        // 渠道、会话
        long now = System.currentTimeMillis();
        String dayPart = new SimpleDateFormat("yyMMdd").format(new Date(now));
        channelId = resolveChannelId(application);
        // Example: channel "abc" gives "abc" followed by the six digits of the current local day,
        // so the session id changes once a day.
        sessionId = channelId + dayPart;

        // 友盟初始化
        initUmeng(application);
        // Analytics starts only after the channel is known, because the config carries it.
        MobclickAgent.startWithConfigure(buildUmengConfig(application, channelId));
    }

    // ---------------------------------------------------------------------
    // 友盟统计
    // ---------------------------------------------------------------------
    private static void initUmeng(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private static MobclickAgent.UMAnalyticsConfig buildUmengConfig(Context context, String channel) {
        return new MobclickAgent.UMAnalyticsConfig(context, com.umeng.analytics.a.a(context), channel);
    }

    // ---------------------------------------------------------------------
    // 渠道号解析 & 缓存
    // ---------------------------------------------------------------------
    public static String resolveChannelId(Context context) {
        if (context == null) {
            return null;
        }

        // A stored channel wins, including one saved by updateChannel, so the package's channel is
        // read only while nothing is stored.
        String ret = KeyValueStore.getString(context, "app_qid", "");
        if (TextUtils.isEmpty(ret)) {
            ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
            if (channelInfo != null) {
                ret = channelInfo.getChannel();
            }

            // Falls back to the qid string resource when the package gives no channel or an empty
            // one.
            if (CommonUtils.isEmpty(ret)) {
                ret = context.getString(R.string.qid);
            }

            // Saving the result lets later launches reuse it without reading the package again.
            KeyValueStore.putString(context, "app_qid", ret);
        }
        return ret;
    }

    /**
     * 外部调用更新渠道。
     */
    public static void updateChannel(Context context, String channel) {
        // Null or empty input leaves channel, session and analytics as they are.
        if (CommonUtils.isEmpty(channel)) {
            return;
        }

        String parsedChannel = parseAndStoreChannel(context, channel);

        long now = System.currentTimeMillis();
        String dayPart = new SimpleDateFormat("yyMMdd").format(new Date(now));
        channelId = parsedChannel;
        sessionId = channelId + dayPart;

        // A failure while restarting analytics is only printed; the new channel and session id
        // stay set.
        try {
            initUmeng(context);
            MobclickAgent.startWithConfigure(buildUmengConfig(context, channelId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String parseAndStoreChannel(Context context, String channel) {
        String ret = channel;

        // find() looks for the pattern anywhere in the string. Example: "xP12E34QMop56y" stores
        // product_id "12" and extension_id "34" and returns "Mop56"; groups 1 to 3 are the named
        // groups in order.
        Pattern pattern = Pattern.compile("P(?<productId>\\d+)E(?<extensionId>\\d+)Q(?<appqid>Mop\\d+)");
        Matcher matcher = pattern.matcher(ret);

        if (matcher.find()) {
            KeyValueStore.putString(context, "product_id", matcher.group(1));
            KeyValueStore.putString(context, "extension_id", matcher.group(2));
            ret = matcher.group(3);
        }
        // A string that does not match is stored and used whole.
        KeyValueStore.putString(context, "app_qid", ret);
        return ret;
    }
}
