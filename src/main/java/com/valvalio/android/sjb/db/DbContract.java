/*
 * Holds only constants: two ROWID sort strings and ten nested classes, each pairing one table's
 * column names with the SQL that builds that table from those same names, so editing a name
 * constant changes the created schema too. Nothing here opens a database. A caller runs
 * createTable and dropTable on its own SQLiteDatabase. Because no createTable has IF NOT EXISTS,
 * it must run against a database that lacks the table, which running dropTable first guarantees.
 * The Uri fields are parsed once, when their nested class is initialized.
 */
package com.valvalio.android.sjb.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table names, column names, CREATE and DROP statements and content URIs for the app's SQLite
 * tables. Every content URI uses the authority com.valvalio.provider with the table name as its only
 * path segment, so renaming a table also changes its URI.
 */
public class DbContract {
	/**
	 * Sort-order strings on SQLite's implicit ROWID. Where a table's key is INTEGER PRIMARY KEY,
	 * ROWID is that key column. With AUTOINCREMENT it rises with each insert, so ascending means
	 * oldest first.
	 */
	public static final String rowIdAsc = "ROWID ASC";
	public static final String rowIdDesc = "ROWID DESC";

	/**
	 * Per-package traffic and notification counters with no DATE column, so a row is not tied to a
	 * day. The four BASE_ columns exist only in this table, not in AppTrafficForDay.
	 */
	public static class AppTraffic implements BaseColumns {
		/**
		 * Shadows BaseColumns._ID inside this class. SQLite matches column names without regard to
		 * case, so "_ID" and "_id" name the same column.
		 */
		public static final String id = "_ID";
		public static final String packageName = "PACKAGENAME";
		/** 上行  **/
		public static final String upflow = "UPFLOW";
		public static final String upflowExtra = "UPFLOW_EXTRA";
		/** 下行 **/
		public static final String downflow = "DOWNFLOW";
		public static final String downflowExtra = "DOWNFLOW_EXTRA";
		/** 隐藏应用上行 **/
		public static final String hideUpflow = "HIDE_UPFLOW";
		public static final String hideUpflowExtra = "HIDE_UPFLOW_EXTRA";
		/** 隐藏应用下行 **/
		public static final String hideDownflow = "HIDE_DOWNFLOW";
		public static final String hideDownflowExtra = "HIDE_DOWNFLOW_EXTRA";
		public static final String baseUpflow = "BASE_UPFLOW";
		public static final String baseHideUpflow = "BASE_HIDE_UPFLOW";
		public static final String baseDownflow = "BASE_DOWNFLOW";
		public static final String baseHideDownflow = "BASE_HIDE_DOWNFLOW";
		/** 流量提醒 **/
		public static final String trafficNotif = "TRAFFIC_NOTIF";
		public static final String trafficNotifExtra = "TRAFFIC_NOTIF_EXTRA";
		public static final String trafficNotifOver = "TRAFFIC_NOTIF_OVER";
		public static final String trafficNotifOverExtra = "TRAFFIC_NOTIF_OVER_EXTRA";
		public static final String tableName = "APPTRAFFIC";
		/**
		 * The composite key lets one _ID appear under several package names, but a second row with
		 * the same (_ID, PACKAGENAME) pair violates the constraint. _ID is not a lone INTEGER
		 * PRIMARY KEY, so it is no ROWID alias and SQLite does not fill it in. Columns are created
		 * in this order, not declaration order: UPFLOW, DOWNFLOW, then the EXTRA pair. That order
		 * decides positions in a SELECT * cursor, so read columns by name.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " (" + id + " INTEGER,"
			 										+ packageName + " NVARCHAR,"
			 										+ upflow + " INTEGER,"
			 										+ downflow + " INTEGER,"
			 										+ upflowExtra + " INTEGER,"
			 										+ downflowExtra + " INTEGER,"
			 										+ hideUpflow + " INTEGER,"
			 										+ hideDownflow + " INTEGER,"
			 										+ hideUpflowExtra + " INTEGER,"
			 										+ hideDownflowExtra + " INTEGER,"
			 										+ baseUpflow + " INTEGER,"
			 										+ baseDownflow + " INTEGER,"
			 										+ baseHideUpflow + " INTEGER,"
			 										+ baseHideDownflow + " INTEGER,"
			 										+ trafficNotif + " INTEGER,"
			 										+ trafficNotifOver + " INTEGER,"
			 										+ trafficNotifExtra + " INTEGER,"
			 										+ trafficNotifOverExtra + " INTEGER, "
			 										+ "PRIMARY KEY(" + id + ", " + packageName +")"
			 										+ ");";
		/**
		 * IF EXISTS makes this a no-op when the table is absent, so drop-then-create works on
		 * fresh and existing databases alike.
		 */
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
	
