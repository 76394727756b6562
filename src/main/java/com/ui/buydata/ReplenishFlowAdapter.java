/*
 * Shows a list of ProductPackage entries, one row per package, and offers lookups by position into
 * the same list. Each row gets a type icon chosen by package id, plus name, description and remark
 * texts that are hidden when null. getIconDrawableId picks from the _1 icon set and getView from
 * the _2 set, and both fall back to the qi_ta icon for ids outside 1 to 5. The lookup helpers
 * check the position and return null, an empty string or the fallback icon instead of throwing.
 * getCount, getItem and getView index the list directly.
 */
package com.ui.buydata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.ProductInfo;
import com.valvalio.data.ProductPackage;

import java.util.List;

public class ReplenishFlowAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	/**
	 * Read by both the list callbacks and the lookup helpers, and replaced as a whole by
	 * setFlowPackageList. Every method calls size or get on it, so it must not be null while the
	 * adapter is in use.
	 */
	private List<ProductPackage> mFlowPackageArray;//流量包数据数组;
	
	
	/**
	 * Ids 1 to 5 select the matching icon in both getIconDrawableId and getView. Any other id gets
	 * the qi_ta icon.
	 */
	private final int YeXingPackageId = 1;//夜星信产品编号
	private final int BianShengPackageId = 2;//变身产品编号
	private final int ChangBeiPackageId = 3;//常备包类产品编号
	private final int TuFaPackageId = 4;//突发包类产品编号
	private final int MianFeiPakcageId = 5;//免费包类产品编号
	
	
	/**
	 * Swaps the backing list without notifying observers, so a visible list redraws only when the
	 * caller calls notifyDataSetChanged.
	 */
	public void setFlowPackageList(List<ProductPackage> flowPackageList){
		mFlowPackageArray = flowPackageList;
	}
	
	/**
	 * Returns the products inside the package at position, or null when position is outside 0 to
	 * size minus 1, for example -1 or size.
	 */
	public List<ProductInfo> getProductInfoList(int position){
		List<ProductInfo> productInfoList = null;
		if(position >= 0 && position < mFlowPackageArray.size()){
			productInfoList = mFlowPackageArray.get(position).getProductPackageList();
		}
		return productInfoList;
	}
	
	public int getIconDrawableId(int position){
		// Kept for an out-of-range position, a null entry or an unknown id. For example, id 7
		// keeps this icon.
		int iconId = R.drawable.bao_qi_ta_icon_1;
		if(position >= 0 && position < mFlowPackageArray.size()){
			ProductPackage productPackage = mFlowPackageArray.get(position);
			if(productPackage != null){
				int productPackageId = productPackage.getProductPackageId();
				if(YeXingPackageId == productPackageId){
					iconId = R.drawable.bao_ye_xing_icon_1;
				}else if(BianShengPackageId == productPackageId){
					iconId = R.drawable.bao_bian_shen_icon_1;
				}else if(ChangBeiPackageId == productPackageId){
					iconId = R.drawable.bao_chang_bei_icon_1;
				}else if(TuFaPackageId == productPackageId){
					iconId = R.drawable.bao_tu_fa_icon_1;
				}else if(MianFeiPakcageId == productPackageId){
					iconId = R.drawable.bao_mian_fei_icon_1;
				}
			}
		}
		
		return iconId;
	}
	
	public String getRemarkString(int position){
		String remarkString = "";
		if(position >= 0 && position < mFlowPackageArray.size()){
			ProductPackage productPackage = mFlowPackageArray.get(position);
			if(productPackage != null){
				// This can still be null when the package has no remark. The empty-string default
				// only covers bad positions and null entries.
				remarkString = productPackage.getProductPackageRemark();
			}
		}
		return remarkString;
	}
	
	public String getPackageName(int position){
		String packageName = "";
		if(position >= 0 && position < mFlowPackageArray.size()){
			ProductPackage productPackage = mFlowPackageArray.get(position);
			if(productPackage != null){
				packageName = productPackage.getProductPackageName();
			}
		}
		return packageName;
	}
	
	
	
	public ReplenishFlowAdapter(List<ProductPackage> flowPackageList, Context context){
		mContext = context;
		// The inflater is taken once from the context and reused for every new row.
		mInflater = LayoutInflater.from(mContext);
		mFlowPackageArray = flowPackageList;
	}
	
	@Override
	public int getCount() {
		return mFlowPackageArray.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mFlowPackageArray.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are just positions, so they do not follow a package when the list is replaced.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlowPackageItemViewHolder holder;
		// Only a fresh row is inflated and searched for its four child views. A recycled row
		// brings back its holder through the tag set below.
		if(convertView == null){
			holder = new FlowPackageItemViewHolder();
			convertView = mInflater.inflate(R.layout.replenish_flow_list_item_view, null);
			holder.leftIconImageView = (ImageView) convertView.findViewById(R.id.replenish_flow_list_item_left_icon_imageview);
			holder.title1TextView = (TextView) convertView.findViewById(R.id.replenish_flow_list_item_title1_textview);
			holder.title2TextView = (TextView) convertView.findViewById(R.id.replenish_flow_list_item_title2_textview);
			holder.title3TextView = (TextView) convertView.findViewById(R.id.replenish_flow_list_item_title3_textview);
			
			convertView.setTag(holder);
		}else{
			holder = (FlowPackageItemViewHolder) convertView.getTag();
		}
		
 		ProductPackage productPackage = mFlowPackageArray.get(position);
		int productPackageId = productPackage.getProductPackageId();
		String productPackageName = productPackage.getProductPackageName();
		String prductPackageDesc = productPackage.getProductPackageDesc();
		String productPackageRemark = productPackage.getProductPackageRemark();
		
		// Every branch sets an image, including the fallback, so a recycled row never keeps the
		// previous row's icon.
		if(YeXingPackageId == productPackageId){
			holder.leftIconImageView.setImageResource(R.drawable.bao_ye_xing_icon_2);
		}else if(BianShengPackageId == productPackageId){
			holder.leftIconImageView.setImageResource(R.drawable.bao_bian_shen_icon_2);
		}else if(ChangBeiPackageId == productPackageId){
			holder.leftIconImageView.setImageResource(R.drawable.bao_chang_bei_icon_2);
		}else if(TuFaPackageId == productPackageId){
			holder.leftIconImageView.setImageResource(R.drawable.bao_tu_fa_icon_2);
		}else if(MianFeiPakcageId == productPackageId){
			holder.leftIconImageView.setImageResource(R.drawable.bao_mian_fei_icon_2);
		}else{
			holder.leftIconImageView.setImageResource(R.drawable.bao_qi_ta_icon_2);
		}
		
		
		// INVISIBLE keeps the text's space so rows stay aligned. Setting VISIBLE in the other
		// branch undoes an earlier hide on a recycled row.
		if(null != productPackageName){
			holder.title1TextView.setText(productPackageName);
			holder.title1TextView.setVisibility(View.VISIBLE);
		}else{
			holder.title1TextView.setVisibility(View.INVISIBLE);
		}
		if(null != prductPackageDesc){
			holder.title2TextView.setText(prductPackageDesc);
			holder.title2TextView.setVisibility(View.VISIBLE);
		}else{
			holder.title2TextView.setVisibility(View.INVISIBLE);
		}
		if(null != productPackageRemark){
			holder.title3TextView.setText(productPackageRemark);
			holder.title3TextView.setVisibility(View.VISIBLE);
		}else{
			holder.title3TextView.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row. It is attached through setTag, so findViewById runs
	 * once per inflated row.
	 */
	public final class FlowPackageItemViewHolder{
		public ImageView leftIconImageView;
		public TextView title1TextView;
		public TextView title2TextView;
		public TextView title3TextView;
	}

}
