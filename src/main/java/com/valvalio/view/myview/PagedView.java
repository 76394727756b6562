package com.valvalio.view.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows the pages of a PagedAdapter side by side, one page filling the view. A horizontal drag
 * moves them; on release the view settles on the nearest page (or the next one after a quick
 * swipe) and reports the change.
 */
public class PagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onStopTracking(PagedView pagedView);

		void onStartTracking(PagedView pagedView);

		void onPageChanged(PagedView pagedView, int previousPage, int newPage);
	}

	private PagedAdapter mAdapter;
	private OnPagedViewChangeListener mListener;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private int mCurrentPage;
	private float mDownX;
	private float mLastX;
	private long mDownTime;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}
	};

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagedAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCurrentPage = 0;
		scrollTo(0, 0);
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillPages();
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	/** Builds one child per page; pages already built are handed back for reuse. */
	private void fillPages() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View page = mAdapter.getView(i, old, this);
			if (page != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(page, i);
			}
		}
		while (getChildCount() > count) {
			removeViewAt(count);
		}
		if (mCurrentPage >= count) {
			mCurrentPage = Math.max(count - 1, 0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (!mDragging && mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev);
			}
			if (mDragging) {
				int maxX = Math.max(getChildCount() - 1, 0) * getWidth();
				int x = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, maxX)), 0);
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				settle(ev);
				if (mListener != null) {
					mListener.onStopTracking(this);
				}
			}
			return true;
		default:
			return true;
		}
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mLastX = mDownX;
		mDownTime = ev.getEventTime();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mListener != null) {
			mListener.onStartTracking(this);
		}
	}

	/**
	 * Settles on the page nearest the scroll position; a swipe shorter than 300 ms that moved
	 * more than the touch slop but not half a page turns one page in its direction.
	 */
	private void settle(MotionEvent ev) {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		int page = (getScrollX() + width / 2) / width;
		float moved = ev.getX() - mDownX;
		if (page == mCurrentPage && ev.getEventTime() - mDownTime < 300) {
			if (moved < -mTouchSlop) {
				page++;
			} else if (moved > mTouchSlop) {
				page--;
			}
		}
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		mScroller.startScroll(getScrollX(), 0, page * width - getScrollX(), 0, 300);
		invalidate();
		if (page != mCurrentPage) {
			int previous = mCurrentPage;
			mCurrentPage = page;
			if (mListener != null) {
				mListener.onPageChanged(this, previous, page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
