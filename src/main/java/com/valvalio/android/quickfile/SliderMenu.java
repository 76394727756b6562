/*
 * Draws a filled circle centred at (30, 30) with radius 40 and, from construction onward, runs a
 * background thread that requests a redraw roughly every 100 ms through postInvalidate until
 * stopThread clears the flag.
 */
package com.valvalio.android.quickfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SliderMenu extends View implements Runnable {
	/**
	 * Volatile because the UI thread writes it and the worker loop reads it; after stopThread the
	 * loop exits within one more sleep.
	 */
	private volatile boolean isRunning;
	private Paint mPaint;

	public SliderMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SliderMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SliderMenu(Context context) {
		super(context);
		init();
	}

	private void init() {
		startThread();
	}

	protected void onDraw(Canvas canvas) {
		if (mPaint == null) {
			mPaint = new Paint();
		}
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(30, 30, 40, mPaint);
		super.onDraw(canvas);
	}

	public void startThread() {
		isRunning = true;
		new Thread(this).start();
	}

	public void stopThread() {
		isRunning = false;
	}

	public void run() {
		while (isRunning) {
			postInvalidate();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
