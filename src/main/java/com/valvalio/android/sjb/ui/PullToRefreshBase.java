package com.valvalio.android.sjb.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.valvalio.android.sjb.R;

/**
 * A view of type T with a header above it. When T is scrolled to its top, pulling down shows the
 * header; released after more than the header height, the view refreshes (the header stays in
 * sight and OnRefreshListener is called) until onRefreshComplete. Children given in XML go into T.
 * Attributes (styleable PullToRefresh): ptrMode (pullFromStart or disabled), ptrHeaderBackground.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told of every change of State. */
	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/**
	 * onScroll while the content or the header moves, onScrollFinish once it has stood still for
	 * SCROLL_FINISH_DELAY ms.
	 */
	public interface OnRefreshEndScrollListener {
		void onScroll();

		void onScrollFinish();
	}

	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 250;
	private static final int SCROLL_FINISH_DELAY = 200;

	private final T refreshableView;
	private final RefreshLoadingLayout headerLayout;
	private final Scroller scroller;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private float initialY;
	private float lastX;
	private float lastY;
	private boolean beingDragged;

	private OnRefreshListener<T> onRefreshListener;
	private OnPullEventListener<T> onPullEventListener;
	private OnRefreshEndScrollListener refreshEndScrollListener;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				notifyScroll();
				if (!scroller.isFinished()) {
					postDelayed(this, 16);
				}
			}
		}
	};

	private final Runnable scrollEnd = new Runnable() {
		@Override
		public void run() {
			if (refreshEndScrollListener != null) {
				refreshEndScrollListener.onScrollFinish();
			}
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		headerLayout = new RefreshLoadingLayout(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mode = (a.getInt(R.styleable.PullToRefresh_ptrMode, 1) & 1) != 0 ? Mode.PULL_FROM_START
					: Mode.DISABLED;
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			headerLayout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
		}
		a.recycle();
		refreshableView = createRefreshableView(context, attrs);
		super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when T shows its top, so that a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public RefreshLoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	public final void setRefreshEndScrollListener(OnRefreshEndScrollListener listener) {
		refreshEndScrollListener = listener;
	}

	/** Ends a refresh: the header goes back out of sight. */
	public final void onRefreshComplete() {
		if (state == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	/** Children given in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && child != headerLayout && child != refreshableView) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	/** The header lies just above the top edge; the refreshable view fills this view. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int headerHeight = headerLayout.getMeasuredHeight();
		headerLayout.layout(0, -headerHeight, right - left, 0);
		refreshableView.layout(0, 0, right - left, bottom - top);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beingDragged = false;
				initialY = lastY = event.getY();
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				if (!beingDragged && isReadyForPull() && dy > touchSlop
						&& dy > Math.abs(event.getX() - lastX)) {
					beingDragged = true;
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					initialY = lastY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!beingDragged && event.getY() - initialY > touchSlop) {
					beingDragged = true;
				}
				if (beingDragged) {
					lastY = event.getY();
					pullTo(lastY - initialY);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					if (state == State.RELEASE_TO_REFRESH) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** Moves the content distance / FRICTION px down (never up, never past this view's height). */
	private void pullTo(float distance) {
		int pull = Math.min(Math.max(0, Math.round(distance / FRICTION)), getHeight());
		scrollTo(0, -pull);
		int headerHeight = headerLayout.getHeight();
		if (headerHeight > 0) {
			headerLayout.onPull(pull / (float) headerHeight);
		}
		State next = pull > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		if (next != state) {
			setState(next);
		}
	}

	private void setState(State newState) {
		state = newState;
		switch (newState) {
			case RESET:
				headerLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				headerLayout.pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				headerLayout.releaseToRefresh();
				break;
			case REFRESHING:
				headerLayout.refreshing();
				smoothScrollTo(-headerLayout.getHeight());
				break;
		}
		if (onPullEventListener != null) {
			onPullEventListener.onPullEvent(this, newState, mode);
		}
		if (newState == State.REFRESHING && onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private void smoothScrollTo(int y) {
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		if (getScrollY() != y) {
			scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
			post(scrollStep);
		}
	}

	/** Called on every move of the content or the header. */
	protected void notifyScroll() {
		if (refreshEndScrollListener != null) {
			refreshEndScrollListener.onScroll();
			removeCallbacks(scrollEnd);
			postDelayed(scrollEnd, SCROLL_FINISH_DELAY);
		}
	}
}
