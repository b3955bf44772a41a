/*
 * Fills RecyclerView rows from a caller-supplied list of RecommendBooks, each row inflated from
 * item_common_list. The type given to the constructor decides what a row shows. For modeOne it
 * shows author, first tag, last read time and last read chapter. For modeTwo or modeThree it shows
 * description, author, a serial-status badge and the first tag, and any other value fills only
 * title, cover and checkbox. Tags come from getCheckoutTags, and a row click hands the position
 * stored in the row's tag to the listener set through setOnItemClickListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.date.DateUtils;

import java.util.List;

public class BookListCommAdapter extends RecyclerView.Adapter<BookListCommAdapter.MyViewHolder> {

    /**
     * The caller's list is used directly, not copied, so later changes to it show up on the next
     * bind or count. getItemCount calls size() on it, so it must not be null.
     */
    private List<RecommendBooks> bookshelfList;
    private Context context;
    private int type;

    public BookListCommAdapter(Context context, List<RecommendBooks> bookshelfList, int type) {
        this.bookshelfList = bookshelfList;
        this.context = context;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, inflate does not apply the layout_ attributes on the item layout's
        // root element.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_common_list, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RecommendBooks recommendBooks = bookshelfList.get(position);
        holder.tvBookTitle.setText(recommendBooks.getBookname());
        String tags = recommendBooks.getTag();
        String[] tagArray = getCheckoutTags(tags);
        if (GlobalVariable.modeOne == type) {
            holder.tvBookAuthor1.setVisibility(View.VISIBLE);
            holder.tvBookType.setVisibility(View.VISIBLE);
            holder.tvLastReadTime.setVisibility(View.VISIBLE);
            holder.tvBookLastChapter.setVisibility(View.VISIBLE);
            holder.tvBookAuthor1.setText(recommendBooks.getAuthor());
            if (tagArray != null && tagArray.length > 0) {
                holder.tvBookType.setVisibility(View.VISIBLE);
                holder.tvBookType.setText(tagArray[0]);
            }
            holder.tvLastReadTime.setText("上次阅读: " + DateUtils.formatTime(recommendBooks.getLastReadTime()));
            holder.tvBookLastChapter.setText(recommendBooks.getLastReadTitle());
        } else if (GlobalVariable.modeTwo == type || GlobalVariable.modeThree == type) {
            holder.tvBookDesc.setVisibility(View.VISIBLE);
            holder.lLBookAuthor.setVisibility(View.VISIBLE);
            holder.tvBookDesc.setText(recommendBooks.getDesc());
            holder.tvBookAuthor2.setText(recommendBooks.getAuthor());
            //0---连载   其他---完结
            String bookstatus = recommendBooks.getBookstatus();
            // Stays empty when the status field is null or empty, and an empty value hides the
            // badge below.
            String bookStatusStr = "";
            if (!TextUtils.isEmpty(bookstatus)) {
                // For "0" the badge shows 连载中 in praisenum_num with the yellow stroke. Any value
                // that parses to another number, for example "1", shows 完结 in text_blue_color with
                // the green stroke.
                int status = CommonUtils.parseInt(bookstatus);
                bookStatusStr = (status == 0) ? "连载中" : "完结";
                holder.tvTag1.setTextColor(status == 0 ? CommonUtils.getColor(R.color.praisenum_num) : CommonUtils.getColor(R.color.text_blue_color));
                holder.tvTag1.setBackgroundResource(status == 0 ? R.drawable.shape_common_storke_1px_yellow : R.drawable.shape_common_storke_1px_green);
            }
            holder.tvTag1.setText(bookStatusStr);
            holder.tvTag1.setVisibility(TextUtils.isEmpty(bookStatusStr) ? View.GONE : View.VISIBLE);
            if (tagArray != null && tagArray.length > 0) {
                holder.tvTag2.setVisibility(View.VISIBLE);
                holder.tvTag2.setText(tagArray[0]);
            }
        }
        // Checkbox visibility and checked state are copied from the model's showCheckBox and
        // isSeleted fields on every bind. To change the selection, change the model and rebind the
        // row.
        if (recommendBooks.showCheckBox) {
            holder.ckBoxSelect.setVisibility(View.VISIBLE);
            holder.ckBoxSelect.setChecked(recommendBooks.isSeleted);
        } else {
            holder.ckBoxSelect.setVisibility(View.GONE);
        }
        // String concatenation turns the image value into text, and a null becomes the string
        // "null". default_icon is passed to ImageLoader along with the target view.
        ImageLoader.loadImage(context, holder.ivReadLogCover, "" + recommendBooks.getImgjs(), R.drawable.default_icon);
        // The position is stored on the view and read back at click time, so a click reports the
        // position from the row's most recent bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Returns null for a null or empty string. Separators are tried in the order comma, semicolon,
     * space, and only the first one present is used, so "a;b,c" splits on the comma into ["a;b",
     * "c"]. A string with no separator is kept as a single tag only if it is shorter than five
     * characters, so "都市" gives ["都市"] while "abcdefg" gives null.
     */
    private String[] getCheckoutTags(String tags) {
        String[] tagArray = null;
        if (!TextUtils.isEmpty(tags)) {
            if (tags.contains(",")) {
                tagArray = subTag(tags, ",");
            } else if (tags.contains(";")) {
                tagArray = subTag(tags, ";");
            } else if (tags.contains(" ")) {
                tagArray = subTag(tags, " ");
            } else {
                if (tags.length() < 5) {
                    tagArray = new String[]{tags};
                }
            }
        }
        return tagArray;
    }

    /**
     * String.split treats subStr as a regular expression, and ",", ";" and " " match literally.
     * Trailing empty pieces are dropped and leading ones are kept. So "a,," gives ["a"] and ",a"
     * gives ["", "a"]. ",," gives an empty array, which this method returns as null.
     */
    private String[] subTag(String tags, String subStr) {
        String[] tagArray = null;
        if (!TextUtils.isEmpty(tags)) {
            String[] str = tags.split(subStr);
            if (str.length > 0) {
                tagArray = str;
            }
        }
        return tagArray;
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets text,
     * visibility and images. lLBookAuthor is bound to the view with id llBookAuthor.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public CheckBox ckBoxSelect;
        public ImageView ivReadLogCover;
        public TextView tvBookTitle;
        public TextView tvBookAuthor1;
        public TextView tvBookAuthor2;
        public TextView tvBookType;
        public TextView tvBookLastChapter;
        public TextView tvBookDesc;
        public TextView tvLastReadTime;
        public TextView tvTag1;
        public TextView tvTag2;
        public LinearLayout lLBookAuthor;

        public MyViewHolder(View view) {
            super(view);
            ckBoxSelect = view.findViewById(R.id.ckBoxSelect);
            ivReadLogCover = view.findViewById(R.id.ivReadLogCover);
            tvBookTitle = view.findViewById(R.id.tvBookTitle);
            tvBookAuthor1 = view.findViewById(R.id.tvBookAuthor1);
            lLBookAuthor = view.findViewById(R.id.llBookAuthor);
            tvBookAuthor2 = view.findViewById(R.id.tvBookAuthor2);
            tvBookType = view.findViewById(R.id.tvBookType);
            tvBookLastChapter = view.findViewById(R.id.tvBookLastChapter);
            tvBookDesc = view.findViewById(R.id.tvBookDesc);
            tvLastReadTime = view.findViewById(R.id.tvLastReadTime);
            tvTag1 = view.findViewById(R.id.tvTag1);
            tvTag2 = view.findViewById(R.id.tvTag2);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Null until setOnItemClickListener is called, and clicks do nothing while it is null. The
     * click handler reads this field at click time, so it can be set after rows are bound.
     */
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener item) {
        mItemClickListener = item;
    }

    /**
     * An index at or past the end returns a new empty RecommendBooks instead of throwing. A
     * negative index still reaches List.get and throws.
     */
    public RecommendBooks getItem(int pos) {
        if(pos >= bookshelfList.size()) {
            return new RecommendBooks();
        }
        return bookshelfList.get(pos);
    }

    @Override
    public int getItemCount() {
        return bookshelfList.size();
    }

}
