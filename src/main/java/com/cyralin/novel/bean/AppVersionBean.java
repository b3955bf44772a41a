/*
 * Response carrying the newest published version. All its fields are strings as sent and have no
 * setters, so upgrade is compared as text.
 */
package com.cyralin.novel.bean;

/**
 * The server's latest app version for ota.UpdateManager: upgrade "0" none, "1" optional, "2"
 * forced; url is the apk's download.
 */
public class AppVersionBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * data stays null unless the reply fills it, so check isSuccess and null before reading it.
     */
    public static class DataBean {
        private String versionName;
        private String content;
        private String url;
        private String upgrade;

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getUpgrade() {
            return upgrade;
        }
    }
}
