/*
 * Shows the bookshelf grid, where each item is either a special add-a-book tile or a book with its
 * cover, title, author, labels and markers. Binding routes through MyViewHolder.setData, which
 * chooses between the two layouts from the item's isAdd flag. For books it also decides the guide
 * or recommendation label, sends an exposure log, shows an unread dot when the server's latest
 * chapter differs from the locally stored one, and shows the delete checkbox and any activity tag.
 * Both kinds of item report clicks to one OnItemClickListener with position and view.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.stat.EnterShowLogBean;
import com.cyralin.novel.stat.LogUploader;
import com.cyralin.novel.view.DrawableCenterButton;
import com.cyralin.novellibrary.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookRecommendAdapter extends RecyclerView.Adapter<BookRecommendAdapter.MyViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which is held by reference.
     */
    protected List<RecommendBooks> mDatas = new ArrayList<>();
    private Context context;

    public BookRecommendAdapter(Context context, List<RecommendBooks> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    /**
     * Returns a new empty item instead of throwing when the position is at or past the end.
     */
    public RecommendBooks getItem(int position) {
        if (position >= mDatas.size()) {
            return new RecommendBooks();
        }
        return mDatas.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_list,
                null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // All row setup lives in the holder so that both item kinds share one bind path.
        holder.setData(position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivRecommendCover;
        public TextView  tvRecommendTitle, tvBookAuthor;
        private ImageView ivActivityTag;
        public RelativeLayout rlRecommendDel, rlAddNewBook;
        public CheckBox ckBoxSelect;
        public ImageView ivUnReadDot;
        public DrawableCenterButton btnRecommend;

        public MyViewHolder(View view) {
            super(view);

            rlRecommendDel = (RelativeLayout) view.findViewById(R.id.rlRecommendDel);
            ckBoxSelect = (CheckBox) view.findViewById(R.id.ckBoxSelect);
            ivRecommendCover = (ImageView) view.findViewById(R.id.ivRecommendCover);
            tvRecommendTitle = (TextView) view.findViewById(R.id.tvRecommendTitle);
            tvBookAuthor = (TextView) view.findViewById(R.id.tvBookstatus);
            ivUnReadDot = (ImageView) view.findViewById(R.id.ivUnReadDot);
            ivActivityTag = (ImageView) view.findViewById(R.id.ivActivityTag);
            rlAddNewBook = (RelativeLayout) view.findViewById(R.id.rlAdd_new_book);
            btnRecommend = (DrawableCenterButton) view.findViewById(R.id.btnRecommend);
        }

        /**
         * Sends one exposure event for the book, with the batch and point ids chosen by whether it
         * is a local recommendation, plus the item's recommendtype.
         */
        private void enterShowLog(RecommendBooks mData, boolean isLocalRecommend) {
            EnterShowLogBean enterShowLogBean = new EnterShowLogBean();
            enterShowLogBean.setBookId(mData.getBookid());
            if (isLocalRecommend) {
                enterShowLogBean.setBatchIdx("shujiasctj");
                enterShowLogBean.setPointId("10027");
            } else {
                enterShowLogBean.setBatchIdx("shujiagdtj");
                enterShowLogBean.setPointId("10026");
            }
            enterShowLogBean.setSupTop(mData.getRecommendtype());
            LogUploader.getInstance().logBean(enterShowLogBean);
        }

        public void setData(int position, RecommendBooks mData) {
            // The add tile hides the label button, title and author and only reports clicks; it
            // does not reset the unread dot, delete area or activity tag.
            if (mData.isAdd()) {
                btnRecommend.setVisibility(View.GONE);
                rlAddNewBook.setVisibility(View.VISIBLE);
                //设置item 事件
                itemView.setTag(position);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(position, v);
                        }
                    }
                });
                tvRecommendTitle.setVisibility(View.GONE);
                tvBookAuthor.setVisibility(View.GONE);
            } else {
                // The button shows if either flag is set; when both are set, isDaodu wins and the
                // book is logged as not a local recommendation.
                btnRecommend.setVisibility(mData.isLocalRecommend || mData.isDaodu() ?View.VISIBLE:View.GONE);
                if (mData.isDaodu()) {
                    btnRecommend.setText("导读");
                    // The log is sent on every bind of such an item, so rebinding after scrolling
                    // sends it again.
                    enterShowLog(mData, false);
                } else if (mData.isLocalRecommend) {
                    enterShowLog(mData, true);
                    btnRecommend.setText("推荐");
                }
                tvRecommendTitle.setVisibility(View.VISIBLE);
                tvBookAuthor.setVisibility(View.VISIBLE);
                rlAddNewBook.setVisibility(View.GONE);
                tvRecommendTitle.setText(mData.getBookname());
                tvBookAuthor.setText(mData.getAuthor());
                /** 对于加入推荐的书  有最新章节 并且拉取过阅读进度的才显示 红点提示*/
                int readDotVisInt = 0;
                String localLatestChapters;
                if (!TextUtils.isEmpty(mData.getLatestSectionRow())) {
                    if (mData.getReadPercent() > 0) { // 读过
                        localLatestChapters = BookDataManager.getInstance().getBookExtra(mData.getBookid());
                        if (!TextUtils.isEmpty(localLatestChapters) && !mData.getLatestSectionRow().equals
                                (localLatestChapters)) { //如果本地最新章节 和网络最新章节 不一样  就显示未读的点
                            readDotVisInt = 1;
                        }
                    }
                }
                // INVISIBLE rather than GONE keeps the dot's space in the layout.
                ivUnReadDot.setVisibility(readDotVisInt == 1 ? View.VISIBLE : View.INVISIBLE);

                // Guide items never get the delete area, even in edit mode.
                if (mData.showCheckBox && !mData.isDaodu()) {
                    rlRecommendDel.setVisibility(View.VISIBLE);
                    ckBoxSelect.setVisibility(View.VISIBLE);
                    ckBoxSelect.setChecked(mData.isSeleted);

                } else {
                    rlRecommendDel.setVisibility(View.GONE);
                }

                String imgUrl = "" + mData.getImgjs();
                //加载图片
                ImageLoader.loadImage(context, ivRecommendCover, imgUrl,
                        R.drawable.default_icon);
                //设置item 事件
                itemView.setTag(position);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(position, v);
                        }
                    }
                });
                // Per the inline notes, type 1 is a flash sale and type 2 is a limited-time free
                // offer; any other value hides the tag.
                if (mData.getActivityType() == 1) { // 秒杀活动
                    ivActivityTag.setVisibility(View.VISIBLE);
                    ivActivityTag.setImageResource(R.drawable.activity_seckill_icon);
                } else if (mData.getActivityType() == 2) { // 限时免费活动
                    ivActivityTag.setVisibility(View.VISIBLE);
                    ivActivityTag.setImageResource(R.drawable.activity_freel_icon);
                } else {
                    ivActivityTag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Optional; when null, clicks on either kind of item do nothing.
     */
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int posion, View v);
    }
}
