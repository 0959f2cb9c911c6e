/*
 * Three wheels let the user pick a year, month and day from one hundred years ago up to today, and
 * report the choice as a "yyyy-MM-dd" string. setCurrentDate parses a string, and every wheel
 * selection funnels into setSelectTime, which rebuilds all three wheel ranges from the combined
 * year, month and day and then reselects them. Wheel indexes map to values by offset: the year
 * index plus startYear, and the month or day index plus one. init installs no adapters, so
 * setCurrentDate should be called before the wheels are read or scrolled.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.view.wheelview.OnItemSelectedListener;
import com.zenvimex.fbw.view.wheelview.WheelView;
import com.zenvimex.fbw.view.wheelview.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatePicker extends LinearLayout {
    private WheelView lvDay;
    private WheelView lvMonth;
    private WheelView lvYear;
    /**
     * Used both to parse setCurrentDate input and to format getSelectDate output, so both sides
     * share one pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int startYear;
    private Date olddate = new Date();

    private Context mContext;

    public DatePicker(Context context) {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        inflate(context, R.layout.dialog_wheel_date, this);
        lvYear = (WheelView) findViewById(R.id.loopview_year);
        lvMonth = (WheelView) findViewById(R.id.loopview_mouth);
        lvDay = (WheelView) findViewById(R.id.loopview_day);
        lvYear.setTextSize(24);
        lvMonth.setTextSize(24);
        lvDay.setTextSize(24);
        lvDay.setCyclic(false);
        lvMonth.setCyclic(false);
        lvYear.setCyclic(false);
        Date nowDate = new Date(System.currentTimeMillis());
        // getYear counts from 1900, so this is the current calendar year minus 100, the year shown
        // at wheel index 0; setSelectTime derives the same lower bound from the clock on each
        // call.
        startYear = nowDate.getYear() + 1900 - 100;
        // Each listener combines its own new index with the other two wheels' current items and
        // hands all three to setSelectTime, so changing the year or month can shrink the month and
        // day ranges.
        lvYear.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setSelectTime(startYear + index, lvMonth.getCurrentItem() + 1,
                        lvDay.getCurrentItem() + 1);
            }
        });

        lvMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.i("-----", "--index--" + index);
                setSelectTime(lvYear.getCurrentItem() + startYear,
                        index + 1, lvDay.getCurrentItem() + 1);
            }
        });

        lvDay.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setSelectTime(lvYear.getCurrentItem() + startYear,
                        lvMonth.getCurrentItem() + 1, index + 1);
            }
        });
    }

    /**
     * Accepts "yyyy-MM-dd", and null or "" means today. If parsing fails, the stack trace is
     * printed and olddate keeps its previous value, today at first.
     */
    public void setCurrentDate(String currentDate) {
        try {
            if (currentDate == null || currentDate.equals("")) {
                olddate = new Date();
            } else {
                olddate = dateFormat.parse(currentDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Converts Date's offsets (years since 1900, months from zero) to the 1-based calendar
        // values that setSelectTime expects.
        setSelectTime(olddate.getYear() + 1900, olddate.getMonth() + 1, olddate.getDate());
    }

    public String getSelectDate() {
        final int year = lvYear.getCurrentItem();
        final int month = lvMonth.getCurrentItem();
        final int day = lvDay.getCurrentItem();
        // Wheel indexes go back to Date's offsets: the year index plus startYear minus 1900, the
        // month index as the zero-based month, and the day index plus one. For example, indexes
        // 100, 0 and 4 format as the current year followed by -01-05.
        final Date date = new Date(startYear - 1900 + year, month, day + 1);
        return dateFormat.format(date);
    }

    /**
     * Rebuilds all three adapters on every call so each wheel's range matches the chosen year and
     * month. It clamps year, day and month before selecting items, so no wheel points past its
     * range.
     */
    private synchronized void setSelectTime(int year, int month, int day) {
        Date nowDate = new Date(System.currentTimeMillis());
        // Today bounds the range: maxYear is the current calendar year, and cMonth and cDay are
        // 1-based so they compare directly with month and day.
        int cYear = nowDate.getYear();
        int cMonth = nowDate.getMonth() + 1;
        int cDay = nowDate.getDate();
        int maxYear = cYear + 1900;
        // Clamps year into the hundred-year window: with a current year Y, Y-120 becomes Y-100 and
        // Y+1 becomes Y.
        year = Math.max(maxYear - 100, Math.min(maxYear, year));
        int maxMonth = 12;
        int maxDay = 28;
        List<String> list_big = new ArrayList<>();
        list_big.add("1");
        list_big.add("3");
        list_big.add("5");
        list_big.add("7");
        list_big.add("8");
        list_big.add("10");
        list_big.add("12");
        List<String> list_little = new ArrayList<>();
        list_little.add("4");
        list_little.add("6");
        list_little.add("9");
        list_little.add("11");

        // Picks the day count from the month: months in list_big get 31, months in list_little get
        // 30, and any other month (February) gets 28 or 29. The day is pulled down to that limit,
        // so month 4 with day 31 becomes day 30.
        if (list_big.contains(String.valueOf(month))) {
            maxDay = 31;
        } else if (list_little.contains(String.valueOf(month))) {
            maxDay = 30;
            if (day > 30) {
                maxDay = 30;
                day = 30;
            }
        } else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                maxDay = 29;
                if (day > 29) {
                    maxDay = 29;
                    day = 29;
                }
            } else {
                maxDay = 28;
                if (day > 28) {
                    maxDay = 28;
                    day = 28;
                }
            }
        }
        // Dates after today cannot be selected
        if (year >= maxYear) {
            // In the current year the month wheel ends at this month. When the chosen month
            // reaches it, month is pulled to cMonth and the day wheel ends at today, with day
            // clamped to cDay; earlier months keep their full day count.
            maxMonth = cMonth;
            if (month >= cMonth) {
                month = cMonth;
                maxMonth = cMonth;
                maxDay = cDay;
                if (day >= cDay) {
                    day = cDay;
                    maxDay = cDay;
                }
            }
        }
        // Adapters are replaced on every call, so wheel lengths always follow the clamped year and
        // month.
        lvYear.setAdapter(new NumericWheelAdapter(maxYear - 100, maxYear));
        lvMonth.setAdapter(new NumericWheelAdapter(1, maxMonth));
        lvDay.setAdapter(new NumericWheelAdapter(1, maxDay));

        Log.i("-----", "--year--" + year + "---maxYear---" + maxYear);

        // Index is the value minus the range start, year - (maxYear - 100), so the current year is
        // index 100.
        lvYear.setCurrentItem(year - maxYear + 100);
        lvMonth.setCurrentItem(month - 1);
        lvDay.setCurrentItem(day - 1);
    }
}
