package com.cyralin.novel.bean;

/**
 * Share links of the app.
 */
public class AppShareBean extends BookShareBean {
}
