/*
 * Keeps device and app identifiers in one process-wide instance. getInstance creates it on first
 * use. init fills IMEI and IMSI from TelephonyManager, and the package name and version name from
 * PackageManager. The fields stay null until init has run with a Context.
 */
package com.valvalio.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneInfo {
    // 设备ID，全球唯一识别码
    public String mIMEI;
    // 用户识别码
    public String mIMSI;
    // 软件包名
    public String packageName;
    // 客户端版本号
    public String clientVersion;
    public static PhoneInfo instacne;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PhoneInfo getInstance() {
        if (null == instacne) {
            instacne = new PhoneInfo();
        }

        return instacne;
    }

    public void init(Context applicationContext) {
        // Reading these identifiers requires the phone-state permission. A SecurityException
        // raised without it is not caught here.
        TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        mIMEI = tm.getDeviceId();
        mIMSI = tm.getSubscriberId();
        PackageInfo pack;
        try {
            pack = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(),
                    0);
            packageName = applicationContext.getPackageName();
            // String.valueOf turns a null versionName into the text "null".
            clientVersion = String.valueOf(pack.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the lookup fails, the version falls back to "1.0.0" and packageName stays
            // unset, because it is assigned only after getPackageInfo succeeds.
            clientVersion = "1.0.0";
        }

    }

    @Override
    public String toString() {
        return "PhoneInfo [IMEI=" + mIMEI + ", IMSI=" + mIMSI + ", client_version=" + clientVersion
                + ", packageName=" + packageName + "]";
    }

}
