/*
 * Reply whose data is one Comment, or null when the reply has none.
 */
package com.cyralin.novel.bean;

/**
 * Response wrapper for one comment: a comment's detail, or the comment or reply just posted.
 */
public class CommentDetailBean extends BaseBean {
    private Comment data;

    public Comment getData() {
        return data;
    }
}
