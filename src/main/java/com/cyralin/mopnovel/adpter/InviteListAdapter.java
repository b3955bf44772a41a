/*
 * Binds each invited friend to a row and reports row clicks by position. The list is the caller's
 * own object, not a copy, so the caller must notify the adapter after changing it.
 */
package com.cyralin.mopnovel.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.invite.bean.InviteList;
import com.cyralin.novel.view.CircleImageView;
import com.cyralin.novellibrary.image.ImageLoader;

import java.util.List;

/**
 * 被邀请好友列表：头像、昵称、绑定时间
 */
public class InviteListAdapter extends RecyclerView.Adapter<InviteListAdapter.ViewHolder> {

    private final Context context;
    private final List<InviteList> inviteList;
    private OnInviteItemClickListener listener;

    public InviteListAdapter(Context context, List<InviteList> inviteList) {
        this.context = context;
        this.inviteList = inviteList;
    }

    public void setOnInviteItemClickListener(OnInviteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invite_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        InviteList invite = inviteList.get(position);
        holder.nameView.setText(invite.getNickname());
        holder.timeView.setText(invite.getBindTime());
        ImageLoader.loadImage(context, holder.headView, invite.getHeadPic(), R.mipmap.user_default_icon);
        // A new listener is made on each bind, and it reads the field at click time, so a listener
        // set later still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read at click time rather than the bound position, so
                    // it follows moves. It can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return inviteList.size();
    }

    public interface OnInviteItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView headView;
        TextView nameView;
        TextView timeView;

        ViewHolder(View itemView) {
            super(itemView);
            // The casts need the layout to hold a CircleImageView and two TextViews with these
            // ids.
            headView = (CircleImageView) itemView.findViewById(R.id.img_invite_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_invite_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_invite_time);
        }
    }
}
