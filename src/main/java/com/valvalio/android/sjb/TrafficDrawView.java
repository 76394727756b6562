/*
 * Draws a month of daily data traffic as bars or as connected points with value labels above them.
 * initView fixes sizes from resources, reads this month's total in MB for the color thresholds,
 * and sets the day count and content width from the month of today's date. onLayout derives the
 * axis line and tallest bar; setTrafficData supplies the list, raises maxValue, requests a redraw
 * and shifts the content toward the given day. onDraw walks one slot per day, matching entries to
 * days by the last two characters of their date, and in line mode lastPointX and lastPointY carry
 * the previous point between drawLinePoint calls.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.valvalio.nettraffic.NetTrafficUtils;
import com.valvalio.android.sjb.ui.TouchMoveView;

import java.util.ArrayList;
import java.util.List;

/** **************************************************** 
 * 流量分析图绘制类
 *******************************************************/
public class TrafficDrawView extends TouchMoveView {

    /** 柱状图颜色 */
    public static final int COLOR_HIGH = Color.rgb(249, 156, 3);
    /**
     * Thresholds are applied in setBarColor: HIGH at 90% or more of a reference value, LOW below
     * 40%, MID otherwise.
     */
    public static final int COLOR_MID = Color.rgb(15, 182, 218);
    public static final int COLOR_LOW = Color.rgb(120, 200, 53);
    public static final int COLOR_AXIS = Color.rgb(202, 202, 199);

    /** 柱状图模式 */
    public static final int MODE_BAR = 0;
    /** 折线图模式 */
    public static final int MODE_LINE = 1;

    /** 绘制模式 */
    private int graphMode = MODE_BAR;

    /** 每个刻度的平均流量 */
    private float perScaleValue;

    private float currentValue = 0;
    /** 本月流量总数(MB) */
    private float monthTotal;

    /** 数据最大值 */
    private float maxValue = 0;

    /** 刻度点数 */
    private int scaleCount;

    /** 刻度长度 */
    private int scaleLength;
    /** 柱状图线宽 */
    private int markLength;

    /** 刻度间距 */
    private int scaleSpacing;

    /** 横坐标轴的Y坐标 */
    private int axisY;

    /** 绘制坐标轴及日期文字的画笔 */
    private Paint axisPaint;

    /** 绘制柱状图或者线条的画笔 */
    private Paint barPaint;

    /** 线的点 */
    private int lastPointX;
    /**
     * A lastPointX of 0 means no previous point, so the next point draws no connecting segment.
     */
    private int lastPointY;

    /** 文字大小 */
    private int textSize;

    /** 文字距离横坐标的距离 */
    private int bottomTextOffset;
    /** 文字距离柱状图上方的距离 */
    private int topTextOffset;
    /** 柱状图最大长度 */
    private int barMaxHeight;
    /** 线条点大小 */
    private int circleRadius;

    /** 流量数据列表 */
    private List<TrafficData> trafficList;

    /** 当前日期 */
    private String targetDateStr = NetTrafficUtils.getCurrentDate();


    /** 流量数据 */
    public static class TrafficData {
        /**
         * Drawn as text via String.valueOf; date is read only through its last two characters, as
         * the day of month.
         */
        public float value;
        public String date;

        public TrafficData(float value, String date) {
            this.value = value;
            this.date = date;
        }
    }

    public TrafficDrawView(Context context) {
        super(context);
        initView();
    }

