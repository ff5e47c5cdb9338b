/*
 * ListView with no added behavior, plus a listener interface whose only abstract method is
 * onPositionChanged; the other two default to doing nothing, so implementers may skip them.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExtendedListView extends ListView {

	public ExtendedListView(Context context) {
		super(context);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPositionChangedListener {
		void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel);

		default void onItemPressed(View view, int position) {
		}

		default void onScrollPositionChanged(View view, int firstVisibleItem) {
		}
	}
}
