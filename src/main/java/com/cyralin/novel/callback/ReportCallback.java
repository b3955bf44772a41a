/*
 * Callback receiving a report type, vertical, sub id and error code.
 */
package com.cyralin.novel.callback;

public interface ReportCallback {
    void onReport(String reportType, String vertical, String subId, int errCode);
}