	/**
	 * Day-level counterpart of AppTraffic. It has the same traffic and notification columns, plus
	 * DATE and minus the BASE_ columns.
	 */
	public static class AppTrafficForDay implements BaseColumns {
		public static final String id = "_ID";
		public static final String date = "DATE";
		public static final String packageName = "PACKAGENAME";
		/** 上行  **/
		public static final String upflow = "UPFLOW";
		public static final String upflowExtra = "UPFLOW_EXTRA";
		/** 下行 **/
		public static final String downflow = "DOWNFLOW";
		public static final String downflowExtra = "DOWNFLOW_EXTRA";
		/** 隐藏应用上行 **/
		public static final String hideUpflow = "HIDE_UPFLOW";
		public static final String hideUpflowExtra = "HIDE_UPFLOW_EXTRA";
		/** 隐藏应用下行 **/
		public static final String hideDownflow = "HIDE_DOWNFLOW";
		public static final String hideDownflowExtra = "HIDE_DOWNFLOW_EXTRA";
		/** 流量提醒 **/
		public static final String trafficNotif = "TRAFFIC_NOTIF";
		public static final String trafficNotifExtra = "TRAFFIC_NOTIF_EXTRA";
		public static final String trafficNotifOver = "TRAFFIC_NOTIF_OVER";
		public static final String trafficNotifOverExtra = "TRAFFIC_NOTIF_OVER_EXTRA";
		public static final String tableName = "APPTRAFFICFORDAY";
		/**
		 * DATE joins the key, so one _ID and package may hold one row per distinct date string.
		 * DATE has text affinity, because its type name contains CHAR. Range filters and ORDER BY
		 * on it therefore compare strings: "9" sorts after "10" because '9' > '1'. Only
		 * zero-padded, year-first formats sort in date order.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " (" + id + " INTEGER,"
									+ packageName + " NVARCHAR,"
									+ date + " NVARCHAR,"
									+ upflow + " INTEGER,"
									+ downflow + " INTEGER,"
									+ upflowExtra + " INTEGER,"
									+ downflowExtra + " INTEGER,"
									+ hideUpflow + " INTEGER,"
									+ hideDownflow + " INTEGER,"
									+ hideUpflowExtra + " INTEGER,"
									+ hideDownflowExtra + " INTEGER,"
									+ trafficNotif + " INTEGER,"
									+ trafficNotifOver + " INTEGER,"
									+ trafficNotifExtra + " INTEGER,"
									+ trafficNotifOverExtra + " INTEGER, "
									+ "PRIMARY KEY(" + id + ", " + packageName + ", " + date +")"
									+ ");";
		/**
		 * Dropping this table leaves APPTRAFFIC untouched. Each table has its own drop and create
		 * pair.
		 */
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
	
	
	public static class Download implements BaseColumns {
		public static final String taskId = "TASK_ID";
		public static final String fileName = "FILE_NAME";
		public static final String filePath = "FILE_PATH";
		public static final String totalByte = "TOTAL_BYTE";
		public static final String currentByte = "CURRENT_BYTE";
		public static final String url = "URL";
		public static final String miniType = "MINITYPE";
		public static final String state = "STATE";
		public static final String netType = "NETTYPE";

