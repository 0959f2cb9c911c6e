/*
 * Lets the user pick one day, from today to the end of next month, and returns it to the calling
 * activity as a "yyyy-MM-dd" string in a "selectDate" extra. A day passed in under the same key is
 * shown preselected. Picking a day or tapping reset both finish with RESULT_OK, and reset returns
 * an empty string. The back arrow finishes without setting a result.
 */
package com.zenvimex.fbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvimex.fbw.R;
import com.liu.mframe.base.BaseActivity;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FBCalendarSingleSelectActivity extends BaseActivity {
    private ImageView imgback;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CalendarPickerView pickerView;
    private List<Date> dates= new ArrayList<Date>();
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

    private TextView tvReset;
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_fbcalendarsingleselect);
        setContent(R.layout.activity_fbcalendarsigleselect);
        imgback=(ImageView) findViewById(R.id.image_back);
        pickerView=(CalendarPickerView)findViewById(R.id.calendar_view);
        tvReset=(TextView) findViewById(R.id.text_reset);
    }

    @Override
    public void initData() {
        // An absent key yields "", and a blank or unparseable value leaves nothing preselected.
        String selectdate=this.getIntent().getExtras().getString("selectDate", "");
        if(selectdate!=null && !selectdate.equals("")){
            try {
                Date d=simpleDateFormat.parse(selectdate);
                dates.add(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loadDataAndFillView() {
        final Calendar rangeStart = Calendar.getInstance();


        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.set(Calendar.DAY_OF_MONTH, 1);
        rangeEnd.add(Calendar.MONTH, 2);

        pickerView.setCustomDayView(new DefaultDayViewAdapter());
        pickerView.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        // SINGLE mode allows one selected day. The range is computed as on the other calendar
        // screen: the current month and the next.
        pickerView.init(rangeStart.getTime(), rangeEnd.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDates(dates);
        pickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Intent intent=new Intent();
                intent.putExtra("selectDate", simpleDateFormat.format(date));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event before closing; no result is set, so the caller receives
                // RESULT_CANCELED.
                MobclickAgent.onEventValue(FBCalendarSingleSelectActivity.this, "ForecastSelectBack", null, 0);
                finish();
            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventValue(FBCalendarSingleSelectActivity.this, "ForecastSelectReset", null, 0);
                Intent intent=new Intent();
                // An empty string tells the caller the choice was cleared, as distinct from a
                // chosen date.
                intent.putExtra("selectDate", "");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
