/*
 * Fills one reply row from a Comment; the only rule is how the text starts when the reply is aimed
 * at someone.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novellibrary.image.ImageLoader;

/**
 * 书评详情中的一条回复：头像、昵称、时间和内容（回复某人时以"回复 某人："开头）
 */
public class ItemCommentView extends LinearLayout {
    private final CircleImageView headImage;
    private final TextView nameText, contentText, timeText;

    public ItemCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_item_comment, this);
        headImage = findViewById(R.id.ivUserHead);
        nameText = findViewById(R.id.tvUserName);
        contentText = findViewById(R.id.tvCommentContent);
        timeText = findViewById(R.id.tvCommentTime);
    }

    public void setCommentData(Comment comment) {
        ImageLoader.load(getContext(), headImage, comment.getHeadpic(), R.drawable.default_icon);
        nameText.setText(comment.getUsername());
        timeText.setText(comment.getCts());
        // TextUtils.isEmpty treats null and "" alike, so both show the plain content; replyname
        // "A" with content "ok" shows 回复 A：ok.
        contentText.setText(TextUtils.isEmpty(comment.getReplyname()) ? comment.getContent()
                : "回复 " + comment.getReplyname() + "：" + comment.getContent());
    }
}