		public static final String tableName = "DOWNLOAD";
		/**
		 * TASK_ID is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases ROWID. An insert that omits
		 * it gets a value above every id the table has ever used, even after deletes, and rowIdAsc
		 * orders by it.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " ("
				+ taskId + " INTEGER PRIMARY KEY AUTOINCREMENT," + fileName + " NVARCHAR," + filePath
				+ " NVARCHAR," + totalByte + " INTEGER," + currentByte + " INTEGER," + url + " NVARCHAR,"
				+ netType +" INTEGER," + state +" INTEGER," + miniType+" NVARCHAR" +");";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
	
	public static class AppDownload implements BaseColumns {
		public static final String taskId = "TASK_ID";
		public static final String packageName = "PACKAGENAME";
		public static final String appInfo = "APPINFO";
		public static final String version = "VERSION";

		public static final String tableName = "APPDOWNLOAD";
		/**
		 * TASK_ID has the same name as Download.TASK_ID, but here it lacks AUTOINCREMENT. A
		 * supplied value is stored as given. An omitted one normally becomes the current maximum
		 * plus one, which can reuse the id of a deleted top row. Inserting an existing TASK_ID
		 * fails under default conflict handling. APPINFO has BLOB affinity, so stored bytes come
		 * back unchanged.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " (" + taskId
				+ " INTEGER PRIMARY KEY," + packageName + " NVARCHAR," + version + " NVARCHAR,"
				+ appInfo + " BLOB);";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
	
	public static class NetTrafficData implements BaseColumns {
		public static final String id = "ID";
		public static final String imsi = "IMSI";
		public static final String data = "DATA";
		public static final String trafficUp = "TRAFFIC_UP";
		public static final String trafficDown = "TRAFFIC_DOWN";
		public static final String trafficUpExtra = "TRAFFIC_UP_EXTRA";
		public static final String trafficDownExtra = "TRAFFIC_DOWN_EXTRA";
		public static final String type = "TYPE";

		public static final String tableName = "NETTRAFFICDATA";
		/**
		 * ID is an AUTOINCREMENT ROWID alias. The key is ID alone, so nothing stops several rows
		 * from sharing the same IMSI and DATA values. IMSI and DATA are stored as text and the
		 * four traffic columns as INTEGER.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT," + imsi + " NVARCHAR," + data + " NVARCHAR,"
				+ trafficUp + " INTEGER," + trafficDown + " INTEGER," + trafficUpExtra + " INTEGER,"
				+ trafficDownExtra + " INTEGER," + type + " INTEGER);";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
 
	public static class QuickFile implements BaseColumns {
		public static final String id = "ID";
		public static final String name = "NAME";
		public static final String filePath = "FILEPATH";
		public static final String sender = "SENDER"; //发送人
		public static final String receiver = "RECEIVER";	//接收人
		public static final String type = "TYPE";	//文件类型
		public static final String date = "DATE";
		public static final String size = "SIZE"; //文件大小
		public static final String remark = "REMARK";	//备注
		public static final String tableName = "QUICKFILE";
		/**
		 * SIZE is the only numeric column besides ID, so size comparisons are numeric. DATE is
		 * text and sorts as a string, with the same padding caveat as AppTrafficForDay.DATE.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT," + name + " NVARCHAR," + filePath
				+ " NVARCHAR," + sender + " NVARCHAR," + receiver + " NVARCHAR," + type
				+ " NVARCHAR," + date + " NVARCHAR," + size + " INTEGER," + remark + " NVARCHAR);";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
 
	public static class PushMessage implements BaseColumns {
		public static final String id = "ID";
		public  static  final String fileName="FILENAME";
		public  static  final String filePath="FILEPATH";
		public static final String url = "URL";
		public static final String title = "TITLE";
		public static final String totalBytes = "TOTALBYTES";
		public static final String downloadBytes = "DOWNLOADBYTES";
		public static final String downloadStatus = "DOWNLOATSTATUS";
		public static final String des="DES";
		public static final String action="ACTION";
		public static final String type="TYPE";
		public static final String href="HREF";
		public static final String param="PARAM";
		public static final String read="READ";


		public static final String tableName = "PUSHMESSAGE";
			/**
			 * ID is a plain INTEGER PRIMARY KEY without AUTOINCREMENT. A caller-supplied id is
			 * kept as is, and inserting the same id again fails under default conflict handling.
			 * DOWNLOATSTATUS is created before DOWNLOADBYTES, the reverse of their declaration,
			 * which only matters for positional cursor reads. READ is INTEGER, since SQLite has no
			 * boolean type.
			 */
			public static final String createTable = "CREATE TABLE " + tableName + " ("
					+ id + " INTEGER PRIMARY KEY," 
					+ fileName+" NVARCHAR,"
					+ filePath+" NVARCHAR,"
					+ url + " NVARCHAR," + title
					+ " NVARCHAR," + totalBytes + " INTEGER,"
					+ downloadStatus+" INTEGER,"+downloadBytes + " INTEGER,"
					+ action+" INTEGER,"
					+ type+" INTEGER,"
					+href+" NVARCHAR,"
					+param+" NVARCHAR,"
					+read+" INTEGER,"
					+ des + " NVARCHAR);";
			/**
			 * Removes the push message rows together with their download progress columns, because
			 * both live in this one table.
			 */
			public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
			public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);

	}

