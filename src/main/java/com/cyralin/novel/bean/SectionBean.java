/*
 * Response wrapper whose data field holds a list of Chapters, exposed as getMenuDto and setMenuDto
 * instead of getData. It also carries a buySections list of strings.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取章节列表
 */

public class SectionBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = -2731972466036764673L;
    private List<Chapters> data;
    /**
     * Declared in this class, so the overridden getMessage and setMessage below use this field
     * rather than any message field in BaseBean.
     */
    private String message;
    private List<String> buySections;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public List<Chapters> getMenuDto() {
        return data;
    }

    public void setMenuDto(List<Chapters> MenuDto) {
        this.data = MenuDto;
    }

    public List<String> getBuySections() {
        return buySections;
    }

    public void setBuySections(List<String> buySections) {
        this.buySections = buySections;
    }
}
