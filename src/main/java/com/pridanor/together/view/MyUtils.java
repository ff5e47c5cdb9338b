/*
 * Converts dp or sp to whole pixels by scaling and adding 0.5 before truncating: 3dp at density
 * 1.5 gives 5.
 */
package com.pridanor.together.view;

import android.content.Context;

public class MyUtils {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
