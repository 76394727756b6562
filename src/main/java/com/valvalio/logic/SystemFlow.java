/*
 * Reads this month's mobile-data and Wi-Fi traffic from AppPreferences and NetDB, and projects
 * usage for the rest of the month. The scalar readers that take a Context catch any exception and
 * return 0, so a caller cannot tell a failure from zero traffic. The per-app list methods query
 * NetDB from the first of the current month up to now. The limit setters write one NetData record
 * per app through NetDB.addNetAppFlow.
 */
package com.valvalio.logic;

import android.content.Context;

import com.valvalio.data.NetData;
import unnamed.AppPreferences;
import com.valvalio.db.NetDB;
import com.valvalio.tools.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemFlow {

	
	/**
	 * Casts the stored GPRS total to long, dropping any fraction, and returns 0 on any exception.
	 */
	public static long totalFlow(Context context) {
		AppPreferences gSysm = AppPreferences
		.getInstance(context);// init the instance
		long x = 0;
		try{
			x = (long)gSysm.getGPRS_TOTAL();
		}catch(Exception e){
			x = 0;
		}
		return x;
	}
	
	public static long currentFlow(Context context) {
		long x = 0;
		try{
			float y = AppPreferences
			.getInstance(context).getGPRS_ACTUAL_USED_MONTH();
			x = (long)y;
		}catch(Exception e){
			x = 0;
		}
		return x;
	}

	/**
	 * Reads the same monthly-used preference as currentFlow, so the two return equal values.
	 */
	public static long currentFlow3G(Context context) {
		long x = 0;
		try{
			float y = AppPreferences
			.getInstance(context).getGPRS_ACTUAL_USED_MONTH();
			x = (long)y;
		}catch(Exception e){
			x = 0;
		}
		return x;
	}
	public static long currentFlowWifi(Context context) {
		long x = 0;
		try{
		  NetDB db_net = NetDB.getInstance(context);
		  // The range starts at the first of the month, built by appending "-01" to the year-month
		  // string, and ends at the current date-time. Both come from the current time in
		  // milliseconds, passed to TimeUtil as a decimal string.
		  final String date_start =  TimeUtil.getYearMonthByMillisecond(""+System.currentTimeMillis()) + "-01";
		  final String date_end =  TimeUtil.getDateTimeByMillisecond(""+System.currentTimeMillis());
		  x = db_net.getTotalWifi(date_start , date_end);
		}catch(Exception e){
			x = 0;
		}
		return x;
	}
	public static long estimateFlow(Context context) {
		long x = 0;
		try{
		  float y = AppPreferences
			.getInstance(context).getGPRS_ACTUAL_USED_MONTH();
		  x = (long)y;
		  // Average daily use so far times the days left in the month, in long integer arithmetic:
		  // 300 used by day 10 of a 30-day month gives (300/10)*(30-10) = 600. This is the
		  // projected remaining use, not the month total. A zero day count would throw
		  // ArithmeticException, which the catch turns into 0.
		  x = (x / TimeUtil.getCurrentDay()) * (TimeUtil.getMonthDays() - TimeUtil.getCurrentDay());
		}catch(Exception e){
			x = 0;
		}
		return x;
	}	
	
	/**
	 * Same projection as estimateFlow(Context) for a usage value the caller supplies, but with no
	 * catch, so an ArithmeticException from a zero day count reaches the caller.
	 */
	public static long estimateFlow(long x) {
		return (x / TimeUtil.getCurrentDay()) * (TimeUtil.getMonthDays() - TimeUtil.getCurrentDay());
	}
	
	
	/**
	 * Returns whatever NetDB's per-app 3G query yields for the month so far, over the same date
	 * range as currentFlowWifi.
	 */
	public static  List<FlowEntry> estimateAppFlow3G(Context context) {
		List<FlowEntry> fList = new ArrayList<FlowEntry>();
		NetDB db_net = NetDB.getInstance(context);
		final String date_start =  TimeUtil.getYearMonthByMillisecond(""+System.currentTimeMillis()) + "-01";
		final String date_end =  TimeUtil.getDateTimeByMillisecond(""+System.currentTimeMillis());
		fList = db_net.getAllAppNet3GDesc(date_start , date_end);
		return fList;
	}	
	/**
	 * Wi-Fi counterpart of estimateAppFlow3G, over the same month-to-date range.
	 */
	public static  List<FlowEntry> estimateAppFlowWifi(Context context) {
		List<FlowEntry> fList = new ArrayList<FlowEntry>();
		NetDB db_net = NetDB.getInstance(context);
		final String date_start =  TimeUtil.getYearMonthByMillisecond(""+System.currentTimeMillis()) + "-01";
		final String date_end =  TimeUtil.getDateTimeByMillisecond(""+System.currentTimeMillis());
		fList = db_net.getAllAppNetWifiDesc(date_start , date_end);
		return fList;
	}	
	/**
	 * Same range, but it uses NetDB's query for hidden apps' 3G traffic.
	 */
	public static  List<FlowEntry> estimateAppFlowHide3G(Context context) {
		List<FlowEntry> fList = new ArrayList<FlowEntry>();
		NetDB db_net = NetDB.getInstance(context);
		final String date_start =  TimeUtil.getYearMonthByMillisecond(""+System.currentTimeMillis()) + "-01";
		final String date_end =  TimeUtil.getDateTimeByMillisecond(""+System.currentTimeMillis());
		fList = db_net.getAllAppHideNet3GDesc(date_start , date_end);
		return fList;
	}	

	/**
	 * Linear, case-insensitive search by app name that returns the first match. It returns null
	 * when nothing matches or the list is empty, and an entry whose app is null throws
	 * NullPointerException.
	 */
	public static NetData getInit(List<NetData> bList,String app) {
		NetData item_init = null;
		for(int x=0;x<bList.size();x++){
			NetData item = bList.get(x);
			if(item.app.equalsIgnoreCase(app)){
				item_init = item;
				break;
			}
		}
		return item_init;
	}	
	
	//对每个程序的流量，进行限制设置
	public static void setApp3GFlowLimit(Context context,String appName,float limitation){
		// Each call writes a fresh NetData carrying only the app name and gtotal.
		NetDB db_net = NetDB.getInstance(context);
		// Negative limits are ignored and zero is stored. The float is truncated toward zero, so
		// 12.9 becomes 12.
		if(limitation>=0){
		  NetData netData = new NetData();
		  netData.app = appName;
		  netData.gtotal =  (long)limitation;
		  db_net.addNetAppFlow(netData, false);
		}
	}	
	
	//对每个程序的流量，进行限制设置
	public static void setAppWifiFlowLimit(Context context,String appName,float limitation){
		NetDB db_net = NetDB.getInstance(context);
		if(limitation>=0){
		  NetData netData = new NetData();
		  netData.app = appName;
		  // Sets wtotal where setApp3GFlowLimit sets gtotal; the same rules apply, with negatives
		  // skipped and fractions truncated.
		  netData.wtotal =  (long)limitation;
		  db_net.addNetAppFlow(netData, false);
		}
	}	
}
