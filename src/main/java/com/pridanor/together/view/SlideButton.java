/*
 * A click goes through performClick, which flips checked, tells OnSwitchListener the new value,
 * then runs the normal click handling; onDraw reads checked to color the track and place the knob.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，并通知监听器。setChecked不通知监听器。
 */
public class SlideButton extends View {

	private boolean checked = false;
	private OnSwitchListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SlideButton(Context context) {
		this(context, null);
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable so that touches reach performClick.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isSwitchOn() {
		return isChecked();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		// The listener sees the state already flipped.
		if (listener != null)
			listener.onSwitch(checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 50 by 28 dp; resolveSize lets an exact parent size win and caps the default
		// under an at-most limit.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		// 开：绿色轨道，圆钮在右；关：灰色轨道，圆钮在左
		track.set(0, 0, getWidth(), h);
		paint.setColor(checked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		// At a height of 56 px the knob has radius 26 and is centered 28 px from the left or right
		// edge.
		canvas.drawCircle(checked ? getWidth() - r : r, r, r - 2, paint);
	}

	public interface OnSwitchListener {
		void onSwitch(boolean isOn);
	}
}
