/*
 * Helpers that link download tasks to stored app records. They build a DownLoadTask from an
 * AppInfo2, and start and remove tasks through a DownLoadService.DownLoadManager while keeping the
 * app-download rows in DBUtils in step. They also pair running tasks back with their stored
 * AppInfo2 and turn each stored app record into one report string with an installed flag. A pair
 * of Java-serialization helpers turns an object into bytes and back.
 */
package com.valvalio.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.valvalio.data.AppInfo2;
import com.valvalio.data.DownloadAppInfo;
import com.valvalio.db.DBUtils;
import unnamed.CryptoUtils;
import unnamed.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownLoadUtils {
	/**
	 * Download folder under the external storage root; every app task built by getAppDownLoadTask
	 * is saved into it.
	 */
	public static final String DEFALUT_FOLDER_DOWNLOAD=Environment.getExternalStorageDirectory().getPath()+File.separator+"sjb";
	private DownLoadUtils(){}

	/**
	 * mPath already ends with a separator, and DownLoader adds another before the name.
	 * mTotalBytes is what DownLoader compares the written length against to tell a finished
	 * download from a cut-off one.
	 */
	public static DownLoadTask getAppDownLoadTask(AppInfo2 appInfo2){
		DownLoadTask task = new DownLoadTask();
		task.mMiniType="APK";
		task.mName=appInfo2.getAppApkFileName();
		task.mPath=DEFALUT_FOLDER_DOWNLOAD+File.separator;
		task.mTotalBytes=appInfo2.getAppPackageRealSize();
		task.mUrl=appInfo2.getAppApkUrl();
		task.mNetType=appInfo2.getConnectivityType();
		return task;
	}
	
	
	/**
	 * flush must come before toByteArray, because the buffered wrapper would otherwise hold back
	 * the tail of the stream. The 20000 is only the starting capacity of the byte buffer, which
	 * grows as needed. The object must be Serializable or writeObject throws.
	 */
	public static byte[] ObjectToByteArray(Object s) throws IOException{
		
		  byte[] buf; 
		  ByteArrayOutputStream bo = new ByteArrayOutputStream(20*1000);  
		  ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(bo));  
		  os.writeObject(s); 
		  os.flush(); 
		  buf = bo.toByteArray(); 
		  os.close();  
		  return buf; 
	}

	/**
	 * Reverses ObjectToByteArray and reads a single object. The bytes must start with an
	 * object-stream header or the ObjectInputStream constructor throws.
	 */
	public static Object ByteArrayToObject(byte[] b) throws IOException
		  , java.lang.ClassNotFoundException 
		  {   
		  Object resultobject;   
		  ObjectInputStream bi = new ObjectInputStream(
		  new BufferedInputStream(new ByteArrayInputStream(b))); 
		  resultobject = bi.readObject(); 
		  bi.close();   
		  return resultobject;
		}
	
	
	/*****以下关于app中download的utils****/
	/**
	 * 开始任务
	 * */
	public static void startAppDownloadTask(ContentResolver cr,DownLoadService.DownLoadManager dm, AppDownLoadInfo d) {
		// The id returned by the manager is put on the app record before the insert, so later
		// lookups by task id in getAppDownLoadInfos and removeAppDownloadTask find the row.
		int taskId=dm.startTask(d.task);
		d.appInfo2.setTaskId(taskId);
		DBUtils.insertAppDownLoad(cr,d.appInfo2);
	}

	/** 
	 * 移除任务
	 * */
	public static boolean removeAppDownloadTask(ContentResolver cr,DownLoadService.DownLoadManager dm, AppDownLoadInfo d) {
		// The task leaves the manager first, then the row keyed by its mTaskId is deleted; the
		// return value comes only from that delete.
		dm.removeTask(d.task);
		return DBUtils.deleteAppDownLoad(cr,d.task.mTaskId);
	}
	/** 
	 * 转化数据结构
	 * */
	public static List<AppDownLoadInfo> getAppDownLoadInfos(ContentResolver cr,List<DownLoadTask> tasks) {
		List<AppDownLoadInfo> result=new ArrayList<AppDownLoadInfo>();
		int size=tasks.size();
		// The result keeps the same order and count as tasks, each entry pairing a task with the
		// app row found by its mTaskId.
		for(int i=0;i<size;i++){
			DownLoadTask task=tasks.get(i);
			AppInfo2 appInfo2 =DBUtils.getAppInfo2ById(cr,task.mTaskId);
			AppDownLoadInfo appDownLoadInfo= new AppDownLoadInfo(appInfo2);
			appDownLoadInfo.task=task;
			result.add(appDownLoadInfo);
		}
		return result;
	}

	/**
	 * 下载过的应用, 每项是一个DownloadAppInfo的JSON, 用于上报
	 * */
	public static List<String> getDownloadAppInfos(Context context){
		ContentResolver cr=context.getContentResolver();
		List<AppInfo2> downLoadedAppInfo=DBUtils.getAppInfo2s(cr);
		List<String> downloadAppInfoResults=new ArrayList<String>();
		int size=downLoadedAppInfo.size();
		for(int i=0;i<size;i++){
			DownloadAppInfo d=new DownloadAppInfo();
			AppInfo2 app=downLoadedAppInfo.get(i);
			d.setAppId(app.getAppId());
			d.setAppPackageName(app.getAppPackageName());
			d.setAppInstalled(appIsInstalled(context, app.getAppPackageName()));
			// Each entry gets its own current time, taken as it is built, so times within one call
			// can differ slightly.
			d.setGenerationTime(System.currentTimeMillis());
			downloadAppInfoResults.add(CryptoUtils.requestMessage(d));
		}
		return downloadAppInfoResults;
	}
	/**
	 * 判断是否安装
	 * */
	private static int appIsInstalled(Context context,String packageName) {
		// Returns 1 when getPackageInfo finds the package and 0 when it throws.
		// NameNotFoundException is the not-installed case; any other exception is logged and also
		// gives 0.
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printThrowable(e);
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return packageInfo != null ? 1
				: 0;
	}

}
