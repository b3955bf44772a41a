/*
 * Holds the push client's state. The online flag lives only in this in-memory singleton, while the
 * client id and the tag names go to KeyValueStore under fixed keys and survive restarts.
 */
package com.cyralin.mopnovel.gtpush;

import com.igexin.sdk.Tag;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;

/**
 * 个推客户端状态：在线状态、client id 和标签；client id 与标签存入本地。
 */
public class PushClientManager {

    private static PushClientManager instance;
    private boolean online;

    public static synchronized PushClientManager getInstance() {
        if (instance == null) {
            instance = new PushClientManager();
        }
        return instance;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setClientId(String clientId) {
        KeyValueStore.put(AppContextHolder.getContext(), "push_client_id", clientId);
    }

    public String getClientId() {
        // Returns an empty string until setClientId has stored an id; PushManager checks this
        // before it binds an alias.
        return KeyValueStore.get(AppContextHolder.getContext(), "push_client_id", "");
    }

    /**
     * 标签查询结果，以逗号分隔存储
     */
    public void setTags(Tag[] tags) {
        StringBuilder names = new StringBuilder();
        // Example: tags named a, b and c are stored as "a,b,c"; null or empty tags store "", which
        // replaces any earlier tags.
        for (int i = 0; tags != null && i < tags.length; i++) {
            names.append(i > 0 ? "," : "").append(tags[i].getName());
        }
        KeyValueStore.put(AppContextHolder.getContext(), "push_tags", names.toString());
    }
}
