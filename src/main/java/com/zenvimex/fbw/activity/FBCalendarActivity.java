/*
 * Requests a shop's list of days through ApiProvider and marks them on a read-only multi-select
 * calendar covering the current and next month. initData issues the request, and
 * loadDataAndFillView draws the calendar and wires pull-to-refresh to repeat it. Results arrive in
 * handleActionSuccess, which filters, sorts and redraws. handleActionFinish turns the refresh
 * spinner off. The dates list is shared between the drawing code and the result handler.
 */
package com.zenvimex.fbw.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.ComparatorDate;
import com.zenvimex.fbw.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FBCalendarActivity extends BaseActivity {
    private ImageView imgback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApiProvider apiProvider;
    private String shopid;


    /**
     * Parses the "yyyy-MM-dd" day strings from the response into dates at local midnight.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

    private CalendarPickerView pickerView;
    /**
     * Days marked on the calendar; cleared and refilled on each calendar response.
     */
    private List<Date> dates= new ArrayList<Date>();
    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_fbcalendar);
        setContent(R.layout.activity_fbcalendar);
        imgback=(ImageView) findViewById(R.id.image_back);
        pickerView=(CalendarPickerView)findViewById(R.id.calendar_view);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_act_fbcalendar);
    }

    @Override
    public void initData() {
        apiProvider=new ApiProvider(this,this);
        shopid=this.getIntent().getExtras().getString("shopid");
        // Posted on the layout with a 100 ms delay, so the request and spinner start from the
        // view's message queue rather than inside initData.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProvider.getShopFBCalendar(shopid);
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loadDataAndFillView() {
        // rangeStart is now; rangeEnd is the first of the month two months on, keeping the current
        // time of day. On 15 March this gives 1 May, so the picker shows March and April.
        final Calendar rangeStart = Calendar.getInstance();


        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.set(Calendar.DAY_OF_MONTH, 1);
        rangeEnd.add(Calendar.MONTH, 2);

        pickerView.setCustomDayView(new DefaultDayViewAdapter());
        pickerView.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        // MULTIPLE mode lets several days be marked at once, and displayOnly stops taps from
        // changing them.
        pickerView.init(rangeStart.getTime(), rangeEnd.getTime()).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(dates).displayOnly();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the same request; the spinner is stopped in handleActionFinish.
                apiProvider.getShopFBCalendar(shopid);
            }
        });
    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object data) {
        super.handleActionFinish(actionName, data);
        if(actionName.equals("getShopFBCalendar")){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object data) {
        super.handleActionSuccess(actionName, data);
        if(actionName.equals("getShopFBCalendar")){
            dates.clear();
            // Expects the response data to be a list of day strings in the format above.
            List<String> days=(List<String>)data;
            Calendar c = Calendar.getInstance();
            // The cutoff is this moment one day ago. At 10:00 on the 15th the cutoff is 10:00 on
            // the 14th, so the 15th (parsed as midnight) is kept and the 14th is dropped. Days
            // after the picker's last one, the day before the range end, are dropped too, as the
            // picker refuses them. Unparseable entries are skipped.
            c.add(Calendar.DAY_OF_MONTH, -1);
            Calendar last = Calendar.getInstance();
            last.set(Calendar.DAY_OF_MONTH, 1);
            last.add(Calendar.MONTH, 2);
            // On 15 March at 10:00, last is 30 April at 10:00. A parsed 30 April is midnight,
            // which is not after that, so it is kept.
            last.add(Calendar.DAY_OF_MONTH, -1);
            for(int i=0;i<days.size();i++){
                try {
                    Date d=simpleDateFormat.parse(days.get(i));
                    if(d.after(c.getTime())&&!d.after(last.getTime())){
                        dates.add(d);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // The sort and redraw run after any successful action, not only the calendar one, using
        // whatever dates holds.
        ComparatorDate comparatorDate=new ComparatorDate();
        Collections.sort(dates, comparatorDate);
        Calendar rangeStart = Calendar.getInstance();
        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.set(Calendar.DAY_OF_MONTH, 1);
        rangeEnd.add(Calendar.MONTH, 2);

        pickerView.setCustomDayView(new DefaultDayViewAdapter());
        pickerView.setDecorators(Collections.<CalendarCellDecorator>emptyList());
        // init is called again with a fresh range so the picker shows the new selection.
        pickerView.init(rangeStart.getTime(), rangeEnd.getTime()).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(dates).displayOnly();
    }
}
