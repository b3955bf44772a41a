/*
 * Holds the parsed task-config reply, a code and a list of per-task entries, exposed only through
 * getters with no setters.
 */
package com.cyralin.novel.bean;

import java.util.List;

/**
 * The daily tasks (code 200): each task's status ("-1" = reset) and its condition, e.g. minutes of
 * reading for task 103 or chapters for task 104.
 */
public class TaskConfigBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as text, so the reset marker is compared as the string "-1", not as a number.
         */
        private String status;
        private int code;
        private int conditionNum;

        public String getStatus() {
            return status;
        }

        public int getCode() {
            return code;
        }

        public int getConditionNum() {
            return conditionNum;
        }
    }
}
