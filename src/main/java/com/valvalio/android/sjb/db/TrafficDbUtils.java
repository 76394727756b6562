/*
 * Reads and writes the app's database through a ContentResolver. It covers per-app mobile traffic
 * (a running table with baseline columns and a per-day table), per-day traffic keyed by a numeric
 * type, monthly package-quota usage, download tasks with their serialized app info, file-transfer
 * history, push messages, discovery items and SMS log entries. Each record kind has a pair of
 * mappers: a getXContentValues method turns an object into columns, and a getXByCursor method
 * reads the cursor's current row back into an object. Query, insert, update and delete helpers are
 * built on those mappers. Bulk writes are collected as ContentProviderOperation lists and sent in
 * one applyBatch call to the "com.valvalio.provider" authority. The monthly package-usage methods
 * share getMonthDateWhere, which derives a billing month from a start day stored for the current
 * SIM.
 */
package com.valvalio.android.sjb.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.valvalio.android.sjb.TrafficDrawView.TrafficData;
import com.valvalio.download.DownLoadTask;
import com.valvalio.download.DownLoadUtils;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.FlowRecord;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.PackageQuota;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import com.valvalio.data.AppInfo2;
import unnamed.CarrierUtil;
import unnamed.DiscoveryItem;
import unnamed.LogSmsItem;
import unnamed.LogUtils;
import com.valvalio.data.NetTrafficData;
import unnamed.PreferenceStore;
import unnamed.PushMessage;
import unnamed.ItemHistory;

public class TrafficDbUtils {
    private static final String TAG = "DBUtils";

    /**
     * Private so the class is used only through its static helpers.
     */
    private TrafficDbUtils() {
    }

