/*
 * ViewPager subclass that only provides the code and XML constructors and adds no behavior of its
 * own.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 不裁剪两侧页面的ViewPager，父布局把触摸事件转给它
 */
public class ClipViewPager extends ViewPager {

	public ClipViewPager(Context context) {
		super(context);
	}

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
