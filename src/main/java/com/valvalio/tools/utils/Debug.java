/*
 * Static logging switch over Android Log, plus a simple stopwatch. log writes only when enableLog
 * is true, while logException always writes. setTimeStart and setTimeEnd store wall-clock
 * milliseconds in shared static fields, and logConsumeTime logs their difference, so both setters
 * should run first.
 */
package com.valvalio.tools.utils;

import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

public class Debug {

    /**
     * Off by default; because it is public and static, one assignment turns logging on or off for
     * the whole process.
     */
    public static boolean enableLog = false;
    private static long mTimeStart;
    private static long mTimeEnd;

    public static void log(String string) {
        if (enableLog)
            Log.d("asiainfo=log==>", string);
    }

    public static void logException(String string) {
        Log.d("asiainfo=log==>Exception:", string);
    }

    public static void logConsumeTime(String logTitle) {

        // Logs end minus start in milliseconds; a setter that has not run leaves its field at 0.
        log(logTitle + "" + (mTimeEnd - mTimeStart) + "");
    }

    /**
     * @return the enableLog
     */
    public static boolean isEnableLog() {
        return enableLog;
    }

    /**
     * @param enableLog
     *            the enableLog to set
     */
    public static void setEnableLog(boolean enableLog) {
        Debug.enableLog = enableLog;
    }

    public static void setTimeStart() {
        mTimeStart = System.currentTimeMillis();
    }

    public static void setTimeEnd() {
        mTimeEnd = System.currentTimeMillis();
    }

    public static void log(Hashtable<String, Object> hashtable) {
        // Writes one line per entry as key==value, and like log does nothing unless enableLog is
        // true.
        for (Map.Entry<String, Object> en : hashtable.entrySet()) {
            Debug.log(en.getKey() + "==" + en.getValue());
        }
    }

}
