/*
 * Describes one floating activity config: activity name, share title, text and url, a jump link, a
 * FloatimgBean, an on/off status, start and end times, page name, a statistics string, a position
 * and a login switch. All members are plain accessors with no parsing or checks, and the class is
 * Serializable with a fixed serialVersionUID.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class FloatColdeConfig implements Serializable {
    public static final long serialVersionUID = 4121201802052108L;
    private String activeName;//活动名称
    private String sharetitle;
    private String type;
    private String sharedetail;//分享描述
    private String jumplink;//跳转链接
    /**
     * The field is named Floatimg with a capital F. setFloatimg assigns it without this because
     * the parameter floatimg differs in case, so no shadowing occurs.
     */
    private FloatimgBean Floatimg;
    /**
     * status and loginswitch default to false, and position to 0, when never set.
     */
    private boolean status;
    private String shareurl;
    /**
     * starttime and endtime are raw strings; no date parsing or ordering check happens here.
     */
    private String starttime;
    private String endtime;
    private String pageName;
    /**
     * statisticalNum is kept as a String and returned exactly as stored.
     */
    private String statisticalNum;
    private int position;
    private boolean loginswitch;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getJumplink() {
        return jumplink;
    }

    public void setJumplink(String jumplink) {
        this.jumplink = jumplink;
    }

    public FloatimgBean getFloatimg() {
        return Floatimg;
    }

    public void setFloatimg(FloatimgBean floatimg) {
        Floatimg = floatimg;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getSharedetail() {
        return sharedetail;
    }

    public void setSharedetail(String sharedetail) {
        this.sharedetail = sharedetail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public boolean isLoginswitch() {
        return loginswitch;
    }

    public void setLoginswitch(boolean loginswitch) {
        this.loginswitch = loginswitch;
    }

    public String getStatisticalNum() {
        return statisticalNum;
    }

    public void setStatisticalNum(String statisticalNum) {
        this.statisticalNum = statisticalNum;
    }
}
