package com.meituan.android.walle;

/**
 * Stand-in for Walle's ChannelInfo: the channel read from the apk.
 */
public class ChannelInfo {

    /**
     * Only the channel is kept here; Walle's ChannelInfo also holds an extra-info map read through
     * getExtraInfo.
     */
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
