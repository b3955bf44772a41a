/*
 * Binds each user message to a row and reports clicks by position; getItem lets the click handler
 * fetch the message at that position. The list is held by reference, so changes to it need a
 * notify call on the adapter.
 */
package com.cyralin.mopnovel.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.utils.date.DateUtils;

import java.util.List;

/**
 * 消息列表：发送者头像、标题、内容、时间，未读的显示红点。
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageHolder> {

    private final List<UserMessageInfo> messages;
    private final Context context;
    private ItemClickListener itemClickListener;

    public MessageListAdapter(List<UserMessageInfo> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public UserMessageInfo getItem(int index) {
        return messages.get(index);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_user_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        UserMessageInfo message = messages.get(position);
        // A non-empty sender name wins over the title; a null or empty name both fall back to the
        // title.
        holder.titleView.setText(!TextUtils.isEmpty(message.getSenderName()) ? message.getSenderName() : message.getTitle());
        holder.contentView.setText(message.getSubTitle());
        holder.timeView.setText(DateUtils.formatDate(message.getCreateTime()));
        // Only status 1 hides the red dot; every other value shows the message as unread.
        holder.unreadView.setVisibility(message.getStatus() == 1 ? View.GONE : View.VISIBLE);
        ImageLoader.load(context, holder.iconView, message.getSenderImg(), R.mipmap.item_message_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is taken at click time and can be RecyclerView.NO_POSITION (-1)
                    // while the row is being removed, which getItem would reject.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final View unreadView;
        final TextView titleView;
        final TextView contentView;
        final TextView timeView;

        MessageHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivMessageIcon);
            unreadView = itemView.findViewById(R.id.ivMessageUnread);
            titleView = itemView.findViewById(R.id.tvMessageTitle);
            contentView = itemView.findViewById(R.id.tvMessageContent);
            timeView = itemView.findViewById(R.id.tvMessageTime);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }
}
