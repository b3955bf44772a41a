/*
 * Mutable pair of ints, a chapter id and a retry count, both starting at 0.
 */
package com.cyralin.novel.bean;

public class BookLoadInfo {
	/**
	 *记录已加载的章节及重试次数
	 */
	public int chapterId;
	public int retryTime;
}
