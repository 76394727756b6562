/*
 * Keeps phone number, IMSI, slot and carrier name and service number for up to two SIM cards, in a
 * shared instance. getInstance only creates the object; the arrays stay null or 0 until init
 * copies IMSI and slot values from AppPreferences, takes numbers from CarrierUtil.getPhoneInfo and
 * derives the carrier from the IMSI prefix. The second index is filled only when
 * AppController.simPresent is true. getNetworkType is separate and static: it maps the current
 * TelephonyManager network type to a label.
 */
package com.valvalio.data;

import unnamed.AppPreferences;
import android.content.Context;
import android.telephony.TelephonyManager;

import unnamed.CarrierUtil;
import unnamed.AppController;

/**
 * SIM卡信息. 支持双卡.
 * 
 */
public class SIMCardInfo {
    /**
     * The shared instance, created lazily by the synchronized getInstance. init writes into the
     * same arrays, so every holder of the instance sees its latest results.
     */
    private static SIMCardInfo simCardInfo = null;
   
    /**
     * Each array has two entries: index 0 is the first card and index 1 is the second. The same
     * index ties together the mdn, imsi, slot and provider values.
     */
    public String[] mdn = new String[2];
    public String[] imsi = new String[2];
    public int[] slot = new int[2];
    public String[] providerName = new String[2];
    public String[] providerCode = new String[2];
    private SIMCardInfo() {
       
    }
    
    /**
     * 获取单例对象
     * @param context
     * @return
     */
    public static synchronized SIMCardInfo getInstance(Context context) {
        // The context parameter is not used here. init must still be called before the fields are
        // read.
        if(simCardInfo == null) {
            simCardInfo = new SIMCardInfo();
        }
        return simCardInfo;
    }
    
    /**
     * 使用SharePreference中存储的IMSI、SLOT信息
     * @param context
     */
    public void init(Context context) {
        String[] str = CarrierUtil.getPhoneInfo(context);
        
        //MCC+MNC+ (00|01|02等，用于标识CDMA,GSM,...移动,联通,..)
        AppPreferences ds = AppPreferences.getInstance(context);
        
        imsi[0] = ds.getImsi(0);
        
        slot[0] = ds.getSlot(0);
        
        // The stored slot picks the number: slot 0 uses element 4 of the CarrierUtil array and any
        // other slot uses element 6. For example, a stored slot of 1 takes str[6].
        mdn[0] = (slot[0] == 0) ? str[4] : str[6];
        
        // Only the first five IMSI characters matter. An IMSI beginning 46000 or 46002 maps to the
        // first carrier, 46001 to the second and 46003 to the third. Any other prefix leaves the
        // provider fields as they were: null on the first call, or the earlier value after a
        // repeat init.
        if (imsi[0].startsWith("46000") || imsi[0].startsWith("46002")) {
            providerName[0] = "中国移动";
            providerCode[0] = "10086";
        } else if (imsi[0].startsWith("46001")) {
            providerName[0] = "中国联通";
            providerCode[0] = "10010";
        } else if (imsi[0].startsWith("46003")) {
            providerName[0] = "中国电信";
            providerCode[0] = "10001";
        }

        
        // When simPresent is false, index 1 is not touched and keeps its old values. Those are
        // null and 0 if init has never filled them.
        if(true == AppController.simPresent) {
            
            //SLOT2
            imsi[1]= ds.getImsi(1);
            slot[1] = ds.getSlot(1);
            // The same slot-to-element rule as for the first card. If both stored slots are equal,
            // both cards get the same number.
            mdn[1] = (slot[1] == 0) ? str[4] : str[6];
            
            if (imsi[1].startsWith("46000") || imsi[1].startsWith("46002")) {
                providerName[1] = "中国移动";
                providerCode[1] = "10086";
            } else if (imsi[1].startsWith("46001")) {
                providerName[1] = "中国联通";
                providerCode[1] = "10010";
            } else if (imsi[1].startsWith("46003")) {
                providerName[1] = "中国电信";
                providerCode[1] = "10001";
            }
        }
        

    }
    
    /*
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // The label starts as "UNKOWN", spelled as in the code, so any type not matched below,
        // such as LTE, returns that label. The checks are separate ifs, but the constants differ,
        // so at most one of them matches.
        String strNetworkType = "UNKOWN";
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = telManager.getNetworkType();

        if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
            strNetworkType = "CDMA";
        }
        if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
            strNetworkType = "EDGE";
        }
        if (type == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            strNetworkType = "EVDO_0";
        }
        if (type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            strNetworkType = "EVDO_A";
        }
        if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
            strNetworkType = "GPRS";
        }
        if (type == TelephonyManager.NETWORK_TYPE_HSDPA) {
            strNetworkType = "HSDPA";
        }
        if (type == TelephonyManager.NETWORK_TYPE_HSPA) {
            strNetworkType = "HSPA";
        }
        if (type == TelephonyManager.NETWORK_TYPE_HSUPA) {
            strNetworkType = "HSUPA";
        }
        if (type == TelephonyManager.NETWORK_TYPE_UMTS) {
            strNetworkType = "UMTS";
        }
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            strNetworkType = "UNKOWN";
        }
        return strNetworkType;
    }
}
