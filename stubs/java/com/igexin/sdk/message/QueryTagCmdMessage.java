// Stand-in for the Getui push SDK's QueryTagCmdMessage (no registry serves the SDK): the result of
// a tag query, action 10012, with the client's tags.
package com.igexin.sdk.message;

import com.igexin.sdk.Tag;

public class QueryTagCmdMessage extends GTCmdMessage {
    public static final int ACTION = 10012;
    private final Tag[] tags;

    public QueryTagCmdMessage(Tag[] tags) {
        super(ACTION);
        this.tags = tags;
    }

    public Tag[] getTags() {
        return tags;
    }
}
