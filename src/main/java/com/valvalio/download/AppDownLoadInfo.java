/*
 * Pairs an AppInfo2 with the DownLoadTask that downloads it. setTask first looks up a stored task
 * through DBUtils. If one exists, it copies that task's id into appInfo2; otherwise it builds a
 * new task through DownLoadUtils. refreshTask rewrites the task's file and URL fields from
 * appInfo2 while keeping mTaskId, and does nothing until setTask has attached a task.
 */
package com.valvalio.download;

import android.content.Context;

import com.valvalio.data.AppInfo2;
import com.valvalio.db.DBUtils;

import java.io.File;

/**
 * @ClassName: AppDownLoadInfo
 * @Description: 把AppInfo2对象和DownLoadTask对象关联起来
 */

public class AppDownLoadInfo {
    public DownLoadTask task;

    public AppInfo2 appInfo2;

    public AppDownLoadInfo(AppInfo2 appInfo) {
        this.appInfo2 = appInfo;
    }

    /**
     * @Title: isReload
     * @Description:从数据库找到相应的DownLoadTask对象，如果存在则不需要重新添加到DownLoadManager中去
     * @param context
     * @return boolean 返回类型
     */

    private boolean isReload(Context context) {
        // Always overwrites task with the lookup result, so a failed lookup leaves task null until
        // setTask builds one.
        this.task = DBUtils.appDownLoadIsReload(context.getContentResolver(), appInfo2);
        return this.task == null ? false : true;
    }

    public void setTask(Context context) {
        if (!isReload(context)) {
            this.task = DownLoadUtils.getAppDownLoadTask(appInfo2);
        } else {
            appInfo2.setTaskId(task.mTaskId);
        }
    }

    /**
     * @Title: isReload
     * @Description:AppDownLoadInfo是否已经添加到DownLoadManager中去
     * @return boolean 返回类型
     */

    public boolean isReload() {
        return this.task == null ? false : true;
    }

    /**
     * @Title: refreshTask
     * @Description: 按AppInfo2重新确定下载包的名称、url等信息，taskID保持不变。
     */

    public void refreshTask() {
        if (this.task != null) {
            this.task.mMiniType = "APK";
            this.task.mName = appInfo2.getAppApkFileName();
            this.task.mPath = DownLoadUtils.DEFALUT_FOLDER_DOWNLOAD + File.separator;
            this.task.mTotalBytes = appInfo2.getAppPackageRealSize();
            this.task.mUrl = appInfo2.getAppApkUrl();
            this.task.mNetType = appInfo2.getConnectivityType();
        }
    }
}
