/*
 * A vertical ScrollView that hands horizontal drags to its children. ACTION_DOWN records the start
 * point and resets the gesture flags. The first move more than offset pixels away decides the
 * direction once per gesture. A horizontal gesture is never intercepted, and its moves are not
 * consumed. A vertical gesture falls through to the normal ScrollView handling.
 */
package com.valvalio.view.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可以控制左右滑动的ScrollView
 *
 */
public class SlidingControlScrollView extends ScrollView{
	private boolean isRecord = false;
private int mStartMotionX ;
private int mStartMotionY ;

private boolean isToSubView = false;
private int offset = 10;
public SlidingControlScrollView(Context context, AttributeSet attrs) {
	super(context, attrs);
}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		
		boolean intercepted = false;
		
		switch(ev.getAction()){
			case MotionEvent.ACTION_MOVE:
				int tempX = x;
				int tempY = y;
				
				// isRecord latches the decision, so later moves in the same gesture keep the first
				// choice. For example, moving 15 px sideways and 4 px down counts as horizontal.
				if(!isRecord && ((Math.abs(tempX - mStartMotionX) > offset) ||(Math.abs(tempY - mStartMotionY) > offset))){
					
					if(Math.abs(tempX - mStartMotionX)>Math.abs(tempY - mStartMotionY)){
						// 横向滑动交给子View处理
						isToSubView = true;
						isRecord = true;
						return false;
					}else{
						intercepted = false;
						isToSubView = false;
						isRecord = true;
					}
					
				}else{
					// After a horizontal decision, the rest of the gesture returns false so the
					// child keeps receiving the moves.
					if(isRecord && isToSubView){
						return false;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				intercepted =  false;
				mStartMotionX = x;
				mStartMotionY = y;
				isRecord = false;
				isToSubView = false;
				break;
		}
		
		if(!intercepted){
			intercepted = super.onInterceptTouchEvent(ev);
		}
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch(ev.getAction()){
			case MotionEvent.ACTION_MOVE:
				// Returning false here stops the view from scrolling vertically during a gesture
				// that was judged horizontal.
				if(isRecord && isToSubView){
					result = false;
				}else{
					result = super.onTouchEvent(ev);	
				}
				break;
			default:
				result = super.onTouchEvent(ev);
				break;
		}
		
		return result;
	}
}
