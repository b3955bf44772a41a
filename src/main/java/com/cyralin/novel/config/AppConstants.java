/*
 * Both constants are computed once, when the class is first used, so the chapter folder captured
 * then stays fixed afterwards.
 */
package com.cyralin.novel.config;

import com.cyralin.novel.util.PathConfig;

/**
 * Constants of the chapter download. Read after PathConfig.initPaths, which sets the chapter
 * folder.
 */
public class AppConstants {

    public static final String CHAPTER_CACHE_DIR = PathConfig.getChapterDir();

    public static final String CACHE_FINISH_REPORT_URL = ApiUrls.baseUrl + "cache_finish_report";
}
