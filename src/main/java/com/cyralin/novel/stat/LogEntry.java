package com.cyralin.novel.stat;

/**
 * 日志记录实体
 */
public class LogEntry {
    /**
     * Type 1 goes to "click", 2 to "active" and 3 to "online" in a batch; every other value, null
     * included, goes to "open".
     */
    public String  type;  // 日志类型：1=点击，2=活跃，3=在线，其他=打开
    public String  content; // 具体日志内容
    /**
     * Record ids are gathered into a batch's "id" array and handed back to the store once that
     * batch is accepted.
     */
    public String  recordId; // 日志ID
    public String  params; // 该条日志的公参（JSON）
    public long    time;
}
