/*
 * Six independent boolean switches, one per ad slot listed above, with plain getters and setters.
 */
package com.cyralin.novel.bean;

/**
 * 广告开关
 * <p>
 * launchFullAPP	开屏广告
 * bookDetailAPP	书籍详情页广告
 * chapterTailAPP	章节末尾广告
 * chapterBottomAPP	翻页底部广告
 * listH5	列表页面广告 （精品推荐）
 * freeChannelH5	精品频道广告 （精品活动）
 */
public class AdConfigBean {
    /**
     * Java starts every flag at false, so any slot that is never set reads as off.
     */
    private boolean launchFullAPP;
    private boolean bookDetailAPP;
    private boolean chapterBottomAPP;
    private boolean chapterTailAPP;
    private boolean listH5;
    private boolean freeChannelH5;

    public boolean isChapterTailAPP() {
        return chapterTailAPP;
    }

    public void setChapterTailAPP(boolean chapterTailAPP) {
        this.chapterTailAPP = chapterTailAPP;
    }

    public boolean isListH5() {
        return listH5;
    }

    public void setListH5(boolean listH5) {
        this.listH5 = listH5;
    }

    public boolean isFreeChannelH5() {
        return freeChannelH5;
    }

    public void setFreeChannelH5(boolean freeChannelH5) {
        this.freeChannelH5 = freeChannelH5;
    }

    public boolean isLaunchFullAPP() {
        return launchFullAPP;
    }

    public void setLaunchFullAPP(boolean launchFullAPP) {
        this.launchFullAPP = launchFullAPP;
    }

    public boolean isBookDetailAPP() {
        return bookDetailAPP;
    }

    public void setBookDetailAPP(boolean bookDetailAPP) {
        this.bookDetailAPP = bookDetailAPP;
    }

    public boolean isChapterBottomAPP() {
        return chapterBottomAPP;
    }

    public void setChapterBottomAPP(boolean chapterBottomAPP) {
        this.chapterBottomAPP = chapterBottomAPP;
    }
}
