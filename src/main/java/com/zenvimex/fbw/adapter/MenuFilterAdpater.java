package com.zenvimex.fbw.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baiiu.filter.adapter.MenuAdapter;

/**
 * Filter tabs for a DropDownMenu: tab i is titled titles[i] and opens views[i]; the two arrays
 * must be the same length. The context is not needed by this adapter.
 */
public class MenuFilterAdpater implements MenuAdapter {

    private String[] titles;
    private View[] views;

    public MenuFilterAdpater(Context context, String[] titles, View[] views) {
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getMenuCount() {
        return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        return 0;
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        return views[position];
    }
}
