/*
 * Holds nothing itself; its nested DataBean carries one page's title and description as public
 * fields.
 */
package com.cyralin.novel.model;

/**
 * The recommendation flipper's entries.
 */
public class RecommendFlipperModel {

    /**
     * One flipper page: a short title and its description.
     */
    public static class DataBean {
        public String title;
        public String description;
    }
}
