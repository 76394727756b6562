/*
 * Binds a list of ProductInfo to rows of package_list_item_view and reuses inflated rows through a
 * view holder kept in each row's tag. Every row shows the shared left icon and remark from the
 * setters plus that product's own fields. The row's right button carries its position in its tag,
 * so the one shared checkListener can look the product up and pass it to the callback set with
 * setButtonInterface. The setters only store values that getView reads on each bind, so a change
 * appears on rows as they are next bound.
 */
package com.ui.buydata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.ProductInfo;

import java.util.List;

public class PackageListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getItem follow whatever the caller's list
	 * holds when the ListView asks.
	 */
	private List<ProductInfo> mProductInfoArray;// 套餐数据

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * One remark shared by every row; while it is null the remark view shows an empty string.
	 */
	private String mRemarkString;
	/**
	 * Drawable resource id applied to every row's left icon; it stays 0 until setLeftIconId is
	 * called.
	 */
	private int mFeftIconId;
	
	/**
	 * Optional callback; while it is null, right-button clicks do nothing.
	 */
	private PackageListItemRightButtonInterface mButtonInterface;

	public PackageListAdapter(List<ProductInfo> array, Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mProductInfoArray = array;
	}

	public void setRemarkString(String string) {
		mRemarkString = string;
	}

	public void setLeftIconId(int resId) {
		mFeftIconId = resId;
	}
	
	public void setButtonInterface(PackageListItemRightButtonInterface button){
		mButtonInterface = button;
	}
	
	// 右侧按钮点击回调
	public interface PackageListItemRightButtonInterface{
		/**
		 * Receives the clicked button and the product at the position that getView stored in the
		 * button's tag.
		 */
		public void onClickRightButton(View v,ProductInfo productInfo);
	}

	@Override
	public int getCount() {
		return mProductInfoArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductInfoArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list and not a particular
		// product.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageListItemViewHolder holder = null;

		// Only a new row inflates the layout and looks up its child views; a recycled row gets its
		// holder back from the tag, so each lookup runs once per row view.
		if (convertView == null) {
			holder = new PackageListItemViewHolder();
			convertView = mInflater
					.inflate(R.layout.package_list_item_view, null);
			holder.leftIconImageView = (ImageView) convertView
					.findViewById(R.id.package_list_item_left_icon_imageView);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_name_textview);
			holder.remarkTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_remark_textview);
			holder.flowTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_flow_textview);
			holder.rangeTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_range_textview);
			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_price_textview);
			holder.effectiveTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_effective_textview);
			holder.transactTextView = (TextView) convertView
					.findViewById(R.id.package_list_item_transact_textview);
			holder.rightButton = (Button)convertView.findViewById(R.id.package_list_item_right_button);
			
			// Storing the holder here is what lets the else branch recover it when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (PackageListItemViewHolder) convertView.getTag();
		}

		// Icon, button tag and listener are set on every bind because a recycled row may have
		// shown another position.
		holder.leftIconImageView.setImageResource(mFeftIconId);
		// 按钮的tag保存当前位置
		holder.rightButton.setTag(Integer.valueOf(position));
		// One listener instance serves all rows; it tells rows apart only by the Integer tag set
		// just above.
		holder.rightButton.setOnClickListener(checkListener);
		
		ProductInfo productInfo = mProductInfoArray.get(position);

		// Null product fields become empty strings, so a recycled row never keeps the text of the
		// product it showed before.
		String nameString = (productInfo.getProductName() == null ? ""
				: productInfo.getProductName());
		String remarkString = (mRemarkString == null ? "" : mRemarkString);
		String flowString = (productInfo.getProductPackageData() == null ? ""
				: productInfo.getProductPackageData());
		String rangeString = (productInfo.getProductRange() == null ? ""
				: productInfo.getProductRange());
		String priceString = (productInfo.getProductPrice() == null ? ""
				: productInfo.getProductPrice());
		String effectiveString = (productInfo.getProductEffective() == null ? ""
				: productInfo.getProductEffective());
		String transactString = (productInfo.getProductTransact() == null ? ""
				: productInfo.getProductTransact());
		
		
		holder.nameTextView.setText(nameString);
		holder.remarkTextView.setText(remarkString);
		holder.flowTextView.setText(flowString);
		// Range and effective values get fixed label prefixes; a range of X is shown as the range
		// label followed by X.
		holder.rangeTextView.setText("范围:" + rangeString);
		holder.priceTextView.setText(priceString);
		holder.effectiveTextView.setText("生效:" + effectiveString);
		holder.transactTextView.setText(transactString);

		return convertView;
	}
	
	View.OnClickListener checkListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag holds the position as an Integer, which is unboxed here and used to index
			// the current list.
			int tag  = (Integer)v.getTag();
			ProductInfo productInfo = mProductInfoArray.get(tag);
			if(mButtonInterface != null){
				mButtonInterface.onClickRightButton(v,productInfo);
			}			
		}
		
	};

	/**
	 * Holds one row's child views, so rebinding a recycled row needs no further findViewById
	 * calls.
	 */
	public final class PackageListItemViewHolder {
		public ImageView leftIconImageView;// icon

		public TextView nameTextView;// 标题
		public TextView remarkTextView;// 说明
		public TextView flowTextView;// 流量
		public TextView rangeTextView;// 全国使用
		public TextView priceTextView;// 价格
		public TextView effectiveTextView;// 生效方式
		public TextView transactTextView;// 办理方式
		
		public Button rightButton;
	}

}