    public TrafficDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /** 初始化视图 */
    private void initView() {
        Resources resources = getContext().getResources();
        // scaleSpacing is the pixel width of one day slot; bars are a third of it, e.g. 30 px
        // slots give 10 px bars.
        scaleSpacing = resources.getDimensionPixelSize(R.dimen.base_scale_length);
        scaleLength = resources.getDimensionPixelSize(R.dimen.base_mark);
        topTextOffset = resources.getDimensionPixelSize(R.dimen.top_text);
        bottomTextOffset = resources.getDimensionPixelSize(R.dimen.bottom_text);
        circleRadius = resources.getDimensionPixelSize(R.dimen.circle_radius);

        // The cast requires the view to be created with an Activity context; any other context
        // throws ClassCastException.
        textSize = TrafficDrawView.spTopx(8, (Activity) getContext());
        markLength = scaleSpacing / 3;

        axisPaint = new Paint();
        axisPaint.setColor(COLOR_AXIS);
        axisPaint.setTextSize(textSize);
        axisPaint.setTypeface(Typeface.DEFAULT_BOLD);
        axisPaint.setFakeBoldText(true);
        axisPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setStrokeWidth(markLength);
        barPaint.setTextSize(textSize);
        barPaint.setTypeface(Typeface.DEFAULT_BOLD);
        barPaint.setFakeBoldText(true);
        barPaint.setAntiAlias(true);

        // 流量总数
        NetTrafficUtils.NetTrafficSharePrefereces preference = NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(getContext());
        // Integer division drops the fraction: 1,572,864 bytes becomes 1 MB.
        long totalMonth = preference.getTrafficTotalThisMonth(preference.getDataSimId()) / 1024 / 1024;
        monthTotal = totalMonth;

        // 获取总天数
        scaleCount = getDaysInMonth();
        // One slot per day plus one pixel, so the closing tick at scaleCount * scaleSpacing falls
        // inside; 31 days of 30 px give 931.
        mWidth = scaleCount * scaleSpacing + 1;

        // 日流量数据
        trafficList = new ArrayList<TrafficDrawView.TrafficData>();

        perScaleValue = (float) monthTotal / scaleCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mLayourHeight = getWidth();
        mLayourWidth = getHeight();
        // The axis sits above room for the date text, using the view's height held in
        // mLayourWidth; barMaxHeight leaves room above a bar for its value text and a point
        // radius.
        axisY = mLayourWidth - textSize - bottomTextOffset;
        barMaxHeight = axisY - (textSize + topTextOffset + circleRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The loop runs scaleCount + 1 times so the closing tick is drawn too. That extra pass
        // draws no label, and no bar because of the check below.
        for (int i = 0; i < scaleCount + 1; i++) {
            int xPos = i * scaleSpacing;
            axisPaint.setStrokeWidth(1f);
            canvas.drawLine(xPos, axisY, xPos, axisY + scaleLength, axisPaint);

            // Characters 5 to 9 of the current date are its month and day part, in the form MM-dd.
            String axisDate = targetDateStr.substring(5, 10);
            // The day digits are replaced by slot number i + 1, so slot 4 reads MM/05.
            axisDate = formatDateWithDay(axisDate, i + 1);

            // 日期
            int dateXPos = getCenteredX(barPaint, axisDate, i * scaleSpacing);
            int dateYPos = axisY + bottomTextOffset;
            if (i < scaleCount) {
                canvas.drawText(axisDate, dateXPos, dateYPos, axisPaint);
            }

            if (trafficList == null || trafficList.size() == 0) {
                continue;
            }
            if (scaleCount <= i) {
                continue;
            }
            int count = trafficList.size();
            for (int idx = 0; idx < count; idx++) {
                TrafficData info = trafficList.get(idx);
                // Only the day is compared, so every entry with that day is drawn in this slot,
                // and duplicates are drawn twice.
                if (isSameDay(info.date, axisDate)) {
                    setBarColor(info.value);
                    switch (graphMode) {
                        case MODE_BAR:
                            drawBar(canvas, info, i * scaleSpacing + scaleSpacing / 2, i * scaleSpacing);
                            break;
                        case MODE_LINE:
                            if (i == 0) {
                                lastPointX = 0;
                                lastPointY = 0;
                            } else if (i == scaleCount - 1) {

                            }
                            drawLinePoint(canvas, info, i * scaleSpacing + scaleSpacing / 2, i * scaleSpacing);
                            break;
                    }
                }
            }
        }

        // 绘制折线的点
        if (trafficList != null && trafficList.size() != 0) {
            if (graphMode == MODE_LINE) {
                // In line mode the list is read by index up to scaleCount - 1, or up to its own
                // size if shorter. Entries are expected one per day, in day order.
                for (int i = 0; i < Math.min(scaleCount, trafficList.size()); i++) {
                    TrafficData info = trafficList.get(i);
                    setBarColor(info.value);
                    // Circles are drawn after all segments so they sit on top of the lines; they
                    // are placed by list index, not by date.
                    canvas.drawCircle(i * scaleSpacing + scaleSpacing / 2, axisY - getBarHeight(info.value), circleRadius, barPaint);
                }
            }
        }

        axisPaint.setStrokeWidth(1f);
        // The axis line is drawn last, across the full content width, over the feet of the bars.
        canvas.drawLine(0, axisY, mWidth, axisY, axisPaint);
    }

    /** 绘制折线上的点及数值 */
    private void drawLinePoint(Canvas canvas, TrafficData info, int xPos, int xPosBase) {
        String data = String.valueOf(info.value);
        int yPos = axisY - getBarHeight(info.value);

        if (lastPointX != 0) {
            Paint p = new Paint();
            p.setColor(COLOR_MID);
            p.setStrokeWidth(2);
            p.setAntiAlias(true);
            // Segments are always COLOR_MID and 2 px wide, whatever color the points get.
            canvas.drawLine(lastPointX, lastPointY, xPos, yPos, p);
        }
        lastPointX = xPos;
        lastPointY = yPos;

        int dateXPos = getCenteredX(barPaint, data, xPosBase);
        // The label sits half a point radius higher than in bar mode, to clear the circle.
        int dateYPos = yPos - topTextOffset - circleRadius / 2;
        canvas.drawText(data, dateXPos, dateYPos, barPaint);

        axisPaint.setStrokeWidth(0.5f);
        // A thin vertical guide from the axis up to the tallest possible bar marks each point's
        // slot.
        canvas.drawLine(xPos, axisY, xPos, axisY - barMaxHeight, axisPaint);
    }

    /** 绘制柱状线条 */
    private void drawBar(Canvas canvas, TrafficData info, int xPos, int xPosBase) {
        String data = String.valueOf(info.value);
        int yPos = axisY - getBarHeight(info.value);
        // The bar is a line drawn with a stroke of markLength from the axis up to the scaled
        // height.
        canvas.drawLine(xPos, axisY, xPos, yPos, barPaint);
        // 绘制文字
        int dateXPos = getCenteredX(barPaint, data, xPosBase);
        int dateYPos = yPos - topTextOffset;
        canvas.drawText(data, dateXPos, dateYPos, barPaint);
    }

    /** 获取文字在柱形图上的位置 */
    private int getCenteredX(Paint paint, String text, int xPosBase) {
        // Example: slot 30 px and text 18 px wide gives (30 - 18) / 2 = 6 px past the slot start;
        // text wider than the slot starts left of it.
        return ((scaleSpacing - (int) paint.measureText(text)) / 2) + xPosBase;
    }

    /** 设置柱形图颜色 */
    private void setBarColor(float data) {
        int color = COLOR_MID;
        float value = 0;
        switch (graphMode) {
            case MODE_BAR:
                // Bar mode compares against the daily average, line mode against the whole month.
                // Example: 300 MB over 30 days gives 10, so 9.5 is HIGH, 3 is LOW and 5 is MID.
                value = monthTotal / scaleCount;
                break;
            case MODE_LINE:
                value = monthTotal;
                break;
        }
        if (data >= value * 0.9) {
            color = COLOR_HIGH;
        } else if (data < value * 0.4) {
            color = COLOR_LOW;
        } else {
            color = COLOR_MID;
        }
        barPaint.setColor(color);
    }

    /** 得到柱状图高度 */
    private int getBarHeight(float data) {
        // Heights scale against the largest value seen: maxValue 20, barMaxHeight 200 and data 5
        // give 50 px, truncated to int.
        float height = (data / maxValue) * barMaxHeight;
        return (int) height;
    }

    public void setTrafficData(List<TrafficData> datas, int day) {
        trafficList = datas;
        // maxValue is only ever raised, across all calls, so a later, smaller data set is scaled
        // against an earlier peak.
        if (trafficList != null && trafficList.size() > 0) {
            int count = trafficList.size();
            for (int i = 0; i < count; i++) {
                TrafficData data = trafficList.get(i);
                if (data.value > maxValue) {
                    maxValue = data.value;
                }
            }
        }
        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate();
        // Offsets the content so the given day's slot lands near the view's centre: width 931, day
        // 15 of 31 gives -450 plus half the view width. The day count is recomputed here, not
        // taken from scaleCount.
        positionMove(-mWidth * (day) / getDaysInMonth() + getWidth() / 2);
    }

    /** 获取刻度数量 */
    public int getmScaleCount() {
        return scaleCount;
    }

    /** 设置刻度数量 */
    public void setmScaleCount(int count) {
        // Changes only the drawing loop and the bar-mode color reference; mWidth and perScaleValue
        // keep their values from initView.
        this.scaleCount = count;
    }

    /** 获取绘制类型 */
    public int getmGraph() {
        return graphMode;
    }

    /** 设置绘制类型 */
    public void setmGraphMode(int mGraph) {
        this.graphMode = mGraph;
    }

    /** sp转px */
    public static int spTopx(float spValue, Activity activity) {
        // 获取屏幕密度
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Adding 0.5 before truncating rounds to the nearest pixel: 8 sp at scaled density 3.3 is
        // 26.4, giving 26.
        return (int) ((spValue * dm.scaledDensity) + 0.5f);
    }

    /** 获取每月的天 */
    private int getDaysInMonth() {
        // Characters 5 and 6 hold the month; a non-numeric value throws NumberFormatException.
        String yearMonth = targetDateStr.substring(5, 7);
        int month = Integer.parseInt(yearMonth);
        int result = 30;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                result = 31;
                break;
            case 2:
                String strYear = targetDateStr.substring(0, 4);
                int iYear = Integer.parseInt(strYear);
                // Any year divisible by 4 gives February 29 days.
                if (iYear % 4 == 0) {
                    result = 29;
                } else {
                    result = 28;
                }
                break;
            default:
                result = 30;
                break;
        }
        return result;
    }


    /** 将要显示的日期 */
    private String formatDateWithDay(String dateStr, int day) {
        // Dashes become slashes, then the last two characters are replaced by the zero-padded day:
        // day 7 yields MM/07.
        dateStr = dateStr.replace("-", "/");
        String target;
        if (day < 10) {
            target = "0" + day;
        } else {
            target = String.valueOf(day);
        }
        dateStr = dateStr.substring(0, dateStr.length() - 2) + target;
        return dateStr;
    }

    /** 是否是相同的一天 */
    private boolean isSameDay(String dataDate, String dateDraw) {
        // Only the last two characters are compared, so the month is ignored; a string shorter
        // than two characters throws StringIndexOutOfBoundsException.
        String dataDay = dataDate.substring(dataDate.length() - 2, dataDate.length());
        String drawDay = dateDraw.substring(dateDraw.length() - 2, dateDraw.length());
        if (dataDay.equals(drawDay)) {
            return true;
        }
        return false;
    }
}
