/*
 * Static helpers that move rows between a content provider's tables and in-memory objects: per-app
 * traffic counters, download tasks, downloaded-app records, daily traffic totals and file-transfer
 * history. Readers query a table URI sorted by ROWID ascending, walk the cursor from the first row
 * to after-last, turn each row into an object through a matching ...ByCursor method, then close
 * the cursor. Writers build ContentValues through a matching ...ContentValues method and insert,
 * update or delete by a key column. Replace-all and two-table changes are sent as one applyBatch
 * call to the provider authority. A download's task id links the DownLoad and AppDownLoad tables,
 * and insertAppDownLoad writes nothing while a record's task id is still -1.
 */
package com.valvalio.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.valvalio.data.AppInfo2;
import unnamed.ItemHistory;
import com.valvalio.data.NetTrafficData;
import com.valvalio.data.SIMCardInfo;
import unnamed.LogUtils;
import com.valvalio.download.DownLoadTask;
import com.valvalio.download.DownLoadUtils;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBUtils
{
    /** TAG */
    private static final String TAG = "DBUtils";

    /**
     * Private so the class is used only through its static methods.
     */
    private DBUtils()
    {
    }

    /**
     * 赋值
     */
    public static void assignmentAppTrafficData(ContentResolver resolver,
            List<AppTraffic> record, List<AppTraffic> base)
    {
        // Each row carries both the recorded counters and the base counters for one app, so a
        // single pass fills both lists.
        Cursor cursor = resolver.query(DBTable.AppTrafficTable.CONTENT_URI, null, null, null,
                "ROWID ASC");
        // An empty table means nothing has been saved yet, so the else branch seeds it from the
        // in-memory lists instead of reading from it.
        if (cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // The same row is decoded twice, once as recorded counters and once as base
                // counters. Both objects share the uid, package name, limits and prompt flags.
                AppTraffic recordTraffic = getAppTrafficByCursor(cursor, false);
                AppTraffic baseTraffic = getAppTrafficByCursor(cursor, true);
                // indexOf matches a stored row to a list entry through AppTraffic.equals. Rows for
                // apps not in the list are ignored, and list entries with no row keep their
                // current values.
                int indexRecord = record.indexOf(recordTraffic);
                if (-1 != indexRecord)
                {
                    // Replacing in place keeps the list order, so record and base stay paired by
                    // index, which is how updateAppTrafficData reads them.
                    record.set(indexRecord, recordTraffic);
                }

                int indexBase = base.indexOf(baseTraffic);
                if (-1 != indexBase)
                {
                    base.set(indexBase, baseTraffic);
                }
                cursor.moveToNext();
            }
        }
        else
        {
            // Seeds the empty table with the current lists; this is the only path on which this
            // method writes.
            updateAppTrafficData(resolver, record, base);
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }

    }

    /**
     * 更新
     */
    public static void updateAppTrafficData(ContentResolver resolver,
            List<AppTraffic> record, List<AppTraffic> base)
    {
        // record and base are read at the same index, so base must be at least as long as record.
        int size = record.size();
        // An empty record list leaves the table untouched instead of clearing it.
        if (size == 0)
        {
            return;
        }
        ContentValues[] values = new ContentValues[size];
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A delete with a null selection queued first removes every row, so after the batch the
        // table holds exactly the list contents.
        ops.add(ContentProviderOperation.newDelete(DBTable.AppTrafficTable.CONTENT_URI)
                .withSelection(null, null).build());

        // The loop runs from the last index down, so for three entries the batch is delete, insert
        // 2, insert 1, insert 0. Table order therefore differs from list order, which
        // assignmentAppTrafficData tolerates because it matches rows with indexOf, not by
        // position.
        for (int i = size - 1; i >= 0; i--)
        {
            values[i] = getAppTrafficContentValues(record.get(i), base.get(i));
            ops.add(ContentProviderOperation.newInsert(DBTable.AppTrafficTable.CONTENT_URI)
                    .withValues(values[i]).build());
        }
        try
        {
            // Failures are logged and swallowed, so callers get no signal whether the replace took
            // effect.
            resolver.applyBatch("com.valvalio.provider", ops);
        }
        catch (RemoteException e)
        {
            LogUtils.printThrowable(e);
        }
        catch (OperationApplicationException e)
        {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * 由游标获取AppTraffic
     * 
     * @param isBase
     *            true 读取基准流量，false 读取记录流量
     */
    public static AppTraffic getAppTrafficByCursor(Cursor cursor, boolean isBase)
    {
        // Returns null only for a null cursor. The cursor must already be positioned on a row.
        AppTraffic appTraffic = null;
        if (cursor != null)
        {
            appTraffic = new AppTraffic();
            // _ID holds the uid, which is the key settingPromptForApp updates by.
            appTraffic.uid = cursor.getInt(cursor.getColumnIndex("_ID"));
            appTraffic.packageName = cursor.getString(cursor.getColumnIndex("PACKAGENAME"));
            // Slot 0 maps to the plain columns and slot 1 to the _EXTRA columns, the same split
            // settingPromptForApp makes for simId 0 versus any other id.
            appTraffic.limit[0] = cursor.getLong(cursor.getColumnIndex("TRAFFIC_NOTIF"));
            appTraffic.limit[1] = cursor.getLong(cursor.getColumnIndex("TRAFFIC_NOTIF_EXTRA"));

            appTraffic.promptOver[0] = cursor.getInt(cursor.getColumnIndex("TRAFFIC_NOTIF_OVER"));
            appTraffic.promptOver[1] = cursor.getInt(cursor.getColumnIndex("TRAFFIC_NOTIF_OVER_EXTRA"));

            // Base rows keep only slot 0 counters; slot 1 of mobileRecord and hide_mobileRecord
            // keeps whatever a new AppTraffic starts with.
            if (isBase)
            {
                appTraffic.mobileRecord.up_flow[0] = cursor.getLong(cursor.getColumnIndex("BASE_UPFLOW"));
                appTraffic.mobileRecord.down_flow[0] = cursor.getLong(cursor.getColumnIndex("BASE_DOWNFLOW"));
                appTraffic.hide_mobileRecord.up_flow[0] = cursor.getLong(cursor.getColumnIndex("BASE_HIDE_UPFLOW"));
                appTraffic.hide_mobileRecord.down_flow[0] = cursor.getLong(cursor.getColumnIndex("BASE_HIDE_DOWNFLOW"));
            }
            else
            {
                appTraffic.mobileRecord.up_flow[0] = cursor.getLong(cursor.getColumnIndex("UPFLOW"));
                appTraffic.mobileRecord.down_flow[0] = cursor.getLong(cursor.getColumnIndex("DOWNFLOW"));
                appTraffic.mobileRecord.up_flow[1] = cursor.getLong(cursor.getColumnIndex("UPFLOW_EXTRA"));
                appTraffic.mobileRecord.down_flow[1] = cursor.getLong(cursor.getColumnIndex("DOWNFLOW_EXTRA"));
                appTraffic.hide_mobileRecord.up_flow[0] = cursor.getLong(cursor.getColumnIndex("HIDE_UPFLOW"));
                appTraffic.hide_mobileRecord.down_flow[0] = cursor.getLong(cursor.getColumnIndex("HIDE_DOWNFLOW"));
                appTraffic.hide_mobileRecord.up_flow[1] = cursor.getLong(cursor.getColumnIndex("HIDE_UPFLOW_EXTRA"));
                appTraffic.hide_mobileRecord.down_flow[1] = cursor.getLong(cursor.getColumnIndex("HIDE_DOWNFLOW_EXTRA"));
            }
        }
        return appTraffic;
    }

    /**
     * 生成contentValues
     */
    public static ContentValues getAppTrafficContentValues(AppTraffic record, AppTraffic base)
    {
        ContentValues values = new ContentValues();
        // Any exception, such as a null argument or a too-short array, is logged and the values
        // filled so far are returned, so a caller can insert a row that lacks later columns.
        try
        {
            values.put("_ID", record.uid);
            values.put("PACKAGENAME", record.packageName);

            values.put("TRAFFIC_NOTIF", record.limit[0]);
            values.put("TRAFFIC_NOTIF_EXTRA", record.limit[1]);

            values.put("TRAFFIC_NOTIF_OVER", record.promptOver[0]);
            values.put("TRAFFIC_NOTIF_OVER_EXTRA", record.promptOver[1]);

            values.put("UPFLOW", record.mobileRecord.up_flow[0]);
            values.put("DOWNFLOW", record.mobileRecord.down_flow[0]);
            values.put("UPFLOW_EXTRA", record.mobileRecord.up_flow[1]);
            values.put("DOWNFLOW_EXTRA", record.mobileRecord.down_flow[1]);

            values.put("HIDE_UPFLOW", record.hide_mobileRecord.up_flow[0]);
            values.put("HIDE_DOWNFLOW", record.hide_mobileRecord.down_flow[0]);
            values.put("HIDE_UPFLOW_EXTRA", record.hide_mobileRecord.up_flow[1]);
            values.put("HIDE_DOWNFLOW_EXTRA", record.hide_mobileRecord.down_flow[1]);

            // Only slot 0 of base is written, mirroring the base branch of getAppTrafficByCursor.
            // Identity, limits and prompt flags come from record alone.
            values.put("BASE_UPFLOW", base.mobileRecord.up_flow[0]);
            values.put("BASE_DOWNFLOW", base.mobileRecord.down_flow[0]);

            values.put("BASE_HIDE_UPFLOW", base.hide_mobileRecord.up_flow[0]);
            values.put("BASE_HIDE_DOWNFLOW", base.hide_mobileRecord.down_flow[0]);
        }
        catch (Exception e)
        {
            LogUtils.printThrowable(e);
        }
        return values;
    }

    /**
     * String.valueOf turns a null packageName into the text "null", so a null argument matches
     * only rows holding that text instead of throwing.
     */
    public static boolean deleteAppTrafficByName(ContentResolver resolver, String packageName)
    {
        int count = resolver
                .delete(DBTable.AppTrafficTable.CONTENT_URI, "PACKAGENAME=?",
                        new String[] { String.valueOf(packageName) });
        return count > 0;
    }

    /**
     * 插入
     */
    public static boolean insertAppTrafficByName(ContentResolver resolver, AppTraffic record,
            AppTraffic base)
    {
        // Plain insert with no delete first; callers that replace an app's row can remove the old
        // one with deleteAppTrafficByName.
        ContentValues values = getAppTrafficContentValues(record, base);
        Uri uri = resolver.insert(DBTable.AppTrafficTable.CONTENT_URI, values);
        return uri != null;
    }

    /**
     * 程序流量超限提示
     */
    public static boolean settingPromptForApp(ContentResolver resolver, int uid, long threshold,
            int simId)
    {
        ContentValues values = new ContentValues();
        // simId 0 selects the primary columns; every other value, such as 1 or a negative id,
        // selects the _EXTRA columns.
        if (simId == 0)
        {
            values.put("TRAFFIC_NOTIF", threshold);
            // The matching over flag is cleared to 0 together with the new threshold.
            values.put("TRAFFIC_NOTIF_OVER", 0);
        }
        else
        {
            values.put("TRAFFIC_NOTIF_EXTRA", threshold);
            values.put("TRAFFIC_NOTIF_OVER_EXTRA", 0);
        }

        // The row is matched by _ID, which holds the uid. False means no row exists for that uid,
        // and nothing is inserted in that case.
        int count = resolver.update(
                DBTable.AppTrafficTable.CONTENT_URI,
                values,
                "_ID='" + uid + "'", null);
        return count > 0;
    }

    /**
     * 从游标读取AppInfo2
     */
    public static AppInfo2 getAppInfo2ByCursor(Cursor cursor)
    {
        // Null is returned for a null cursor, or when decoding the APPINFO blob throws IOException
        // or ClassNotFoundException.
        AppInfo2 appInfo2 = null;
        if (cursor != null)
        {
            try
            {
                // The whole AppInfo2 is stored serialized in APPINFO. TASK_ID sits in its own
                // column and is copied over the decoded value, so the column wins if the two
                // differ.
                appInfo2 = (AppInfo2) DownLoadUtils.ByteArrayToObject(cursor.getBlob(cursor
                        .getColumnIndex("APPINFO")));
                appInfo2.setTaskId(cursor.getInt(cursor.getColumnIndex("TASK_ID")));
            }
            catch (IOException e)
            {
                LogUtils.printThrowable(e);
            }
            catch (ClassNotFoundException e)
            {
                LogUtils.printThrowable(e);
            }
        }
        return appInfo2;

    }

    /**
     * 获取AppInfo2生成的ContentValues
     */
    public static ContentValues getAppInfo2ContentValues(AppInfo2 appInfo2)
    {
        // The object is stored serialized and also as separate PACKAGENAME and VERSION columns;
        // appDownLoadIsReload filters on those plain columns. On an exception the values filled so
        // far are returned.
        ContentValues values = new ContentValues();
        try
        {
            values.put("TASK_ID", appInfo2.getTaskId());
            values.put("APPINFO", DownLoadUtils.ObjectToByteArray(appInfo2));
            values.put("PACKAGENAME", appInfo2.getAppPackageName());
            values.put("VERSION", appInfo2.getAppVersion());
        }
        catch (Exception e)
        {
            LogUtils.printThrowable(e);
        }
        return values;
    }

    /**
     * 获取下载集合
     */
    public static Cursor getDownLoadTaskCursor(ContentResolver resolver)
    {
        // The cursor is handed to the caller still open, and the caller must close it, as
        // getDownloadMap does.
        Cursor cursor = resolver.query(DBTable.DownLoadTable.CONTENT_URI, null, "", null,
                "ROWID ASC");
        return cursor;
    }

    /**
     * 由游标读取下载任务
     */
    public static DownLoadTask getDownloadTaskByCursor(Cursor cursor)
    {
        // Expects a positioned cursor and returns null only for a null cursor.
        DownLoadTask task = null;
        if (cursor != null)
        {
            task = new DownLoadTask();
            // TASK_ID is the row id that insertTask takes from the insert URI.
            task.mTaskId = cursor.getInt(cursor.getColumnIndex("TASK_ID"));
            task.mName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
            task.mMiniType = cursor.getString(cursor.getColumnIndex("MINITYPE"));
            task.mPath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
            task.mUrl = cursor.getString(cursor.getColumnIndex("URL"));
            task.mTotalBytes = cursor.getLong(cursor.getColumnIndex("TOTAL_BYTE"));
            task.mCurrentBytes = cursor.getLong(cursor.getColumnIndex("CURRENT_BYTE"));
            task.mState = cursor.getInt(cursor.getColumnIndex("STATE"));
            task.mNetType = cursor.getInt(cursor.getColumnIndex("NETTYPE"));
        }
        return task;
    }

    /**
     * 取下载集合
     */
    public static HashMap<Integer, DownLoadTask> getDownloadMap(ContentResolver resolver)
    {
        Cursor cursor = getDownLoadTaskCursor(resolver);
        HashMap<Integer, DownLoadTask> downloads = new HashMap<Integer, DownLoadTask>();
        // A null or empty cursor yields an empty map, never null.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                DownLoadTask task = getDownloadTaskByCursor(cursor);
                // 状态1的任务改为状态2
                if (task.mState == DownLoadTask.State.OnStart)
                {
                    task.mState = DownLoadTask.State.OnPause;
                }
                // Keyed by task id, so if two rows shared a TASK_ID, the later row in ROWID order
                // would replace the earlier one.
                downloads.put(task.mTaskId, task);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return downloads;
    }

    /**
     * 生成ContentValues
     */
    public static ContentValues getDownloadTaskContentValues(DownLoadTask task)
    {
        // TASK_ID is left out, so an update never changes a task's key, and insertTask takes the
        // new id from the returned URI.
        ContentValues values = new ContentValues();
        try
        {
            values.put("MINITYPE", task.mMiniType);
            values.put("FILE_NAME", task.mName);
            values.put("FILE_PATH", task.mPath);
            values.put("TOTAL_BYTE", task.mTotalBytes);
            values.put("CURRENT_BYTE", task.mCurrentBytes);
            values.put("URL", task.mUrl);
            values.put("STATE", task.mState);
            values.put("NETTYPE", task.mNetType);
        }
        catch (Exception e)
        {
            LogUtils.printThrowable(e);
        }
        return values;

    }

    /**
     * 写入数据库
     */
    public static boolean updateDownloadTask(ContentResolver resolver, DownLoadTask task)
    {
        ContentValues values = getDownloadTaskContentValues(task);
        // Matched by the task's current mTaskId. Returns false when no row has that id, for
        // example while it is still -1 after a failed insert.
        int count = resolver.update(
                DBTable.DownLoadTable.CONTENT_URI,
                values,
                "TASK_ID='" + task.mTaskId + "'", null);
        return count > 0;
    }

    /**
     * 插入 并得到表的ROW_ID
     */
    public static int insertTask(ContentResolver resolver, DownLoadTask task)
    {
        ContentValues value = getDownloadTaskContentValues(task);
        // On success the new row id is the last path segment of the returned URI, read with
        // ContentUris.parseId.
        Uri uri = resolver.insert(DBTable.DownLoadTable.CONTENT_URI, value);
        // -1 marks a failed insert. It is also written back into the task, so later calls that
        // check the id can tell.
        int id = -1;
        if (uri != null)
        {
            // The long row id is narrowed to int, so an id above Integer.MAX_VALUE would wrap.
            id = (int) ContentUris.parseId(uri);
        }
        task.mTaskId = id;
        return id;
    }

    /**
     * 插入AppDownLoad表
     */
    public static boolean insertAppDownLoad(ContentResolver resolver, AppInfo2 appInfo2)
    {
        boolean isSuccessfully = false;
        // A task id of -1 means no DownLoad row backs this app, so nothing is inserted and false
        // is returned.
        if (appInfo2.getTaskId() != -1)
        {
            ContentValues values = getAppInfo2ContentValues(appInfo2);
            Uri uri = resolver.insert(DBTable.AppDownLoadTable.CONTENT_URI, values);
            if (uri != null)
            {
                isSuccessfully = true;
            }
        }
        return isSuccessfully;
    }

    /**
     * 删除DownLoad表和AppDownLoad表中taskId对应的记录
     */
    public static boolean deleteAppDownLoadTask(ContentResolver resolver, long taskId)
    {
        // Both deletes go in one batch, so the DownLoad row and its AppDownLoad row are removed in
        // a single call. Missing rows are not an error, so true only means the batch ran without
        // an exception.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(DBTable.DownLoadTable.CONTENT_URI)
                .withSelection("TASK_ID='" + taskId + "'", null)
                .build());
        ops.add(ContentProviderOperation.newDelete(DBTable.AppDownLoadTable.CONTENT_URI)
                .withSelection("TASK_ID='" + taskId + "'", null)
                .build());
        try
        {
            resolver.applyBatch("com.valvalio.provider", ops);
            return true;
        }
        catch (RemoteException e)
        {
            LogUtils.printThrowable(e);
        }
        catch (OperationApplicationException e)
        {
            LogUtils.printThrowable(e);
        }
        return false;
    }

    /**
     * 删除下载
     */
    public static boolean deleteDownLoad(ContentResolver resolver, long taskId)
    {
        // Removes only the DownLoad row; deleteAppDownLoadTask removes both tables' rows.
        int count = resolver.delete(DBTable.DownLoadTable.CONTENT_URI,
                "TASK_ID='" + taskId + "'", null);
        return count > 0;
    }

    /**
     * 删除AppDownLoad
     */
    public static boolean deleteAppDownLoad(ContentResolver resolver, long taskId)
    {
        // Removes only the AppDownLoad row and leaves any DownLoad row with the same task id.
        int count = resolver.delete(DBTable.AppDownLoadTable.CONTENT_URI,
                "TASK_ID='" + taskId + "'", null);

        return count > 0;
    }

    /**
     * 该app是否是下载的
     */
    public static DownLoadTask appDownLoadIsReload(ContentResolver resolver, AppInfo2 appInfo2)
    {
        // Looks for a stored record with the same package name and version; String.valueOf turns
        // null fields into the text "null".
        Cursor cursor = resolver.query(
                DBTable.AppDownLoadTable.CONTENT_URI,
                null,
                "PACKAGENAME=? " +
                        "AND " +
                        "VERSION=?",
                new String[] { String.valueOf(appInfo2.getAppPackageName()),
                        String.valueOf(appInfo2.getAppVersion()) }, "ROWID ASC");
        DownLoadTask task = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            // Only the first matching row is used when several share the package and version.
            cursor.moveToFirst();
            AppInfo2 appInfo2FromDB = getAppInfo2ByCursor(cursor);
            if (appInfo2FromDB != null)
            {
                // Copies the stored APK file name and connectivity type into the caller's object,
                // so the argument changes even when no task is returned.
                appInfo2.setAppApkFileName(appInfo2FromDB.getAppApkFileName());
                appInfo2.setConnectivityType(appInfo2FromDB.getConnectivityType());
            }

            // TASK_ID is read from the column rather than from the decoded object, so it is
            // available even when the blob failed to decode.
            int taskId = cursor.getInt(cursor.getColumnIndex("TASK_ID"));
            if (taskId != -1)
            {
                Cursor task_cursor = resolver.query(
                        DBTable.DownLoadTable.CONTENT_URI, null, "TASK_ID='" + taskId + "'", null,
                        "ROWID ASC");
                // Null is returned when the referenced DownLoad row is gone, for example after
                // deleteDownLoad ran alone.
                if (task_cursor != null && task_cursor.moveToFirst())
                {
                    task = DBUtils.getDownloadTaskByCursor(task_cursor);
                }
                if (task_cursor != null && !task_cursor.isClosed())
                {
                    task_cursor.close();
                }
            }
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return task;
    }

    /**
     * 根据下载id获取appInfo2
     */
    public static AppInfo2 getAppInfo2ById(ContentResolver resolver, int taskId)
    {
        // Returns null when no row has this task id, or when the first row's blob cannot be
        // decoded.
        AppInfo2 appInfo2 = null;
        Cursor cursor = resolver.query(
                DBTable.AppDownLoadTable.CONTENT_URI, null, "TASK_ID='" + taskId + "'", null,
                "ROWID ASC");
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            appInfo2 = DBUtils.getAppInfo2ByCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return appInfo2;
    }

    /**
     * 下载的应用App
     */
    public static List<AppInfo2> getAppInfo2s(ContentResolver resolver)
    {
        Cursor cursor = resolver.query(
                DBTable.AppDownLoadTable.CONTENT_URI, null, null, null,
                "ROWID ASC");
        List<AppInfo2> appInfo2s = new ArrayList<AppInfo2>();
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // A row whose blob fails to decode adds a null entry, so the list can contain
                // nulls.
                AppInfo2 appInfo2 = DBUtils.getAppInfo2ByCursor(cursor);
                appInfo2s.add(appInfo2);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return appInfo2s;
    }

    /**
     * 获取ID大于指定值的流量信息
     */
    public static List<NetTrafficData> getNetTrafficData(Context context, int id)
    {
        ContentResolver resolver = context.getContentResolver();
        List<NetTrafficData> datas = new ArrayList<NetTrafficData>();
        // Returns rows whose ID is strictly greater than id, oldest first. Passing the last ID
        // already seen fetches only newer rows: id 5 returns rows 6, 7 and so on.
        Cursor cursor = resolver.query(DBTable.NetTrafficDataTable.CONTENT_URI, null, "ID>" + id,
                null,
                "ROWID ASC");

        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                NetTrafficData data = getNetTrafficDataFromCursor(context, cursor);
                datas.add(data);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return datas;

    }

    /**
     * 从游标中获取
     */
    public static NetTrafficData getNetTrafficDataFromCursor(Context context, Cursor cursor)
    {
        NetTrafficData data = null;
        if (cursor != null)
        {
            data = new NetTrafficData();
            data.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            // Up and down bytes are summed into one daily total; 300 up plus 700 down gives 1000.
            data.setOneDayNetTrafficData(cursor.getLong(cursor.getColumnIndex("TRAFFIC_UP"))
                    + cursor.getLong(cursor.getColumnIndex("TRAFFIC_DOWN")));
            // DATA holds the day that saveNetTrafficData stored, read back as its midnight.
            data.setGenerationTime(NetTrafficUtils.getDateByString(cursor.getString(cursor
                    .getColumnIndex("DATA")) + " 00:00:00"));
            // IMSI identifies the SIM the row was saved for.
            data.setImsi(cursor.getString(cursor.getColumnIndex("IMSI")));
        }
        return data;
    }

    /**
     * 保存流量
     */
    public static void saveNetTrafficData(Context context, long upFlow, long downFlow, String time,
            int sim_id)
    {
        // time must hold at least 10 characters, or substring throws
        // StringIndexOutOfBoundsException.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // One row per day and SIM: DATA keeps the yyyy-MM-dd part of the time and TYPE the SIM id,
        // as TrafficDbUtils reads them.
        values.put("DATA", time.substring(0, 10));
        values.put("TYPE", sim_id);
        // sim_id indexes the imsi array, so it must be a valid slot in that array.
        values.put("IMSI", SIMCardInfo.getInstance(context).imsi[sim_id]);
        values.put("TRAFFIC_DOWN", downFlow);
        values.put("TRAFFIC_UP", upFlow);
        // A new row is inserted on each call, and nothing here merges it with an earlier row for
        // the same day and SIM.
        resolver.insert(DBTable.NetTrafficDataTable.CONTENT_URI, values);
    }

    /**
     * 插入快传记录
     */
    public static void insertQuickFileMessage(Context context, ItemHistory item)
    {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // ID is not set here. deleteQuickFileMessage later matches the ID that
        // getItemHistoryByCursor reads back.
        values.put("RECEIVER", item.receiver);
        values.put("NAME", item.name);
        values.put("DATE", item.date);
        values.put("SENDER", item.sender);
        values.put("FILEPATH", item.filePath);
        values.put("SIZE", item.size);
        values.put("TYPE", item.type);
        values.put("REMARK", item.remark);
        // The insert result is ignored, so a failed insert goes unreported.
        resolver.insert(DBTable.QuickFileTable.CONTENT_URI, values);
    }

    /**
     * 删除快传记录
     */
    public static boolean deleteQuickFileMessage(Context context, int id)
    {
        ContentResolver resolver = context.getContentResolver();
        int count = resolver
                .delete(DBTable.QuickFileTable.CONTENT_URI, "ID='" + id + "'", null);
        // True when at least one row with that ID was removed.
        return count > 0;

    }

    /**
     * 取所有的快传记录
     */
    public static List<ItemHistory> getItemHistory(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DBTable.QuickFileTable.CONTENT_URI, null, "",
                null,
                "ROWID ASC");
        // A null or empty cursor yields an empty list, never null.
        List<ItemHistory> items = new ArrayList<ItemHistory>();
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                ItemHistory item = getItemHistoryByCursor(cursor);
                items.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return items;

    }

    /**
     * 由游标获取ItemHistory
     */
    public static ItemHistory getItemHistoryByCursor(Cursor cursor)
    {
        ItemHistory item = null;
        if (cursor != null)
        {
            item = new ItemHistory();
            // ID is the key deleteQuickFileMessage expects when removing this entry.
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
}
