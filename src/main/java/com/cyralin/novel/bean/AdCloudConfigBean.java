/*
 * Holds an ad configuration response as plain public fields, with accessors only for data. The
 * data object has one ConfigBean per named slot. Each ConfigBean has an isOpened flag and an
 * optional ext carrying a videoInterval list of strings. A slot that is never assigned stays null,
 * so check it before reading isOpened.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * comment: 获取广告云控配置
 */
public class AdCloudConfigBean implements Serializable {
    private static final long serialVersionUID = -3965640271526114620L;


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    public static class DataBean implements Serializable {
        private static final long serialVersionUID = -3965640271526114621L;

        public ConfigBean open;
        public ConfigBean retreat;
        public ConfigBean dsp;
        public ConfigBean my_banner;
        public ConfigBean shujiaadv1;
        public ConfigBean bookdetail_floatingwindow;
        public ConfigBean shucheng_floatingwindow;
        public ConfigBean shujia_floatingwindow;
        public ConfigBean my_floatingwindow;
        public ConfigBean neiye_video;
        public ConfigBean neiye_chapter_middle;
        public ConfigBean neiye_chapter_end;
        public ConfigBean neiyechapterbottom;
        public ConfigBean bookdetail_ad1;
        public ConfigBean bookend;

        public static class ConfigBean implements Serializable {
            private static final long serialVersionUID = -3965640271526114631L;

            /**
             * Reads false unless it is set.
             */
            public boolean isOpened;
            public Ext ext;
        }

        public static class Ext implements Serializable  {
            private static final long serialVersionUID = -396564027152616931L;

            /**
             * Kept as strings; any numeric use needs parsing by the reader.
             */
            public List<String> videoInterval;
        }
    }
}
