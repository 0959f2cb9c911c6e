/*
 * Forwards each onScrollChanged call, after the ScrollView's own handling, to the one listener set
 * through setOnScrollListener; with no listener, scrolling works as usual and nothing is reported.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to a listener.
 */
public class MyScollview extends ScrollView {

    private OnScrollChangedListener onScrollChangedListener;

    public MyScollview(Context context) {
        super(context);
    }

    public MyScollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnScrollListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface OnScrollChangedListener {
        /**
         * Receives the scroll view itself with the new and old offsets, so one listener can serve
         * several views.
         */
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
