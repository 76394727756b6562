/*
 * Holds the SQLite schema for five tables as string constants. Each nested class gives a table
 * name, its column names, a CREATE TABLE statement built from those names, a DROP TABLE IF EXISTS
 * statement and a content URI under one provider authority. The statements are only strings;
 * running them and serving the URIs happen outside these classes. Two shared ordering strings sort
 * rows by SQLite's implicit ROWID.
 */
package com.valvalio.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**数据库中存放所有表结构的文件**/
public class DBTable {
	/**
	 * ROWID is the implicit row number SQLite keeps for ordinary tables, so ascending order
	 * follows it; for tables whose key is INTEGER PRIMARY KEY, ROWID is that key column.
	 */
	public final static String DEFAULT_DATA_ORDER = "ROWID ASC";
	public final static String DESC_DATA_ORDER = "ROWID DESC";

	/**流量：应用流量，网络流量**/

	// 应用流量数据表
	public static class AppTrafficTable implements BaseColumns {

	    public static final String TABLE_NAME = "APPTRAFFIC";
	    /**
	     * SQLite column names are case-insensitive, so "_ID" matches the "_id" of BaseColumns,
	     * which this class inherits.
	     */
	    public static final String COLUMS_UID = "_ID";
	    public static final String COLUMS_PACKAGENAME = "PACKAGENAME";
	    public static final String COLUMS_UPFLOW = "UPFLOW";
	    public static final String COLUMS_DOWNFLOW = "DOWNFLOW";
	    public static final String COLUMS_UPFLOW_EXTRA = "UPFLOW_EXTRA";
	    public static final String COLUMS_DOWNFLOW_EXTRA = "DOWNFLOW_EXTRA";
	    public static final String COLUMS_HIDE_UPFLOW = "HIDE_UPFLOW";
	    public static final String COLUMS_HIDE_DOWNFLOW = "HIDE_DOWNFLOW";
	    public static final String COLUMS_HIDE_UPFLOW_EXTRA = "HIDE_UPFLOW_EXTRA";
	    public static final String COLUMS_HIDE_DOWNFLOW_EXTRA = "HIDE_DOWNFLOW_EXTRA";
	    public static final String COLUMS_BASE_UPFLOW = "BASE_UPFLOW";
	    public static final String COLUMS_BASE_DOWNFLOW = "BASE_DOWNFLOW";
	    public static final String COLUMS_BASE_HIDE_UPFLOW = "BASE_HIDE_UPFLOW";
	    public static final String COLUMS_BASE_HIDE_DOWNFLOW = "BASE_HIDE_DOWNFLOW";
	    public static final String COLUMS_TRAFFIC_NOTIF = "TRAFFIC_NOTIF";
	    public static final String COLUMS_TRAFFIC_NOTIFOVER = "TRAFFIC_NOTIF_OVER";
	    public static final String COLUMS_TRAFFIC_NOTIF_EXTRA = "TRAFFIC_NOTIF_EXTRA";
	    public static final String COLUMS_TRAFFIC_NOTIFOVER_EXTRA = "TRAFFIC_NOTIF_OVER_EXTRA";

	    /**
	     * Byte counts are INTEGER, which SQLite stores as up to 8-byte signed values, so a Java
	     * long fits. The PRIMARY KEY clause repeats "_ID" and "PACKAGENAME" as literals rather
	     * than the constants, so renaming either constant means editing this clause too. With this
	     * composite key, each (_ID, PACKAGENAME) pair can occur once; a second insert of the same
	     * pair fails unless a conflict clause is used.
	     */
	    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
	            + COLUMS_UID + " INTEGER,"
	            + COLUMS_PACKAGENAME + " NVARCHAR,"
	            + COLUMS_UPFLOW + " INTEGER,"
	            + COLUMS_DOWNFLOW + " INTEGER,"
	            + COLUMS_UPFLOW_EXTRA + " INTEGER,"
	            + COLUMS_DOWNFLOW_EXTRA + " INTEGER,"
	            + COLUMS_HIDE_UPFLOW + " INTEGER,"
	            + COLUMS_HIDE_DOWNFLOW + " INTEGER,"
	            + COLUMS_HIDE_UPFLOW_EXTRA + " INTEGER,"
	            + COLUMS_HIDE_DOWNFLOW_EXTRA + " INTEGER,"
	            + COLUMS_BASE_UPFLOW + " INTEGER,"
	            + COLUMS_BASE_DOWNFLOW + " INTEGER,"
	            + COLUMS_BASE_HIDE_UPFLOW + " INTEGER,"
	            + COLUMS_BASE_HIDE_DOWNFLOW + " INTEGER,"
	            + COLUMS_TRAFFIC_NOTIF + " INTEGER,"
	            + COLUMS_TRAFFIC_NOTIFOVER + " INTEGER,"
	            + COLUMS_TRAFFIC_NOTIF_EXTRA + " INTEGER,"
	            + COLUMS_TRAFFIC_NOTIFOVER_EXTRA + " INTEGER,"
	            + " PRIMARY KEY(_ID, PACKAGENAME)" + ");";
	    /**
	     * IF EXISTS makes the drop succeed even when the table was never created.
	     */
	    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	    /**
	     * The path segment is a separate literal equal to TABLE_NAME, so renaming the table needs
	     * both changed.
	     */
	    public static final Uri CONTENT_URI = Uri
	            .parse("content://com.valvalio.provider/APPTRAFFIC");

	}

	// 网络流量数据表
	public static class NetTrafficDataTable implements BaseColumns {

