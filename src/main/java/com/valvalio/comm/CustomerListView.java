/*
 * Shows every adapter row as a child of a vertical LinearLayout instead of a scrolling list.
 * setAdapter stores the adapter and rebuilds all children at once through bindLinearLayout.
 * Listener and separator settings are therefore read only during a rebuild, so they must be made
 * before setAdapter or followed by another bindLinearLayout call.
 */
package com.valvalio.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valvalio.android.sjb.R;

public class CustomerListView extends LinearLayout{
	private BaseAdapter mAdapter;
	private boolean hasLine = true;	//页面中是否存在分隔行的线
	/**
	 * The value -1 means no custom separator has been set; any other value is inflated as a layout
	 * resource id.
	 */
	private int mSeparateLayout = -1;	//分隔行的线，默认使用R.layout.listview_separate_line
	private OnClickListener mOnClickListener;
	private OnTouchListener mOnTouchListener;
	private LayoutInflater mInflater;
	public CustomerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		init();
	}
	public CustomerListView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		init();
	}
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
	}
	public BaseAdapter getAdapter() {
		return mAdapter;
	}
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		bindLinearLayout();
	}
	public void setHasLine(boolean hasLine){
		this.hasLine = hasLine;
	}
	public void setSeparateLayout(int layoutId){
		mSeparateLayout = layoutId;
	}
	public OnClickListener getOnclickListner() {
		return mOnClickListener;
	}
	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}
	public OnTouchListener getOnTouchListener() {
		return mOnTouchListener;
	}
	public void setOnTouchLinstener(OnTouchListener onTouchListener) {
		this.mOnTouchListener = onTouchListener;
	}
	public void bindLinearLayout(){
		this.removeAllViews();
		// Requires setAdapter to have run first, since mAdapter starts null.
		int count = mAdapter.getCount();
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(3, 0, 3, 0);
		for(int i=0;i<count;i++){
			// Passes null for both the recycled view and the parent, so the adapter must build a
			// new view for every row.
			View v = mAdapter.getView(i, null, null);
			if(mOnClickListener != null){
				v.setOnClickListener(mOnClickListener);
			}
			if(mOnTouchListener != null){
				v.setOnTouchListener(mOnTouchListener);
			}
			this.addView(v);
			// A separator is inflated on each pass but added only after rows other than the last.
			// Three rows therefore give row, line, row, line, row.
			if(hasLine){
				View viewSeq = null;
				if(mSeparateLayout !=-1){
					viewSeq = mInflater.inflate(mSeparateLayout, null); 
				}else{
					viewSeq = mInflater.inflate(R.layout.listview_separate_line, null); 
				}
				if(i!=count-1){
					addView(viewSeq, linearParams);
				}
			}
		}
		Log.v("countTAG",count+"");
	}
}
