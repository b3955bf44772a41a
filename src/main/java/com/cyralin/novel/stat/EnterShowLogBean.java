/*
 * Plain holder for one enter-show log event; LogUploader.logBean reads it column by column. Each
 * getter reads the same field its setter writes, but most pairs use a field declared under another
 * name: setBatchId writes pointDesc, setBatchIdx writes mainParam, and so on down the list, ending
 * with setSupTopValue writing supTop. Values therefore round-trip through the accessors, while
 * toString labels each value by the field that holds it.
 */
package com.cyralin.novel.stat;

public class EnterShowLogBean {
    /**
     * Only pointId, extraParam and bookId are read and written under their own names.
     */
    private String pointId;// 打点id
    private String pointDesc;// 打点描述
    private String mainParam;//参数

    private String batchId;//批次id
    private String batchIdx;//批次号
    private String idx;//索引
    private String pgNum;//页号
    private String type;

    private String subType;//二级类型
    private String url;
    private String hotNews;//热门新闻
    private String recommendType;
    private String recommendUrl;
    private String supTop;
    /**
     * logBean reads this as the fifteenth column; toString does not print it.
     */
    private String extraParam;
    /**
     * Forms the last column of the row that logBean builds.
     */
    private String bookId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setBatchId(String batchId) {
        this.pointDesc = batchId;
    }

    public String getBatchId() {
        return pointDesc;
    }

    public void setBatchIdx(String batchIdx) {
        this.mainParam = batchIdx;
    }

    public String getBatchIdx() {
        return mainParam;
    }

    public void setIdx(String idx) {
        this.batchId = idx;
    }

    public String getIdx() {
        return batchId;
    }

    public void setPgNum(String pgNum) {
        this.batchIdx = pgNum;
    }

    public String getPgNum() {
        return batchIdx;
    }

    public void setType(String type) {
        this.idx = type;
    }

    public String getType() {
        return idx;
    }

    public void setSubType(String subType) {
        this.pgNum = subType;
    }

    public String getSubType() {
        return pgNum;
    }

    public void setUrl(String url) {
        this.type = url;
    }

    public String getUrl() {
        return type;
    }

    public void setHotNews(String hotNews) {
        this.subType = hotNews;
    }

    public String getHotNews() {
        return subType;
    }

    public void setRecommendType(String recommendType) {
        this.url = recommendType;
    }

    public String getRecommendType() {
        return url;
    }

    public void setRecommendUrl(String recommendUrl) {
        this.hotNews = recommendUrl;
    }

    public String getRecommendUrl() {
        return hotNews;
    }

    public void setSupTop(String supTop) {
        this.recommendType = supTop;
    }

    public String getSupTop() {
        return recommendType;
    }

    public void setPgNumExtra(String pgNumExtra) {
        this.recommendUrl = pgNumExtra;
    }

    public String getPgNumExtra() {
        return recommendUrl;
    }

    public void setSupTopValue(String supTopValue) {
        this.supTop = supTopValue;
    }

    public String getSupTopValue() {
        return supTop;
    }

    /**
     * Prints the fields in declaration order with field names as labels, so a value set with
     * setBatchId appears under pointdesc. Some values are quoted and some are not, and extraParam
     * is left out.
     */
    @Override
    public String toString() {
        return "AppEnterShowLogBean{" +
                "pointid=" + pointId +
                ", pointdesc='" + pointDesc + '\'' +
                ", mainparam='" + mainParam + '\'' +
                ", batcheid='" + batchId + '\'' +
                ", batcheidx=" + batchIdx +
                ", idx=" + idx +
                ", pgnum=" + pgNum +
                ", type='" + type + '\'' +
                ", subtype='" + subType + '\'' +
                ", url='" + url + '\'' +
                ", hotnews=" + hotNews +
                ", recommendtype='" + recommendType + '\'' +
                ", recommendurl='" + recommendUrl + '\'' +
                ", suptop='" + supTop + '\'' +
                ", bookid='" + bookId + '\'' +
                '}';
    }

}
