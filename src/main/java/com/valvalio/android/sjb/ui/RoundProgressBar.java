/*
 * Draws a ring segment that starts at currentAngle and spans currentSweep degrees, then fills the
 * centre with a white circle so only the band shows. Each onDraw grows drawnSweep by step and
 * calls invalidate until it reaches currentSweep, which animates the ring filling. The setters
 * only store values and do not redraw, so the caller must trigger invalidate after changing them.
 */
package com.valvalio.android.sjb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

	/**
	 * Degrees added to drawnSweep on each animation frame.
	 */
	private int step = 6;
	private float currentAngle;
	private float currentSweep;

	private Paint paint = new Paint();
	private Path path = new Path();
	/**
	 * Sweep actually painted so far; it moves toward currentSweep one step per frame.
	 */
	private float drawnSweep = 0;
	private float sectorWidth;
	// 是否打开动画效果
	private Boolean openAnimation;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);  
		setOpenAnimation(true);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		paint.reset();
		path.reset();

		paint.setAntiAlias(true);

		int x = getWidth() / 2;
		int y = getHeight() / 2;
		// Radius comes from half the width only, so the height is used just to place the centre.
		float radius = x + 1f; // 外圆半径加1像素
		float innerRadius = radius - sectorWidth;

		// 画外环
		paint.setColor(Color.parseColor("#EDEDED"));
		Path sectorPath = new Path();
		// Jumps straight to the target when animation is off, and snaps back when the target has
		// shrunk below what is drawn, since the animation only counts upward.
		if (!openAnimation || drawnSweep > currentSweep) {
			drawnSweep = currentSweep;
		}
		float sweep = drawnSweep;
		if (sweep == 360f) {
			sweep = 359.99f;// 整圆时略小于360度，使圆弧仍可绘制
		}
		// The outer arc runs forward and the inner arc runs back from the end angle, so close()
		// joins them into a band; e.g. angle -90, sweep 90 gives outer -90→0 and inner 0→-90.
		sectorPath.arcTo(new RectF(x - radius, y - radius, x + radius, y
				+ radius), currentAngle, sweep);
		sectorPath.arcTo(new RectF(x - innerRadius, y - innerRadius, x
				+ innerRadius, y + innerRadius), currentAngle + sweep,
				-sweep);
		sectorPath.close();
		canvas.drawPath(sectorPath, paint);

		// 画内圆
		paint.setColor(Color.WHITE);
		// One pixel larger than the inner edge, so the white disc overlaps the band's inner
		// border.
		canvas.drawCircle(x, y, innerRadius + 1, paint);

		// 执行动画
		// Redraws until the sweep reaches currentSweep; with step 6 and a sweep of 90, frames draw
		// 0, 6, ... 90, which is 16 frames.
		if (drawnSweep < currentSweep) {
			// An overshoot is clamped by the check above on the next frame; e.g. a target of 100
			// goes 96, 102, then 100.
			drawnSweep = drawnSweep + step;
			invalidate();
		}
	}

	public void setCurrentAngle(float currentAngle) {
		this.currentAngle = currentAngle;
	}

	public void setCurrentSweep(float currentSweep) {
		this.currentSweep = currentSweep;
	}

	public void setSectorWidth(float sectorWidth) {
		this.sectorWidth = sectorWidth;
	}

	public void setOpenAnimation(Boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

}
