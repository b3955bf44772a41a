/*
 * Two static flags shared across the process, set and read directly with no accessor; both start
 * false.
 */
package com.cyralin.mopnovel;

/**
 * State of the apk download (util.UpdateDownloader): started from the request until it ends,
 * downloading while progress below 100 arrives.
 */
public class DownloadStatus {
    public static boolean started;
    public static boolean downloading;
}
