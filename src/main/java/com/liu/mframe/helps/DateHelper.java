/*
 * Turns timestamps into relative-time labels, or into formatted dates once they are older than a
 * month.
 */
package com.liu.mframe.helps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
    /**
     * Null or empty input gives "". Text that does not parse falls back to the current time, which
     * gives the "just now" label.
     */
    public static String dayToNow(String time){
        String showtime="";
        if(time!=null&&!time.equals("")){
            long stime=0;
            try{
                SimpleDateFormat sdf=new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                Date dd=sdf.parse(time);
                stime=dd.getTime();
            }catch(ParseException e){
                stime=System.currentTimeMillis();
            }
            showtime=dayToNow(stime);
        }
        return showtime;
    }

    /**
     * Minutes are counted with truncating division: 90 minutes gives 90, then 90/60 = 1 hour.
     * Thirty days or more shows yyyy-MM-dd. A future time gives a negative count, which is below
     * 1, so it shows "just now".
     */
    public static String dayToNow(long time){
        String showtime="";
        Calendar cc=Calendar.getInstance();
        long nowtime=cc.getTimeInMillis();
        long timecatch=(nowtime-time)/(1000*60);//now-date=timecatch,按分钟
        if(timecatch<60){//小于1小时
            if(timecatch<1){
                showtime="刚刚";
            }else{
                showtime=timecatch+"分钟前";
            }
        }else{
            timecatch=timecatch/60;//按小时
            if(timecatch<24){//小于1天
                showtime=timecatch+"小时前";
            }else{
                timecatch=timecatch/24;//按天
                if(timecatch<30){//小于一个月
                    showtime=timecatch+"天前";
                }else{
                    Date date=new Date(time);
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                    showtime=sdf.format(date);
                }
            }
        }
        return showtime;
    }

    /**
     * Formats in the device's default time zone.
     */
    public static String formatDate(long time){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date(time);
        return sdf.format(date);
    }
}
