/*
 * Holds a fixed list of ready-made pages for a ViewPager. Each page is shown by attaching its own
 * View object and hidden by detaching it. The same View instance serves as the page key, which is
 * what isViewFromObject checks.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LaserLight_Adapter_GuidePage extends PagerAdapter {
    //数据
    private List<View> listView;

    public LaserLight_Adapter_GuidePage(List<View> listView)
    {
        this.listView = listView;
    }

    //获取当前界面数
    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so the pager shows nothing rather than failing.
        if (listView != null && listView.size() > 0) {
            return listView.size();
        } else {
            return 0;
        }
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);

    }

    /**
     * 初始化position位置的界面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The view is added as-is and returned as the page key, so a view can be attached to only
        // one container at a time.
        container.addView(listView.get(position));

        return listView.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes notifyDataSetChanged rebuild all pages from the
        // current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
