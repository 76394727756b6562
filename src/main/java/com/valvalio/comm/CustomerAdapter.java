/*
 * Serves list rows from a list of per-row maps: the row count is that list's size, and getItem and
 * getItemId both return the position. getView inflates a fresh row from the layout given at
 * construction on every call and never reuses convertView.
 */
package com.valvalio.comm;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerAdapter extends BaseAdapter {
	public final static String CONTENT = "content";  //显示文字的名称
	public final static String TITLE = "title";  //显示文字的名称
	public final static String BOLD = "bold";  //是否加粗
	/**
	 * getView parses this key's value as a decimal color resource id, so a non-numeric String
	 * throws NumberFormatException.
	 */
	public final static String COLOR= "color";  //文字的颜色
	public final static String TEXT_SIZE = "text_size"; //文字大小
	public final static String INPUT_NUM= "input_num";  //数字输入框
	public final static String LAYOUT= "layout";  //使用的布局文件
	
	ArrayList<BoostItem> aListBoostItem;
	private LayoutInflater mInflater;
	private int mIntervalColor = -1;  //列表间的间隔线颜色
	private List<Map<String, Object>> mData;  //存储每一行的数据
    private int mResource; //默认的布局文件
    private ContextThemeWrapper mContext; //上下文对象
    private String[] from = new String[]{"gouwuche_edit_item_et_number", 
	"gouwuche_edit_item_iv_image", "gouwuche_edit_item_tv_good_name", 
	"gouwuche_edit_item_tv_number", "gouwuche_edit_item_tv_total_price_value"};
	
	/**
	 * Stores the given data list itself, not a copy, so getCount follows any later changes the
	 * caller makes to it.
	 */
	public CustomerAdapter(Activity context, ArrayList<BoostItem> aListBoostItem, List<Map<String, Object>> data,  int resource) {
		
		mData = data;
		mInflater = LayoutInflater.from(context);
		mResource=resource;

        //上下文对象
		mContext = context;	
		this. aListBoostItem=aListBoostItem;
	}	
	
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	public void setIntervalColor(int color){
	}
	
	private class ViewHolder{
		public TextView tv_name;
		public ImageButton btn_plus;
		public ImageButton btn_minus;
		public ImageButton btn_delete;
		public TextView gouwuche_edit_item_tv_good_name;
		public TextView gouwuche_edit_item_tv_total_price_value;
		public TextView gouwuche_edit_item_tv_number;
		public ImageView gouwuche_edit_item_iv_image;
		public EditText editTextNum;
	}
	
	/**
	 * The row is inflated with a null parent, so the layout parameters on the row layout's root
	 * are dropped. The position must index into the data list.
	 */
	public View getView(final  int position, View convertView, ViewGroup parent) {
		// 这里是一行数据
		final 		Map<String, Object> map = mData.get(position);
		
		// 每行都有一个 初始化行视图
		View rowView = mInflater.inflate(mResource, null);

		
		// The lookup runs only for a non-null, non-empty value; a value that is not a String fails
		// the cast.
		if(map.get(COLOR)!=null && !"".equals(map.get(COLOR))){
			mContext.getResources().getColor(Integer.parseInt((String) map.get(COLOR)));
		}
		
			return rowView;
	}
	
	public void dialog(int position) {
	}
	
}
