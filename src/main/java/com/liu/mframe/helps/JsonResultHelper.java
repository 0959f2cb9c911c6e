/*
 * Reads top-level fields from a JSON object string with org.json. Parse errors and missing keys
 * are printed and turned into false or "".
 */
package com.liu.mframe.helps;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultHelper {
	/**
	 * True only when "status" equals "success" exactly; "failed" and every other value give false.
	 */
	public static boolean isSuccess(String json){
		boolean flag=false;
		try {
			JSONObject obj=new JSONObject(json);
			String status=obj.getString("status");
			if(status.equals("success"))
			    flag=true;
			else if(status.equals("failed")){
			    
			}
		} catch (JSONException e) {e.printStackTrace();}
		return flag;
	}
	
	/**
	 * A missing key throws JSONException, which is caught here, so the caller gets "".
	 */
	public static String getSuccessData(String json, String feild){
	    String dataString = "";
	    try {
			JSONObject obj=new JSONObject(json);
			dataString = obj.getString(feild);
			return dataString != null ? dataString : "";
		} catch (JSONException e) {e.printStackTrace();}
	    return dataString;
	}
	
	public static String getErrorMessage(String json){
	    String dataString = "";
	    try {
			JSONObject obj=new JSONObject(json);
			dataString = obj.getString("message");
			return dataString != null ? dataString : "";
		} catch (JSONException e) {e.printStackTrace();}
	    return dataString;
	}
	/**
	 * Same pattern as getErrorMessage, but reads the "data" key.
	 */
	public static String getData(String json){
		String dataString = "";
		try {
			JSONObject obj=new JSONObject(json);
			dataString = obj.getString("data");
			return dataString != null ? dataString : "";
		} catch (JSONException e) {e.printStackTrace();}
		return dataString;
	}
}
