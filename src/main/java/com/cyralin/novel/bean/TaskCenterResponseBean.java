/*
 * Not a BaseBean. It carries its own int code and msg, and the reward details sit under data as
 * strings.
 */
package com.cyralin.novel.bean;

/**
 * Reply of a completed task: its code (400 and 401 change the local task row) and the reward.
 */
public class TaskCenterResponseBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * "1" means complete; any other value, null included, counts as not complete in
         * isTaskComplete.
         */
        private String isComplete;
        private String balance;
        private String amount;
        private String desc;

        public String getIsComplete() {
            return isComplete;
        }

        public String getBalance() {
            return balance;
        }

        public String getAmount() {
            return amount;
        }

        public String getDesc() {
            return desc;
        }

        // the user-centre screen reads the same reward under these names
        public boolean isTaskComplete() {
            // Calling equals on the literal first means a null isComplete gives false rather than
            // throwing.
            return "1".equals(isComplete);
        }

        public String getTaskAmount() {
            return amount;
        }

        public String getTaskMsg() {
            return desc;
        }
    }
}
