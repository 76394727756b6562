/*
 * Draws a horizontal row of mCount equal-size bitmaps centred in the view, using the highlighted
 * bitmap at index mPosition. Both bitmaps and the ball size and spacing are loaded once in the
 * constructor. setCount and setPosition only store values and invalidate, and onDraw recomputes
 * the layout from the current width.
 */
package com.valvalio.view.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.android.sjb.R;
import unnamed.LogUtils;

public class SelectorView extends View{
	private static final String TAG = "SelectorView";
	private static final int mSelectorID = R.drawable.bg_selector;
	private static final int mSelectorHID = R.drawable.bg_selector_h;
	
	private Bitmap mSelector;
	private Bitmap mSelectorH;
	
	private int mWidthAndHeigth;
	private int mOffset;
	// 总共需要要几个球
	private int mCount;
	// 第几个是被选中的
	private int mPosition;
	
	private int mWidth;
	
	public SelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initBgBitmap();
	}
	
	private void initBgBitmap(){
		mSelector = BitmapFactory.decodeResource(getResources(), mSelectorID);
		mSelectorH = BitmapFactory.decodeResource(getResources(), mSelectorHID);
		
		mOffset = getContext().getResources().getDimensionPixelSize(R.dimen.selectorball_offset);
		mWidthAndHeigth = getContext().getResources().getDimensionPixelSize(R.dimen.selectorball_heigh);
	}
	
	public void setCount(int count){
		mCount = count;
		
		mWidth = this.getWidth();
		invalidate();
	}
	
	public void setPosition(int pos){
		mPosition = pos;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		mWidth = this.getWidth();
		
		LogUtils.debug(TAG, "view width = " + mWidth);
		
		// The width is zero before layout, so nothing is drawn until the view has been measured.
		if(mWidth == 0)
			return;
		
		// 初始位置居中
		int pos = (mWidth - mCount * mWidthAndHeigth - (mCount - 1) * mOffset) / 2;
		
		Bitmap temMap;
		
		for(int i = 0; i < mCount; i++){
			if(i == mPosition){
				temMap = mSelectorH;
			}else{
				temMap = mSelector;
			}
			// Every ball is drawn at the top edge, y = 0.
			canvas.drawBitmap(temMap, pos + i * (mWidthAndHeigth + mOffset), 0, null);
		}
		
		super.onDraw(canvas);
	}
	
	
}
