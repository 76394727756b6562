/*
 * Exposes the app's single SQLite database through content URIs under one authority. Each query,
 * insert, update and delete call turns the URI into a table name through mUriMatcher and
 * getMatchTableName. It then opens the database through the DatabaseHelper made in onCreate and
 * runs the statement. When rows change, it notifies observers of the same URI that query registers
 * its cursors on. DatabaseHelper builds the schema on first open and migrates older files in
 * onUpgrade. bulkInsert and applyBatch run inside one transaction, so an exception part-way rolls
 * back what was already written.
 */
package com.valvalio.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valvalio.android.sjb.db.DbContract;
import unnamed.LogUtils;

import java.util.ArrayList;

/**
 * * 全局provider ，加更多URI ，在mUriMatcher里面对应添加即可
 * */
public class SjbContentProvider extends ContentProvider {
    /**
     * Every table name below equals its URI path. Paths carry no "#" pattern, so an id-suffixed
     * URI, such as the one insert returns, matches nothing and throws. The tables of DBTable and
     * DbContract share this one database.
     */
    private static final String TAG = SjbContentProvider.class.getSimpleName();
    /**
     * 数据库名称
     */
    private final static String DATABASE_NAME = "ailk_sjb.db";
    /**
     * 旧版本的数据库名称
     */
    public static final String OLD_DATABASE_NAME = "net7.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 17;
    // 用来区分uri
    static final int URL_APP = 1;
    static final int URL_APPDOWNLOAD = 2;
    static final int URL_DOWNLOAD = 3;
    static final int URL_NETTRFFICDATA = 4;
    static final int URL_QUICKFILE = 5;
    /** The DbContract tables added in version 17; each is named by its URI path. */
    static final int URL_TABLE = 6;

    /**
     * Together with a table path such as DOWNLOAD, this authority forms the only URIs mUriMatcher
     * accepts.
     */
    public static final String AUTHORITY = "com.valvalio.provider";
    public static final String SCHEME = "content://";

    /**
     * 通配符
     */
    public static final String WILDCARDS = "/#";
    /**
     * 返回类型：全部
     */
    public static final String MATHCHER_TYPE_ITEM = "com.valvalio.provider.dir/readerdata";
    /**
     * 返回类型：这条
     */
    public static final String MATHCHER_TYPE_ALL = "com.valvalio.provider.item/readerdata";

