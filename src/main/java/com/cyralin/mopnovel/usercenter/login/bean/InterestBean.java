/*
 * Holds one interest tag's name and whether it is selected, both as public mutable fields.
 */
package com.cyralin.mopnovel.usercenter.login.bean;

/**
 * 兴趣标签
 */
public class InterestBean {
    public String name;
    public boolean isSelect;
}
