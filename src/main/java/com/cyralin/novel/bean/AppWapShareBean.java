package com.cyralin.novel.bean;

/**
 * Share links of the sign-in page.
 */
public class AppWapShareBean extends BookShareBean {
}
