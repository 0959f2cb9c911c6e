/*
 * A vertical index bar that draws a column of strings ("$" followed by A to Z by default) and
 * reports which one the finger is over. onDraw splits the height evenly among the strings and
 * highlights the entry at choose. dispatchTouchEvent maps each down or move position to an index,
 * tells the onTouchChangeListener and updates choose, while lifting the finger clears it.
 * setChoose and setBarStrings let the caller set the highlight and replace the strings.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvimex.fbw.R;

public class MyAZBar extends View {
    private String[] strings = {"$", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z",};

    private boolean isTouch = false;
    /**
     * Index of the highlighted entry, or -1 for none.
     */
    private int choose = -1;//选中

    private onTouchChangeListener onChangeListener;//触摸事件监听器


    public MyAZBar(Context context) {
        super(context);
    }

    public MyAZBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAZBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While a finger is down, the bar is drawn over the colortransp color.
        if (isTouch) {
            canvas.drawColor(getResources().getColor(R.color.colortransp));
        }

        Paint paint = new Paint();
        int width = getWidth();
        int height = getHeight();
        int avgheight = height / strings.length;
        for (int i = 0; i < strings.length; i++) {
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.colorAccent));
            }
            // Centers each string horizontally and puts its baseline at the bottom of its slot:
            // with height 540 and 27 strings each slot is 20 pixels, so "A" at index 1 sits at y =
            // 40.
            int posX = (int) (width / 2 - paint.measureText(strings[i]) / 2);
            int posY = avgheight * (i + 1);
            canvas.drawText(strings[i], posX, posY, paint);
            invalidate();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        // Maps the touch height to a slot: with height 540 and 27 strings, y = 65 gives 65 / 540 *
        // 27 = 3.25, so index 3, "C". The checks below skip indexes outside 0 to length - 1.
        final int index = (int) (y / getHeight() * strings.length);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                // choose changes only when a listener is set, so without one the bar never
                // highlights on touch.
                if (onChangeListener != null && index >= 0 && index < strings.length) {
                    onChangeListener.onTouchChange(strings[index], index);
                    choose = index;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                choose = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (onChangeListener != null && index >= 0 && index < strings.length) {
                    onChangeListener.onTouchChange(strings[index], index);
                    choose = index;
                    invalidate();
                }
                break;
        }
        // Returning true consumes every touch event, including those outside any slot.
        return true;
    }

    public void setChoose(String s) {
        for (int i = 0; i < strings.length; i++) {
            // If no string matches, choose keeps its previous value.
            if (strings[i].equals(s)) {
                choose = i;
                invalidate();
            }
        }
    }


    public String[] getBarStrings() {
        return strings;
    }

    public void setBarStrings(String[] s) {
        // Touch indexes and slot heights follow the new array's length on the next event or draw.
        this.strings = s;
        invalidate();
    }

    public void setonTouchChange(onTouchChangeListener onTouchChangeListener) {
        this.onChangeListener = onTouchChangeListener;
    }

    public interface onTouchChangeListener {
        public void onTouchChange(String s, int i);
    }

}
