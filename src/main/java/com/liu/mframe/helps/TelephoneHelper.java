/*
 * Stores device details in static fields. getDeviceInfo must run first with a Context; until then
 * every getter returns null. Reading the device ID through TelephonyManager requires the
 * phone-state permission.
 */
package com.liu.mframe.helps;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephoneHelper {
    private static String imei,phonetype, phonebrand, osversion;
    public static void getDeviceInfo(Context context){
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei=  mTm.getDeviceId();
        mTm.getSubscriberId();
        phonetype=Build.MODEL;    //手机型号
        phonebrand=Build.BRAND;    //手机品牌
        osversion=Build.VERSION.RELEASE;      //系统版本

    }

    public static String getImei(){
        return imei;
    }
    public static String getPhoneType(){
        return phonetype;
    }
    public static String getPhoneBrand(){
        return  phonebrand;
    }
    public static String getOsVersion(){
        return osversion;
    }

}
