/*
 * Keeps the device's mobile traffic figures in two places. Per-SIM month, day and correction
 * values live in the "net_traffic" SharedPreferences through the NetTrafficSharePrefereces
 * singleton, while per-app snapshots are kept as one LogAppTraffic object in the private file
 * "traffic_log". setLogTraffics reads that object, turns the given month totals into the traffic
 * since the previous snapshot with getComputeRecord, appends the result and keeps the totals as
 * the next base. getLogTrafficList later turns every stored snapshot into one message string per
 * app. clearNettrafficLog drops the snapshots but keeps that base, and the remaining static
 * helpers format times and byte counts and report the active network type.
 */
package com.valvalio.nettraffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvalio.android.sjb.nettraffic.TrafficStats2;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.data.AppUsedInfo;
import unnamed.CryptoUtils;
import unnamed.LogUtils;
import com.valvalio.download.DownLoadUtils;
import unnamed.CarrierUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class NetTrafficUtils {
	
	private static final String TAG = "NetTrafficUtils";
	
	/**
	 * 得到当前时间的字符串格式
	 * @return
	 */
	public static String getCurrentDate(){
		// The millisecond value goes through a String and back unchanged, so the date is simply
		// the current time, formatted in the default time zone with the same pattern that
		// getDateByString parses.
		Date date = new Date(Long.valueOf(String.valueOf(System.currentTimeMillis())));
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  dataString = sf.format(date);
		return dataString;
	}
	
	/**
	 * 根据时间字符串得到long型时间
	 * @param strTime
	 * @return
	 */
	public static long getDateByString(String strTime){
		// Stays 0 when the text does not match the "yyyy-MM-dd HH:mm:ss" pattern, so callers such
		// as getLogTrafficList get the epoch instead of an exception.
		long date = 0L;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date  dd = sf.parse(strTime);
			date = dd.getTime();
		} catch (ParseException e) {
			LogUtils.printThrowable(e);
		}
		return date;
	}
	
	/**
	 * 返回连接的网络类型
	 * @return
	 */
	public static int getCurrentConnectionType(Context context){
		ConnectivityManager con = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the ConnectivityManager type constant of the active network only when it is
		// connected; with no active network, or one that is not yet connected, the result is -1.
		NetworkInfo acttiveInfo = con.getActiveNetworkInfo();
		if(acttiveInfo!=null&&acttiveInfo.isConnected()){
			return acttiveInfo.getType();		
		}
		return -1;
	}
	
	public static String getTrafficShowMessage(long total){
		// Bytes are shown in megabytes (divided by 1024*1024) and switch to gigabytes from 1024 M
		// on. For example, 1610612736 bytes is 1536 M and so becomes 1.5 with unit G. The value
		// and 2 go to CarrierUtil.getFloatFormate, and the unit letter is appended.
		float fTotal = (float)total/(1024*1024);
		String strUint ="M";
		if(fTotal>=1024){
			fTotal = fTotal/1024;
			strUint = "G";
		}
		return CarrierUtil.getFloatFormate(fTotal,2)+strUint;
	}
	
	//--------------计算log日志的代码-------------------------
	/**
	 * 得到应用日志流量
	 * @param context
	 */
	private static LogAppTraffic getLogTraffics(Context context){
		// Null when the log file is missing or cannot be read, because getTrafficLog catches the
		// error; the cast expects the stored object to be a LogAppTraffic.
		return (LogAppTraffic) (NetTrafficSharePrefereces.getPrefereces(context).getTrafficLog(context));
	}
	
	/**
	 * 得到list日志, 每项是一个AppUsedInfo的JSON, 用于上报
	 * @param context
	 * @return
	 */
	public static List<String> getLogTrafficList(Context context){
		PackageManager pm = context.getPackageManager();
		List<String> list = new ArrayList<String>();
		// Without a stored log the list is empty; otherwise one entry is added per app per
		// snapshot, in snapshot order.
		LogAppTraffic log = getLogTraffics(context);
		if(log!=null){
			int  number = log.appTraffics.size();
			for(int i=0; i<number; ++i){
				TrafficStats2   nr = log.appTraffics.get(i);
				int num1 = nr.mAppTraffics.size();
				for(int j=0; j<num1; ++j){
					AppTraffic traf =  nr.mAppTraffics.get(j);
					AppUsedInfo use = new AppUsedInfo();
					use.setAppPackageName(traf.packageName);
					// Both slots of each direction (index 0 and 1) are added, so the hidden flow
					// and the mobile flow are each the total of up and down traffic over both
					// indices.
					use.setAppFlowByHidden((traf.hide_mobileRecord.up_flow[0]+traf.hide_mobileRecord.down_flow[0]
					                      +traf.hide_mobileRecord.up_flow[1]+traf.hide_mobileRecord.down_flow[1]));
					
					use.setAppFlowBy3G(traf.mobileRecord.up_flow[0]+traf.mobileRecord.down_flow[0]
					                  +traf.mobileRecord.up_flow[1]+traf.mobileRecord.down_flow[1]);
					// All apps of one snapshot share the snapshot's time, which is 0 if its mDate
					// string does not parse.
					use.setGenerationTime(getDateByString(nr.mDate));
					try {
						// If the package is no longer installed the name stays unset, yet the
						// entry is still added below.
						use.setAppName(pm.getApplicationInfo(traf.packageName, PackageManager.GET_ACTIVITIES).loadLabel(pm).toString());
					} catch (PackageManager.NameNotFoundException e) {
						LogUtils.printThrowable(e);
					}
					list.add(CryptoUtils.requestMessage(use));
				}
				
			}
		}
		return list;
	}
	
	/**
	 * 得到应用的流量
	 * @param used
	 * @param now
	 * @return
	 */
	public static TrafficStats2.FlowRecord getComputeRecord(TrafficStats2.FlowRecord used,
			TrafficStats2.FlowRecord now){
		TrafficStats2.FlowRecord traffic = null; 
		// Each direction sums both slots and subtracts the earlier sum. A negative result means
		// the current counter is below the base, so the current sum itself is taken. For example,
		// used up 300+200 and now up 100+50 give -350, which is replaced by 150.
		long up = (now.up_flow[0]+now.up_flow[1])-(used.up_flow[0]+used.up_flow[1]);
		long down = (now.down_flow[0]+now.down_flow[1])-(used.down_flow[0]+used.down_flow[1]);
		if(up<0){
			up = now.up_flow[0]+now.up_flow[1];
		} 
		if(down<0){
			down = now.down_flow[0]+now.down_flow[1];
		}
		// Returns a new FlowRecord, so neither input record is changed.
		traffic = new TrafficStats2.FlowRecord(up, down);
		return traffic;
	}
	
	/**
	 * 存储应用的流量
	 * @param context
	 * @param record
	 */
	public static void  setLogTraffics(Context context,TrafficStats2 record){
		// The snapshot stored in the log is this clone with its own app entries, which are
		// rewritten below to the traffic since the last day; the live entries keep their month
		// totals.
		TrafficStats2 appTraffics = (TrafficStats2) record.clone();
		// The copies share record objects with the live entries. The loop below only reassigns the
		// copies' fields to new records from getComputeRecord, so record itself is left as it was.
		appTraffics.mAppTraffics = new Vector<AppTraffic>();
		for (AppTraffic app : record.mAppTraffics) {
			AppTraffic copy = new AppTraffic(app.packageName, app.uid);
			copy.mobileRecord = app.mobileRecord;
			copy.hide_mobileRecord = app.hide_mobileRecord;
			appTraffics.mAppTraffics.add(copy);
		}
		LogAppTraffic log = getLogTraffics(context);
		// Deltas are taken only when a previous base exists. On the first call, or after the file
		// was deleted, the snapshot holds the full month totals.
		if(log!=null&&log.last!=null){
			// The month totals written with the last snapshot are compared against.
			TrafficStats2 rec = log.last;
			int num = appTraffics.mAppTraffics.size();
			for(int i=0; i<num; ++i){
				AppTraffic appnow = appTraffics.mAppTraffics.get(i);
				// Matching relies on AppTraffic's equals through indexOf; an app absent from the
				// base keeps its full totals as its traffic.
				int index = rec.mAppTraffics.indexOf(appnow);
				if(index!=-1){
					appnow.mobileRecord = getComputeRecord(rec.mAppTraffics.get(index).mobileRecord,appnow.mobileRecord);
					appnow.hide_mobileRecord = getComputeRecord(rec.mAppTraffics.get(index).hide_mobileRecord,appnow.hide_mobileRecord);
				}
				LogUtils.error(TAG, "pn= "+appnow.packageName+"  traffic mobile"+(appnow.mobileRecord.up_flow[0]
				                                                             +appnow.mobileRecord.down_flow[0]+appnow.mobileRecord.up_flow[1]+appnow.mobileRecord.down_flow[1]));
			}
		}else if(log==null){
			log = new LogAppTraffic();
		}
		// The original record, not the delta snapshot, becomes the base, so the next call
		// subtracts month totals from month totals. The whole log is then rewritten to the file.
		log.appTraffics.add(appTraffics);
		log.last = record;
		NetTrafficSharePrefereces.getPrefereces(context).putTraffacLog(context, log);
	}
	
	/**
	 * Drops the snapshots; the month totals of the last one stay as the base of the next.
	 */
	public static void clearNettrafficLog(Context context){
		LogAppTraffic log = getLogTraffics(context);
		// With no log file nothing is written, so the next setLogTraffics starts without a base.
		if(log!=null){
			log.appTraffics.clear();
			NetTrafficSharePrefereces.getPrefereces(context).putTraffacLog(context, log);
		}
	}
	
	//---------------------------------------------------------------------
	
	//-----------SharedPrefereces-------------
	/**
	 * 主要负责用户总流量的记录
	 *
	 */
	public static class NetTrafficSharePrefereces{
		
		/**
		 * Keys without a suffix hold SIM 0 and the _extra keys hold any other simId, so only two
		 * SIMs get separate month and today values. The base up and down values have a single slot
		 * shared by all SIMs.
		 */
		private static final String PREFERECES_SHARENAME = "net_traffic";
		private static final String PREFERECES_KET_TOTALMONTH = "total_month";
		private static final String PREFERECES_KET_TOTALMONTH_EXTRA = "total_month_extra";
		private static final String PREFERECES_KET_SUMTOTALMONTH = "sum_total_month";  //修复总流量
		private static final String PREFERECES_KET_SUMTOTALMONTH_EXTRA = "sum_total_month_extra";
		private static final String PREFERECES_KET_TODAYDATAUP = "todaydataup";   //记录今日的上传流量
		private static final String PREFERECES_KET_TODAYDATAUP_EXTRA = "todaydataupextra";
		private static final String PREFERECES_KET_TODAYDATADOWN = "todaydatadown"; //记录今日下载流量
		private static final String PREFERECES_KET_TODAYDATADOWN_EXTRA = "todaydatadownextra";
		private static final String PREFERECES_KET_TODAYBASEDATAUP = "todaybasedataup"; //记录今日起始总上传流量
		private static final String PREFERECES_KET_TODAYBASEDATADOWN = "todaybasedatadown";   //记录今日起始总下载流量
		private static final String PREFERECES_KET_DATE = "date"; //记录日期
		private static final String PREFERECES_KEY_DATASIM = "DataSim";//之前是用哪张卡去接收的数据
		private static final String PREFERECES_KEY_FIRSTCORRECTIONTIME = "first_correction_time"; //本月首次校正时间
		private static final String PREFERECES_KEY_FIRSTCORRECTIONVALUE = "first_correction_value"; //首次校正的已用流量
		private static final String  FILE_NAME_TRAFFIC_LOG= "traffic_log";
		/**
		 * One Editor is created with the instance and reused by every put method, each of which
		 * commits synchronously before returning.
		 */
		private SharedPreferences mBase;
		private SharedPreferences.Editor mEditor;
		private Context mContext;
		private static NetTrafficSharePrefereces mPreferences;
		
		
		private NetTrafficSharePrefereces(Context context){
			// The application context is kept, so the singleton does not hold on to whichever
			// Activity or Service first asked for it.
			mContext = context.getApplicationContext();
			mBase = mContext.getSharedPreferences(PREFERECES_SHARENAME, Context.MODE_PRIVATE);
			mEditor = mBase.edit();
		}
		
		/**
		 * The first caller creates the single instance; later calls return it whatever context
		 * they pass.
		 */
		public static synchronized NetTrafficSharePrefereces getPrefereces(Context context){
			if(mPreferences==null){
				mPreferences = new NetTrafficSharePrefereces(context);
			}
			return mPreferences;
		}
		
		//-------------月租总流量------------
		/**
		 * 保存流量
		 * @param data
		 * @param simId
		 */
		public void  putTrafficTotalThisMonth(long data,int simId){
			if(simId==0){
				mEditor.putLong(PREFERECES_KET_TOTALMONTH, data);
			}else{
				mEditor.putLong(PREFERECES_KET_TOTALMONTH_EXTRA, data);
			}		
			mEditor.commit();
		}
		
		/**
		 * 得到流量
		 * @param simId
		 */
		public long getTrafficTotalThisMonth(int simId){
			// Reads 0 when nothing was stored for that SIM yet.
			if(simId==0){
				return mBase.getLong(PREFERECES_KET_TOTALMONTH, 0);
			}else{
				return mBase.getLong(PREFERECES_KET_TOTALMONTH_EXTRA, 0);
			}	
		}
		
		/**
		 * 设置总的流量
		 * @param data
		 * @param simId
		 */
		public void  putTrafficSumTotalThisMonth(long data,int simId){
			if(simId==0){
				mEditor.putLong(PREFERECES_KET_SUMTOTALMONTH, data);
			}else{
				mEditor.putLong(PREFERECES_KET_SUMTOTALMONTH_EXTRA, data);
			}		
			mEditor.commit();
		}
		
		/**
		 * 得到总的流量
		 * @param simId
		 */
		public long getTrafficSumTotalThisMonth(int simId){
			if(simId==0){
				return mBase.getLong(PREFERECES_KET_SUMTOTALMONTH, 0);
			}else{
				return mBase.getLong(PREFERECES_KET_SUMTOTALMONTH_EXTRA, 0);
			}	
		}
		
		//----------------日期-------------
		
		/**
		 * 浏览记录时间的刷新
		 */
		public void refreshRecordDate(){
			// Stores the current time as text in the getCurrentDate format; getRecordDate falls
			// back to the current time when this was never called.
			mEditor.putString(PREFERECES_KET_DATE, NetTrafficUtils.getCurrentDate());
			mEditor.commit();
		}
		
		/**
		 * 得到时间字符串
		 */
		public String getRecordDate(){
			return mBase.getString(PREFERECES_KET_DATE, NetTrafficUtils.getCurrentDate());
		}
		
		//------------记录基础流量-----------
		/**
		 * 存储本该上传的基础流量
		 * @param data
		 */
		public void putTodayBaseDataUp(long data){
			mEditor.putLong(PREFERECES_KET_TODAYBASEDATAUP, data);
			mEditor.commit();
		}
		
		/**
		 * 得到基础流量
		 * @return
		 */
		public long getTodayBaseDataUp(){
			return mBase.getLong(PREFERECES_KET_TODAYBASEDATAUP, 0);
		}
		
		/**
		 * 存储本该下载的基础流量
		 * @param data
		 */
		public void putTodayBaseDataDown(long data){
			mEditor.putLong(PREFERECES_KET_TODAYBASEDATADOWN, data);
			mEditor.commit();
		}
		
		/**
		 * 得到基础流量
		 * @return
		 */
		public long getTodayBaseDataDown(){
			return mBase.getLong(PREFERECES_KET_TODAYBASEDATADOWN, 0);
		}
		
		//-----------记录今日上传与下载数据流量---------------
		/**
		 * 存储今日上传数据的流量
		 * @param data
		 * @param simId
		 */
		public void putTodayDataUp(long data,int simId){
			if(simId==0){
				mEditor.putLong(PREFERECES_KET_TODAYDATAUP, data);
			}else{
				mEditor.putLong(PREFERECES_KET_TODAYDATAUP_EXTRA, data);
			}		
			mEditor.commit();
		}
		
		/**
		 * 得到今日上传流量
		 * @param simId
		 */
		public long getTodayDataUp(int simId){
			if(simId==0){
				return mBase.getLong(PREFERECES_KET_TODAYDATAUP, 0);
			}else{
				return mBase.getLong(PREFERECES_KET_TODAYDATAUP_EXTRA, 0);
			}	
		}
		
		/**
		 * 存储今日下载数据的流量
		 * @param data
		 * @param simId
		 */
		public void putTodayDataDown(long data,int simId){
			if(simId==0){
				mEditor.putLong(PREFERECES_KET_TODAYDATADOWN, data);
			}else{
				mEditor.putLong(PREFERECES_KET_TODAYDATADOWN_EXTRA, data);
			}		
			mEditor.commit();
		}
		
		/**
		 * 得到今日下载流量
		 * @param simId
		 */
		public long getTodayDataDown(int simId){
			if(simId==0){
				return mBase.getLong(PREFERECES_KET_TODAYDATADOWN, 0);
			}else{
				return mBase.getLong(PREFERECES_KET_TODAYDATADOWN_EXTRA, 0);
			}	
		}
		
		
		/**
		 * 存储之前的数据接收是用哪张卡
		 * @param data
		 */
		public void putDataSimId(int data){
			mEditor.putInt(PREFERECES_KEY_DATASIM, data);
			mEditor.commit();
		}
		
		/**
		 * 得到之前的数据接收是用哪张卡
		 * @return
		 */
		public int getDataSimId(){
			// Defaults to SIM 0 when no data SIM has been stored.
			return mBase.getInt(PREFERECES_KEY_DATASIM, 0);
		}
		
		//-----------首次校正------------
		/**
		 * 存储首次校正时间, 每张卡一个
		 */
		public void putFirstCorrectionTime(String time,int simId){
			// The key is the base name followed by the simId, e.g. first_correction_time0; an
			// unset time reads as an empty string and an unset value as 0.
			mEditor.putString(PREFERECES_KEY_FIRSTCORRECTIONTIME + simId, time);
			mEditor.commit();
		}
		
		public String getFirstCorrectionTime(int simId){
			return mBase.getString(PREFERECES_KEY_FIRSTCORRECTIONTIME + simId, "");
		}
		
		/**
		 * 存储校正得到的已用流量(字节)
		 */
		public void putFirstCorrectionValue(long data,int simId){
			mEditor.putLong(PREFERECES_KEY_FIRSTCORRECTIONVALUE + simId, data);
			mEditor.commit();
		}
		
		public long getFirstCorrectionValue(int simId){
			return mBase.getLong(PREFERECES_KEY_FIRSTCORRECTIONVALUE + simId, 0);
		}
		
		/**
		 * 流量调试日志: 一个应用的更新值与读出值, 及其时间
		 */
		public void setLog(Context context,String updateValue,String readValue,String readTime,
				String updateTime,int simId,String remark){
			// Only writes one debug line in the form remark sim=... update=value@time
			// read=value@time; nothing is stored.
			LogUtils.debug(TAG, remark + " sim=" + simId + " update=" + updateValue + "@" + updateTime
					+ " read=" + readValue + "@" + readTime);
		}
		
		//-----------存储日志----------------
		/**
		 * 得到日志对象
		 * @param context
		 * @return
		 */
		public Object getTrafficLog(Context context){
			// Returns null when the file does not exist or any read or decoding step fails,
			// because every exception is caught here.
			Object obj = null;
			FileInputStream fin =null;
			try{
				fin = context.openFileInput(FILE_NAME_TRAFFIC_LOG);
				// The file is read into one buffer sized from available() and handed to
				// DownLoadUtils.ByteArrayToObject.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);   
				obj = DownLoadUtils.ByteArrayToObject(buffer);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The stream is closed on every path; a close failure is logged and does not
				// change the result.
				if(fin!=null){
					try {
						fin.close();
					} catch (IOException e) {
						LogUtils.printThrowable(e);
					}
				}
			}
			return obj;
		}
		
		/**
		 * 存储日志对象
		 * @param context
		 * @param object
		 */
		public void putTraffacLog(Context context,Object object){
			FileOutputStream fout = null;
			try{
				// MODE_PRIVATE replaces any earlier content, so the file holds only the given
				// object afterwards; failures are logged rather than thrown.
				fout = context.openFileOutput(FILE_NAME_TRAFFIC_LOG,Context.MODE_PRIVATE);
				byte[] bytes= DownLoadUtils.ObjectToByteArray(object);
				fout.write(bytes);   
			}catch (Exception e) {
				LogUtils.printThrowable(e);
			}finally{
				if(fout!=null){
					try {
						fout.close();
					} catch (IOException e) {
						LogUtils.printThrowable(e);
					}
				}
			}
		}
		
		/**
		 * 清空日志流量
		 * @param context
		 */
		public void clearLog(Context context){
			// Deleting the file also drops the base that clearNettrafficLog keeps, so the next
			// setLogTraffics records full month totals.
			context.deleteFile(FILE_NAME_TRAFFIC_LOG);
		}
		
	}
	
	//------------流量明细数据------------------
	/**
	 * 流量明细根据时间记录
	 *
	 */
	public static class LogAppTraffic implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * One snapshot per setLogTraffics call, in call order, holding per-app traffic since the
		 * previous snapshot.
		 */
		List<TrafficStats2> appTraffics;
		/** 最近一次快照时的月累计流量 */
		TrafficStats2 last;
		public LogAppTraffic(){
			// Only appTraffics is created; last stays null until the first setLogTraffics call.
			appTraffics = new ArrayList<TrafficStats2>();
		}
	}
	//--------------------------------------
	
}
