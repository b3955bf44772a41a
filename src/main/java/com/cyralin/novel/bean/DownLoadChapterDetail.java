/*
 * Both strings come from the same reply and are kept as sent; neither is decrypted or checked
 * here.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * A chapter downloaded for offline reading: its text, encrypted under the private key sent with it
 * (novellibrary CryptoUtils.decrypt opens it).
 */
public class DownLoadChapterDetail extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String chaptercontent;
        private String privatekey;

        public String getChaptercontent() {
            return chaptercontent;
        }

        public String getPrivatekey() {
            return privatekey;
        }
    }
}
