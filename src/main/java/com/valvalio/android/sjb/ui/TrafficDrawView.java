/*
 * Draws one month of daily traffic as a horizontally scrollable chart, either as bars or as points
 * joined by lines, on top of TouchMoveView. initResources reads sizes and the current date to get
 * the day count and axis length, onLayout fixes the axis row and chart height, and onDraw relies
 * on both. onDraw walks each day column, draws its tick and label, then finds the data items for
 * that day and colours them against contrastValue spread evenly over the month. setTrafficData
 * stores the list, raises maxValue for bar scaling and scrolls to a given day.
 */
package com.valvalio.android.sjb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.valvalio.android.sjb.R;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管控图绘制
 */
public class TrafficDrawView extends TouchMoveView {

	/**
	 * 管控图模式
	 */
	public static final int MODE_BAR = 0;
	public static final int MODE_LINE = 1;

	/**
	 * 流量颜色
	 */
	public static final int COLOR_HIGH = Color.rgb(249, 156, 3);
	public static final int COLOR_MID = Color.rgb(15, 182, 218);
	public static final int COLOR_LOW = Color.rgb(120, 200, 53);
	public static final int COLOR_GRAY = Color.rgb(202, 202, 199);

	/**
	 * 管控图数据
	 */
	public static class TrafficData {
		/**
		 * onDraw reads the part after the first '-' as the day and isSameDay reads the last two
		 * characters, so "MM-07" lands in column 6.
		 */
		public String date;
		/**
		 * Compared with contrastValue / scaleCount, so it must use the same unit that
		 * setContrastValue produces.
		 */
		public float value;

		public TrafficData(float value, String date) {
			this.value = value;
			this.date = date;
		}
	}

	/**
	 * End of the previously drawn line point; lastX 0 means there is no previous point to join.
	 */
	private int lastX;
	private int lastY;

	/**
	 * 当前管控图模式
	 */
	private int graphMode = MODE_BAR;
	/**
	 * X轴所在的Y坐标
	 */
	private int baseY;
	/**
	 * 单位标尺长度
	 */
	private int scaleLength;
	/**
	 * 管控图Y轴最大值
	 */
	private float maxValue = 0f;
	/**
	 * 管控值
	 */
	private float contrastValue;
	private float contrastStep;
	/**
	 * 管控图画笔
	 */
	private Paint axisPaint;
	private Paint textPaint;
	/**
	 * 字体大小
	 */
	private int textSize;
	/**
	 * 基准刻度长度
	 */
	private int markSize;
	/**
	 * 文本偏移
	 */
	private int topTextOffset;
	private int bottomTextOffset;
	private int circleRadius;
	/**
	 * 图表可绘制高度
	 */
	private int chartHeight;
	/**
	 * 管控图当前日期
	 */
	private String currentDate;
	/**
	 * 当前月份天数
	 */
	private int scaleCount;
	/**
	 * Bar thickness, a third of one column.
	 */
	private int strokeWidth;
	private List<TrafficData> trafficData;
	private float moveOffset = 0;

	public TrafficDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	public TrafficDrawView(Context context) {
		super(context);
		initResources();
	}

	private void initResources() {
		// Read by position: characters 0-4 as year, 5-7 as month and 5-10 as the month-day part
		// used in labels.
		currentDate = NetTrafficUtils.getCurrentDate();
		Resources r = getContext().getResources();
		scaleLength = r.getDimensionPixelSize(R.dimen.base_scale_length);
		markSize = r.getDimensionPixelSize(R.dimen.base_mark);
		topTextOffset = r.getDimensionPixelSize(R.dimen.top_text);
		bottomTextOffset = r.getDimensionPixelSize(R.dimen.bottom_text);
		circleRadius = r.getDimensionPixelSize(R.dimen.circle_radius);
		// The view's context must be an Activity, otherwise this cast throws.
		textSize = spTopx(8, (Activity) getContext());
		strokeWidth = scaleLength / 3;

		axisPaint = new Paint();
		axisPaint.setColor(COLOR_GRAY);
		axisPaint.setTextSize(textSize);
		axisPaint.setTypeface(Typeface.DEFAULT_BOLD);
		axisPaint.setFakeBoldText(true);
		axisPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setStrokeWidth(strokeWidth);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		scaleCount = daysInMonth();
		// With 31 days and scaleLength 20 this is 621, one pixel past the last tick at x = 620.
		axisLength = scaleCount * scaleLength + 1;
		trafficData = new ArrayList<TrafficData>();

		contrastStep = contrastValue / scaleCount;
	}

