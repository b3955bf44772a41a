/*
 * Holds one flag, freeChannelH5, with a plain getter and setter; it is false unless set.
 */
package com.cyralin.novel.bean;

public class ChannelConfigBean {
    private boolean freeChannelH5;

    public boolean isFreeChannelH5() {
        return freeChannelH5;
    }

    public void setFreeChannelH5(boolean freeChannelH5) {
        this.freeChannelH5 = freeChannelH5;
    }
}
