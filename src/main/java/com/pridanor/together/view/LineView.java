/*
 * Draws an integer line chart. setBottomTextList sizes the columns from the X labels and fixes the
 * X positions. setDataList sets the values and the Y label spacing, and onMeasure turns the view
 * height into evenly spaced rows. Each value becomes a DataPoint that refreshTask moves a fixed
 * step toward its target per frame, redrawing until every point lands, so changed data slides into
 * place. setBottomTextList must run before setDataList and before measuring, since both read the
 * label list.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.pridanor.together.activity.R;

import java.util.ArrayList;

public class LineView extends View {

	/**
	 * Chart values; a value v is drawn on row v counted up from the bottom, so values must be zero
	 * or more.
	 */
	private ArrayList<Integer> dataList;
	private ArrayList<String> bottomTextList;
	private boolean showYCoordinate = true;		// 是否显示Y轴坐标
	private boolean autoScale = true;			// Y坐标自动缩放
	private boolean autoWidth = true;			// 文字X坐标自适应宽度

	private int topMargin = MyUtils.dp2px(getContext(),12);;		// 顶部间距
	private final int textPadding = 12;							// popup,坐标文字距离线的距离
	private int viewHeight; 									// LineView值,即自己的高
	private int leftMargin = MyUtils.dp2px(getContext(), 45) / 3 * 2;							// 左侧留白
	private int columnWidth = MyUtils.dp2px(getContext(),45);			// Y坐标文字宽度,即X坐标分隔宽度
	private final int smallOffset = MyUtils.dp2px(getContext(),2);
	private final int popupGap = MyUtils.dp2px(getContext(),5);
	private int bottomTextHeight = 0;							// bottom文字高度
	private final int bottomGap = MyUtils.sp2px(getContext(),5);
	private final int axisOffset = MyUtils.sp2px(getContext(),22);
	private final int pointInnerRadius = MyUtils.dp2px(getContext(), 2);;
	private final int pointOuterRadius = MyUtils.dp2px(getContext(), 5);;
	private final int defaultTopMargin = MyUtils.dp2px(getContext(),12);;
	private final int defaultGridNum = 4;
	private final int defaultScale = 1;
	private final int gridColor = Color.parseColor("#EEEEEE");
	private final int accentColor = Color.parseColor("#FF0033");
	private final int yOffset =MyUtils.dp2px(getContext(),10);
	/**
	 * Pixel X of each column and pixel Y of each row, top row first; rebuilt by buildXCoords and
	 * buildYCoords.
	 */
	private ArrayList<Integer> xCoords = new ArrayList<Integer>();
	private ArrayList<Integer> yCoords = new ArrayList<Integer>();
	/**
	 * One DataPoint per value, kept across data changes so existing points animate from where they
	 * are.
	 */
	private ArrayList<DataPoint> points = new ArrayList<DataPoint>();

	// paints
	private Paint bottomTextPaint = new Paint();
	private Paint yLabelPaint = new Paint();
	private Paint popupPaint = new Paint();
	private int bottomTextMaxHeight;	// X坐标文字高度,因为有可能不出现负轴,即bottomTextHeight.height()
										// 和 abs(bottomTextHeight.bottom)不相等

	private void updatePoints(int verticalGridNum) {
		// Existing points are retargeted so they glide from their current spot; points for new
		// indices start at the top edge (y 0) in their own column and fall into place.
		if (dataList != null && !dataList.isEmpty()) {
			int oldSize = points.isEmpty() ? 0 : points.size();
			for (int i = 0; i < dataList.size(); i++) {
				int pointX = xCoords.get(i);
				// Row index counts from the top: with 8 rows, value 7 maps to yCoords[1] and value
				// 0 to yCoords[8], the bottom line.
				int pointY = yCoords.get(verticalGridNum - dataList.get(i));

				if (i > oldSize - 1) {
					points.add(new DataPoint(pointX, 0, pointX, pointY, dataList
							.get(i)));
				} else {
					points.set(i, points.get(i).setTarget(pointX, pointY,
							dataList.get(i)));
				}
			}

			// Drops trailing points when the new list is shorter than the old one.
			int diff = points.size() - dataList.size();
			for (int i = 0; i < diff; i++) {
				points.remove(points.size() - 1);
			}
		}

		// Removing first keeps a single animation loop running even when data changes
		// mid-animation.
		removeCallbacks(refreshTask);
		post(refreshTask);
	}

	/**
	 * Order matters: the top margin must be settled before rows are spaced from it, and rows must
	 * exist before points look up their Y.
	 */
	private void updateLayoutGrid() {
		int gridNum = getVerticalGridlNum();
		computeTopMargin(gridNum);
		buildYCoords(gridNum);
		updatePoints(gridNum);
	}

	/**
	 * Estimates row height with two extra rows of slack. If a value balloon would not fit in one
	 * row, the top margin grows to balloon height plus both marker radii plus 2 px so the top
	 * balloon stays inside the view; otherwise it returns to the default.
	 */
	private void computeTopMargin(int gridNum) {
		int gridHeight = (viewHeight - topMargin - bottomTextHeight - bottomGap)
				/ (gridNum + 2);
		if (gridHeight < getPopupHeight()) {
			topMargin = getPopupHeight() + pointOuterRadius + pointInnerRadius
					+ 2;
		} else {
			topMargin = defaultTopMargin;
		}
	}

	/**
	 * Column i sits at leftMargin + i * columnWidth; N gaps give N + 1 positions, one per label.
	 */
	private void buildXCoords(int HorizontalGridNum) {
		xCoords.clear();
		for (int i = 0; i < HorizontalGridNum + 1; i++) {
			xCoords.add(leftMargin + columnWidth * i);
		}
	}

	/**
	 * Spreads gridNum + 1 rows evenly from topMargin down to a floor that leaves room for the X
	 * labels, bottom gap and axis offset. Multiplying before dividing keeps rounding small, and
	 * gridNum is at least 4 here, so the division is never by zero.
	 */
	private void buildYCoords(int gridNum) {
		yCoords.clear();
		for (int i = 0; i < gridNum + 1; i++) {
			int coord = topMargin
					+ (viewHeight - topMargin - bottomTextHeight - bottomGap
							- axisOffset - bottomTextMaxHeight) * i / gridNum;
			yCoords.add(coord);
		}
	}

	/**
	 * Animated marker: pointX/pointY is where it is drawn now, targetX/targetY where it is
	 * heading, value the number in its balloon, and step the per-frame move of 20 dp.
	 */
	private class DataPoint {
		int pointX;
		int pointY;
		int targetX;
		int targetY;
		int value;
		int step = MyUtils.dp2px(getContext(), 20);;

		DataPoint(int x, int y, int tx, int ty, Integer n) {
			this.pointX = x;
			this.pointY = y;
			setTarget(tx, ty, n);
		}

		Point getPosition() {
			return new Point(pointX, pointY);
		}

		/**
		 * Returns this so updatePoints can retarget and store the same object in one call.
		 */
		DataPoint setTarget(int x, int y, Integer n) {
			this.targetX = x;
			this.targetY = y;
			this.value = n;
			return this;
		}

		boolean reachedTarget() {
			return pointX == targetX && pointY == targetY;
		}

		void stepTowardTarget() {
			this.pointX = stepToward(pointX, targetX, step);
			this.pointY = stepToward(pointY, targetY, step);
		}

	}

	/**
	 * Moves one step toward target and snaps to target once within a step, which also absorbs
	 * overshoot: with step 20, 0 toward 45 gives 20, then 45, since 40 is within a step.
	 */
	private int stepToward(int start, int target, int step) {
		if (start < target) {
			start += step;
		} else 
			if (start > target) {
				start -= step;
		}
		return Math.abs(target - start) < step ? target : start;
	}

	/**
	 * Row count is the largest value plus one, never below 4: for [2, 7, 3] it is 8, giving 9 row
	 * lines with the top value one row below the top.
	 */
	private int getVerticalGridlNum() {
		int num = defaultGridNum;
		if (dataList == null || dataList.isEmpty()) {
			return num;
		}

		for (Integer i : dataList) {
			num = num < i + 1 ? i + 1 : num;
		}
		return num;
	}

	/**
	 *  mode MeasureSpec.AT_MOST -> size = min(specSize,contentSize), 
	 *  mode MeasureSpec.EXACTLY -> size = specSize,
	 *  other modes -> size = contentSize
	 */
	private int fitMeasureSpec(int measureSpec, int contentSize) {
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			contentSize = Math.min(contentSize, specSize);
			break;
		case MeasureSpec.EXACTLY:
			contentSize = specSize;
			break;
		default:
			break;
		}
		return contentSize;
	}

	
	/**
	 * One gap per pair of labels, at least one, so a single label still gets a column of width.
	 */
	private int getHorizontalGridNum() {
		int num = bottomTextList.size() - 1;
		return num >= 1 ? num : 1;
	}

	/**
	 * Height of a one-digit balloon using the same bound math as drawPopup; it works out to digit
	 * height + textPadding + 3 * smallOffset.
	 */
	private int getPopupHeight() {
		Rect rect = new Rect();
		popupPaint.getTextBounds("9", 0, 1, rect);
		Rect popupBound = new Rect(-rect.width() / 2, -rect.height()
				- textPadding - smallOffset * 2 - popupGap, rect.width() / 2,
				 smallOffset - popupGap);
		return popupBound.height();
	}

	/**
	 * Content width is every column gap plus a left margin on each side; bottomTextList must
	 * already be set.
	 */
	private int clampWidth(int widthMeasureSpec) {
		return fitMeasureSpec(widthMeasureSpec, getHorizontalGridNum()
				* columnWidth + leftMargin * 2);
	}

	/**
	 * Height comes only from the spec: EXACTLY gives its size, while AT_MOST and unspecified give
	 * 0.
	 */
	private int clampHeight(int heightMeasureSpec) {
		return fitMeasureSpec(heightMeasureSpec, 0);
	}

	/** ------------------------------------------------------------------ */
	/** ----------------------------DRAW STUFF---------------------------- */

	private void drawGrid(Canvas canvas) {
		// When Y labels are shown, all chart content is shifted right by yOffset so the labels
		// drawn at x 0 have room.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(MyUtils.dp2px(getContext(), 1));
		paint.setColor(gridColor);

		//纵向表格
		for (int i = 0; i < xCoords.size(); i++) {
			int pointX = xCoords.get(i);
			pointX = showYCoordinate ? pointX + yOffset :
				pointX;

			canvas.drawLine(pointX, 0, pointX, viewHeight - bottomGap
					- bottomTextHeight - bottomTextMaxHeight, paint);
		}

		//横向表格
		for (int i = 0; i < yCoords.size(); i++) {
			// Rows are counted from the bottom; only every yScaleStep-th gets a line and a label
			// showing that row number.
			if((yCoords.size()-1-i)%yScaleStep==0){
				int pointY = yCoords.get(i);
				canvas.drawLine(0, pointY, getWidth(), pointY, paint);

				if (showYCoordinate) {
					// Label text is the row number from the bottom, which equals the data value on
					// that row.
					canvas.drawText(""+(yCoords.size()-i-1), 0, pointY, yLabelPaint);
				}
			}
			
		}

		if (bottomTextList == null) return;

		for (int i = 0; i < bottomTextList.size(); i++) {
            int bottomTextX = leftMargin + columnWidth * i;
            bottomTextX = showYCoordinate ? bottomTextX + yOffset :
            	bottomTextX;
			// Baselines sit bottomTextMaxHeight above the bottom so label descenders stay inside
			// the view.
			canvas.drawText(bottomTextList.get(i), bottomTextX, viewHeight
					- bottomTextMaxHeight, bottomTextPaint);
		}
	}

	private void drawLines(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FF0033"));
		paint.setStrokeWidth(MyUtils.dp2px(getContext(), 2));

		// Joins each point to the next, so n points give n - 1 segments and a single point draws
		// no line.
		for (int i = 0; i < points.size() - 1; i++) {
			int startX = points.get(i).pointX;
			int endX = points.get(i + 1).pointX;
			startX = showYCoordinate ? startX + yOffset : startX;
			endX = showYCoordinate ? endX + yOffset : endX;
			canvas.drawLine(startX, points.get(i).pointY, endX,
					points.get(i + 1).pointY, paint);
		}
	}

	private void drawPoints(Canvas canvas) {
		Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.parseColor("#FF0033"));
		Paint paint2 = new Paint(paint1);
		paint2.setColor(Color.parseColor("#FFFFFF"));

		if (points == null || points.isEmpty()){
			return;
		}

		for (DataPoint point : points) {
			int pointX = point.pointX;
			pointX = showYCoordinate ? pointX + yOffset : pointX;
			// A red outer disc, then a smaller white disc, give a ring-shaped marker.
			canvas.drawCircle(pointX, point.pointY, pointOuterRadius, paint1);
			canvas.drawCircle(pointX, point.pointY, pointInnerRadius, paint2);
		}
	}

	private void drawPopup(Canvas canvas, String text, Point position) {
		boolean singleChar = text.length() == 1; //判断是否一个字符
		// Single-character text gets 8 dp side padding, longer text 5 dp.
		int padding = MyUtils.dp2px(getContext(), singleChar ? 8 : 5);

		int x = position.x;
		x = showYCoordinate? x + yOffset : x;
		int y = position.y - MyUtils.dp2px(getContext(), 5);
		 
		Rect rect = new Rect();
		popupPaint.getTextBounds(text, 0, text.length(), rect);

		Rect popupBound = new Rect(//背景块大小 
				x - rect.width() / 2 - padding,y - rect.height()   - textPadding - smallOffset * 2 - popupGap,
				x + rect.width() / 2 + padding, y + smallOffset - popupGap);


		//绘制背景块
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.personal_msg);
		// The resource is used as a nine-patch, so the background stretches to popupBound, centred
		// on x and ending 8 dp above the point's centre.
		byte[] chunk = bitmap.getNinePatchChunk();
		NinePatchDrawable patch = new NinePatchDrawable(bitmap, chunk,
				new Rect(), null);
		
		patch.setBounds(popupBound);
		patch.draw(canvas);


		// popupPaint centres text on x; the baseline is lifted by textPadding, popupGap and
		// two-thirds of textPadding to sit inside the balloon.
		canvas.drawText(text, x, y - textPadding - popupGap -
				textPadding / 3 * 2, popupPaint);//popup文字
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order sets layering: grid and labels at the back, then lines, then markers, with
		// balloons on top.
		drawGrid(canvas);
		drawLines(canvas);
		drawPoints(canvas);
		for (DataPoint point : points) {
			drawPopup(canvas, String.valueOf(point.value), point.getPosition());
		}
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = clampWidth(widthMeasureSpec);
		// The measured height is 20 px less than the spec result and also becomes viewHeight,
		// which row layout uses.
		int height = clampHeight(heightMeasureSpec)-20;
		viewHeight = height;
		// Rows and point targets are rebuilt on every measure because they depend on the height.
		updateLayoutGrid();
		setMeasuredDimension(width, height);
	}

	
	/**
	 * Clears the data, then measures each label: bottomTextHeight keeps the tallest label,
	 * including ones from earlier calls, and bottomTextMaxHeight keeps the deepest descent below
	 * the baseline.
	 */
	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.dataList = null;
		this.bottomTextList = bottomTextList;
		
		Rect bounds = new Rect();
		int width = 0;
		String widestStr = "";//最长的一个X轴坐标文字
		bottomTextMaxHeight = 0;
		for (String str : bottomTextList) {
			bottomTextPaint.getTextBounds(str, 0, str.length(), bounds);
			if (bottomTextHeight < bounds.height()) {
				bottomTextHeight = bounds.height();
			}
			if (autoWidth && width < bounds.width()) {
				width = bounds.width();
				widestStr = str;
			}

			if (bottomTextMaxHeight < Math.abs(bounds.bottom)) {
				bottomTextMaxHeight = Math.abs(bounds.bottom);
			}
		}
		if (autoWidth) {
			// With autoWidth, a column grows to the widest label plus the width of its first
			// character, and the left margin to at least half that label so the first centred
			// label is not cut off.
			if (columnWidth < width) {
				columnWidth = width
						+ (int) bottomTextPaint.measureText(widestStr, 0, 1);
			}
			if (leftMargin < width / 2) {
				leftMargin = width / 2;
			}
		}
		 // Built last because X positions depend on the final columnWidth and leftMargin.
		 buildXCoords(getHorizontalGridNum());

	}

	/**
	 * Allows at most one value per label.
	 */
	public void setDataList(ArrayList<Integer> dataList) {
		this.dataList = dataList;

		if (dataList.size() > bottomTextList.size()) {
			throw new RuntimeException(
					"dacer.LineView error: dataList.size() > bottomTextList.size() !!!");
		}
		// Y labels thin out by powers of ten: the step starts at 1 and is multiplied by 10 while
		// max / 10 exceeds it, so max 5 gives 1, max 50 gives 10 and max 250 gives 100.
		if (autoScale) {
			int max = 0;
			for (Integer i : dataList) {
				max = max < i ? i : max;
			}
			yScaleStep = defaultScale;
			while (max / 10 > yScaleStep) {
				yScaleStep = yScaleStep* 10;
			}
		}
		updateLayoutGrid();
		setMinimumWidth(0);
		postInvalidate();
	}


	/** ------------------------------------------------------------------ */
	/** ----------------------------CONSTRUCTOR--------------------------- */

	public void setShowYCoordinate(boolean showYCoordinate) {
		this.showYCoordinate = showYCoordinate;
	}

	/**
	 * Only every yScaleStep-th row from the bottom gets a line and a label; setDataList recomputes
	 * it when autoScale is on.
	 */
	private int yScaleStep = 10;					// Y坐标缩小位数
	public LineView(Context context) {
		this(context, null);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Balloon text is white and centred; X and Y label paints use the accent colour.
		popupPaint.setAntiAlias(true);
		popupPaint.setColor(Color.WHITE);
		popupPaint.setTextSize(MyUtils.sp2px(getContext(),13));
		popupPaint.setStrokeWidth(5);
		popupPaint.setTextAlign(Paint.Align.CENTER);

		bottomTextPaint.setAntiAlias(true);
		bottomTextPaint.setTextSize(MyUtils.sp2px(getContext(),12));
		bottomTextPaint.setTextAlign(Paint.Align.CENTER);
		bottomTextPaint.setStyle(Paint.Style.FILL);
		bottomTextPaint.setColor(accentColor);

		yLabelPaint.setAntiAlias(true);
		yLabelPaint.setTextSize(MyUtils.sp2px(getContext(),12));
		yLabelPaint.setTextAlign(Paint.Align.LEFT);
		yLabelPaint.setStyle(Paint.Style.FILL);
		yLabelPaint.setColor(accentColor);
	}
 
	/**
	 * Advances each point one step per frame and reposts itself with no delay while any point is
	 * still moving; invalidate redraws every frame, the last included.
	 */
	private Runnable refreshTask = new Runnable() {
 		@Override
 		public void run() {
 			boolean playAgain = false;
 			for (DataPoint point : points) {
 				point.stepTowardTarget();
 				playAgain = !point.reachedTarget() ? true : playAgain;
 			}
 			if (playAgain) postDelayed(this, 0);
 			invalidate();//触发重绘
 			}
 		};
}
