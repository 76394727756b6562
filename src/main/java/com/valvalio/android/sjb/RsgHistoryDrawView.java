/*
 * Draws a six-month usage chart. For each month ending at the current calendar month, it places a
 * tick and a month label along a baseline. For months found in the traffic list, it adds a value
 * label, a vertical guide, a line joined to the previous point and a circle marker. setTrafficData
 * stores the list, tracks the largest used value for vertical scaling, sums used values for the
 * color thresholds, then asks for a redraw. onLayout reruns initPaints and derives the baseline
 * and maximum bar height from the view size, so drawing depends on layout having run first.
 * lastBarX and lastBarY are shared by onDraw and drawBar to chain the line segments.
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

import com.valvalio.android.sjb.ui.TouchMoveView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RsgHistoryDrawView extends TouchMoveView {
    /**
     * setBarColor picks orange for high use, green for low use and blue in between; grey is used
     * for the axis, ticks and month labels.
     */
    public static final int COLOR_ORANGE = Color.rgb(249, 156, 3);
    public static final int COLOR_BLUE = Color.rgb(15, 182, 218);
    public static final int COLOR_GREEN = Color.rgb(120, 200, 53);
    public static final int COLOR_GREY = Color.rgb(202, 202, 199);

    private Paint axisPaint;

    /**
     * Largest used value seen by setTrafficData; trafficToHeight divides by it, so this value maps
     * to the full barMaxHeight.
     */
    private float maxTraffic = 0;
    private List<TrafficData> trafficList;
    private int columnWidth;
    private int barMaxHeight;
    private int baseY;
    private int barWidth;
    private int tickLength;
    private int topTextHeight;
    private int bottomTextHeight;
    private int circleRadius;

    private int scaleCount;
    private int textSizePx;
    private Paint barPaint;
    /**
     * Screen point of the previously drawn value; drawBar joins the next point to it, and onDraw
     * resets both to 0 at the start of each pass.
     */
    private int lastBarX;
    private int lastBarY;

    /**
     * Sum of used values from setTrafficData, or the value from setmContrastValue; setBarColor
     * divides it by scaleCount to get a per-column average.
     */
    private float totalTraffic;

    public RsgHistoryDrawView(Context context) {
        super(context);
        initLists();
        initPaints();

    }

    public RsgHistoryDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists();
        initPaints();
    }

    public void setmContrastValue(float mContrastValue) {
        this.totalTraffic = mContrastValue;
    }

    private void initPaints() {
        Resources resources = getContext().getResources();
        // Width of one month column, e.g. a 601 px wide view gives (601 - 1) / 6 = 100. getWidth()
        // is 0 when the constructor calls this, so onLayout calling it again replaces these
        // values.
        columnWidth = (getWidth() - 1) / getMonthCount();
        tickLength = resources.getDimensionPixelSize(R.dimen.base_mark);
        topTextHeight = resources.getDimensionPixelSize(R.dimen.top_text);
        bottomTextHeight = resources.getDimensionPixelSize(R.dimen.bottom_text);
        circleRadius = resources.getDimensionPixelSize(R.dimen.circle_radius);
        // Casts the context to Activity, so the view must be inflated or created with an Activity
        // context.
        textSizePx = spTopx(8, (Activity) getContext());
        barWidth = columnWidth / 3;

        axisPaint = new Paint();
        axisPaint.setColor(COLOR_GREY);
        axisPaint.setTextSize(textSizePx);
        axisPaint.setTypeface(Typeface.DEFAULT_BOLD);
        axisPaint.setFakeBoldText(true);
        axisPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setStrokeWidth(barWidth);
        barPaint.setTextSize(textSizePx);
        barPaint.setTypeface(Typeface.DEFAULT_BOLD);
        barPaint.setFakeBoldText(true);
        barPaint.setAntiAlias(true);

        scaleCount = getMonthCount();
        // contentWidth, from TouchMoveView, covers all columns plus one pixel for the closing
        // tick, e.g. 6 * 100 + 1 = 601.
        contentWidth = scaleCount * columnWidth + 1;
    }

    private void initLists() {
        trafficList = new ArrayList<TrafficData>();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initPaints();
        viewWidth = getWidth();
        viewHeight = getHeight();
        baseY = viewHeight - textSizePx - bottomTextHeight;
        // Reserves room above the points for the value text and circle. E.g. height 400, text 20,
        // bottom 30, top 25, radius 10 gives baseY 350 and barMaxHeight 350 - 55 = 295.
        barMaxHeight = baseY - (textSizePx + topTextHeight + circleRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        barPaint.setStrokeWidth(barWidth);
        String date = null;
        // Calendar.MONTH is zero-based, and the 1-based month for column i is lastMonth -
        // (scaleCount - i - 1), wrapped by adding 12. E.g. in July (MONTH 6) the columns read 1
        // through 6; in February (MONTH 1) column 0 gives -4, which becomes 8.
        int lastMonth = Calendar.getInstance().get(Calendar.MONTH);
        barPaint.setStyle(Paint.Style.FILL);
        lastBarX = 0;
        lastBarY = 0;
        // Runs scaleCount + 1 times so the right-hand closing tick is drawn; that extra pass also
        // draws a label but skips data because of the check below.
        for (int i = 0; i < scaleCount + 1; i++) {
            int scaleX = i * columnWidth;
            axisPaint.setStrokeWidth(1);

            canvas.drawLine(scaleX, baseY, scaleX, baseY + tickLength, axisPaint);

            int month = lastMonth - (scaleCount - i - 1);

            if (month <= 0) {
                month += 12;
            }
            date = month + "月";
            // Measured with barPaint but drawn with axisPaint; both share the same text size and
            // bold settings, so the centering matches.
            int textX_date = centerTextX(barPaint, date, columnWidth * i);
            int textY_date = baseY + bottomTextHeight;

            canvas.drawText(date, textX_date, textY_date, axisPaint);

            if (trafficList == null || trafficList.size() == 0) {
                continue;
            }
            if (scaleCount <= i) {
                continue;
            }

            int size = trafficList.size();
            for (int j = 0; j < size; j++) {
                TrafficData data = trafficList.get(j);
                // Matches the list's month string against the unpadded 1-based number as text,
                // e.g. "6", so entries in another form are never drawn.
                if (data.month.equals(month + "")) {
                    setBarColor(data.used);
                    if (i == 0) {
                        lastBarX = 0;
                        lastBarY = 0;
                    } else if (i == scaleCount - 1) {
                    }
                    // The point sits at the column's middle, and the column's left edge is passed
                    // for centering the value text.
                    drawBar(canvas, data, columnWidth * i + columnWidth / 2, columnWidth * i);
                }
            }
        }

        //圆
        barPaint.setStrokeWidth(1);
        // Circles are drawn in a second pass so they cover the line ends and guides drawn in the
        // first pass.
        if (trafficList != null && trafficList.size() != 0) {
            for (int i = 0; i < scaleCount; i++) {
                int month = lastMonth - (scaleCount - i - 1);

                if (month <= 0) {
                    month += 12;
                }
                // -1 means no entry for this month, so no circle is drawn.
                float dt = getTrafficData(month + "");
                if (dt >= 0) {
                    barPaint.setStrokeWidth(1);
                    barPaint.setStyle(Paint.Style.FILL);
                    barPaint.setColor(Color.WHITE);
                    // A white filled disc is drawn first to hide the lines under it, then a
                    // colored outline of the same radius.
                    canvas.drawCircle(columnWidth * i + columnWidth / 2, baseY - trafficToHeight(dt),
                            circleRadius, barPaint);
                    barPaint.setStrokeWidth(2);
                    barPaint.setStyle(Paint.Style.STROKE);
                    setBarColor(dt);
                    canvas.drawCircle(columnWidth * i + columnWidth / 2, baseY - trafficToHeight(dt),
                            circleRadius, barPaint);
                }
            }
        }
        axisPaint.setStrokeWidth(1);
        // The baseline is drawn last, over the tops of the ticks.
        canvas.drawLine(0, baseY, contentWidth, baseY, axisPaint);
    }

    private void drawBar(Canvas canvas, TrafficData data, int barX, int base) {
        String d = String.valueOf(data.used);
        int barY = baseY - trafficToHeight(data.used);
        // lastBarX 0 marks the first point of this pass; a real point is never at x 0 because it
        // is at least half a column in.
        if (lastBarX != 0) {
            Paint linePaint = new Paint();
            linePaint.setColor(COLOR_BLUE);
            linePaint.setStrokeWidth(2);
            linePaint.setAntiAlias(true);
            canvas.drawLine(lastBarX, lastBarY, barX, barY, linePaint);
        }
        lastBarX = barX;
        lastBarY = barY;

        int textX_data = centerTextX(barPaint, d, base);
        // The value text sits above the point by the top text height plus half the circle radius.
        int textY_data = barY - topTextHeight - circleRadius / 2;
        canvas.drawText(d, textX_data, textY_data, barPaint);
        axisPaint.setStrokeWidth(0.5f);
        canvas.drawLine(barX, baseY, barX, baseY - barMaxHeight, axisPaint);
    }

    private int centerTextX(Paint p, String data, int base) {
        // Left x that centers text in a column starting at base, e.g. column 100, text 30 wide,
        // base 200 gives 235.
        return (columnWidth - (int) p.measureText(data)) / 2 + base;
    }

    private void setBarColor(float data) {
        int color = COLOR_BLUE;
        // Thresholds are relative to the average per column, e.g. total 600 over 6 columns gives
        // 100: values of 90 or more are orange, under 40 green, otherwise blue.
        float con = totalTraffic / scaleCount;
        if (data >= 0.9 * con) {
            color = COLOR_ORANGE;
        } else if (data < 0.4 * con) {
            color = COLOR_GREEN;
        } else {
            color = COLOR_BLUE;
        }
        barPaint.setColor(color);
    }

    private int trafficToHeight(float data) {
        // E.g. data 50, max 200, barMaxHeight 295 gives 73.75, truncated to 73.
        float height = (float) (data / maxTraffic) * barMaxHeight;
        return (int) height;
    }

    public void setTrafficData(List<TrafficData> listData) {
        // maxTraffic is not reset here, so it keeps the largest value seen across all calls.
        totalTraffic = 0;
        this.trafficList = listData;
        if (trafficList != null && trafficList.size() > 0) {
            int size = trafficList.size();
            for (int i = 0; i < size; i++) {
                TrafficData data = trafficList.get(i);
                if (data.used > maxTraffic) {
                    maxTraffic = data.used;
                }
                totalTraffic = totalTraffic + data.used;
            }
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    public float getTrafficData(String month) {
        float dt = -1;
        if (trafficList != null && trafficList.size() > 0) {
            int size = trafficList.size();
            for (int i = 0; i < size; i++) {
                TrafficData data = trafficList.get(i);
                // Linear scan with no early exit, so with duplicate months the last entry wins.
                if (data.month.equals(month)) {
                    dt = data.used;
                }
            }
        }
        return dt;
    }

    public int getmScaleCount() {
        return scaleCount;
    }

    public void setmScaleCount(int scaleCount) {
        // initPaints sets scaleCount back to getMonthCount on the next layout.
        this.scaleCount = scaleCount;
    }

    public static int spTopx(float spValue, Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Converts sp to px with rounding, e.g. 8 sp at scaledDensity 2.0 gives 16.5, truncated to
        // 16.
        return (int) (spValue * metric.scaledDensity + 0.5f);
    }

    /**
     * month is the key matched against 1-based month numbers, used drives height and color, and
     * total is not read by this view.
     */
    public static class TrafficData {
        public float total;
        public float used;
        public String month;

        public TrafficData() {
        }

        public TrafficData(String month, float total, float used) {
            this.total = total;
            this.used = used;
            this.month = month;
        }
    }

    private int getMonthCount() {
        return 6;
    }
}
