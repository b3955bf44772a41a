package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (page and session statistics), which no
 * registry serves: it records nothing. a and b are the page-end and page-start calls under the
 * names the app calls them by.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /**
     * Ignores the config here; Umeng's call starts the SDK with its key.
     */
    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