    /** 应用每天流量 */
    public static void assignmentAppTrafficDayData(Context context,
            List<AppTraffic> r, String date) {
        // Fills r in place from the stored per-day rows for date. Each row becomes an AppTraffic
        // that replaces the list element equal to it. Rows with no equal element are skipped, and
        // elements with no row keep their in-memory values. When the date has no rows at all, the
        // current contents of r are written as that day's rows instead, so the first call for a
        // new date seeds the table.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DbContract.AppTrafficForDay.contentUri;
        String order = "ROWID ASC";
        Cursor cursor = null;
        try {
            // The date is put inside quotes in the selection, so it must have the same text form
            // as the stored DATE values to match.
            cursor = resolver.query(uri, null, "DATE='" + date
                    + "'", null, order);
            // A null cursor throws at getCount and lands in the catch below, which only logs, so r
            // is left exactly as it was passed in.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AppTraffic at = getAppTrafficDayByCursor(cursor);
                    // The match goes through AppTraffic.equals, so which fields decide a match is
                    // set by that class, not by this method.
                    int indexR = r.indexOf(at);
                    if (-1 != indexR) {
                        // Rows come in ROWID order, so if two rows equal the same element, the
                        // later row is the one left in r.
                        r.set(indexR, at);
                    }
                    cursor.moveToNext();
                }
            } else {
                updateOrInsertAppTrafficDayData(context, r, date);
            }
        } catch (Exception e) {
            // Failures are only logged and the method returns normally, so callers cannot tell a
            // read failure from a date with no rows for these apps.
            LogUtils.printThrowable(e);
        } finally {
            // Runs on every path, including the branch that seeds the table, so the cursor is
            // never left open by this method.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 修改应用每天流量
     */
    public static void updateOrInsertAppTrafficDayData(Context context,
            List<AppTraffic> list, String date) {
        // Writes one row per list entry for date in a single batch. Each entry takes the update
        // path or the insert path, chosen once for the whole list by a query on date. An empty
        // list returns before any query or write.
        ContentResolver resolver = context.getContentResolver();
        int count = list.size();
        if (count == 0) {
            return;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = resolver.query(DbContract.AppTrafficForDay.contentUri, null,
                    "DATE='"+date+"'", null, "ROWID ASC");
            // Existence is decided per date, not per app. If any row exists for date, every entry
            // takes the update path, which changes only the row of that app and date.
            if (cursor.getCount()!=0) {
                result= true;
            }
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // values is indexed like list. The loop runs from the last entry to the first, so the
        // operations reach the batch in reverse list order.
        ContentValues[] values = new ContentValues[count];
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = count - 1; i >= 0; i--) {
            AppTraffic at = list.get(i);
            values[i] = getAppTrafficDayContentValues(at, date);
            if (result) {
                // The key columns are removed because, on this path, they serve only in the
                // selection below. An update therefore never rewrites the uid, package name or
                // date of a row.
                values[i].remove("DATE");
                values[i].remove("_ID");
                values[i].remove("PACKAGENAME");
                // The row is matched by uid in _ID together with the package name and date, so two
                // entries sharing a uid but differing in package name touch different rows.
                ops.add(ContentProviderOperation
                        .newUpdate(DbContract.AppTrafficForDay.contentUri)
                        .withValues(values[i]).withSelection("_ID=? AND PACKAGENAME=? AND DATE=?",
                                new String[] { String.valueOf(at.uid), at.packageName, date }).build());
            } else {
                // On the insert path the values keep _ID, PACKAGENAME and DATE, so each new row
                // carries its full key.
                ops.add(ContentProviderOperation
                        .newInsert(DbContract.AppTrafficForDay.contentUri)
                        .withValues(values[i]).build());
            }
        }
        try {
            // Both batch exceptions are only logged. The method has no return value, so a failed
            // write is visible only in the log.
            resolver.applyBatch("com.valvalio.provider", ops);
        } catch (RemoteException e) {
            LogUtils.printThrowable(e);
        } catch (OperationApplicationException e) {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * 应用每天流量ContentValues
     */
    public static ContentValues getAppTrafficDayContentValues(AppTraffic app,
            String date) {
        // Element 0 of each two-element array goes to the plain column and element 1 to the
        // matching _EXTRA column. For example, limit[1] is written to TRAFFIC_NOTIF_EXTRA. This is
        // the same split settingPromptForApp uses: simId 0 writes the plain columns and any other
        // simId writes the _EXTRA ones. mobileRecord fills the UPFLOW/DOWNFLOW columns and
        // hide_mobileRecord the HIDE_ ones. An exception stops the filling; it is logged and the
        // values gathered so far are returned.
        ContentValues cv = new ContentValues();
        try {
            // _ID holds the app's uid, not a generated row id, which is why the update path in
            // updateOrInsertAppTrafficDayData selects on it.
            cv.put("_ID", app.uid);
            cv.put("PACKAGENAME", app.packageName);
            cv.put("TRAFFIC_NOTIF", app.limit[0]);
            cv.put("TRAFFIC_NOTIF_EXTRA", app.limit[1]);
            cv.put("TRAFFIC_NOTIF_OVER", app.promptOver[0]);
            cv.put("TRAFFIC_NOTIF_OVER_EXTRA", app.promptOver[1]);
            cv.put("UPFLOW",
                    app.mobileRecord.up_flow[0]);
            cv.put("DOWNFLOW",
                    app.mobileRecord.down_flow[0]);
            cv.put("UPFLOW_EXTRA",
                    app.mobileRecord.up_flow[1]);
            cv.put("DOWNFLOW_EXTRA",
                    app.mobileRecord.down_flow[1]);
            cv.put("HIDE_UPFLOW",
                    app.hide_mobileRecord.up_flow[0]);
            cv.put("HIDE_DOWNFLOW",
                    app.hide_mobileRecord.down_flow[0]);
            cv.put("HIDE_UPFLOW_EXTRA",
                    app.hide_mobileRecord.up_flow[1]);
            cv.put("HIDE_DOWNFLOW_EXTRA",
                    app.hide_mobileRecord.down_flow[1]);
            cv.put("DATE", date);
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
        return cv;
    }

    /**
     * 应用每天流量AppTraffic
     */
    public static AppTraffic getAppTrafficDayByCursor(Cursor cursor) {

        // Reads only the cursor's current row and does not move the cursor; the caller positions
        // it. Columns are looked up by name, mirroring getAppTrafficDayContentValues. The arrays
        // it indexes must already exist in a new AppTraffic. A null cursor gives null.
        AppTraffic at = null;
        if (cursor != null) {
            at = new AppTraffic();
            at.uid = cursor.getInt(cursor.getColumnIndex("_ID"));
            at.packageName = cursor.getString(cursor
                    .getColumnIndex("PACKAGENAME"));
            at.limit[0] = cursor.getLong(cursor
                    .getColumnIndex("TRAFFIC_NOTIF"));
            at.limit[1] = cursor.getLong(cursor
                    .getColumnIndex("TRAFFIC_NOTIF_EXTRA"));
            at.promptOver[0] = cursor.getInt(cursor
                    .getColumnIndex("TRAFFIC_NOTIF_OVER"));
            at.promptOver[1] = cursor.getInt(cursor
                    .getColumnIndex("TRAFFIC_NOTIF_OVER_EXTRA"));
            at.mobileRecord.up_flow[0] = cursor
                    .getLong(cursor.getColumnIndex("UPFLOW"));
            at.mobileRecord.down_flow[0] = cursor
                    .getLong(cursor.getColumnIndex("DOWNFLOW"));
            at.mobileRecord.up_flow[1] = cursor
                    .getLong(cursor.getColumnIndex("UPFLOW_EXTRA"));
            at.mobileRecord.down_flow[1] = cursor
                    .getLong(cursor.getColumnIndex("DOWNFLOW_EXTRA"));
            at.hide_mobileRecord.up_flow[0] = cursor
                    .getLong(cursor.getColumnIndex("HIDE_UPFLOW"));
            at.hide_mobileRecord.down_flow[0] = cursor
                    .getLong(cursor.getColumnIndex("HIDE_DOWNFLOW"));
            at.hide_mobileRecord.up_flow[1] = cursor
                    .getLong(cursor.getColumnIndex("HIDE_UPFLOW_EXTRA"));
            at.hide_mobileRecord.down_flow[1] = cursor
                    .getLong(cursor.getColumnIndex("HIDE_DOWNFLOW_EXTRA"));
        }
        return at;
    }

    /**
     * 读取保存的应用流量，没有记录时重建
     */
    public static void assignmentAppTrafficData(Context context,
            List<AppTraffic> r, List<AppTraffic> base) {
        // Loads the whole running per-app table into two lists at once. Each row is read twice:
        // its current-traffic columns replace the equal element of r, and its BASE_ columns
        // replace the equal element of base. When the table is empty, r and base are written out
        // through updateAppTrafficData, so the first load builds the table from memory, and a log
        // entry marks that case.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DbContract.AppTraffic.contentUri;
        String order = "ROWID ASC";
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, order);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AppTraffic at = getAppTrafficByCursor(cursor, false);
                    // at and bt come from the same row. bt gets only element 0 of its traffic
                    // arrays from the BASE_ columns; element 1 keeps whatever a new AppTraffic
                    // holds.
                    AppTraffic bt = getAppTrafficByCursor(cursor, true);
                    int indexR = r.indexOf(at);
                    if (-1 != indexR) {
                        r.set(indexR, at);
                    }
                    int indexBase = base.indexOf(bt);
                    if (-1 != indexBase) {
                        base.set(indexBase, bt);
                    }
                    // For one fixed package name, the row's element-0 mobile up plus down total is
                    // formatted and recorded through setLog with the current date. This only
                    // writes a log entry and leaves r and base unchanged.
                    if (at.packageName.equals("com.tencent.mm")) {
                        NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(context).setLog(
                                context,
                                "",
                                NetTrafficUtils.getTrafficShowMessage(at.mobileRecord.up_flow[0]
                                        + at.mobileRecord.down_flow[0]),
                                NetTrafficUtils.getCurrentDate(), "", 0, " create ");

                    }
                    cursor.moveToNext();
                }
            } else {
                updateAppTrafficData(context, r, base);
                NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(context).setLog(context, "", "",
                        NetTrafficUtils.getCurrentDate(), "", 0, " create update ");
            }
        } catch (Exception e) {
            // An exception here leaves r and base updated only with the rows read before it, and
            // it is printed rather than passed through LogUtils.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 修改应用流量
     */
    public static void updateAppTrafficData(Context context,
            List<AppTraffic> list, List<AppTraffic> base) {
        // Rebuilds the whole running per-app table: the first operation deletes every row, then
        // each entry is inserted. list.get(i) is paired with base.get(i) by index, so base must be
        // at least as long as list and in the same order. An empty list returns before the delete
        // is queued, which leaves the stored table as it was.
        ContentResolver resolver = context.getContentResolver();
        int count = list.size();
        if (count == 0) {
            return;
        }
        ContentValues[] values = new ContentValues[count];
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null selection matches every row. Because the delete comes first in the batch, a
        // completed batch leaves exactly the inserted rows.
        ops.add(ContentProviderOperation
                .newDelete(DbContract.AppTraffic.contentUri)
                .withSelection(null, null).build());
        for (int i = count - 1; i >= 0; i--) {
            // The pair is joined by position only. Equality is not checked here, so a reordered
            // base writes another app's baseline into this row.
            values[i] = getAppTrafficContentValues(list.get(i), base.get(i));
            ops.add(ContentProviderOperation
                    .newInsert(DbContract.AppTraffic.contentUri)
                    .withValues(values[i]).build());
            AppTraffic at = list.get(i);
            // The same log entry as in assignmentAppTrafficData for the one fixed package,
            // recorded here at write time.
            if (at.packageName.equals("com.tencent.mm")) {
                NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(context).setLog(
                        context,
                        NetTrafficUtils.getTrafficShowMessage(at.mobileRecord.up_flow[0]
                                + at.mobileRecord.down_flow[0]), "", "",
                        NetTrafficUtils.getCurrentDate(), 0, "update ever");
            }
        }
        try {
            // Only batch exceptions are caught. If the delete ran but a later insert failed, what
            // remains in the table depends on how the provider applies the batch.
            resolver.applyBatch("com.valvalio.provider", ops);
        } catch (RemoteException e) {
            LogUtils.printThrowable(e);
        } catch (OperationApplicationException e) {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * isBase为true时读取基准流量列
     */
    public static AppTraffic getAppTrafficByCursor(Cursor cursor, boolean isBase) {

        // Builds an AppTraffic from the current row. isBase chooses which traffic columns fill it,
        // while uid, package name, limits and over flags are read the same way in both modes. With
        // isBase true, only element 0 of mobileRecord and hide_mobileRecord is set, from
        // BASE_UPFLOW, BASE_DOWNFLOW, BASE_HIDE_UPFLOW and BASE_HIDE_DOWNFLOW. With isBase false,
        // both elements are set from the plain and _EXTRA columns. A null cursor gives null.
        AppTraffic at = null;
        if (cursor != null) {
            at = new AppTraffic();
            at.uid = cursor.getInt(cursor.getColumnIndex("_ID"));
            at.packageName = cursor.getString(cursor
                    .getColumnIndex("PACKAGENAME"));
            at.limit[0] = cursor.getLong(cursor
                    .getColumnIndex("TRAFFIC_NOTIF"));
            at.limit[1] = cursor.getLong(cursor
                    .getColumnIndex("TRAFFIC_NOTIF_EXTRA"));
            at.promptOver[0] = cursor.getInt(cursor
                    .getColumnIndex("TRAFFIC_NOTIF_OVER"));
            at.promptOver[1] = cursor.getInt(cursor
                    .getColumnIndex("TRAFFIC_NOTIF_OVER_EXTRA"));
            if (isBase) {
                at.mobileRecord.up_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("BASE_UPFLOW"));
                at.mobileRecord.down_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("BASE_DOWNFLOW"));
                at.hide_mobileRecord.up_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("BASE_HIDE_UPFLOW"));
                at.hide_mobileRecord.down_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("BASE_HIDE_DOWNFLOW"));
            } else {
                at.mobileRecord.up_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("UPFLOW"));
                at.mobileRecord.down_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("DOWNFLOW"));
                at.mobileRecord.up_flow[1] = cursor
                        .getLong(cursor.getColumnIndex("UPFLOW_EXTRA"));
                at.mobileRecord.down_flow[1] = cursor
                        .getLong(cursor.getColumnIndex("DOWNFLOW_EXTRA"));
                at.hide_mobileRecord.up_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("HIDE_UPFLOW"));
                at.hide_mobileRecord.down_flow[0] = cursor
                        .getLong(cursor.getColumnIndex("HIDE_DOWNFLOW"));
                at.hide_mobileRecord.up_flow[1] = cursor
                        .getLong(cursor.getColumnIndex("HIDE_UPFLOW_EXTRA"));
                at.hide_mobileRecord.down_flow[1] = cursor
                        .getLong(cursor.getColumnIndex("HIDE_DOWNFLOW_EXTRA"));
            }

        }
        return at;
    }

    /**
     * 应用流量ContentValues
     */
    public static ContentValues getAppTrafficContentValues(AppTraffic app,
            AppTraffic b) {
        // Combines two objects into one row: app supplies the identity, limits, over flags and
        // current traffic, and b supplies the four BASE_ columns from element 0 only.
        // getAppTrafficByCursor with isBase true reads back exactly these four values, so a round
        // trip keeps b's element 0 and drops its element 1. An exception is logged and the values
        // gathered so far are returned.
        ContentValues cv = new ContentValues();
        try {
            cv.put("_ID", app.uid);
            cv.put("PACKAGENAME", app.packageName);
            cv.put("TRAFFIC_NOTIF", app.limit[0]);
            cv.put("TRAFFIC_NOTIF_EXTRA", app.limit[1]);
            cv.put("TRAFFIC_NOTIF_OVER", app.promptOver[0]);
            cv.put("TRAFFIC_NOTIF_OVER_EXTRA", app.promptOver[1]);
            cv.put("UPFLOW", app.mobileRecord.up_flow[0]);
            cv.put("DOWNFLOW", app.mobileRecord.down_flow[0]);
            cv.put("UPFLOW_EXTRA", app.mobileRecord.up_flow[1]);
            cv.put("DOWNFLOW_EXTRA", app.mobileRecord.down_flow[1]);
            cv.put("HIDE_UPFLOW", app.hide_mobileRecord.up_flow[0]);
            cv.put("HIDE_DOWNFLOW", app.hide_mobileRecord.down_flow[0]);
            cv.put("HIDE_UPFLOW_EXTRA", app.hide_mobileRecord.up_flow[1]);
            cv.put("HIDE_DOWNFLOW_EXTRA",
                    app.hide_mobileRecord.down_flow[1]);
            cv.put("BASE_UPFLOW", b.mobileRecord.up_flow[0]);
            cv.put("BASE_DOWNFLOW", b.mobileRecord.down_flow[0]);
            cv.put("BASE_HIDE_UPFLOW", b.hide_mobileRecord.up_flow[0]);
            cv.put("BASE_HIDE_DOWNFLOW", b.hide_mobileRecord.down_flow[0]);

        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
        return cv;
    }

    /**
     * 按包名删除应用流量
     */
    public static boolean deleteAppTrafficByName(ContentResolver resolver,
            String packageName) {
        // String.valueOf turns a null name into the text "null", so a null argument matches rows
        // whose name is that text, not rows with a NULL name. The method returns true when at
        // least one row was removed.
        int result = resolver.delete(DbContract.AppTraffic.contentUri,
                "PACKAGENAME=?", new String[] { String.valueOf(packageName) });
        return result > 0 ? true : false;
    }

    /**
     * 插入应用流量
     */
    public static boolean insertAppTrafficByName(ContentResolver resolver, AppTraffic rAppTraffic,
            AppTraffic baseAppTraffic) {

        // A single insert with no check for an existing row of that package. True means the
        // provider returned a Uri for the new row.
        ContentValues values = getAppTrafficContentValues(rAppTraffic, baseAppTraffic);
        Uri uri = resolver.insert(DbContract.AppTraffic.contentUri, values);
        return uri != null;

    }

    /**
     * Sets the prompt threshold of one SIM slot for every row whose _ID equals uid. simId 0 uses
     * the plain columns and any other value uses the _EXTRA columns. For example, simId 1 with
     * threshold 1048576 writes TRAFFIC_NOTIF_EXTRA=1048576 and TRAFFIC_NOTIF_OVER_EXTRA=0, leaving
     * slot 0 untouched. Setting a threshold always resets that slot's over flag to 0. The method
     * returns true when any row changed.
     */
    public static boolean settingPromptForApp(ContentResolver resolver, int uid, long threshold,
            int simId) {
        ContentValues values = new ContentValues();
        if (simId == 0) {
            values.put("TRAFFIC_NOTIF", threshold);
            values.put("TRAFFIC_NOTIF_OVER", 0);
        } else {
            values.put("TRAFFIC_NOTIF_EXTRA", threshold);
            values.put("TRAFFIC_NOTIF_OVER_EXTRA", 0);
        }
        int result = resolver.update(DbContract.AppTraffic.contentUri, values,
                "_ID='" + uid + "'", null);
        return result > 0 ? true : false;
    }

    public static AppInfo2 getAppInfo2ByCursor(Cursor cursor) {

        // Rebuilds the AppInfo2 from the serialized APPINFO blob through DownLoadUtils, then
        // overwrites its task id with the TASK_ID column. The column, not the serialized copy,
        // therefore decides the id. If the blob cannot be read, the exception is logged and null
        // is returned; a null cursor also gives null.
        AppInfo2 app = null;
        if (cursor != null) {
            try {
                app = (AppInfo2) DownLoadUtils.ByteArrayToObject(cursor.getBlob(cursor
                        .getColumnIndex("APPINFO")));
                app.setTaskId(cursor.getInt(cursor.getColumnIndex("TASK_ID")));
            } catch (IOException e) {
                LogUtils.printThrowable(e);
            } catch (ClassNotFoundException e) {
                LogUtils.printThrowable(e);
            }
        }
        return app;
    }

    /**
     * 应用下载信息ContentValues
     */
    public static ContentValues getAppInfo2ContentValues(AppInfo2 app) {
        // Stores the whole object as a blob in APPINFO and also copies TASK_ID, PACKAGENAME and
        // VERSION into their own columns. Those columns let appDownLoadIsReload and
        // getAppInfo2ById select rows without deserializing the blob.
        ContentValues cv = new ContentValues();
        try {
            cv.put("TASK_ID", app.getTaskId());
            cv.put("APPINFO", DownLoadUtils.ObjectToByteArray(app));
            cv.put("PACKAGENAME", app.getAppPackageName());
            cv.put("VERSION", app.getAppVersion());
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
        return cv;
    }

    public static Cursor getDownLoadTaskCursor(ContentResolver resolver) {
        // Returns an open cursor over the download table in ROWID order. The caller owns it and
        // must close it, as getDownloadMap does.
        Cursor cursor = resolver.query(DbContract.Download.contentUri, null, "",
                null, "ROWID ASC");
        return cursor;
    }

    public static DownLoadTask getDownloadTaskByCursor(Cursor cursor) {

        // Reads the current row into a new DownLoadTask without moving the cursor; a null cursor
        // gives null. It reads every column that getDownloadTaskContentValues writes, plus
        // TASK_ID.
        DownLoadTask task = null;
        if (cursor != null) {
            task = new DownLoadTask();
            task.mTaskId = cursor.getInt(cursor.getColumnIndex("TASK_ID"));
            task.mName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
            task.mMiniType = cursor.getString(cursor.getColumnIndex("MINITYPE"));
            task.mPath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
            task.mUrl = cursor.getString(cursor.getColumnIndex("URL"));
            task.mTotalBytes = cursor.getLong(cursor.getColumnIndex("TOTAL_BYTE"));
            task.mCurrentBytes = cursor.getLong(cursor
                    .getColumnIndex("CURRENT_BYTE"));
            task.mState = cursor.getInt(cursor.getColumnIndex("STATE"));
            task.mNetType = cursor.getInt(cursor.getColumnIndex("NETTYPE"));
        }
        return task;
    }

    /**
     * 得到普通下载任务
     */
    public static HashMap<Integer, DownLoadTask> getDownloadMap(ContentResolver resolver) {
        // Loads every stored download task into a map keyed by task id. If two rows share a
        // TASK_ID, the later one in ROWID order replaces the earlier one. With no rows or a null
        // cursor, the map is empty.
        Cursor cursor = getDownLoadTaskCursor(resolver);
        HashMap<Integer, DownLoadTask> hashMap = new HashMap<Integer, DownLoadTask>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownLoadTask task = getDownloadTaskByCursor(cursor);
                // 将进行中(1)的任务置为停止(2)
                if (task.mState == DownLoadTask.State.OnStart) {
                    // Only the returned object changes. The stored STATE keeps its value until
                    // updateDownloadTask writes this task back.
                    task.mState = DownLoadTask.State.OnPause;
                }
                hashMap.put(task.mTaskId, task);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return hashMap;
    }

    /**
     * 下载任务ContentValues
     */
    public static ContentValues getDownloadTaskContentValues(DownLoadTask task) {
        // TASK_ID is left out. On insert the provider assigns it, and insertTask reads it back
        // from the returned Uri. On update it is used only in the selection, so it never changes.
        // An exception is logged and the values gathered so far are returned.
        ContentValues cv = new ContentValues();
        try {
            cv.put("MINITYPE", task.mMiniType);
            cv.put("FILE_NAME", task.mName);
            cv.put("FILE_PATH", task.mPath);
            cv.put("TOTAL_BYTE", task.mTotalBytes);
            cv.put("CURRENT_BYTE", task.mCurrentBytes);
            cv.put("URL", task.mUrl);
            cv.put("STATE", task.mState);
            cv.put("NETTYPE", task.mNetType);
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
        return cv;
    }


    /**
     * 更新下载任务
     */
    public static boolean updateDownloadTask(ContentResolver resolver, DownLoadTask task) {
        // Writes every mapped column of the task to the row with its mTaskId. The method returns
        // true when at least one row changed, and false for a task whose id has no row.
        ContentValues values = getDownloadTaskContentValues(task);
        int result = resolver.update(DbContract.Download.contentUri, values, "TASK_ID='"
                + task.mTaskId + "'", null);
        return result > 0 ? true : false;
    }

    /**
     * 插入一个下载任务
     * 
     * @return 返回为-1的话，插入失败
     */
    public static int insertTask(ContentResolver resolver, DownLoadTask task) {
        // Inserts the task and reads the new id from the last path segment of the returned Uri.
        // For example, a Uri ending in /7 gives 7. The long id is narrowed to int. The result is
        // written into task.mTaskId on every path, so a failed insert leaves the task holding -1.
        ContentValues value = getDownloadTaskContentValues(task);
        Uri uri = resolver.insert(DbContract.Download.contentUri, value);
        int id = -1;
        if (uri != null) {
            id = (int) ContentUris.parseId(uri);
        }
        task.mTaskId = id;
        return id;
    }

    /**
     * 插入应用下载任务中的应用信息
     */
    public static boolean insertAppDownLoad(ContentResolver resolver, AppInfo2 app) {
        // Runs only for an app whose task id is not -1. Since insertTask stores -1 on failure,
        // this skips apps whose download row was never created. The method returns true when the
        // provider returned a Uri.
        boolean bool = false;
        if (app.getTaskId() != -1) {
            ContentValues values = getAppInfo2ContentValues(app);
            Uri uri = resolver.insert(DbContract.AppDownload.contentUri, values);
            if (uri != null) {
                bool = true;
            }
        }
        return bool;
    }

    /**
     * 删除一个应用下载任务
     */
    public static boolean deleteAppDownLoadTask(ContentResolver resolver, long taskId) {
        // Queues deletes on both the download table and the app-download table for the same
        // TASK_ID and sends them in one batch. The method returns true whenever applyBatch does
        // not throw, even if neither table had a matching row.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(DbContract.Download.contentUri)
                .withSelection("TASK_ID='" + taskId + "'", null).build());
        ops.add(ContentProviderOperation.newDelete(DbContract.AppDownload.contentUri)
                .withSelection("TASK_ID='" + taskId + "'", null).build());
        try {
            resolver.applyBatch("com.valvalio.provider", ops);
            return true;
        } catch (RemoteException e) {
            LogUtils.printThrowable(e);
        } catch (OperationApplicationException e) {
            LogUtils.printThrowable(e);
        }
        return false;
    }

    /**
     * 删除一个下载任务
     */
    public static boolean deleteDownLoad(ContentResolver resolver, long taskId) {
        // Touches only the download table. The app-download row for the same id stays;
        // deleteAppDownLoadTask removes both.
        int back = resolver.delete(DbContract.Download.contentUri, "TASK_ID='" + taskId + "'",
                null);
        return back > 0 ? true : false;
    }

    /**
     * 删除一个应用下载信息
     */
    public static boolean deleteAppDownLoad(ContentResolver resolver, long taskId) {
        // Touches only the app-download table, mirroring deleteDownLoad. The method returns true
        // when at least one row was removed.
        int back = resolver.delete(DbContract.AppDownload.contentUri,
                "TASK_ID='" + taskId + "'", null);
        return back > 0 ? true : false;
    }

    /**
     * 根据下载应用来判断应用是否下载过
     */
    public static DownLoadTask appDownLoadIsReload(ContentResolver resolver, AppInfo2 app) {
        // Looks for an earlier download of the same package and version, using only the first
        // matching row. As a side effect, it copies the stored apk file name and connectivity type
        // into the app argument. It then loads the download task linked by TASK_ID. It returns
        // null when no app-download row matches, when the stored id is -1, or when no download row
        // has that id.
        Cursor cursor = resolver
                .query(DbContract.AppDownload.contentUri, null, "PACKAGENAME=? AND VERSION=?",
                        new String[] { String.valueOf(app.getAppPackageName()),
                                String.valueOf(app.getAppVersion()) }, "ROWID ASC");
        DownLoadTask task = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            AppInfo2 app2 = getAppInfo2ByCursor(cursor);
            if (app2 != null) {
                // These copies happen only when the blob could be read. Otherwise the argument
                // keeps its own values while the task lookup below still runs.
                app.setAppApkFileName(app2.getAppApkFileName());
                app.setConnectivityType(app2.getConnectivityType());
            }
            // TASK_ID is read from the column rather than from app2, so the lookup also works when
            // the blob could not be deserialized and app2 is null.
            int taskId = cursor.getInt(cursor.getColumnIndex("TASK_ID"));
            if (taskId != -1) {

                Cursor downloadcursor = resolver.query(DbContract.Download.contentUri, null,
                        "TASK_ID='" + taskId + "'", null, "ROWID ASC");
                if (downloadcursor != null && downloadcursor.moveToFirst()) {
                    task = getDownloadTaskByCursor(downloadcursor);
                }
                if (downloadcursor != null && !downloadcursor.isClosed()) {
                    downloadcursor.close();
                }
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return task;
    }

    /**
     * 根据应用ID关联的下载任务ID找到应用下载信息
     */
    public static AppInfo2 getAppInfo2ById(ContentResolver resolver, int taskId) {
        // Returns the app info of the first row with this task id, or null when there is no such
        // row or its blob cannot be read.
        Cursor cursor = resolver.query(DbContract.AppDownload.contentUri, null,
                "TASK_ID='" + taskId + "'", null,
                "ROWID ASC");
        AppInfo2 app = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            app = getAppInfo2ByCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return app;
    }

    /**
     * 得到应用下载列表
     */
    public static List<AppInfo2> getAppInfo2s(ContentResolver resolver) {
        // Lists every stored app download in ROWID order. A row whose blob fails to deserialize
        // still adds an element, which is null.
        Cursor cursor = resolver.query(DbContract.AppDownload.contentUri, null, null, null,
                "ROWID ASC");
        List<AppInfo2> list = new ArrayList<AppInfo2>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppInfo2 app = getAppInfo2ByCursor(cursor);
                list.add(app);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * 得到指定时间所在统计月的套餐使用流量
     */
    public static ArrayList<PackageQuota> getPackageUsedTrafficByTime(Context context, String when) {
        // Returns every quota row whose DATE falls in the billing month containing when, as
        // computed by getMonthDateWhere. SimpleDateFormat.parse reads only the leading yyyy-MM-dd,
        // so when may carry trailing text such as a time. No rows or any exception give an empty
        // list.
        ContentResolver resolver = context.getContentResolver();
        ArrayList<PackageQuota> aQuotas = new ArrayList<PackageQuota>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbContract.PackageUseInMonth.contentUri, null, getMonthDateWhere(context, when), null, "ROWID ASC");
            if (cursor == null || cursor.getCount() == 0) {
                return aQuotas;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PackageQuota quota = getPackageUsedTraffic(cursor);
                if (quota != null) {
                    aQuotas.add(quota);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Returning from the catch still runs the finally block, so the cursor is closed on
            // the error path too.
            return aQuotas;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return aQuotas;

    }

    // 以结算日为界，得到when所在统计月的日期查询条件
    private static String getMonthDateWhere(Context context, String when) {
        // Builds a half-open range [first, second) covering the billing month that contains when.
        // The month starts on a day S read from PreferenceStore for the current SIM. With S = 15,
        // a when on day 10 of month M gives first = day 15 of M-1 and second = day 15 of M. A when
        // on day 20 of M gives day 15 of M to day 15 of M+1. A when on day 15 itself starts a new
        // month. SQLite's date() normalises both bounds to yyyy-MM-dd text before they are
        // compared with DATE.
        String where;
        PreferenceStore config=PreferenceStore.getInstance(context);
        String first, second;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = df.parse(when);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The start day always comes from the SIM that PreferenceStore reports as current, even
        // when the caller works on rows of another simId.
        int currentDay=config.readCurrentDayAccount(config.getCurrentSim());
        calendar.set(Calendar.DAY_OF_MONTH, currentDay);
        if (day < currentDay) {
            // 减一月
            calendar.add(Calendar.MONTH, -1);
        } 
        first = df.format(calendar.getTime());
        Log.d("PackageUsedInMonth", "first = " + first);
        // 加一月
        calendar.add(Calendar.MONTH, 1);
        second = df.format(calendar.getTime());
        Log.d("PackageUsedInMonth", "second = " + second);
        where = "DATE>=date('" + first + "')" + " AND "
                + "DATE<date('" + second + "')";
        return where;
    }

    public static ContentValues getPackageUsedInMonthContentValues(PackageQuota item, String date) {
        // Maps a quota to one row of the monthly table and stamps it with date. The int simId is
        // widened to long for the SIMID column. getPackageUsedTraffic reads these columns back,
        // except DATE.
        ContentValues values = new ContentValues();
        values.put("TYPE", item.type);
        values.put("NAME", item.name);
        values.put("USED", item.month_used);
        values.put("AMOUNT", item.month_amound);
        values.put("SIMID", (long) item.simId);
        values.put("DATE", date);
        return values;
    }

    public static PackageQuota getPackageUsedTraffic(Cursor cursor) {
        // Reads the current row into a new PackageQuota; a null cursor gives null. DATE is not
        // read, so the caller cannot tell which day within the month a quota was saved.
        PackageQuota quota = null;
        if (cursor != null) {
            quota = new PackageQuota();
            quota.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
            quota.name = cursor.getString(cursor.getColumnIndex("NAME"));
            quota.month_used = cursor.getLong(cursor.getColumnIndex("USED"));
            quota.month_amound = cursor.getLong(cursor.getColumnIndex("AMOUNT"));
            quota.simId = cursor.getInt(cursor.getColumnIndex("SIMID"));
        }
        return quota;
    }

    public static void refreshPackageUsedTrafficInMonth(Context context,
            ArrayList<PackageQuota> quotas, int simId) {
        // Replaces one SIM's quotas for the current billing month in one batch. It deletes every
        // row of that month with SIMID equal to the simId argument, then inserts each quota dated
        // today, using the first 10 characters of getCurrentDate. Each inserted row takes its
        // SIMID from quota.simId, not from the argument, so the two must agree for the month to
        // hold just the new rows. An empty list still runs the delete, which clears that SIM's
        // month.
        ContentResolver resolver = context.getContentResolver();
        String date = NetTrafficUtils.getCurrentDate().substring(0, 10);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int count = quotas.size();
        ops.add(ContentProviderOperation.newDelete(DbContract.PackageUseInMonth.contentUri)
                .withSelection(getMonthDateWhere(context, date) + " AND SIMID"
                        + "='" + simId + "'", null).build());
        for (int i = count - 1; i >= 0; i--) {
            ContentValues values = getPackageUsedInMonthContentValues(quotas.get(i), date);
            ops.add(ContentProviderOperation.newInsert(DbContract.PackageUseInMonth.contentUri)
                    .withValues(values).build());
        }

        try {
            resolver.applyBatch("com.valvalio.provider", ops);
        } catch (RemoteException e) {
            LogUtils.printThrowable(e);
        } catch (OperationApplicationException e) {
            LogUtils.printThrowable(e);
        }
    }

    public static void saveAboutPackageUsedTraffickInMonthData(Context context, int simId,
            int type, ContentValues values) {
        // Saves values for one SIM and type under today's date. It first checks whether such a row
        // exists, then updates it or inserts a new one. Any query exception is swallowed, which
        // leaves result false and so leads to an insert. On the update path, values is written as
        // given. On the insert path, a copy is made and DATE, SIMID and TYPE are added, so the new
        // row carries its full key.
        ContentResolver resolver = context.getContentResolver();
        String date = NetTrafficUtils.getCurrentDate().substring(0, 10);
        String where = "DATE='" + date + "' AND SIMID"
                + "='" + simId + "'" + " AND TYPE='" + type + "'";
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbContract.PackageUseInMonth.contentUri, null, where, null, null);
            if (cursor.getCount() != 0) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (result) {
            resolver.update(DbContract.PackageUseInMonth.contentUri, values, where, null);
        } else {
            // Copying keeps the caller's values unchanged by the added key columns.
            ContentValues itemValues = new ContentValues(values);
            itemValues.put("DATE", date);
            itemValues.put("SIMID", simId);
            itemValues.put("TYPE", type);
            resolver.insert(DbContract.PackageUseInMonth.contentUri, itemValues);
        }

    }

    public static void updateOrInsertPackageUsedTrafficInMonth(Context context,
            ArrayList<PackageQuota> list, String date) {
        // Writes each quota as an update or an insert, chosen per quota, unlike the per-date
        // choice used for app traffic. A quota counts as existing when any row in date's billing
        // month has its TYPE and SIMID. An update then rewrites every such row with the full
        // values, including DATE, so several matching rows all end up alike. An empty list returns
        // without a query.
        ContentResolver resolver = context.getContentResolver();
        int count = list.size();
        if (count == 0) {
            return;
        }
        // 给每一个查询条件分配内存
        String[] wheres = new String[count];
        for (int i = 0; i < wheres.length; i++) {
            PackageQuota quota = list.get(i);
            wheres[i] = "TYPE='" + quota.type + "'" + " AND "
                    + getMonthDateWhere(context, date) + " AND SIMID='"
                    + quota.simId + "'";
        }
        // 得到查询结果--上网流量是否已经存在的结果
        boolean[] results = queryExistence(context, wheres, DbContract.PackageUseInMonth.contentUri);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = count - 1; i >= 0; i--) {
            ContentValues values = getPackageUsedInMonthContentValues(list.get(i), date);
            // results and wheres share list's indexing, so results[i] and wheres[i] belong to
            // list.get(i) in either loop direction.
            if (results[i]) {
                ops.add(ContentProviderOperation.newUpdate(DbContract.PackageUseInMonth.contentUri)
                        .withValues(values).withSelection(wheres[i], null).build());
            } else {
                ops.add(ContentProviderOperation.newInsert(DbContract.PackageUseInMonth.contentUri)
                        .withValues(values).build());
            }
        }

        try {
            resolver.applyBatch("com.valvalio.provider", ops);
        } catch (RemoteException e) {
            LogUtils.printThrowable(e);
        } catch (OperationApplicationException e) {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * Runs one query per selection and sets result[i] to true when that query returns at least one
     * row. A null cursor or a failed query leaves the entry false, which callers treat as
     * "insert". Each index is independent, so the reverse loop order has no effect on the result.
     */
    private static boolean[] queryExistence(Context context, String[] wheres, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        boolean[] result = new boolean[wheres.length];
        for (int i = wheres.length - 1; i >= 0; i--) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, null, wheres[i], null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    result[i] = true;
                }
            } catch (Exception e) {
                LogUtils.printThrowable(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * 得到ID大于beginId的流量数据
     */
    public static List<NetTrafficData> getNetTrafficData(Context context, int beginId) {
        // Returns every row whose ID is greater than beginId, in ROWID order.
        // getTrafficDatasThisMonth(Context) passes -1, which includes rows with ID 0 and up.
        ContentResolver resolver = context.getContentResolver();
        List<NetTrafficData> _list = new ArrayList<NetTrafficData>();
        Cursor cursor = resolver.query(DbContract.NetTrafficData.contentUri, null,
                "ID>" + beginId, null, "ROWID ASC");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NetTrafficData item = getNetTrafficDataFromCursor(context, cursor);
                _list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return _list;
    }

    /**
     * 得到本月流量
     */
    public static List<NetTrafficData> getNetTrafficDataThisMonth(Context context, int simId) {
        // Reads the rows of one type for the current calendar month, not the billing month used
        // for quotas. The cursor is set to day 1 for the start, then moved one month ahead and set
        // to day 0. A lenient Calendar turns day 0 into the last day of the previous month, which
        // is the last day of the current month; in a 30-day month, end falls on day 30. Both
        // bounds are inclusive text comparisons on DATA.
        ContentResolver resolver = context.getContentResolver();
        List<NetTrafficData> _list = new ArrayList<NetTrafficData>();
        Calendar cal = new GregorianCalendar();
        String start, end;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        cal.set(Calendar.DAY_OF_MONTH, 1);
        start = df.format(cal.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 0);
        end = df.format(cal.getTime());

        // The simId is compared with TYPE, the column that holds the SparseArray key written by
        // updateOrInsertNetTrafficDataForDay.
        Cursor cursor = resolver.query(DbContract.NetTrafficData.contentUri, null,
                "DATA>='" + start + "'" + " AND "
                        + "DATA<='" + end + "' AND "
                        + "TYPE='" + simId + "'", null,
                "ROWID ASC");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NetTrafficData item = getNetTrafficDataFromCursor(context, cursor);
                _list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return _list;
    }

    public static NetTrafficData getNetTrafficDataFromCursor(Context context, Cursor cursor) {
        // Reads the current row into a NetTrafficData. The daily amount is TRAFFIC_UP plus
        // TRAFFIC_DOWN only; the _EXTRA columns are not included. The DATA text is parsed as
        // yyyy-MM-dd, so the generation time is midnight of that day in the default time zone, in
        // milliseconds.
        NetTrafficData item = null;
        if (cursor != null) {
            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
            item = new NetTrafficData();
            item.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            item.setOneDayNetTrafficData(cursor.getLong(cursor
                    .getColumnIndex("TRAFFIC_UP"))
                    + cursor.getLong(cursor.getColumnIndex("TRAFFIC_DOWN")));
            Date date = null;
            try {
                date = formate.parse(cursor.getString(cursor
                        .getColumnIndex("DATA")));
            } catch (ParseException e) {
                LogUtils.printThrowable(e);
            }
            item.setGenerationTime(date.getTime());
            item.setImsi(cursor.getString(cursor.getColumnIndex("IMSI")));
        }
        return item;
    }

    /**
     * 保存一天的流量数据
     */
    public static void updateOrInsertNetTrafficDataForDay(Context context, SparseArray<FlowRecord> data,
            String when) {
        // Saves one day of traffic, one row per SparseArray key, with the key stored in TYPE. When
        // takes only its first 10 characters as the date. As in updateOrInsertAppTrafficDayData,
        // the choice is made once per date: if any row exists for the date, every key takes the
        // update path, which selects on TYPE and DATA.
        Cursor cursor = null;
        int count;
        boolean result = false;
        String date = when.substring(0, 10);
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(DbContract.NetTrafficData.contentUri, null, "DATA='"
                    + date + "'", null, null);
            if (cursor.getCount() != 0) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        count = data.size();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = count - 1; i >= 0; i--) {
            FlowRecord item = data.valueAt(i);
            int type = data.keyAt(i);
            ContentValues values = new ContentValues();
            values.put("TYPE", type);
            values.put("IMSI", "");
            values.put("TRAFFIC_UP", item.up_flow[0]);
            values.put("TRAFFIC_UP_EXTRA", item.up_flow[1]);
            values.put("TRAFFIC_DOWN", item.down_flow[0]);
            values.put("TRAFFIC_DOWN_EXTRA", item.down_flow[1]);
            if (result) {
                ops.add(ContentProviderOperation.newUpdate(DbContract.NetTrafficData.contentUri)
                        .withValues(values).withSelection("TYPE='" + type
                                + "' AND DATA='" + date + "'", null)
                        .build());
            } else {
                // DATA is added only for inserts. Updates select on it and never rewrite it.
                values.put("DATA", date);
                ops.add(ContentProviderOperation.newInsert(DbContract.NetTrafficData.contentUri)
                        .withValues(values).build());
            }
        }
        try {
            resolver.applyBatch("com.valvalio.provider", ops);
        } catch (RemoteException e) {
            LogUtils.printThrowable(e);
        } catch (OperationApplicationException e) {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * 得到一个月内有流量数据的全部数据
     */
    public static List<TrafficData> getTrafficDatasThisMonth(Context context, int simId) {
        // Turns this month's rows for one type into chart points. Bytes are divided by 1048576f
        // and formatted to 2 places; for example, 3145728 bytes becomes 3.0. The label is
        // characters 5 to 10 of the yyyy-MM-dd date, which gives MM-dd. No rows give an empty
        // list.
        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
        List<NetTrafficData> items = getNetTrafficDataThisMonth(context, simId);
        List<TrafficData> datas = new ArrayList<TrafficData>();
        if (items != null && items.size() != 0) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                NetTrafficData item = items.get(i);
                // getGenerationTime is a millisecond count, and DateFormat.format(Object) accepts
                // a Number as milliseconds since the epoch.
                String date = formate.format(item.getGenerationTime());
                // 字节换算为MB
                datas.add(new TrafficData(CarrierUtil.getFloatFormate(
                        item.getOneDayNetTrafficData() / 1048576f, 2),
                        date.substring(5, 10)));
            }
        }
        return datas;
    }

    public static SparseArray<FlowRecord> getTrafficSpecificDay(Context context, String when) {
        // Reads back what updateOrInsertNetTrafficDataForDay stored for one date into a
        // SparseArray keyed by TYPE, filling both elements of each flow array. If two rows share a
        // TYPE, SparseArray.put keeps the later one in ROWID order. No rows or any exception give
        // an empty array.
        String date = when.substring(0, 10);
        SparseArray<FlowRecord> items = new SparseArray<FlowRecord>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {

            cursor = resolver.query(DbContract.NetTrafficData.contentUri, null, "DATA='"
                    + date + "'", null, "ROWID ASC");
            if (cursor == null || cursor.getCount() == 0) {
                // Returning inside the try still runs the finally block, which closes a non-null
                // cursor.
                return items;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FlowRecord item = new FlowRecord();
                item.up_flow[0] = cursor.getLong(cursor.getColumnIndex("TRAFFIC_UP"));
                item.up_flow[1] = cursor.getLong(cursor
                        .getColumnIndex("TRAFFIC_UP_EXTRA"));
                item.down_flow[0] = cursor.getLong(cursor
                        .getColumnIndex("TRAFFIC_DOWN"));
                item.down_flow[1] = cursor.getLong(cursor
                        .getColumnIndex("TRAFFIC_DOWN_EXTRA"));
                items.put(cursor.getInt(cursor.getColumnIndex("TYPE")), item);
                cursor.moveToNext();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * 插入一个过传文件信息
     */
    public static void insertQuickFileMessage(Context context, ItemHistory item) {
        // ID is not supplied, so the provider assigns it. The returned Uri is discarded, so the
        // caller learns the new id only by reading the history back.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("RECEIVER", item.receiver);
        values.put("NAME", item.name);
        values.put("DATE", item.date);
        values.put("SENDER", item.sender);
        values.put("FILEPATH", item.filePath);
        values.put("SIZE", item.size);
        values.put("TYPE", item.type);
        values.put("REMARK", item.remark);
        resolver.insert(DbContract.QuickFile.contentUri, values);
    }

    /**
     * 删除一个过传文件历史消息
     */
    public static boolean deleteQuickFileMessage(Context context, int id) {
        // Deletes the history entry with this ID and returns true when a row was removed.
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.delete(DbContract.QuickFile.contentUri, "ID"
                + "='" + id + "'", null);
        return result > 0 ? true : false;
    }
    
    public static List<ItemHistory> getItemHistory(Context context) {
        // Lists all transfer history in ROWID order, one ItemHistory per row via
        // getItemHistoryByCursor.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DbContract.QuickFile.contentUri, null, "", null,
                "ROWID ASC");
        List<ItemHistory> list = new ArrayList<ItemHistory>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemHistory item = getItemHistoryByCursor(cursor);
                list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public static ItemHistory getItemHistoryByCursor(Cursor cursor) {
        // Reads the current row, including the generated ID that deleteQuickFileMessage needs; a
        // null cursor gives null.
        ItemHistory item = null;
        if (cursor != null) {
            item = new ItemHistory();
            item.id = cursor.getInt(cursor.getColumnIndex("ID"));
            item.name = cursor.getString(cursor.getColumnIndex("NAME"));
            item.filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
            item.receiver = cursor.getString(cursor.getColumnIndex("RECEIVER"));
            item.sender = cursor.getString(cursor.getColumnIndex("SENDER"));
            item.type = cursor.getString(cursor.getColumnIndex("TYPE"));
            item.date = cursor.getString(cursor.getColumnIndex("DATE"));
            item.size = cursor.getLong(cursor.getColumnIndex("SIZE"));
            item.remark = cursor.getString(cursor.getColumnIndex("REMARK"));
        }
        return item;
    }

    /**
     * 得到一个推送消息
     */
    public static PushMessage getPushMessageByCursor(Cursor cursor) {
        // Column names here, including DOWNLOATSTATUS, must match those written by
        // getPushMessageContentValues exactly, since lookups go by name.
        PushMessage item = null;
        if (cursor != null) {
            item = new PushMessage();
            item.id = cursor.getInt(cursor.getColumnIndex("ID"));
            item.fileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
            item.filePath = cursor.getString(cursor.getColumnIndex("FILEPATH"));
            item.title = cursor.getString(cursor.getColumnIndex("TITLE"));
            item.url = cursor.getString(cursor.getColumnIndex("URL"));
            item.downloadBytes = cursor.getLong(cursor
                    .getColumnIndex("DOWNLOADBYTES"));
            item.totalBytes = cursor
                    .getLong(cursor.getColumnIndex("TOTALBYTES"));
            item.downloadStatus = cursor.getInt(cursor
                    .getColumnIndex("DOWNLOATSTATUS"));
            item.des = cursor.getString(cursor.getColumnIndex("DES"));
            item.action = cursor.getInt(cursor.getColumnIndex("ACTION"));
            item.href = cursor.getString(cursor.getColumnIndex("HREF"));
            item.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
            item.param = cursor.getString(cursor.getColumnIndex("PARAM"));
            item.read = cursor.getInt(cursor.getColumnIndex("READ"));
        }
        return item;
    }

    /**
     * 保存一个推送消息
     */
    public static void insertPushMessage(Context context, PushMessage item) {
        // Inserts with the values from getPushMessageContentValues. A message with id 0 or above
        // is stored under that id, and a negative one gets a new id from SQLite.
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(DbContract.PushMessage.contentUri, getPushMessageContentValues(context, item));
    }

    public static ContentValues getPushMessageContentValues(Context context, PushMessage item) {
        // Shared by the insert and update paths. On update, the ID written equals the id in the
        // selection, so the row keeps its ID.
        ContentValues values = new ContentValues();
        // A new message (id below 0) gets its ID from SQLite.
        if (item.id >= 0) values.put("ID", item.id);
        values.put("FILENAME", item.fileName);
        values.put("FILEPATH", item.filePath);
        values.put("DOWNLOADBYTES", item.downloadBytes);
        values.put("DOWNLOATSTATUS", item.downloadStatus);
        values.put("TOTALBYTES", item.totalBytes);
        values.put("DES", item.des);
        values.put("TITLE", item.title);
        values.put("URL", item.url);
        values.put("ACTION", item.action);
        values.put("HREF", item.href);
        values.put("PARAM", item.param);
        values.put("TYPE", item.type);
        values.put("READ", item.read);
        return values;
    }

    /**
     * 得到所有推送消息
     */
    public static List<PushMessage> getPushMessage(Context context) {
        // Returns every stored push message in ROWID order.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DbContract.PushMessage.contentUri, null, "", null,
                "ROWID ASC");
        List<PushMessage> list = new ArrayList<PushMessage>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PushMessage item = getPushMessageByCursor(cursor);
                list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * 通过ID去的一个信息
     */
    public static PushMessage getPushMessage(Context context, int id) {
        // A negative id returns null without a query. Otherwise the first row with that ID is
        // returned, and the cursor is closed on both the found and not-found paths.
        if (id >= 0) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DbContract.PushMessage.contentUri, null,
                    "ID='" + id + "'", null, "ROWID ASC");
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                PushMessage message = getPushMessageByCursor(cursor);
                cursor.close();
                return message;
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * A negative id returns false without touching the database. Otherwise the method returns true
     * when a row with that ID was removed.
     */
    public static boolean deletePushMessageById(Context context, int id) {
        if (id >= 0) {
            ContentResolver resolver = context.getContentResolver();
            int result = resolver.delete(DbContract.PushMessage.contentUri,
                    "ID='" + id + "'", null);
            return result > 0 ? true : false;
        }
        return false;
    }

    /**
     * An id of 0 or above updates the row with that ID, and a negative id inserts a new row. The
     * method returns false on every path, including a null message, so its result carries no
     * success information.
     */
    public static boolean updateOrInsertPushMessage(Context context, PushMessage message) {
        if (message != null) {
            ContentResolver resolver = context.getContentResolver();
            if (message.id >= 0) {
                resolver.update(DbContract.PushMessage.contentUri,
                        getPushMessageContentValues(context, message), "ID"
                                + "='" + message.id + "'", null);
            } else {
                insertPushMessage(context, message);
            }
            return false;
        }
        return false;
    }

    /**
     * 得到一个月内有流量数据的全部数据
     */
    public static List<TrafficData> getTrafficDatasThisMonth(Context context) {
        // Reads every row with ID above -1 and keeps those whose generation time, formatted as
        // yyyy-MM-dd HH:mm:ss, starts with the same 7 characters as getCurrentDate, meaning the
        // same yyyy-MM when that string starts in that form. Unlike the simId overload, this does
        // no type filter, so rows of every type appear, one point per row. Labels are characters 5
        // to 10 of the formatted time, which gives MM-dd.
        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String today = NetTrafficUtils.getCurrentDate().substring(0, 7);
        List<NetTrafficData> items = getNetTrafficData(context, -1);
        List<TrafficData> datas = new ArrayList<TrafficData>();
        if (items != null && items.size() != 0) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                NetTrafficData item = items.get(i);
                String date = formate.format(item.getGenerationTime());
                if (date.substring(0, 7).equals(today)) {
                    // 字节换算为MB
                    datas.add(new TrafficData(CarrierUtil.getFloatFormate(
                            item.getOneDayNetTrafficData() / 1048576f, 2),
                            date.substring(5, 10)));
                }
            }
        }
        return datas;
    }

    /**
     * 从游标读取一个发现内容
     */
    public static DiscoveryItem getDiscoveryItemByCursor(Cursor cursor) {
        // Reads the current row into a DiscoveryItem through its setters; the columns mirror
        // getDiscoveryItemContentValues. A null cursor gives null.
        DiscoveryItem item = null;
        if (cursor != null) {
            item = new DiscoveryItem();

            item.setCatalog(cursor.getInt(cursor.getColumnIndex("CATALOG")));
            item.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
            item.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            item.setIconUrl(cursor.getString(cursor.getColumnIndex("ICON_URL")));
            item.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            item.setPicUrl(cursor.getString(cursor.getColumnIndex("PIC_URL")));
            item.setTargetUrl(cursor.getString(cursor.getColumnIndex("TARGET_URL")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
            item.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));

        }
        return item;
    }

    /**
     * 保存一个发现内容
     */
    public static void insertDiscoveryItem(Context context, DiscoveryItem item) {
        // Inserts the item with its own ID, which getDiscoveryItemContentValues always writes.
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(DbContract.Find.contentUri, getDiscoveryItemContentValues(context, item));
    }

    public static ContentValues getDiscoveryItemContentValues(Context context, DiscoveryItem item) {
        // Unlike the push-message and SMS-log mappers, ID is always written. A negative id passed
        // to insertDiscoveryItem is therefore stored as that negative value rather than left to
        // SQLite.
        ContentValues values = new ContentValues();

        values.put("ID", item.getId());
        values.put("CATALOG", item.getCatalog());
        values.put("DATE", item.getDate());
        values.put("DESCRIPTION", item.getDescription());
        values.put("ICON_URL", item.getIconUrl());
        values.put("NAME", item.getName());
        values.put("PIC_URL", item.getPicUrl());
        values.put("TARGET_URL", item.getTargetUrl());
        values.put("TITLE", item.getTitle());
        values.put("TYPE", item.getType());
        return values;
    }

    /**
     * 得到所有的发现内容
     */
    public static List<DiscoveryItem> getAllDiscoveryItems(Context context) {

        ContentResolver resolver = context.getContentResolver();
        // No sort order is given, so rows come in whatever order the provider returns by default.
        Cursor cursor = resolver.query(DbContract.Find.contentUri, null, "", null, null);
        List<DiscoveryItem> list = new ArrayList<DiscoveryItem>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DiscoveryItem item = getDiscoveryItemByCursor(cursor);
                list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public static List<DiscoveryItem> getDiscoveryItems(Context context, int pageNum, int pageSize) {
        // pageNum counts from 0. The limit clause is appended to the sort string, so the provider
        // must place that string at the end of its SQL. For example, pageNum 2 and pageSize 10
        // give begin 20 and "ROWID DESC limit 20,10": rows 21 to 30 counted from the newest.
        ContentResolver resolver = context.getContentResolver();  
        int begin = pageNum * pageSize ;
        // limit 偏移量,条数
        String sql = "limit " + begin + "," + pageSize ;
        Cursor cursor = resolver.query(DbContract.Find.contentUri, null, null, null, "ROWID DESC " + sql);
        List<DiscoveryItem> list = new ArrayList<DiscoveryItem>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DiscoveryItem item = getDiscoveryItemByCursor(cursor);
                list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public static boolean deleteAllDiscoveryItems(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection removes every row. The method returns false when the table was already
        // empty.
        int result = resolver.delete(DbContract.Find.contentUri, null, null);
        return result > 0 ? true : false;
    }

    public static boolean updateOrInsertDiscoveryItem(Context context, DiscoveryItem item) {
        // Updates the row with the item's ID when it is 0 or above, otherwise inserts. A null item
        // does nothing. The method returns false on every path.
        if (item != null) {
            ContentResolver resolver = context.getContentResolver();
            if (item.getId() >= 0) {
                resolver.update(DbContract.Find.contentUri,
                        getDiscoveryItemContentValues(context, item), "ID='"
                                + item.getId() + "'", null);
            } else {
                insertDiscoveryItem(context, item);
            }
        }
        return false;
    }

    /**
     * 日志短信相关
     */
    public static LogSmsItem getLogSmsItemByCursor(Cursor cursor) {

        // Reads the current row into a LogSmsItem, including its ID; a null cursor gives null.
        LogSmsItem item = null;
        if (cursor != null) {
            item = new LogSmsItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            item.setBusinessBrand(cursor.getString(cursor
                    .getColumnIndex("BUSINESS_BRAND")));
            item.setCommand(cursor.getString(cursor.getColumnIndex("COMMAND")));
            item.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
            item.setOperators(cursor.getString(cursor.getColumnIndex("OPERATORS")));
            item.setProvinceCode(cursor.getString(cursor
                    .getColumnIndex("PROVINCE_CODE")));
            item.setSms(cursor.getString(cursor.getColumnIndex("SMS")));
            item.setTemplate(cursor.getString(cursor.getColumnIndex("TEMPLATE")));
            item.setResultData(cursor.getString(cursor.getColumnIndex("RESULT_DATA")));
            item.setResult(cursor.getInt(cursor.getColumnIndex("RESULT")));
        }
        return item;
    }

    /**
     * 保存一个日志短信
     */
    public static void insertLogSmsItem(Context context, LogSmsItem item) {
        // Inserts one SMS log row. A negative id leaves the ID to SQLite, as the mapper skips it.
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(DbContract.LogSms.contentUri, getLogSmsContentValues(context, item));
    }

    private static ContentValues getLogSmsContentValues(Context context, LogSmsItem item) {
        // Used for both insert and update. On update, the ID written equals the one in the
        // selection.
        ContentValues values = new ContentValues();

        // A new log (id below 0) gets its ID from SQLite.
        if (item.getId() >= 0) values.put("ID", item.getId());
        values.put("BUSINESS_BRAND", item.getBusinessBrand());
        values.put("COMMAND", item.getCommand());
        values.put("DATE", item.getDate());
        values.put("OPERATORS", item.getOperators());
        values.put("PROVINCE_CODE", item.getProvinceCode());
        values.put("SMS", item.getSms());
        values.put("TEMPLATE", item.getTemplate());
        values.put("RESULT_DATA", item.getResultData());
        values.put("RESULT", item.getResult());
        return values;
    }

    /**
     * 得到所有的日志短信
     */
    public static List<LogSmsItem> getLogSmsItems(Context context) {

        ContentResolver resolver = context.getContentResolver();
        // Returns all SMS log rows in the provider's default order, since no sort is given.
        Cursor cursor = resolver.query(DbContract.LogSms.contentUri, null, "", null, null);
        List<LogSmsItem> list = new ArrayList<LogSmsItem>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LogSmsItem item = getLogSmsItemByCursor(cursor);
                list.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public static boolean deleteAllLogSmsItems(Context context) {
        // Removes every SMS log row and returns true when at least one existed.
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.delete(DbContract.LogSms.contentUri, null, null);
        return result > 0 ? true : false;
    }

    public static boolean updateOrInsertLogSmsItem(Context context, LogSmsItem item) {
        // An id of 0 or above updates the row with that ID, and a negative id inserts through
        // insertLogSmsItem. A null item does nothing. The method returns false on every path.
        if (item != null) {
            ContentResolver resolver = context.getContentResolver();
            if (item.getId() >= 0) {
                resolver.update(DbContract.LogSms.contentUri,
                        getLogSmsContentValues(context, item), "ID='"
                                + item.getId() + "'", null);
            } else {
                insertLogSmsItem(context, item);
            }
        }
        return false;
    }
}
