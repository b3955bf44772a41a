/*
 * Signals that the selection of interest tags changed, without passing the new selection.
 */
package com.cyralin.mopnovel.usercenter.listener;

/**
 * 兴趣标签选择变化
 */
public interface InterestChangeListener {
    void onInterestChanged();
}