	public static class PackageUseInMonth implements BaseColumns {
		public static final String id = "ID";
		public static final String simId = "SIMID";
		public static final String name = "NAME";
		public static final String amount = "AMOUNT";
		public static final String used = "USED";
		public static final String type = "TYPE";
		public static final String date = "DATE";
		public static final String remark = "REMARK";
		public static final String tableName = "PACKAGEUSEINMONTH";
		/**
		 * USED is created before AMOUNT, the reverse of their declaration order. DATE is declared
		 * TEXT, the same text affinity NVARCHAR gets in the other tables, so string comparison
		 * rules apply to it.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT," + simId + " INTEGER," + name
				+ " NVARCHAR," + used + " INTEGER," + amount + " INTEGER,"
				+ type + " INTEGER," + date + " TEXT," + remark + " NVARCHAR);";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
	
	public static class Find implements BaseColumns {
		public static final String id = "ID";
		public static final String name = "NAME";
		public static final String type = "TYPE";	//类型
		public static final String catalog = "CATALOG";	//一级分类
		public static final String title = "TITLE";
		public static final String date = "DATE";
		public static final String iconUrl = "ICON_URL";
		public static final String picUrl = "PIC_URL";	//图片链接
		public static final String description = "DESCRIPTION";	//描述
		public static final String targetUrl = "TARGET_URL";	//目标页面链接
		public static final String tableName = "FIND";
		/**
		 * TYPE and CATALOG are stored as INTEGER. Every column after CATALOG has a type name
		 * containing CHAR, so each gets text affinity.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ type + " INTEGER,"
				+ catalog + " INTEGER,"
				+ name + " NVARCHAR,"
				+ title + " NVARCHAR,"
				+ date + " NVARCHAR,"
				+ iconUrl + " NVARCHAR,"
				+ picUrl + " NVARCHAR,"
				+ description + " NVARCHAR,"
				+ targetUrl + " NVERCHAR);";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
	
	public static class LogSms implements BaseColumns {
		public static final String provinceCode = "PROVINCE_CODE";	//省份代码
		public static final String operators = "OPERATORS";			//运营商
		public static final String businessBrand = "BUSINESS_BRAND";// 业务品牌
		public static final String command = "COMMAND";				//操作指令
		public static final String sms = "SMS";
		public static final String template = "TEMPLATE";			//查询模板
		public static final String resultData = "RESULT_DATA";			//结果数据
		public static final String result = "RESULT";				//结果状态
		public static final String date = "DATE";
		public static final  String id="ID";
		public static final String tableName = "LOG_SMS";
		/**
		 * ID is declared last among the name constants but is the first column created. RESULT is
		 * the only numeric column. The other fields, DATE included, have text affinity.
		 */
		public static final String createTable = "CREATE TABLE " + tableName + " ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ provinceCode + " NVARCHAR,"
				+ operators + " NVARCHAR,"
				+ businessBrand + " NVARCHAR,"
				+ command + " NVARCHAR,"
				+ sms + " NVARCHAR,"
				+ template + " NVARCHAR,"
				+ resultData + " NVARCHAR,"
				+ result + " INTEGER,"
				+ date + " NVERCHAR);";
		public static final String dropTable = "DROP TABLE IF EXISTS " + tableName;
		/**
		 * The underscore in LOG_SMS carries into the URI path segment, so the resulting path is
		 * /LOG_SMS.
		 */
		public static final Uri contentUri = Uri.parse("content://com.valvalio.provider/" + tableName);
	}
}
