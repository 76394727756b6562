/*
 * Lists installed apps by mobile data use on the current SIM, using the normal or the hidden
 * counters as flowType selects. loadData pulls the monthly total and the per-app records from the
 * traffic binder, then sorts them by up plus down bytes, largest first. getView resolves each
 * app's icon and label, formats its bytes, and for the 3G type draws a bar filled by the app's
 * share of the month. Each row's gear icon shows whether a limit is set and sends clicks to the
 * listener. setFlowType must come before loadData.
 */
package com.ui.flowestimate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import com.valvalio.logic.FlowEntry;
import com.valvalio.nettraffic.NetTrafficRecord;
import com.valvalio.nettraffic.NetTrafficService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppFlowAdapter extends BaseAdapter
{
	/**
	 * The two values for flowType. They also select the counter set and the bar colours.
	 */
	public static final int FLOW_TYPE_3G = 0;
	
	public static final int FLOW_TYPE_HIDDEN = 1;
	
	public List<FlowEntry> appFlowEstimate3G;
	
	public List<FlowEntry> appHiddenFlow;
	
	/**
	 * One click handler shared by every row's gear icon. The clicked row's position is read from
	 * the view's tag.
	 */
	private View.OnClickListener listener;
    /**
     * 应用列表， 已经根据流量进行了降序排序
     */
    private List<NetTrafficRecord.AppTraffic> mDataList = new ArrayList<NetTrafficRecord.AppTraffic>();
	
	/**
	 * 列表内容的类型，取值为{@link #FLOW_TYPE_3G}或{@link #FLOW_TYPE_HIDDEN}
	 * 
	 */
	private int flowType;
	
	/**
	 * 本月已用的移动流量
	 */
	private long currentFlow3G;
	
	private final Context context;
	
	LayoutInflater mInflater;
	
	private PackageManager mPackageManager;
	
    /**
     * app排列的比较算法，只有按流量降序一种
     * 
     *
     */
    private class AppSort implements Comparator<NetTrafficRecord.AppTraffic>{
    	/**
    	 * A flag of 0 sorts by mobileRecord and 1 by hide_mobileRecord. Any other value leaves
    	 * both totals at 0, so all apps compare equal.
    	 */
    	private int flag;
    	private int simId;
    	
    	public void setSortParam(int flag, int sim)
    	{
    		this.flag = flag;
    		this.simId = sim;
    	}
    	
        @Override
        public int compare(NetTrafficRecord.AppTraffic traffic, NetTrafficRecord.AppTraffic another) {
        	long t1 = 0;
        	long t2 = 0;
        	
        	switch(flag)
        	{
        		case 0:
	            	t1 = traffic.mobileRecord.up_flow[simId] + traffic.mobileRecord.down_flow[simId];
	            	t2 = another.mobileRecord.up_flow[simId] + another.mobileRecord.down_flow[simId];
                    break;
        		case 1:
        			t1 = traffic.hide_mobileRecord.up_flow[simId] + traffic.hide_mobileRecord.down_flow[simId];
                	t2 = another.hide_mobileRecord.up_flow[simId] + another.hide_mobileRecord.down_flow[simId];
        			break;
        	}
        	
            // Larger totals come first, giving descending order. For example, 5000 against 3000
            // returns -1.
            if(t1 > t2){
                return -1;
            }
            else if(t1 < t2){
                return 1;
            }else
            	return 0;
        }
    	
    }
    
    /**
     * app排序算法
     */
    private AppSort mSort = new AppSort();
	
	/**
	 * The SIM whose counters are shown, read again from UserConfig on each loadData.
	 */
	private int simId = 0;
	
	public AppFlowAdapter(Context context)
	{
		this.context = context;
	    this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mPackageManager = context.getPackageManager();
	}

	public void setFlowType(int type)
	{
		this.flowType = type;
	}
	
	public void setListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Only the 3G type refreshes currentFlow3G. Any failure is logged and leaves the list as far
	 * as it got, for example cleared but not refilled.
	 */
	public void loadData(NetTrafficService.TrafficBinder binder)
	{
		try
		{
			UserConfig userConfig = UserConfig.getInstance(context);
			simId = userConfig.getCurrentSim();
			
			if(flowType == FLOW_TYPE_3G)
			{
				currentFlow3G = binder.getTrafficUsedThisMonth(simId);
				
				mSort.setSortParam(0, simId);
			}
			else
				mSort.setSortParam(1, simId);
			this.mDataList.clear();
			mDataList.addAll(binder.getAppTraffics());
			
			// Sorting once here keeps getView a plain index lookup.
			Collections.sort(mDataList, mSort);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * {@inheritDoc }
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// This is read outside the try, so a bad position throws to the caller instead of being
		// logged.
		NetTrafficRecord.AppTraffic traffic = mDataList.get(position);
		try {
			
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
	            // 使用app_flow_entry作为Layout
				convertView = (LinearLayout) mInflater.inflate(R.layout.app_flow_entry, parent,false);
	            // 初始化组件
				holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.appName = (TextView) convertView.findViewById(R.id.app_name);
				holder.flowEstimate = (TextView) convertView.findViewById(R.id.flow_estimate);
				holder.appFlowIndicator = (ImageView) convertView.findViewById(R.id.app_flow_indicator);
				holder.flowLimitSetting = (ImageView) convertView.findViewById(R.id.flow_limit_setting);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The tag is set on every bind, so a recycled gear reports its current row and not the
			// row it was first built for.
			holder.flowLimitSetting.setTag(position);
			holder.flowLimitSetting.setOnClickListener(listener);
            
			// For an uninstalled package this throws, and the catch leaves whatever a recycled
			// view last showed.
			ApplicationInfo ai = mPackageManager.getApplicationInfo(traffic.packageName, PackageManager.GET_ACTIVITIES);
			
			// 设置应用程序的Icon图片
            holder.appIcon.setImageDrawable(ai.loadIcon(mPackageManager));
            
            // 设置应用程序的名字
            holder.appName.setText(ai.loadLabel(mPackageManager));
            
            long flowValue = 0;
            
            // 设置流量值
            if(flowType == FLOW_TYPE_3G)
            	flowValue = traffic.mobileRecord.up_flow[simId] + traffic.mobileRecord.down_flow[simId];
            else
            	flowValue = traffic.hide_mobileRecord.up_flow[simId] + traffic.hide_mobileRecord.down_flow[simId];
            
            String valueDisplay = null;
            
            // The unit is chosen by size: 512 gives "512 Byte", 2048 gives "2.00 KB" and 3145728
            // gives "3.00 MB", each after the app_flow_title string.
            if(1024 > flowValue){
                valueDisplay = String.format("%s %d Byte",context.getResources().getString(R.string.app_flow_title), flowValue);
            }else if(1024*1024 > flowValue){
                valueDisplay = String.format("%s %.2f KB",context.getResources().getString(R.string.app_flow_title), flowValue*1.0/1024);
            }else{
                valueDisplay = String.format("%s %.2f MB",context.getResources().getString(R.string.app_flow_title), flowValue*1.0/(1024*1024));
            }
            
            holder.flowEstimate.setText(valueDisplay);
            
            // 设置流量图标
            if(flowType == FLOW_TYPE_3G)
            {
            	double percentage = 0;
            	
	            // With no monthly total the share stays 0 and only the bar background shows.
	            // Shares above 100, such as 150, are capped at 100.
	            if(0 < currentFlow3G)
	            	percentage = flowValue*1.0/currentFlow3G * 100;
	            
	            if(100 < percentage)
	            	percentage = 100;
            	Drawable indicatorImage = new BitmapDrawable(context.getResources(), getFlowIndicatorBitmap(percentage));
            	holder.appFlowIndicator.setVisibility(View.VISIBLE);
            	holder.appFlowIndicator.setBackgroundDrawable(indicatorImage);
            }
            else
            	holder.appFlowIndicator.setVisibility(View.GONE);
            
            // The SIM is read again here rather than taken from simId, so the gear follows a SIM
            // change made since loadData.
            UserConfig userConfig = UserConfig.getInstance(context);
        	int sim = userConfig.getCurrentSim();
        	
            // Any positive limit for that SIM makes the gear blue. Zero or less makes it gray.
            if(0L < traffic.limit[sim])
            	holder.flowLimitSetting.setImageResource(R.drawable.gear_blue);
            else
            	holder.flowLimitSetting.setImageResource(R.drawable.gear_gray);

        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		return convertView;
		
	}
	
	/**
	 * Logs the error and returns null when the lookup throws, for example on an out-of-range
	 * position.
	 */
	public FlowEntry get3GFlowEntry(int position)
	{
		FlowEntry ret = null;
		try{
			ret = appFlowEstimate3G.get(position);
		}
		catch(Exception e)
		{
			LogUtils.printThrowable(e);
		}
		return ret;
	}
	
	/**
	 * Same fallback as get3GFlowEntry: the error is logged and null is returned.
	 */
	public FlowEntry getWifiFlowEntry(int position)
	{
		FlowEntry ret = null;
		try{
			ret = appHiddenFlow.get(position);
		}
		catch(Exception e)
		{
			LogUtils.printThrowable(e);
		}
		return ret;
	}
	
	/**
	 * Builds a bar the size of flow_indicator. It draws a left cap, then a middle strip whose
	 * length follows percentage, then either an edge piece or, from 98 up, the right cap. All five
	 * images are decoded again on every call.
	 */
	private Bitmap getFlowIndicatorBitmap(final double percentage)
	{
		final Bitmap bitmapBgLayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.flow_indicator);
		final Bitmap topLayerLeft;
		final Bitmap topLayerMiddleTemplate;
		final Bitmap topLayerMiddleEdge;
		final Bitmap topLayerRight;
		
		if(flowType == FLOW_TYPE_3G) 
		{
			topLayerLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_left);
			topLayerMiddleTemplate = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_middle);
			topLayerMiddleEdge = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_edge);
			topLayerRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_right);
		}
		else
		{
			topLayerLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_left_blue);
			topLayerMiddleTemplate = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_middle_blue);
			topLayerMiddleEdge = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_edge_blue);
			topLayerRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.indicator_right_blue);
		}
		
	    // ARGB_8888 with a transparent clear keeps the area outside the bar's images see-through.
	    Bitmap targetBitmap = Bitmap.createBitmap(bitmapBgLayer.getWidth(), bitmapBgLayer.getHeight(), Bitmap.Config.ARGB_8888); 
	    Canvas canvas = new Canvas(targetBitmap); 
	    canvas.drawARGB(0, 0, 0, 0);
	    
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A rotation of 0 degrees and a clip to the full bitmap leave the drawing unchanged.
        canvas.rotate(0, bitmapBgLayer.getWidth()/2, bitmapBgLayer.getHeight()/2);
        canvas.clipRect(0,0, bitmapBgLayer.getWidth(), bitmapBgLayer.getHeight());
        canvas.drawBitmap(bitmapBgLayer, 0, 0, paint);
        
        // At 0 percent only the background is drawn. Up to 4 percent, the left cap and the edge
        // piece sit side by side with no middle strip.
        if(0 < percentage)
        {
        	canvas.drawBitmap(topLayerLeft, 0, 0, paint);
        	// The first 4 percent is covered by the left cap, so the middle spans the other 96
        	// across the width minus two caps. With a background of 200, caps of 10 and 52
        	// percent, the width is 48 * 180 / 96 = 90 pixels.
        	if(4 < percentage)
        	{
        		// 计算中间图层的宽度
				int width = (int)((percentage-4)*(bitmapBgLayer.getWidth()-topLayerLeft.getWidth()*2)*1.0/96);
				
				// 绘制中间图层
				Bitmap topLayerMiddle = Bitmap.createBitmap(Math.max(width, 1), topLayerMiddleTemplate.getHeight(), Bitmap.Config.ARGB_8888); 
			    Canvas topLayerMiddleCanvas = new Canvas(topLayerMiddle); 
			    topLayerMiddleCanvas.drawARGB(0, 0, 0, 0);
		        
			    Paint topLayerMiddlePaint = new Paint();
			    topLayerMiddlePaint.setAntiAlias(true);
			    topLayerMiddleCanvas.rotate(0, topLayerMiddleTemplate.getWidth()/2, topLayerMiddleTemplate.getHeight()/2);
			    // The clip trims the template to the computed width. The strip bitmap is kept at
			    // least 1 pixel wide because createBitmap rejects a width of zero.
			    topLayerMiddleCanvas.clipRect(0,0, width, topLayerMiddleTemplate.getHeight());
			    topLayerMiddleCanvas.drawBitmap(topLayerMiddleTemplate, 0, 0, topLayerMiddlePaint);
			    
			    // The strip starts just after the left cap, and the closing piece starts just
			    // after the strip.
			    canvas.drawBitmap(topLayerMiddle, topLayerLeft.getWidth(), 0, paint);
			    
			    // 绘制边缘中间图层
			    if(98 > percentage)
			    	canvas.drawBitmap(topLayerMiddleEdge, topLayerLeft.getWidth()+width, 0, paint);
			    else
			    {
			    	canvas.drawBitmap(topLayerRight, topLayerLeft.getWidth()+width, 0, paint);
			    }
        	}
        	else
        		canvas.drawBitmap(topLayerMiddleEdge, topLayerLeft.getWidth(), 0, paint);
        }
        
        return targetBitmap;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids equal positions, so they change after each loadData sort.
		return position;
	}
	
    /**
     * Holds the five child views of an app_flow_entry row, so a recycled row skips findViewById.
     */
    private final class ViewHolder{
        public ImageView appIcon = null;
        public TextView appName = null;
        public TextView flowEstimate = null;
        public ImageView appFlowIndicator = null;
        public ImageView flowLimitSetting = null;
    }
	
}
