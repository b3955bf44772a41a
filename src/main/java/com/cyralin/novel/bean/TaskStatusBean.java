/*
 * Public fields for one task's id, completion state and end timestamp.
 */
package com.cyralin.novel.bean;

public class TaskStatusBean {
    public int taskFinishType;//任务完成状态，0：未完成，1：已完成，2：已领取奖励
    public int taskId;//任务Id
    public long endTime;//该任务消失的时间戳
}
