package com.cyralin.novel.task;

/**
 * 计时回调接口类
 * 
 */
public interface TickListener{

	/**
	 * 计时触发方法
	 */
	public void onTick();
	

}
