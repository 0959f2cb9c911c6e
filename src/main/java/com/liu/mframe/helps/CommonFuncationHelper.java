/*
 * Static Android helpers for dp-to-pixel conversion, a main-process check, unescaping text,
 * capturing a view as a bitmap, and parsing a query string. They share no state.
 */
package com.liu.mframe.helps;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonFuncationHelper {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 =
     * 5. A null context gives 0.
     */
    public static int dip2px(Context context, float dpValue) {
        int pxValue=0;
        if(context!=null){
            float scale = context.getResources().getDisplayMetrics().density;
            pxValue= (int) (dpValue * scale + 0.5f);
        }
        return pxValue;
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name.
     * A process whose name has a suffix therefore gets false.
     */
    public static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: the text \" becomes " and \\ becomes \.
     */
    public static String replaceEscape(String srcString){
        srcString = srcString.replace("\\\\", "\\");
        srcString = srcString.replace("\\\"", "\"");
        srcString = srcString.replace("\\'", "'");
        return srcString;
    }

    /**
     * Returns the view's drawing cache; caching is left enabled afterward.
     */
    public static Bitmap printScreen( View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public static Map<String, String> urlParamsPase(String url){
        // The whole URL is decoded before splitting, so an encoded & or = inside a value also acts
        // as a separator.
        String str = URLDecoder.decode(url);
        Map<String, String> paramsMap=new HashMap<String, String>();
        String strs[] = str.split("\\?");
        if (strs.length > 1 && !strs[1].equals("")) {
            String strs1[] = strs[1].split("&");
            for (String s : strs1) {
                String temp[] = s.split("=");
                // Example: "p?x=1&y" gives {x=1, y=""}. With duplicate keys the last one wins, and
                // "x=1=2" keeps only "1".
                paramsMap.put(temp[0], temp.length > 1 ? temp[1] : "");
            }
        }
        return paramsMap;
    }
}
