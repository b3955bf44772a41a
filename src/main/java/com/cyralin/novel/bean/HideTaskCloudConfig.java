/*
 * Groups the hide-task status string with nested AdConfigBean and ChannelConfigBean sections. Each
 * is a plain field with a getter and setter, and any of them stays null until set.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class HideTaskCloudConfig implements Serializable {
    public static final long serialVersionUID = 4121201802052108L;

    private String hideTaskStatus;
    private AdConfigBean adConfig;
    private ChannelConfigBean channelConfig;

    public String getHideTaskStatus() {
        return hideTaskStatus;
    }

    public void setHideTaskStatus(String hideTaskStatus) {
        this.hideTaskStatus = hideTaskStatus;
    }

    public AdConfigBean getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfigBean adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Returns the ChannelConfigBean whose only flag is freeChannelH5; check it for null before
     * reading that flag.
     */
    public ChannelConfigBean getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(ChannelConfigBean channelConfig) {
        this.channelConfig = channelConfig;
    }
}
