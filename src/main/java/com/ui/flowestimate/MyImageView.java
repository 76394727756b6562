/*
 * ImageView that casts its context to FlowEstimateActivity and logs size changes; go starts a
 * thread that logs ten times with 1 ms sleeps.
 */
package com.ui.flowestimate;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

public class MyImageView extends ImageView implements Runnable {

	private static int i = 0;
	private FlowEstimateActivity activity = null;
	
	public MyImageView(Context context) {
		super(context);
		
		// The cast throws ClassCastException for any other context.
		activity =(FlowEstimateActivity)context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("==================", String.format("%d, %d, %d, %d", w, h, oldw, oldh));
	}

	public void go() {

		Thread thread = new Thread(this);
		thread.start();

	};

	public void run() {
		for (int i = 0; i < 10; i++) {
			Log.d("----", "go");

			try {
				Thread.sleep(1);
			} catch (Exception e) {

			}
		}
	}

}
