/*
 * Scale shrinks with distance from the center: position 0 gives 1, 0.5 gives 0.925, and 1 or
 * farther stays at 0.85.
 */
package com.pridanor.together.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 当前页原大小，两侧页面缩小到0.85
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;

	@Override
	public void transformPage(View page, float position) {
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
