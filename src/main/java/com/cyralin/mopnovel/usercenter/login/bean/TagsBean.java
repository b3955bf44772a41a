/*
 * Extends BaseBean with two lists of tag names, one male and one female, which InterestPresenter
 * hands to its view on success.
 */
package com.cyralin.mopnovel.usercenter.login.bean;

import com.cyralin.novel.bean.BaseBean;

import java.util.List;

/**
 * 男生、女生两组兴趣标签
 */
public class TagsBean extends BaseBean {
    private List<String> manTags;
    private List<String> womanTags;

    public List<String> getManTags() {
        return manTags;
    }

    public List<String> getWomanTags() {
        return womanTags;
    }
}
