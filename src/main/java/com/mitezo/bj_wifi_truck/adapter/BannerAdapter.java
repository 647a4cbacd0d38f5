/*
 * Feeds a ViewPager from a short list of views that repeat. getCount reports the count given to
 * the constructor, not the list size, and page n shows view n modulo the list size.
 */
package com.mitezo.bj_wifi_truck.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 类功能介绍：首页轮播适配器，第 position 页显示 position % 视图数 的视图
 */
public class BannerAdapter extends PagerAdapter {
    private int mCount;
    private List<View> mViewList;

    public BannerAdapter(int count, List<View> viewList) {
        mCount = count;
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 views and a count of 300, page 7 shows view 1. The list must not be
        // empty, or the modulo divides by zero.
        View view = mViewList.get(position % mViewList.size());
        // A view shared by several pages may still sit in the pager; it can have one parent only.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