	public void setContrastValue(long contrastValue) {
		// Converts bytes to the chart's unit; e.g. 524288000 becomes 500.
		this.contrastValue = contrastValue / (1024f * 1024);
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// baseY leaves room below for date labels; chartHeight leaves room above for value text
		// and a point's radius.
		baseY = viewHeight - textSize - bottomTextOffset;
		chartHeight = baseY - (textSize + topTextOffset + circleRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int i;
		// Runs scaleCount + 1 times so the closing tick is drawn; labels and data are only drawn
		// for the first scaleCount columns.
		for (i = 0; i < scaleCount + 1; i++) {
			int scaleX = i * scaleLength;
			axisPaint.setStrokeWidth(1);
			// 绘制刻度
			canvas.drawLine(scaleX, baseY, scaleX, baseY + markSize, axisPaint);
			// 绘制刻度上的日期
			String date = buildDateLabel(currentDate.substring(5, 10), i + 1);
			int textX_date = textCenterX(textPaint, date, i * scaleLength);
			int textY_date = baseY + bottomTextOffset;
			if (i < scaleCount) {
				canvas.drawText(date, textX_date, textY_date, axisPaint);
			}

			// 绘制管控图
			if (trafficData != null && trafficData.size() != 0
					&& scaleCount > i) {
				int size = trafficData.size();
				for (int j = 0; j < size; j++) {
					TrafficData d = trafficData.get(j);
					// Only the day digits are compared, and every item is scanned for every
					// column.
					if (isSameDay(d.date, date)) {
						// 画柱子/线
						setBarColor(d.value);
						switch (graphMode) {
						case MODE_BAR:
							drawBar(canvas, d, scaleLength * i + scaleLength
									/ 2, scaleLength * i);
							break;
						case MODE_LINE:
							// At the column of the first item's day the previous point is cleared,
							// so no line leads into the first point.
							if (i == Integer.valueOf(trafficData.get(0).date
									.split("-")[1]) - 1) {
								lastX = 0;
								lastY = 0;
							} else if (i == scaleCount - 1) {
							}
							drawLinePoint(canvas, d, scaleLength * i
									+ scaleLength / 2, scaleLength * i);
							break;

						default:
							break;
						}

					}
				}

			}

		}

		// 绘制管控图点
		if (trafficData != null && trafficData.size() != 0
				&& (graphMode == MODE_LINE)) {
			// Dots are drawn after every line so they sit on top; each dot's column comes from its
			// date, not its list position.
			for (i = 0; i < trafficData.size(); i++) {
				TrafficData d = trafficData.get(i);
				Integer index = Integer.valueOf(d.date.split("-")[1]) - 1;
				textPaint.setStrokeWidth(1);
				textPaint.setStyle(Paint.Style.FILL);
				// Sets textPaint's colour, which this circle uses.
				setBarColor(d.value);
				canvas.drawCircle(index * scaleLength + scaleLength / 2, baseY
						- barHeight(d.value), circleRadius, textPaint);
			}
		}

		axisPaint.setStrokeWidth(1);
		// The axis is drawn last, over the bases of the bars.
		canvas.drawLine(0, baseY, axisLength, baseY, axisPaint);

	}

	/**
	 * 画点和连接线
	 * 
	 * @param canvas
	 */
	private void drawLinePoint(Canvas canvas, TrafficData d, int barX, int base) {
		String barValue = String.valueOf(d.value);

		int barY = baseY - barHeight(d.value);
		// 画连接线
		if (lastX != 0) {
			Paint p = new Paint();
			p.setColor(COLOR_MID);
			p.setStrokeWidth(5);
			p.setAntiAlias(true);
			canvas.drawLine(lastX, lastY, barX, barY, p);
		}
		lastX = barX;
		lastY = barY;

		// 绘制柱数据值
		int textX_data = textCenterX(textPaint, barValue, base);
		// The value text sits above the point by topTextOffset plus half the circle radius.
		int textY_data = barY - topTextOffset - circleRadius / 2;

		canvas.drawText(barValue, textX_data, textY_data, textPaint);

		// 画竖线
		axisPaint.setStrokeWidth(0.5f);
		// Thin guide line from the axis up to the top of the chart area.
		canvas.drawLine(barX, baseY, barX, baseY - chartHeight, axisPaint);

	}

	private void drawBar(Canvas canvas, TrafficData d, int barX, int base) {
		String barValue = String.valueOf(d.value);

		int barY = baseY - barHeight(d.value);

		// 绘制柱子
		canvas.drawLine(barX, baseY, barX, barY, textPaint);

		// 绘制柱数据值
		int textX_data = textCenterX(textPaint, barValue, base);
		int textY_data = barY - topTextOffset;
		canvas.drawText(barValue, textX_data, textY_data, textPaint);

	}

	/**
	 * 计算文本在刻度内居中时的X坐标
	 * 
	 * @param p
	 * @param text
	 * @param x
	 * @return
	 */
	private int textCenterX(Paint p, String text, int x) {
		// Example: scaleLength 20, text 12 px wide, x 40 gives 4 + 40 = 44.
		return (scaleLength - (int) p.measureText(text)) / 2 + x;
	}

	private void setBarColor(float d) {
		int color = COLOR_MID;
		float con = 0;
		switch (graphMode) {
		case MODE_BAR:
			con = contrastValue / scaleCount;
			break;
		case MODE_LINE:
			con = contrastValue / scaleCount;
			break;
		default:
			break;
		}
		// con is the daily share of contrastValue; with 300 over 30 days, values of 9 or more are
		// high, below 4 low, else mid.
		if (d >= con * 0.9) {
			color = COLOR_HIGH;
		} else if (d < con * 0.4) {
			color = COLOR_LOW;
		} else {
			color = COLOR_MID;
		}

		textPaint.setColor(color);
	}

	private int barHeight(float d) {
		// Scales against the largest value seen; e.g. maxValue 50, chartHeight 200 and d 20 give
		// 80.
		return (int) (d / maxValue * chartHeight);
	}

	public void setTrafficData(List<TrafficData> data, int call) {
		trafficData = data;
		if (trafficData != null && trafficData.size() > 0) {
			int size = trafficData.size();
			for (int i = 0; i < size; i++) {
				TrafficData d = trafficData.get(i);
				if (d.value > maxValue)
					maxValue = d.value;
			}
		}
		postInvalidate();

		// Example: axisLength 601, call 10 and 30 days give -6010 / 30 = -200 (integer division),
		// plus half the width.
		positionMove(-axisLength * call / daysInMonth() + getWidth() / 2);
	}

	public int getmScaleCount() {
		return scaleCount;
	}

	public void setmScaleCount(int mScaleCount) {
		this.scaleCount = mScaleCount;
	}

	public int getmGraph() {
		return graphMode;
	}

	public void setmGraphMode(int mGraph) {
		this.graphMode = mGraph;
	}

	/**
	 * 将sp值转换为px值
	 * 
	 * @param spValue
	 * @param activity
	 * @return
	 */
	public static int spTopx(float spValue, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Rounds to the nearest pixel; scaledDensity 2 and 8 sp give 16.
		return (int) (metrics.scaledDensity * spValue + 0.5f);
	}

	/**
	 * 计算当前年月的天数
	 * 
	 * @return
	 */
	private int daysInMonth() {
		int month = Integer.parseInt(currentDate.substring(5, 7));
		int day = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			int year = Integer.parseInt(currentDate.substring(0, 4));
			// February gets 29 days whenever the year is divisible by 4.
			day = year % 4 == 0 ? 29 : 28;
			break;

		default:
			day = 30;
			break;
		}

		return day;
	}

	/**
	 * 生成刻度上的日期文本
	 * 
	 * @param date
	 * @param day
	 * @return
	 */
	private String buildDateLabel(String date, int day) {
		date = date.replace("-", "/");
		String dayStr = String.valueOf(day);
		if (day < 10) {
			dayStr = "0" + day;
		}
		// "MM-15" becomes "MM/15", the last two characters are dropped, and the padded day is
		// appended.
		return date.substring(0, date.length() - 2) + dayStr;
	}

	private boolean isSameDay(String dateData, String dateDraw) {
		// Compares only the last two characters, so a data "MM-07" and a label "MM/07" both give
		// "07".
		dateData = dateData.substring(dateData.length() - 2, dateData.length());
		dateDraw = dateDraw.substring(dateDraw.length() - 2, dateDraw.length());

		if (dateData.equals(dateDraw)) {
			return true;
		}
		return false;
	}
}
