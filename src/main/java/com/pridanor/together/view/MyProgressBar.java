/*
 * Draws a horizontal 24-hour timeline for one day of GPS points and lets the user drag a round
 * thumb along it. setGpsData indexes the points by their truncated minute and builds one TimeSlot
 * per minute. onDraw repaints the timeline and rebuilds those slots on every frame. The slots are
 * paired by index with timeKeys, and onTouchEvent reads both to snap the thumb to the nearest
 * minute that has data. On release it passes that point's cached index and minute key to the
 * ProgressListener, so setGpsData and setOnScrollListener must run before touches are handled.
 */
package com.pridanor.together.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pridanor.together.listener.ProgressListener;
import com.pridanor.together.activity.FootPrintActivity;
import com.pridanor.together.activity.GMapFootPrintActivity;
import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.commons.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 滑动条组件
 */
public class MyProgressBar extends View {
	
	private RectF trackRect = null;
	
	/**
	 * Empty margin left of the bar and right of it, in pixels; the constructor rescales it from a
	 * 480-px-wide reference screen.
	 */
	private float edgePadding = 50f;
	private float barWidth=0f;
	private float circleRadius = 15f;
	private float barHeight = 10f;
	/**
	 * Centre x of the thumb in view pixels; touch input clamps it to the bar, between edgePadding
	 * and width minus edgePadding.
	 */
	private float thumbX = this.edgePadding;
	
	//轨道边缘位置
	private float barTop = 0f;
	
	private Context context;
	private float strokeWidth;
	private float gap;
	
	private int maptype=0;
	private Paint paint = null;
	private String userName;
	
	private int startHour;
	private int endHour;
	
	private GpsBean[] gpsPoints = null;
	private int cursorIndex = 0;
	/**
	 * GPS points keyed by their timestamp truncated to the minute; a later point in the same
	 * minute replaces the earlier one.
	 */
	private HashMap<Long, GpsBean> pointsByTime = null;
	/**
	 * Local midnight of the day shown; slot i stands for this value plus i minutes.
	 */
	private long dayStartMillis = 0L;
	private long lastTimestamp = 0L;
	private long lastMillis = 0L;
	private ProgressListener scrollListener = null;
	/**
	 * Minute timestamps in slot order, so timeKeys.get(i) is the minute covered by slots.get(i).
	 */
	private ArrayList<Long> timeKeys = new ArrayList<Long>();
	private ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();
	
	private Bitmap slideBitmap;
	private String startLabel;
	private String endLabel;
	private String waitingText;
	/** 判断是否能显示有效数据 */
	private boolean hasData = false;
	public String msg = null;
	/**
	 * One slot per minute of a day, used as the slot count and as the divisor for the slot width.
	 */
	private long minutesInDay = 1440;
	
