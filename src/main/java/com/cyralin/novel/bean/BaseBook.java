/*
 * Abstract book record built on BaseBean: many string fields with plain accessors, and a title
 * that needs care. The title can arrive as bookname or novelname. setNovelname writes both, but
 * bookname only when the value is non-empty, and setBookname ignores empty input. getBookname
 * prefers a non-empty novelname and copies it into bookname before returning. getStatus and
 * setStatus act on the status field inherited from BaseBean.
 */
package com.cyralin.novel.bean;

import android.text.TextUtils;

public abstract class BaseBook extends BaseBean {
    private String author;
    private String authordesc;
    private String bookid;
    /**
     * The setters never store an empty value here, but it can stay null if no non-empty name ever
     * arrives.
     */
    private String bookname;
    private String bookstatus;
    private String chapternum;
    private String desc;
    private String endkey;
    private String favoritenum;
    private String htmlname;
    private String lettercount;
    private String pushtpid;
    private String rowkey;
    private String tag;
    private String tplv001;
    private String tplv002;
    private String tplvid001;
    private String tplvid002;
    private String jsonurl;
    private String isdeleted;
    private String paylevel;
    private String imgminiajs;
    private String imgminibjs;
    private String imgminicjs;
    private String imgminidjs;
    private String imgminiejs;
    private String channel;

    private String recommendtype;
    /**
     * Second source of the title; a non-empty value takes precedence in getBookname.
     */
    private String novelname;
    private String cts;
    private String rdts;
    private String isgrounding;
    private String url;
    private String newauthor;
    private String isvip;
    private String copyright;
    private String latestSectionTitle;
    private String latestSectionRow;
    private String latestSectionDate;
    private String words;
    /**
     * The only numeric field, so when it is never set it reads as 0 rather than null.
     */
    private int replynum;
    private String urlfrom;
    private String urlId;//点赞上报 bookId加 ，加章节id

    public String getRecommendtype() {
        return recommendtype;
    }

    public void setRecommendtype(String recommendtype) {
        this.recommendtype = recommendtype;
    }

    public int getReplynum() {
        return replynum;
    }

    public void setReplynum(int replynum) {
        this.replynum = replynum;
    }

    public String getLatestSectionDate() {
        return latestSectionDate;
    }

    public void setLatestSectionDate(String latestSectionDate) {
        this.latestSectionDate = latestSectionDate;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getLatestSectionTitle() {
        return latestSectionTitle;
    }

    public void setLatestSectionTitle(String latestSectionTitle) {
        this.latestSectionTitle = latestSectionTitle;
    }

    public String getLatestSectionRow() {
        return latestSectionRow;
    }

    public void setLatestSectionRow(String latestSectionRow) {
        this.latestSectionRow = latestSectionRow;
    }

    public String getCts() {
        return cts;
    }

    public void setCts(String cts) {
        this.cts = cts;
    }

    public String getRdts() {
        return rdts;
    }

    public void setRdts(String rdts) {
        this.rdts = rdts;
    }

    public String getIsgrounding() {
        return isgrounding;
    }

    public void setIsgrounding(String isgrounding) {
        this.isgrounding = isgrounding;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNewauthor() {
        return newauthor;
    }

    public void setNewauthor(String newauthor) {
        this.newauthor = newauthor;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public String getUrlfrom() {
        return urlfrom;
    }

    public void setUrlfrom(String urlfrom) {
        this.urlfrom = urlfrom;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getImgminiajs() {
        return imgminiajs;
    }

    public void setImgminiajs(String imgminiajs) {
        this.imgminiajs = imgminiajs;
    }

    public String getImgminibjs() {
        return imgminibjs;
    }

    public void setImgminibjs(String imgminibjs) {
        this.imgminibjs = imgminibjs;
    }

    public String getImgminicjs() {
        return imgminicjs;
    }

    public void setImgminicjs(String imgminicjs) {
        this.imgminicjs = imgminicjs;
    }

    public String getImgminidjs() {
        return imgminidjs;
    }

    public void setImgminidjs(String imgminidjs) {
        this.imgminidjs = imgminidjs;
    }

    public String getImgminiejs() {
        return imgminiejs;
    }

    public void setImgminiejs(String imgminiejs) {
        this.imgminiejs = imgminiejs;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getNovelname() {
        return novelname;
    }

    /**
     * novelname always takes the argument, while bookname takes it only when it is non-empty.
     * Example: setNovelname("A") makes both "A"; a later setNovelname("") keeps bookname "A" and
     * sets novelname to "".
     */
    public void setNovelname(String bookname) {
        if (!TextUtils.isEmpty(bookname))
            this.bookname = bookname;
        this.novelname = bookname;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthordesc() {
        return authordesc;
    }

    public void setAuthordesc(String authordesc) {
        this.authordesc = authordesc;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    /**
     * A non-empty novelname wins and is written into bookname, so this getter changes state.
     * Example: with bookname "A" and novelname "B" it returns "B" and leaves bookname as "B". With
     * novelname empty it returns bookname as stored, which may be null.
     */
    public String getBookname() {
        if (!TextUtils.isEmpty(novelname))
            bookname = novelname;
        return bookname;
    }

    /**
     * Empty or null input is ignored, so the title cannot be cleared this way. While novelname is
     * non-empty, getBookname overrides whatever is set here.
     */
    public void setBookname(String bookname) {
        if (!TextUtils.isEmpty(bookname))
            this.bookname = bookname;
    }

    public String getBookstatus() {
        return bookstatus;
    }

    public void setBookstatus(String bookstatus) {
        this.bookstatus = bookstatus;
    }

    public String getChapternum() {
        return chapternum;
    }

    public void setChapternum(String chapternum) {
        this.chapternum = chapternum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEndkey() {
        return endkey;
    }

    public void setEndkey(String endkey) {
        this.endkey = endkey;
    }

    public String getFavoritenum() {
        return favoritenum;
    }

    public void setFavoritenum(String favoritenum) {
        this.favoritenum = favoritenum;
    }

    public String getHtmlname() {
        return htmlname;
    }

    public void setHtmlname(String htmlname) {
        this.htmlname = htmlname;
    }

    public String getLettercount() {
        return lettercount;
    }

    public void setLettercount(String lettercount) {
        this.lettercount = lettercount;
    }

    public String getPushtpid() {
        return pushtpid;
    }

    public void setPushtpid(String pushtpid) {
        this.pushtpid = pushtpid;
    }

    public String getRowkey() {
        return rowkey;
    }

    public void setRowkey(String rowkey) {
        this.rowkey = rowkey;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTplv001() {
        return tplv001;
    }

    public void setTplv001(String tplv001) {
        this.tplv001 = tplv001;
    }

    public String getTplv002() {
        return tplv002;
    }

    public void setTplv002(String tplv002) {
        this.tplv002 = tplv002;
    }

    public String getTplvid001() {
        return tplvid001;
    }

    public void setTplvid001(String tplvid001) {
        this.tplvid001 = tplvid001;
    }

    public String getTplvid002() {
        return tplvid002;
    }

    public void setTplvid002(String tplvid002) {
        this.tplvid002 = tplvid002;
    }

    public String getJsonurl() {
        return jsonurl;
    }

    public void setJsonurl(String jsonurl) {
        this.jsonurl = jsonurl;
    }

    public String getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(String isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getPaylevel() {
        return paylevel;
    }

    public void setPaylevel(String paylevel) {
        this.paylevel = paylevel;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }
}
