package com.ui.buydata;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Product strip of a bolt-on page. While a finger is on a strip that can scroll, the ViewPager
 * holding the page may not take the horizontal swipe; a strip that fits leaves swipes to the pager.
 */
public class BoltonHorizontalScrollView extends HorizontalScrollView {

	private ViewPager mViewPager;

	public BoltonHorizontalScrollView(Context context) {
		super(context);
	}

	public BoltonHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mViewPager != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				boolean scrollable = canScrollHorizontally(1) || canScrollHorizontally(-1);
				mViewPager.requestDisallowInterceptTouchEvent(scrollable);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mViewPager.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
