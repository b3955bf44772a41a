/*
 * Inflates one comment row and fills it from a Comment in bindData. The praise count is the only
 * part that changes later: setPraiseInfo sets it at bind time and again when the owner learns a
 * praise went through. The view sends the praise request out but never changes the count itself.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.callback.ReportCallback;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * 一条书评：头像、昵称、星级、内容、时间、回复数和点赞；点赞交给 ReportCallback（"praise"）
 */
public class ItemBookCommentView extends LinearLayout {
    private final CircleImageView headImage;
    private final TextView nameText, contentText, timeText, replyText, praiseText;
    private final RatingBar ratingBar;

    public ItemBookCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_item_book_comment, this);
        headImage = findViewById(R.id.ivUserHead);
        nameText = findViewById(R.id.tvUserName);
        ratingBar = findViewById(R.id.commentRating);
        ratingBar.setClickable(false);
        contentText = findViewById(R.id.tvCommentContent);
        timeText = findViewById(R.id.tvCommentTime);
        replyText = findViewById(R.id.tvReplyNum);
        praiseText = findViewById(R.id.tvPraiseNum);
    }

    public void bindData(final Comment comment, final ReportCallback callback, final int position) {
        ImageLoader.load(getContext(), headImage, comment.getHeadpic(), R.drawable.default_icon);
        nameText.setText(comment.getUsername());
        ratingBar.setRating(CommonUtils.toFloat(comment.getScore()));
        contentText.setText(comment.getContent());
        timeText.setText(comment.getCts());
        // The number is turned into a string first, because an int passed to setText would be read
        // as a resource id.
        replyText.setText(String.valueOf(comment.getReplynum()));
        setPraiseInfo(comment.getPraisenum(), comment.isPraiseFlag());
        // The listener is replaced on each bind, so a reused row reports its newest comment and
        // position.
        praiseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click reports again; nothing here checks whether the comment is already
                // praised.
                callback.onReport(comment.getBookid(), comment.getCommentid(), "praise", position);
            }
        });
    }

    public void setPraiseInfo(int praiseNum, boolean praised) {
        praiseText.setText(String.valueOf(praiseNum));
        praiseText.setSelected(praised);
    }
}
