/*
 * Holds shared constants: the key names under which login state, token, session, location,
 * selected city, cache timestamps and guide flags are stored, plus three durations in
 * milliseconds.
 */
package com.zenvimex.fbw;

public class Global {
	public static final String Perference_ISLOGIN = "ISLOGIN";
	public static final String Perference_ISFIRSTLOGIN = "ISFIRSTLOGIN";
	public static final String Perference_TOKEN = "TOKEN";
	public static final String Perference_TOKEN_TIME = "TOKEN_TIME";
	public static final String Perference_CacheTime_GetArea = "CacheTime_getArea";
	public static final String Perference_CacheTime_GetCategory = "CacheTime_getCategory";
	public static final String Perference_CacheTime_GetNightCategory = "CacheTime_getNightCategory";
	public static final String Perference_SESSIONID = "SESSIONID";
	public static final String Perference_UID = "UID";
	public static final String Perference_lng = "local_lng";
	public static final String Perference_lat = "local_lat";
	public static final String Perference_BLANCEVISIBLE = "BLANCEVISIBLE";
	public static final String Perference_SELECTCITYID = "selectcityid";
	public static final String Perference_SELECTCITYNAME = "selectcityname";

	public static final String Perference_Guide_forecast = "guide_forecast";
	public static final String Perference_Guide_shop = "guide_shop";
	public static final String Perference_Guide_main = "guide_mian";

	/**
	 * 60*60*1000*24*20 = 1,728,000,000 ms, which is twenty days. The product is computed in int
	 * and stays under Integer.MAX_VALUE (2,147,483,647), so it does not wrap before being widened
	 * to long.
	 */
	public static final long TOKENREFRESHTIME = 60 * 60 * 1000 * 24 * 20;
	/**
	 * 7,200,000 ms, which is two hours.
	 */
	public static final long CacheTime = 60 * 60 * 1000 * 2;
	/**
	 * 3,600,000 ms, which is one hour.
	 */
	public static final long ADCacheTime = 60 * 60 * 1000 * 1;

}
