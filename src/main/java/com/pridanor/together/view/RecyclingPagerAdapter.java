/*
 * Keeps at most one removed page: destroyItem stores it, and the next instantiateItem passes it to
 * getView as convertView, so getView must accept either null or a reused page. A second removal
 * before reuse replaces the first. The view itself serves as the page key.
 */
package com.pridanor.together.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 像ListView的Adapter一样用getView提供页面，移出的页面留作下次的convertView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private View recycled;

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, recycled, container);
		recycled = null;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		recycled = (View) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
