/*
 * Lays adapter items side by side in one horizontal LinearLayout inside the scroll view, creating
 * every item at once with no view recycling.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向列表：setAdapter时按adapter重建各项
 */
public class MyHorizontalListView extends HorizontalScrollView {
	private LinearLayout container;
	private AdapterView.OnItemClickListener onItemClickListener;

	public MyHorizontalListView(Context context) {
		this(context, null);
	}

	public MyHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public void setAdapter(final BaseAdapter adapter) {
		// Old items are dropped first, and later adapter data changes are not watched, so
		// setAdapter must be called again to refresh the row.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after setAdapter; it
					// receives null as the parent.
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
				}
			});
			container.addView(item);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}
}
