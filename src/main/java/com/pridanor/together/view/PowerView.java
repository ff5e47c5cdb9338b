/*
 * Saves fetched battery records to the local database and draws a history: two optional text lines
 * with the update and last-charge times, then one green bar per record. Setters replace the data
 * and call invalidate, so onDraw repaints from the fields.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pridanor.together.activity.MemberSettingActivity;
import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.Power;
import com.pridanor.together.dao.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 电量历史：每条记录一根柱，左旧右新，柱高为电量百分比
 */
public class PowerView extends View {

	private List<BatteryBean> batteryList = new ArrayList<BatteryBean>();
	private long powerTime = 0;
	private long lastChargeTime = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PowerView(Context context) {
		super(context);
	}

	public PowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 新拉取的一批记录存入本地库，下次进入时只增量加载
	 */
	public void prepareBatteryData(List<BatteryBean> batch, Context context) {
		List<Power> rows = new ArrayList<Power>();
		for (BatteryBean bean : batch) {
			Power power = new Power();
			// Reads the device id from MemberSettingActivity.sInstance, so that instance and its
			// device must be set before this is called.
			power.setDeviceId(MemberSettingActivity.sInstance.device.getDeviceId());
			power.setPowerTime(bean.getTime());
			power.setPower(bean.getPower());
			rows.add(power);
		}
		// All rows are written in one transaction; a row matching an existing one replaces it.
		DBHelper.getInstance(context).insertOrReplaceInTx(rows, Power.class);
	}

	public void setBatteryData(List<BatteryBean> batteryList) {
		this.batteryList = batteryList;
		invalidate();
	}

	public void setPowerTime(long powerTime) {
		this.powerTime = powerTime;
		invalidate();
	}

	public void setLastChargeTime(long lastChargeTime) {
		this.lastChargeTime = lastChargeTime;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
		paint.setColor(Color.DKGRAY);
		float textTop = 16 * density;
		if (powerTime > 0)
			canvas.drawText(getContext().getString(R.string.power_updated) + ": " + TimeUtil.formatTime(powerTime), 4 * density, textTop, paint);
		if (lastChargeTime > 0)
			canvas.drawText(getContext().getString(R.string.power_last_charge) + ": " + TimeUtil.formatTime(lastChargeTime), 4 * density, textTop * 2, paint);

		// Space for both text lines is kept even when neither is drawn; at density 2 the bars
		// start 72 px down.
		float top = textTop * 2 + 4 * density;
		float height = getHeight() - top;
		int count = batteryList == null ? 0 : batteryList.size();
		if (count == 0 || height <= 0)
			return;
		// 列表按时间倒序，最新的画在最右边
		float barWidth = (float) getWidth() / count;
		paint.setColor(Color.rgb(76, 175, 80));
		for (int i = 0; i < count; i++) {
			// Clamped to 0..100, so 50 fills half the free height and 150 is drawn as full.
			int power = Math.max(0, Math.min(100, batteryList.get(i).getPower()));
			// Slot i ends i bar widths from the right edge: 300 px wide with 3 records gives 100
			// px bars, index 0 covering 201 to 300, and the +1 leaves a 1 px gap.
			float right = getWidth() - i * barWidth;
			canvas.drawRect(right - barWidth + 1, getHeight() - height * power / 100f, right, getHeight(), paint);
		}
	}
}
