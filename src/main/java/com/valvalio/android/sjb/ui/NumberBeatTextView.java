package com.valvalio.android.sjb.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView showing a number with one decimal. beatNumber counts the shown number up or down to
 * the new value.
 */
public class NumberBeatTextView extends TextView {
	private static final long BEAT_DURATION = 600;

	private float number;
	private ValueAnimator animator;

	public NumberBeatTextView(Context context) {
		super(context);
	}

	public NumberBeatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberBeatTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Counts from the number shown now to value in BEAT_DURATION ms, then shows value. A beat still
	 * running is stopped and the new one starts from where it was.
	 */
	public void beatNumber(float value) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(number, value);
		animator.setDuration(BEAT_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				showNumber((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void showNumber(float value) {
		number = value;
		setText(String.format(Locale.US, "%.1f", value));
	}
}
