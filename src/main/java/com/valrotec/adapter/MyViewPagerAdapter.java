/*
 * Pages a fixed list of prebuilt GridViews in a ViewPager. instantiateItem adds the list's view to
 * the container and returns that same view as the page key, so isViewFromObject is an identity
 * check. destroyItem only detaches the view, which stays in the list and is added again when the
 * page returns.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

/**
 * ViewPager的适配器，每页是一个GridView
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private List<GridView> pages; // 每页的GridView

	public MyViewPagerAdapter(Context context, List<GridView> views) {
		pages = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
