// Stand-in for the list-adapter helper library's ListViewHolder (listadapter.base; no registry
// serves it): the row view of a ListView item with its child views looked up once.
package listadapter.base;

import android.util.SparseArray;
import android.view.View;

public class ListViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    final View convertView;

    ListViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
