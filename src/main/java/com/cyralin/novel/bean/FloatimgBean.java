/*
 * Holds a big and a small image for a floating element, each with an image url, a width and height
 * stored as strings, and a click flag. There are only plain accessors and no parsing, so callers
 * must convert the size strings themselves and handle null.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class FloatimgBean implements Serializable {
    public static final long serialVersionUID = 4121201802052107L;
    private String bigimgUrl;
    private String smallimgUrl;
    /**
     * Heights and widths are Strings, so a missing size comes back as null rather than 0.
     */
    private String smallgheight;
    private String bigheight;
    private String smallwidth;
    /**
     * bigclickT and smallclickT default to false when never set.
     */
    private boolean bigclickT;
    private String bigwidth;
    private boolean smallclickT;

    public String getBigimgUrl() {
        return bigimgUrl;
    }

    public void setBigimgUrl(String bigimgUrl) {
        this.bigimgUrl = bigimgUrl;
    }

    public String getSmallimgUrl() {
        return smallimgUrl;
    }

    public void setSmallimgUrl(String smallimgUrl) {
        this.smallimgUrl = smallimgUrl;
    }

    public String getSmallgheight() {
        return smallgheight;
    }

    public void setSmallgheight(String smallgheight) {
        this.smallgheight = smallgheight;
    }

    public String getBigheight() {
        return bigheight;
    }

    public void setBigheight(String bigheight) {
        this.bigheight = bigheight;
    }

    public String getSmallwidth() {
        return smallwidth;
    }

    public void setSmallwidth(String smallwidth) {
        this.smallwidth = smallwidth;
    }

    public boolean isBigclickT() {
        return bigclickT;
    }

    public void setBigclickT(boolean bigclickT) {
        this.bigclickT = bigclickT;
    }

    public String getBigwidth() {
        return bigwidth;
    }

    public void setBigwidth(String bigwidth) {
        this.bigwidth = bigwidth;
    }

    public boolean isSmallclickT() {
        return smallclickT;
    }

    public void setSmallclickT(boolean smallclickT) {
        this.smallclickT = smallclickT;
    }

}
