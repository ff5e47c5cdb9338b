/*
 * Two static offsets, zero until other code assigns them.
 */
package com.pridanor.together.view;

/**
 * 侧滑偏移量，scaledOffset由CommonUtils.initScreenSize按屏宽换算
 */
public class SlidingLayout {
	public static int baseOffset;
	public static int scaledOffset;
}