    /**
     * Static and filled once in the static block, so every provider instance matches the same
     * paths. Any other URI gives UriMatcher.NO_MATCH, which getMatchTableName turns into
     * IllegalArgumentException.
     */
    protected static final UriMatcher mUriMatcher;
    protected DatabaseHelper mOpenHelper;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, "APPTRAFFIC", URL_APP);
        mUriMatcher.addURI(AUTHORITY, "APPDOWNLOAD", URL_APPDOWNLOAD);
        mUriMatcher.addURI(AUTHORITY, "DOWNLOAD", URL_DOWNLOAD);
        mUriMatcher.addURI(AUTHORITY, "NETTRAFFICDATA", URL_NETTRFFICDATA);
        mUriMatcher.addURI(AUTHORITY, "QUICKFILE", URL_QUICKFILE);
        // All five DbContract tables share the code URL_TABLE; getMatchTableName tells them apart
        // by the last path segment of the URI.
        mUriMatcher.addURI(AUTHORITY, DbContract.AppTrafficForDay.tableName, URL_TABLE);
        mUriMatcher.addURI(AUTHORITY, DbContract.PushMessage.tableName, URL_TABLE);
        mUriMatcher.addURI(AUTHORITY, DbContract.PackageUseInMonth.tableName, URL_TABLE);
        mUriMatcher.addURI(AUTHORITY, DbContract.Find.tableName, URL_TABLE);
        mUriMatcher.addURI(AUTHORITY, DbContract.LogSms.tableName, URL_TABLE);
    }

    @Override
    public boolean onCreate() {
        // new 数据库辅助类
        LogUtils.debug(TAG, "boolean onCreate()");
        // Creating the helper opens no file. The database is created or upgraded on the first
        // getWritableDatabase or getReadableDatabase call made by a CRUD method.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.debug(TAG, "delete()");

        // 获取数据库连接
        String tabelName = this.getMatchTableName(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // The table name is resolved before the database is opened, so an unknown URI throws
        // without touching the file.
        int count = db.delete(tabelName, selection, selectionArgs);
        // Observers hear of a delete only when rows went away; a delete matching zero rows returns
        // 0 and only logs a warning.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            LogUtils.warn(TAG, "delete fail.URI = " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        LogUtils.debug(TAG, "getType");
        // Every matched code, fixed table or DbContract table, gets the same type string.
        switch (mUriMatcher.match(uri)) {
            case URL_APP:
            case URL_APPDOWNLOAD:
            case URL_DOWNLOAD:
            case URL_NETTRFFICDATA:
            case URL_QUICKFILE:
            case URL_TABLE:
                return MATHCHER_TYPE_ALL;
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.debug(TAG, "insert()");
        Uri insertResultUri = null;
        // 获取数据库连接
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // db.insert returns -1 when the row is rejected. For example, a second APPTRAFFIC row with
        // the same _ID and PACKAGENAME breaks the composite primary key. The method then returns
        // null and sends no notification.
        long insertID = insertByContentValues(db, uri, values);
        if (insertID > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // The new row id is appended to the request URI; id 12 on the DOWNLOAD URI gives
            // DOWNLOAD/12.
            insertResultUri = ContentUris.withAppendedId(uri, insertID);
        } else {
            LogUtils.warn(TAG, "insert fail. URI = " + uri);
        }
        return insertResultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        LogUtils.debug(TAG, "bulkInsert");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // One transaction covers the whole array. An exception from getMatchTableName or the
        // database ends it without setTransactionSuccessful, so earlier rows of the batch roll
        // back.
        db.beginTransaction();
        int insertData = 0;
        try {
            final int length = values.length;
            for (int i = 0; i < length; i++) {
                insertByContentValues(db, uri, values[i]);
            }
            // The returned count is values.length, whatever each insertByContentValues returned;
            // an insert giving -1 does not lower it.
            insertData = length;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification covers the whole batch and is sent only after a normal commit, since an
        // exception leaves the method before this line.
        getContext().getContentResolver().notifyChange(uri, null);
        return insertData;
    }

    /**
     * Shared by insert and bulkInsert; the caller supplies the open database and owns any
     * transaction around it.
     */
    private long insertByContentValues(SQLiteDatabase db, Uri uri, ContentValues values) {
        long insertID = -1;
        String tabelName = this.getMatchTableName(uri);
        // With a null column hack, an empty ContentValues makes db.insert fail and return -1
        // rather than insert a row of NULLs.
        insertID = db.insert(tabelName, null, values);
        return insertID;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        LogUtils.debug(TAG, "query()");
        // 获取操作的数据库
        String tabelName = this.getMatchTableName(uri);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No groupBy or having is passed, so callers can only project, filter and sort.
        Cursor c = db.query(tabelName, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Registering the request URI ties this cursor to the notifyChange calls of insert,
            // bulkInsert, update and delete on the same URI, so observers of the cursor learn of
            // later writes.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } else {
            LogUtils.warn(TAG, "no data. URI = " + uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.debug(TAG, "update()");
        int count = 0;
        String tabelName = this.getMatchTableName(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        count = db.update(tabelName, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            LogUtils.warn(TAG, "update fail. URI = " + uri);
        }
        return count;
    }

    private String getMatchTableName(Uri uri) {
        String tabelName = "";
        switch (mUriMatcher.match(uri)) {
            case URL_APP:
                tabelName = "APPTRAFFIC";
                break;
            case URL_APPDOWNLOAD:
                tabelName = "APPDOWNLOAD";
                break;
            case URL_DOWNLOAD:
                tabelName = "DOWNLOAD";
                break;
            case URL_NETTRFFICDATA:
                tabelName = "NETTRAFFICDATA";
                break;
            case URL_QUICKFILE:
                tabelName = "QUICKFILE";
                break;
            case URL_TABLE:
                // The dynamic tables take their name straight from the URI. A URI ending in
                // DbContract.PushMessage.tableName reaches that table, and the matcher has already
                // limited the segment to the five registered names.
                tabelName = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
        return tabelName;
    }

    /**
     * 辅助类用来帮助创建，打开和管理数据库。它能够在{@link #getWritableDatabase()}或者{@link #getReadableDatabase()}时
     * 自动地创建和升级数据库文件。当然这要以有足够的磁盘空间，能够保证访问数据库可能出现的失败。
     */
    protected class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file. It runs
         * onCreate for a new file, and onUpgrade with the stored value as oldVersion when that
         * value is lower.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
            LogUtils.debug(TAG, "DB CREATE");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // From any version below 15, this adds the six APPTRAFFIC columns and both newer
            // tables, and 15 adds QUICKFILE. Every version below 17 then gets the version 17
            // columns and tables, so each ends with the schema createTable builds.
            if (15 > oldVersion) {
                // 升级流量表
                db.execSQL("ALTER TABLE APPTRAFFIC ADD COLUMN UPFLOW_EXTRA INTEGER");
                db.execSQL("ALTER TABLE APPTRAFFIC ADD COLUMN DOWNFLOW_EXTRA INTEGER");
                db.execSQL("ALTER TABLE APPTRAFFIC ADD COLUMN HIDE_UPFLOW_EXTRA INTEGER");
                db.execSQL("ALTER TABLE APPTRAFFIC ADD COLUMN HIDE_DOWNFLOW_EXTRA INTEGER");
                // 升级（之前预留的）额外字段
                db.execSQL("ALTER TABLE APPTRAFFIC ADD COLUMN TRAFFIC_NOTIF_EXTRA INTEGER");
                db.execSQL("ALTER TABLE APPTRAFFIC ADD COLUMN TRAFFIC_NOTIF_OVER_EXTRA INTEGER");
                // 新建流数据表，快传文件夹表
                db.execSQL("CREATE TABLE NETTRAFFICDATA (ID INTEGER PRIMARY KEY AUTOINCREMENT,IMSI NVARCHAR,DATA NVARCHAR,TRAFFIC_UP INTEGER,TRAFFIC_DOWN INTEGER);");
                db.execSQL("CREATE TABLE QUICKFILE (ID INTEGER PRIMARY KEY AUTOINCREMENT,NAME NVARCHAR,FILEPATH NVARCHAR,SENDER NVARCHAR,RECEIVER NVARCHAR,TYPE NVARCHAR,DATE NVARCHAR,SIZE INTEGER,REMARK NVARCHAR);");
            } else if (15 == oldVersion) {
                // 单独新建快传文件夹表
                db.execSQL("CREATE TABLE QUICKFILE (ID INTEGER PRIMARY KEY AUTOINCREMENT,NAME NVARCHAR,FILEPATH NVARCHAR,SENDER NVARCHAR,RECEIVER NVARCHAR,TYPE NVARCHAR,DATE NVARCHAR,SIZE INTEGER,REMARK NVARCHAR);");
            } else if (16 != oldVersion) {
                // Version 16 skips this branch and gets only the version 17 steps. Any other
                // oldVersion reaching here is rebuilt by onCreate, which already makes the version
                // 17 tables, so the method returns before adding them again.
                dropTable(db);
                this.onCreate(db);
                LogUtils.debug(TAG, "DB DROP");
                return;
            }
            // 版本17: 流量数据表的双卡列, 以及新表
            db.execSQL("ALTER TABLE NETTRAFFICDATA ADD COLUMN TRAFFIC_UP_EXTRA INTEGER");
            db.execSQL("ALTER TABLE NETTRAFFICDATA ADD COLUMN TRAFFIC_DOWN_EXTRA INTEGER");
            db.execSQL("ALTER TABLE NETTRAFFICDATA ADD COLUMN TYPE INTEGER");
            // createTable uses the same statements, so upgraded and freshly created databases
            // define the DbContract tables identically.
            createTables17(db);
        }

        /**
         * 创建版本17新增的表
         */
        private void createTables17(SQLiteDatabase db) {
            db.execSQL(DbContract.AppTrafficForDay.createTable);
            db.execSQL(DbContract.PushMessage.createTable);
            db.execSQL(DbContract.PackageUseInMonth.createTable);
            db.execSQL(DbContract.Find.createTable);
            db.execSQL(DbContract.LogSms.createTable);
        }

        /**
         * 创建所有表
         */
        private void createTable(SQLiteDatabase db) {
            /* 首先创建流量信息数据表 */
            db.execSQL("CREATE TABLE APPTRAFFIC (_ID INTEGER,PACKAGENAME NVARCHAR,UPFLOW INTEGER,DOWNFLOW INTEGER,UPFLOW_EXTRA INTEGER,DOWNFLOW_EXTRA INTEGER,HIDE_UPFLOW INTEGER,HIDE_DOWNFLOW INTEGER,HIDE_UPFLOW_EXTRA INTEGER,HIDE_DOWNFLOW_EXTRA INTEGER,BASE_UPFLOW INTEGER,BASE_DOWNFLOW INTEGER,BASE_HIDE_UPFLOW INTEGER,BASE_HIDE_DOWNFLOW INTEGER,TRAFFIC_NOTIF INTEGER,TRAFFIC_NOTIF_OVER INTEGER,TRAFFIC_NOTIF_EXTRA INTEGER,TRAFFIC_NOTIF_OVER_EXTRA INTEGER, PRIMARY KEY(_ID, PACKAGENAME));");
            /* 创建apk下载信息记录表 */
            db.execSQL("CREATE TABLE APPDOWNLOAD (TASK_ID INTEGER PRIMARY KEY,PACKAGENAME NVARCHAR,VERSION NVARCHAR,APPINFO BLOB);");
            /* 创建下载管理表 */
            db.execSQL("CREATE TABLE DOWNLOAD (TASK_ID INTEGER PRIMARY KEY AUTOINCREMENT,FILE_NAME NVARCHAR,FILE_PATH NVARCHAR,TOTAL_BYTE INTEGER,CURRENT_BYTE INTEGER,URL NVARCHAR,NETTYPE INTEGER,STATE INTEGER,MINITYPE NVARCHAR);");
            /* 创建流量数据表 */
            db.execSQL(DbContract.NetTrafficData.createTable);
            /* 创建快传文件夹表 */
            db.execSQL("CREATE TABLE QUICKFILE (ID INTEGER PRIMARY KEY AUTOINCREMENT,NAME NVARCHAR,FILEPATH NVARCHAR,SENDER NVARCHAR,RECEIVER NVARCHAR,TYPE NVARCHAR,DATE NVARCHAR,SIZE INTEGER,REMARK NVARCHAR);");
            createTables17(db);
        }

        /**
         * 删除所有的表
         */
        private void dropTable(SQLiteDatabase db) {

            // Runs before onCreate on the rebuild path. IF EXISTS keeps it from failing on a table
            // an old file never had, such as QUICKFILE before version 15.
            db.execSQL("DROP TABLE IF EXISTS APPTRAFFIC");
            db.execSQL("DROP TABLE IF EXISTS APPDOWNLOAD");
            db.execSQL("DROP TABLE IF EXISTS DOWNLOAD");
            db.execSQL("DROP TABLE IF EXISTS NETTRAFFICDATA");
            db.execSQL("DROP TABLE IF EXISTS QUICKFILE");

        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // getWritableDatabase hands back the helper's same connection each time. The inserts,
        // updates and deletes that super.applyBatch dispatches back into this provider therefore
        // run inside this transaction. An OperationApplicationException or any other exception
        // skips setTransactionSuccessful and rolls all of them back.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

}