	/**
	 * Sizes are scaled from reference values by screen width, and the labels start at "0:00" and
	 * "3:00" until data arrives.
	 */
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(this.scaleIntByWidth(context, 15));
		this.strokeWidth = this.scaleIntByWidth(context, 3);
		this.gap = this.scaleFloatByHeight(context, 5);
		this.edgePadding = this.scaleFloatByWidth(context, 100f);
		this.circleRadius = this.scaleFloatByWidth(context, 10f);
		this.barHeight = this.scaleFloatByHeight(context, 15f);
		this.thumbX = edgePadding;
		this.startLabel = formatHour(0);
		this.endLabel = formatHour(3);
		this.waitingText = context.getString(R.string.waiting);
	}
		
	/**
	 * Scales a size to the screen width with 480 px as reference, e.g. 1080 px wide gives 1080/480
	 * × 100 = 225 for the edge padding.
	 */
	private float scaleFloatByWidth(Context context, float base) {
		return (CommonUtils.getScreenWidth(context) / 480f) * base;
	}
		
	/**
	 * Multiplies before dividing in int arithmetic, so 15 on a 1080-px screen gives 16200/480 =
	 * 33, dropping the fraction.
	 */
	private int scaleIntByWidth(Context context, int base) {
		return base * CommonUtils.getScreenWidth(context) / 480;
	}
	
	/**
	 * Gives "h:00" for any hour, e.g. 3 becomes "3:00".
	 */
	private String formatHour(int h){
		return (h<=12?h+":00":h+":00");
	}

	/**
	 * Runs on each draw and rebuilds timeKeys and slots from the current view width, so touch
	 * handling always sees the bounds last drawn.
	 */
	private void drawTimeline(Canvas canvas) {

		if(this.pointsByTime == null){
			this.pointsByTime = new HashMap<Long, GpsBean>();
		}
		
		timeKeys.clear();
		slots.clear();
    	float itemWidth=barWidth/minutesInDay;
		for (int j = 0; j < minutesInDay; j++) {
			trackRect = new RectF(edgePadding + j*itemWidth , barTop, edgePadding + (j + 1) * itemWidth, barTop + barHeight);

			// Minutes with a GPS point get a green outline, and the other minutes are filled
			// white.
			long millSecond = dayStartMillis + 1000 * 60 * j;
			timeKeys.add(millSecond);
			TimeSlot slot = new TimeSlot();
			slot.bounds = trackRect;
			this.slots.add(slot);
			//每分钟画一格，有数据的分钟用绿色描边
			if (pointsByTime.containsKey(millSecond)) {
				paint.setColor(0xff00cd00);
				slot.hasData = 1;
				paint.setStyle(Paint.Style.STROKE);
			} else {
				paint.setColor(Color.WHITE);
				slot.hasData = 0;
				paint.setFakeBoldText(false);
				paint.setStyle(Paint.Style.FILL);
			}
			canvas.drawRoundRect(trackRect, 0, 0, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		// Both labels are centred in the side margins using the width of startLabel.
		canvas.drawText("00:00", (edgePadding - paint.measureText(startLabel)) / 2, barTop + barHeight, paint);
		canvas.drawText("24:00", getWidth() - edgePadding + (edgePadding - paint.measureText(startLabel)) / 2, barTop + barHeight, paint);
	}
	
	/**
	 * Uses the screen width against an 800-px reference, e.g. 5 × 1080/800 = 6.75 px for the gap.
	 */
	private float scaleFloatByHeight(Context context, float base) {
		
		return (CommonUtils.getScreenWidth(context) / 800f) * base;
	}
	
	/**
	 * Rounds the hour of the timestamp down to a multiple of three for the labels, e.g. 14 becomes
	 * 12 and 13 becomes 12. The value returned is local midnight of that day, not the window
	 * start.
	 */
	private long setHourWindow(long timestamp){
		Date todtm = new Date(timestamp);
		int startHour = todtm.getHours();				//当前时间属于某个时间段
		if(startHour % 3 == 0){							//起点正好是3的倍数
			
		}else if((startHour-1)%3 == 0){					//在3的倍数后一个单位
			startHour = startHour - 1;
		}else{											//在3的倍数前一个单位
			startHour = startHour - 2;
		}
		this.startHour = startHour;
		int endHour = startHour + 3;
		this.endHour = endHour;
		// The deprecated Date constructor builds local midnight of the same calendar day.
		Date prev = new Date(todtm.getYear(), todtm.getMonth(), todtm.getDate(), 0, 0, 0);
		startLabel = formatHour(this.startHour);
		endLabel = formatHour(this.endHour);
		return prev.getTime();
	}
	
	/**
	 * Drops seconds and milliseconds in local time, e.g. 10:15:42.300 becomes 10:15:00.000, so
	 * timestamps match the minute keys.
	 */
	public long truncateToMinute(long trackTime) {
		Date real = new Date(trackTime);
		Date dtm = new Date(real.getYear(), real.getMonth(), 
				real.getDate(), real.getHours(), real.getMinutes());
		return dtm.getTime();
	}
	
	/**
	 * 设置GPS轨迹数据，以便在拖动进度条时能获取到相应的GPS数据，同时为系统初始化寻找光标位置。
	 * @param gpsPoints GPS轨迹数据数组
	 */
	public void setGpsData(GpsBean[] gpsPoints,long startTime) {
		// Passing null clears the index and shows the waiting text. An empty array leaves hasData
		// false but gpsPoints non-null, so nothing is drawn.
		this.pointsByTime =  new HashMap<Long, GpsBean>();
		
		this.gpsPoints = gpsPoints;
		if (this.gpsPoints == null) {
			
			hasData = false;
			invalidate();
		} else {
			hasData = true;
			
			for(int i = 0; i < this.gpsPoints.length; i++){
				long key = truncateToMinute(gpsPoints[i].getTime());
				GpsBean bean = gpsPoints[i];
				this.pointsByTime.put(key, bean);
			}
			
			if(this.pointsByTime.size() < 1 ){
				hasData = false;
			}else{
				hasData = true;
				this.thumbX = edgePadding;
				
				// The day is taken from the first array element, so points on other days get no
				// matching slot.
				dayStartMillis = setHourWindow(truncateToMinute(gpsPoints[0].getTime()));
				// The return value is ignored; the call is made only so getX moves thumbX onto the
				// first minute that has data.
				this.getX();
			}
			
			timeKeys.clear();
			slots.clear();
			// Bar geometry comes from the current view size, so this needs the view to be laid out
			// already.
			barTop = (getHeight()-barHeight)/2;
			barWidth=getWidth() -2* edgePadding;
			float itemWidth=barWidth/minutesInDay;
			// Slot i covers the minute dayStartMillis + i minutes, so slot 0 is 00:00; with
			// width 480 and edgePadding 100 each slot is 280/1440 ≈ 0.19 px wide.
			for (int j = 0; j < minutesInDay; j++) {
				trackRect = new RectF(edgePadding + j*itemWidth , barTop, edgePadding + (j + 1) * itemWidth, barTop + barHeight);
				long millSecond = dayStartMillis + 1000 * 60 * j;
				timeKeys.add(millSecond);
				TimeSlot slot = new TimeSlot();
				slot.bounds = trackRect;
				this.slots.add(slot);
				
				if (pointsByTime.containsKey(millSecond)) {
					slot.hasData = 1;
				}else{
					slot.hasData = 0;
				}

			}
			
			// If startTime's minute is not among the day's slots, the thumb stays on the first
			// minute that has data.
			int loc=timeKeys.indexOf(truncateToMinute(startTime));
			if (loc >= 0) {
				thumbX=slots.get(loc).bounds.left;
			}
			invalidate();
		}
		
	}
	public int getMaptype() {
		return maptype;
	}
	/** 
	 * 获取实际拖动点坐标 
	 */
	@Override
	@SuppressLint("Override")
	public float getX() {
		// Advances thumbX by one slot per minute from midnight until it reaches a minute with
		// data. Slot widths here come from the screen width, not the view width.
		float itemWidth=(CommonUtils.getScreenWidth(context)-2* this.edgePadding)/minutesInDay;
		for(int i=0;i<minutesInDay;i++){
			long millSecond = dayStartMillis + 1000 * 60 * i;
			if(!pointsByTime.containsKey(millSecond)){
				thumbX+= itemWidth;
			}else{
				break;
			}
			
		}
		return thumbX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.GRAY);
		// Centres the bar vertically in the view.
		barTop = (getHeight()-barHeight)/2;
		
		if(hasData){
			barWidth=getWidth() -2* edgePadding;
			trackRect = new RectF(edgePadding, barTop, getWidth() - edgePadding,  barTop + barHeight);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(trackRect, 0, 0, paint);
			drawTimeline(canvas);
			
			// 处理滑块
			paint.setColor(Color.GRAY);
			// Draws a gray filled disc, then a white outline of the same radius, to form the
			// thumb.
			canvas.drawCircle(thumbX, barTop+  barHeight/2 ,circleRadius, paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawCircle(thumbX, barTop+  barHeight/2, circleRadius, paint);
		}
		// The waiting text appears only when no data array was ever given, not when one was given
		// but held no points.
		if(!hasData && this.gpsPoints == null){ 
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(this.waitingText, (getWidth()-paint.measureText(this.waitingText))/2-30, barTop+  barHeight, paint);
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
		}
		super.onDraw(canvas);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dragging moves the thumb freely within the bar; snapping and notifying happen only on
		// ACTION_UP.
		int loc = 0;
		float x = event.getX();
		if (x < this.edgePadding) {
			thumbX = edgePadding;
		} else if (x > this.getWidth() - this.edgePadding) {
			thumbX = this.getWidth() - this.edgePadding;
		}else{
			thumbX = x;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(this.slots != null && this.slots.size() == minutesInDay){
				TimeSlot slot = null;
				//先找到当前被命中的时间轴
				for(int i = 0; i < minutesInDay; i++){
					// The first slot whose closed range holds thumbX wins; if none matches, loc
					// stays 0.
					slot = this.slots.get(i);
					if(thumbX >= slot.bounds.left && thumbX <= slot.bounds.right){	//命中了
						loc = i;
						break;
					}
				}
				//找最近的有数据的时间轴
				int left = loc;												//最近的左侧
				while(true){												//向前遍历
					// Past index 0 the leftward search ends as not found.
					if(left < 0){
						left = -1;
						break;
					}
					if(this.slots.get(left).hasData == 1){					//有数据
						break;
					}
					left--;
				}
				int right = loc;											//最近的右侧
				while(true){												//向后遍历
					if(right >= minutesInDay){
						right = -1;
						break;
					}
					if(this.slots.get(right).hasData == 1){					//有数据
						break;
					}
					right++;
				}
				//如果刚好在两个有数据的边界线上，也就是两端都存在，则取距离短的那一端
				if(left != -1 && right != -1){
					int distance1 = loc-left;
					int distance2 = right-loc;
					// A tie goes right: with loc 100, data at 97 and at 103, both distances are 3
					// and the thumb snaps to 103. With no data on either side the thumb stays
					// where it was dropped.
					if((distance1) < (distance2)){
						this.thumbX = this.slots.get(left).bounds.left;
					}else{
						this.thumbX = this.slots.get(right).bounds.left;
					}
				}else if(left == -1 && right != -1){
					this.thumbX = this.slots.get(right).bounds.left;
				}else if (left != -1 && right == -1){
					this.thumbX = this.slots.get(left).bounds.left;
				}
			}
		}
		
		if (this.slots != null && this.slots.size() == minutesInDay) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				for (int i = 0; i < minutesInDay; i++) {
					TimeSlot slot = this.slots.get(i);
					// The half-open test matches exactly the slot whose left edge the thumb was
					// snapped to.
					if (thumbX >= slot.bounds.left && thumbX < slot.bounds.right) {
						final long key = this.timeKeys.get(i);
						// 检查该时刻是否有对应的GPS数据，有则通知监听器
						if (this.pointsByTime.containsKey(key)) {
							int index = 0;
							// Map type 1 reads the point's index from GMapFootPrintActivity's
							// cache, and any other value reads FootPrintActivity's cache.
							if(this.maptype==1){
								 index = GMapFootPrintActivity.beanIndexCache.get(this.pointsByTime.get(key));
							}else{
								 index = FootPrintActivity.beanIndexCache.get(this.pointsByTime.get(key));
							}

							this.scrollListener.onProgress(index, key);
							break;
						}
					}
				}
			}
		}
		
		invalidate();
		// Returning true keeps this view receiving the whole gesture, including moves and the
		// final ACTION_UP.
		return true;
	}
	
	/**
	 * 根据时间戳，自动校对坐标
	 * @param timestamp 时间戳
	 */
	public void setCurrentIndex(long timestamp) {
		// The timestamp's minute must be among the current slots. Otherwise indexOf returns -1 and
		// slots.get throws IndexOutOfBoundsException.
		int loc=timeKeys.indexOf(truncateToMinute(timestamp));
		thumbX=slots.get(loc).bounds.left;
		invalidate();
	}

	public void setCurrentUserName(String currentUserName) {
		this.userName = currentUserName;
	}
	
	public void setMaptype(int maptype) {
		this.maptype = maptype;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOnScrollListener(ProgressListener listener) {
		this.scrollListener = listener;
	}
	/**
	 * 设置坐标
	 * @param thumbX 新的坐标的x轴分量
	 */
	public void setPosition(float thumbX) {
		this.thumbX = thumbX;
		invalidate();
	}

	public void setSlideBitmap(Bitmap slideBitmap) {
		this.slideBitmap = slideBitmap;
		invalidate();
	}

	public void setVisible(boolean visible) {
		
		// Turning this on draws the timeline even without data, with every minute shown as empty.
		hasData = visible;
		invalidate();
	}
	
	/**
	 * One minute of the timeline: its drawn rectangle, and hasData set to 1 when a GPS point falls
	 * in that minute, otherwise 0.
	 */
	class TimeSlot{
		public int hasData = 0;
		public RectF bounds;
	}
}
