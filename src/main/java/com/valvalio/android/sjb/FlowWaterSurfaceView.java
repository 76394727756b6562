package com.valvalio.android.sjb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home page bottle. The remaining share of the package (0..1) is drawn as water with a moving
 * surface. Before the first data check the bottle is drawn empty with a "not checked" text.
 *
 * resume/stop follow the page (onResume/onStop); pause/restore hold the waves for a moment, e.g.
 * while the menu slides. The waves and the rising water move only between resume and stop and
 * outside pause/restore.
 */
public class FlowWaterSurfaceView extends View {

	public interface WaterStateListener {
		/** Called when the water started by refreshWater has reached its level. */
		void onWaterAnimationEnd();
	}

	private static final int FRAME_DELAY = 40;
	/** The water rises in 25 frames, one second. */
	private static final int RISE_FRAMES = 25;

	private final Paint bottlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path bottlePath = new Path();
	private final Path wavePath = new Path();
	private final RectF body = new RectF();

	private int fullLine;
	private int maxAmp;
	private float waterPer;
	private float targetPer;
	private float riseStep;
	private boolean rising;
	private float phase;
	private boolean corrected = true;
	private boolean running;
	private boolean paused;
	private WaterStateListener waterStateListener;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			nextFrame();
		}
	};

	public FlowWaterSurfaceView(Context context) {
		super(context);
		init();
	}

	public FlowWaterSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		fullLine = getResources().getDimensionPixelSize(R.dimen.homepage_bottle_fullline);
		maxAmp = getResources().getDimensionPixelSize(R.dimen.homepage_bottle_max_amp);
		bottlePaint.setColor(getResources().getColor(R.color.homepage_watercolor_bg));
		waterPaint.setColor(getResources().getColor(R.color.homepage_watercolor));
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(maxAmp * 2);
	}

	public void resume() {
		running = true;
		schedule();
	}

	public void stop() {
		running = false;
		removeCallbacks(frame);
	}

	public void pause() {
		paused = true;
		removeCallbacks(frame);
	}

	public void restore() {
		paused = false;
		schedule();
	}

	/**
	 * false draws the bottle as not yet checked (no water), true draws the water level.
	 */
	public void correct(boolean isCorrected) {
		corrected = isCorrected;
		invalidate();
	}

	/** Shows the level at once. Values outside 0..1 are drawn as 0 or 1. */
	public void setWaterPer(float per) {
		rising = false;
		waterPer = targetPer = limit(per);
		invalidate();
	}

	/**
	 * Lets the water rise from empty to the level, then tells the listener. When the view is
	 * stopped the level is set at once and the listener is told at once.
	 */
	public void refreshWater(float per) {
		targetPer = limit(per);
		waterPer = 0;
		riseStep = targetPer / RISE_FRAMES;
		rising = true;
		if (!running) {
			endRise();
		} else {
			schedule();
		}
		invalidate();
	}

	public void setWaterColor(int color) {
		waterPaint.setColor(color);
		invalidate();
	}

	public void setWaterStateListener(WaterStateListener listener) {
		waterStateListener = listener;
	}

	private float limit(float per) {
		if (Float.isNaN(per) || per < 0) {
			return 0;
		}
		return per > 1 ? 1 : per;
	}

	private void schedule() {
		removeCallbacks(frame);
		if (running && !paused) {
			postDelayed(frame, FRAME_DELAY);
		}
	}

	private void nextFrame() {
		phase += 0.3f;
		if (rising) {
			waterPer += riseStep;
			if (waterPer >= targetPer) {
				endRise();
			}
		}
		invalidate();
		schedule();
	}

	private void endRise() {
		waterPer = targetPer;
		rising = false;
		if (waterStateListener != null) {
			waterStateListener.onWaterAnimationEnd();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		// The body takes the lower fullLine pixels (all of the view if it is lower); the neck is a
		// third of the width above it.
		float bodyTop = Math.max(0, height - fullLine);
		float radius = width / 6f;
		body.set(0, bodyTop, width, height);
		bottlePath.reset();
		bottlePath.addRoundRect(body, radius, radius, Path.Direction.CW);
		bottlePath.addRect(width / 3f, 0, width * 2 / 3f, bodyTop + radius, Path.Direction.CW);
		canvas.drawPath(bottlePath, bottlePaint);

		if (!corrected) {
			canvas.drawText(getResources().getString(R.string.homepage_water_no), width / 2f,
					(bodyTop + height) / 2f, textPaint);
			return;
		}

		// The surface lies waterPer of the body height above the bottom; two waves run across it.
		canvas.save();
		canvas.clipPath(bottlePath);
		float level = height - (height - bodyTop) * waterPer;
		int alpha = waterPaint.getAlpha();
		waterPaint.setAlpha(alpha / 2);
		drawWave(canvas, level, maxAmp, phase + 1.5f);
		waterPaint.setAlpha(alpha);
		drawWave(canvas, level, maxAmp / 2f, phase);
		canvas.restore();
	}

	private void drawWave(Canvas canvas, float level, float amp, float wavePhase) {
		int width = getWidth();
		wavePath.reset();
		wavePath.moveTo(0, getHeight());
		for (int x = 0; x <= width; x += 4) {
			wavePath.lineTo(x, level + amp * (float) Math.sin(wavePhase + x * 2 * Math.PI / width));
		}
		wavePath.lineTo(width, getHeight());
		wavePath.close();
		canvas.drawPath(wavePath, waterPaint);
	}
}
