/*
 * Holds the app's folder paths in static fields. initPaths fills them from the context's cache
 * directory, and FileUtils reads them through the getters. Before initPaths runs, cacheDir and the
 * other root paths are empty, and bookDir and chapterDir are just "/book/" and "/chapter/",
 * because their initialisers ran while cacheDir was still empty.
 */
package com.cyralin.novel.util;

import android.content.Context;

/**
 * App内部使用的文件夹路径
 */
public class PathConfig {
    //缓存目录
    public static String cacheDir = "";
    public static String collectDir = "";
    public static String latestSectionDir = "";

    //书籍所在文件夹
    public static String bookDir = cacheDir + "/book/";
    //章节缓存文件夹
    public static String chapterDir = cacheDir + "/chapter/";
    //拍照临时文件
    public static String cameraTempPath = "";

    /**
     * Call with a context before building any paths; a null context leaves every field unchanged.
     * The sub-folders are recomputed here because their field initialisers captured the empty
     * cacheDir.
     */
    public static void initPaths(Context context) {
        if (context != null) {
            cacheDir = FileUtils.getCacheDirPath(context) + "/cache";
            collectDir = FileUtils.getCacheDirPath(context) + "/collect";
            latestSectionDir = FileUtils.getCacheDirPath(context) + "/latestsectionrow";

            // bookDir and chapterDir end with a slash, so callers append names directly, as in
            // bookDir + "42".
            bookDir = cacheDir + "/book/";
            chapterDir = cacheDir + "/chapter/";
            cameraTempPath = cacheDir + "/image/images/camera_temp.jpg";
        }
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getBookDir() {
        return bookDir;
    }

    public static String getChapterDir() {
        return chapterDir;
    }

    public static String getCollectDir() {
        return collectDir;
    }

    public static String getLatestSectionDir() {
        return latestSectionDir;
    }
}
