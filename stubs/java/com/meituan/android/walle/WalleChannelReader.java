package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's channel reader, which reads a channel written into a signed apk's signing
 * block. No apk here carries one, so there is no channel info.
 */
public class WalleChannelReader {

    public static ChannelInfo getChannelInfo(Context context) {
        // This stub never reads the apk and always gives null, whereas Walle gives null only when
        // the apk's signing block has no channel.
        return null;
    }
}
