// Stand-in for the list-adapter helper library's BaseListAdapter (listadapter.base; no registry
// serves it): a BaseAdapter over a list that inflates one row layout, keeps a ListViewHolder per
// row and lets the subclass fill it in convert.
package listadapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    private final int layoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(ListViewHolder holder, int position, T item);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = convertView == null
                ? new ListViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
                : (ListViewHolder) convertView.getTag();
        convert(holder, position, getItem(position));
        return holder.convertView;
    }
}
