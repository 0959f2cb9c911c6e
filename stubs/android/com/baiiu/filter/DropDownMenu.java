// Stand-in for the DropDownMenu library: a row of tab titles, each opening its view under the tabs.
package com.baiiu.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baiiu.filter.adapter.MenuAdapter;

/**
 * A tap on tab i shows the adapter's view i under the tabs, over a dimmed mask; a second tap on
 * the same tab, a tap on the mask, or close() hides it. Views declared inside this one in XML are
 * placed under the tabs, and the opened view covers them.
 */
public class DropDownMenu extends LinearLayout {
    private final LinearLayout tabs;
    private final FrameLayout body;
    private final FrameLayout container;
    private MenuAdapter adapter;
    private View[] views = new View[0];
    private int current = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        tabs.setOrientation(HORIZONTAL);
        tabs.setBackgroundColor(Color.WHITE);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        body = new FrameLayout(context);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        container = new FrameLayout(context);
        container.setBackgroundColor(0x88000000);
        container.setVisibility(GONE);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        body.addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content declared in XML goes under the tabs, below the drop-down container.
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            body.addView(child, body.getChildCount() - 1);
        }
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        close();
        this.adapter = adapter;
        current = -1;
        tabs.removeAllViews();
        container.removeAllViews();
        views = new View[adapter.getMenuCount()];
        for (int i = 0; i < views.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getMenuTitle(i));
            tab.setSingleLine(true);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(Color.parseColor("#333333"));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing() && current == position) {
                        close();
                    } else {
                        show(position);
                    }
                }
            });
            tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void show(int position) {
        current = position;
        if (views[position] == null) {
            views[position] = adapter.getView(position, container);
            if (views[position].getParent() == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = adapter.getBottomMargin(position);
                container.addView(views[position], lp);
            }
            // Taps inside the opened view must not reach the mask behind it.
            views[position].setClickable(true);
        }
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setVisibility(i == position ? VISIBLE : GONE);
            }
            tabs.getChildAt(i).setSelected(i == position);
        }
        container.setVisibility(VISIBLE);
    }

    private boolean isShowing() {
        return container.getVisibility() == VISIBLE;
    }

    public void close() {
        container.setVisibility(GONE);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(false);
        }
    }

    public void setPositionIndicatorText(int position, String text) {
        ((TextView) tabs.getChildAt(position)).setText(text);
    }

    /**
     * Renames the tab opened last.
     */
    public void setCurrentIndicatorText(String text) {
        if (current >= 0) {
            setPositionIndicatorText(current, text);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
