/*
 * Application subclass that, on create, keeps the application context in a static field for
 * app-wide access and then reads the device id, model, brand and OS release into instance fields
 * exposed by getters.
 */
package com.liu.mframe;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MainApplication extends Application {

	private static Context context;

	/**
	 * 手机型号--厂商
	 */
	private String phonetype,phonebrand;
	/**
	 * 系统版本号
	 */
	private String osversion;
	private String imei;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before getDeviceInfo runs, because that method reaches the telephony
		// service through this static context.
		context = getApplicationContext();
		getDeviceInfo();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * 获取设备信息及系统版本号
	 */
	public void getDeviceInfo() {
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTm.getDeviceId();
		mTm.getSubscriberId();

		// 手机型号--厂商
		phonetype =  Build.MODEL;
		phonebrand = Build.BRAND;
		// 系统版本号
		osversion = Build.VERSION.RELEASE;

	}

	public String getImei() {
		return imei;
	}

	public String getPhoneType() {
		return phonetype;
	}
	public String getPhoneBrand() {
		return phonebrand;
	}

	public String getOsVersion() {
		return osversion;
	}
}
