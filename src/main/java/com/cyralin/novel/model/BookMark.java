/*
 * Two public text fields, set and read directly with no accessors.
 */
package com.cyralin.novel.model;

/**
 * A bookmark: the chapter title and the text at the marked place.
 */
public class BookMark {
    public String title;
    public String desc;
}
