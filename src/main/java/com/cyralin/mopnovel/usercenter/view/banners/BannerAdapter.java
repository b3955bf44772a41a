/*
 * Supplies a fixed list of banner views to a ViewPager and reuses each view by mapping the pager
 * position onto the list with position % itemCount. It loops endlessly once there are three or
 * more views. Taps on a page reach the listener as the real list index.
 */
package com.cyralin.mopnovel.usercenter.view.banners;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bugtags.library.Bugtags;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<View> views;
    /**
     * Captured once in the constructor, so later changes to the list's size are not reflected in
     * the modulo or in getCount.
     */
    private int itemCount;
    private OnItemClickListener listener;
    private final int recycleThreshold = 6;

    public BannerAdapter(List<View> views) {
        this.views = views;
        itemCount = views.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置 传进来
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With six or fewer views, pages stay attached here; instantiateItem detaches a view from
        // its current parent before adding it again.
        if (views.size() > recycleThreshold) {
            container.removeView(views.get(position % itemCount));//删除页卡
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        if (views == null||views.size()==0) {
            return null;
        }
        try {
            //这个方法用来实例化页卡
            ViewGroup parent = (ViewGroup) views.get(position % itemCount).getParent();//view添加之前判断parent是否为null
            if (parent != null) {
                parent.removeView(views.get(position % itemCount));
            }
            container.addView(views.get(position % itemCount));//添加页卡
            views.get(position % itemCount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setListener must have been called before a page is tapped, since listener is
                    // used without a check.
                    listener.onItemClick(position % itemCount);
                }
            });
            view = views.get(position % itemCount);

        }catch (Exception e){
            // On any failure the error is reported and the first view is returned, so the pager
            // still gets a page.
            Bugtags.sendException(e);
            if (views!=null){
                if (views.size()>0){
                    view=views.get(0);
                }
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // 少于3个item时不循环滚动
        return itemCount < 3 ? itemCount : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
