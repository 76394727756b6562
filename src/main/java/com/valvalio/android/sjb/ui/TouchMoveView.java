package com.valvalio.android.sjb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A chart view whose drawing may be wider than the view itself. Subclasses draw from x = 0 to the
 * content width; a horizontal drag moves the drawing, and positionMove puts its left edge at a
 * given x.
 *
 * The charts keep their sizes under two sets of names: viewWidth, viewHeight and contentWidth, or
 * mLayourWidth, mLayourHeight and mWidth. Both sets are here. A value a subclass writes under one
 * name is copied to the other before each draw, move and touch, so both names hold the same size.
 */
public class TouchMoveView extends View {
	/** Width and height of the view, as the subclass stores them. */
	protected int viewWidth;
	protected int viewHeight;
	/** Width of the whole drawing in pixels. */
	protected int contentWidth;

	/** The same three sizes under their other names. */
	protected int mLayourWidth;
	protected int mLayourHeight;
	protected int mWidth;

	/** Values of the pairs after the last copy, to see which name was written since. */
	private final int[] synced = new int[3];
	private float lastX;

	public TouchMoveView(Context context) {
		super(context);
	}

	public TouchMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void syncSizes() {
		viewWidth = mLayourWidth = pick(0, viewWidth, mLayourWidth);
		viewHeight = mLayourHeight = pick(1, viewHeight, mLayourHeight);
		contentWidth = mWidth = pick(2, contentWidth, mWidth);
	}

	private int pick(int index, int first, int second) {
		int value = first != synced[index] ? first : second;
		synced[index] = value;
		return value;
	}

	/**
	 * Puts the left edge of the drawing at x (0 or less). The drawing is kept over the view: x is
	 * held between the view width minus the content width and 0.
	 */
	public void positionMove(int x) {
		syncSizes();
		int min = Math.min(0, getWidth() - contentWidth);
		if (x < min) {
			x = min;
		}
		if (x > 0) {
			x = 0;
		}
		scrollTo(-x, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		syncSizes();
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		syncSizes();
		boolean movable = contentWidth > getWidth();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				// While the drawing can move, the parent must not take the drag as its own scroll.
				if (movable && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				positionMove(-getScrollX() + (int) (event.getX() - lastX));
				lastX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