		public static final String TABLE_NAME = "NETTRAFFICDATA";
		/**
		 * The key column here is "ID", not the "_id" declared by BaseColumns.
		 */
		public static final String COLUMS_ID = "ID";
		public static final String COLUMS_IMSI = "IMSI";
		public static final String COLUMS_DATA = "DATA";
		public static final String COLUMS_TRAFFIC_UP = "TRAFFIC_UP";
		public static final String COLUMS_TRAFFIC_DOWN = "TRAFFIC_DOWN";

		/**
		 * NVARCHAR contains "CHAR", so SQLite gives IMSI and DATA text affinity; the name also
		 * makes ID an INTEGER PRIMARY KEY AUTOINCREMENT, whose values are never reused after
		 * deletes.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
				+ " (" + COLUMS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMS_IMSI + " NVARCHAR," + COLUMS_DATA + " NVARCHAR,"
				+ COLUMS_TRAFFIC_UP + " INTEGER," + COLUMS_TRAFFIC_DOWN
				+ " INTEGER" + ");";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.valvalio.provider/NETTRAFFICDATA");

	}

	/**下载**/

	// 下载记录数据表
	public static class DownLoadTable implements BaseColumns {

		public static final String TABLE_NAME = "DOWNLOAD";
		public static final String COLUMS_TASK_ID = "TASK_ID";
		public static final String COLUMS_FILE_NAME = "FILE_NAME";
		public static final String COLUMS_FILE_PATH = "FILE_PATH";
		public static final String COLUMS_TOTAL_BYTE = "TOTAL_BYTE";
		public static final String COLUMS_CURRENT_BYTE = "CURRENT_BYTE";
		public static final String COLUMS_URL = "URL";
		public static final String COLUMS_NETTYPE = "NETTYPE";
		public static final String COLUMS_STATE = "STATE";
		public static final String COLUMS_MINITYPE = "MINITYPE";

		/**
		 * TASK_ID is AUTOINCREMENT: if rows with ids 1 to 5 exist and 5 is deleted, the next
		 * insert still gets 6. MINITYPE is text, while NETTYPE and STATE are integers.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
				+ " (" + COLUMS_TASK_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMS_FILE_NAME
				+ " NVARCHAR," + COLUMS_FILE_PATH + " NVARCHAR,"
				+ COLUMS_TOTAL_BYTE + " INTEGER," + COLUMS_CURRENT_BYTE
				+ " INTEGER," + COLUMS_URL + " NVARCHAR," + COLUMS_NETTYPE
				+ " INTEGER," + COLUMS_STATE + " INTEGER," + COLUMS_MINITYPE + " NVARCHAR"
				+ ");";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.valvalio.provider/DOWNLOAD");

	}

	// 应用下载数据表
	public static class AppDownLoadTable implements BaseColumns {

	    public static final String TABLE_NAME = "APPDOWNLOAD";
	    public static final String COLUMS_TASK_ID = "TASK_ID";
	    public static final String COLUMS_PACKAGE_NAME = "PACKAGENAME";
	    public static final String COLUMS_VERSION = "VERSION";
	    public static final String COLUMS_APPINFO = "APPINFO";

	    /**
	     * Without AUTOINCREMENT, an explicitly supplied TASK_ID is stored as given; if omitted,
	     * SQLite picks one more than the current largest, so after deleting the top row, its id
	     * can come back. APPINFO is declared BLOB, so bytes are stored unchanged.
	     */
	    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
	            + COLUMS_TASK_ID + " INTEGER PRIMARY KEY,"
	            + COLUMS_PACKAGE_NAME + " NVARCHAR,"
	            + COLUMS_VERSION + " NVARCHAR,"
	            + COLUMS_APPINFO + " BLOB);";
	    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	    public static final Uri CONTENT_URI = Uri.parse("content://com.valvalio.provider/APPDOWNLOAD");

	}

	/**快传**/

	// 快传数据表
	public static class QuickFileTable implements BaseColumns {

		public static final String TABLE_NAME = "QUICKFILE";
		public static final String COLUMS_ID = "ID";
		public static final String COLUMS_NAME = "NAME";
		public static final String COLUMS_FILEPATH = "FILEPATH";
		public static final String COLUMS_SENDER = "SENDER";
		public static final String COLUMS_RECEIVER = "RECEIVER";
		public static final String COLUMS_TYPE = "TYPE";
		public static final String COLUMS_DATE = "DATE";
		public static final String COLUMS_SIZE = "SIZE";
		public static final String COLUMS_REMARK = "REMARK";

		/**
		 * DATE has text affinity, so ORDER BY on it compares strings rather than times. SIZE is
		 * the only integer column besides ID.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
				+ " (" + COLUMS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMS_NAME + " NVARCHAR," + COLUMS_FILEPATH + " NVARCHAR,"
				+ COLUMS_SENDER + " NVARCHAR," + COLUMS_RECEIVER + " NVARCHAR,"
				+ COLUMS_TYPE + " NVARCHAR," + COLUMS_DATE + " NVARCHAR,"
				+ COLUMS_SIZE + " INTEGER," + COLUMS_REMARK + " NVARCHAR" + ");";
		/**
		 * Like the other DROP_TABLE strings, this ends without a semicolon, which a
		 * single-statement execute accepts.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;

		/**
		 * The authority matches the other four tables, so one provider serves every URI in this
		 * file and tells them apart by path.
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.valvalio.provider/QUICKFILE");

	}

}
