// Stand-in for the SwipeMenuListView library: a ListView whose rows show a menu of buttons after a sideways swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Each row is the adapter's view in a horizontal row that also holds the menu's buttons, hidden
 * until the row is swiped in the set direction. A swipe the other way, or a touch on another row,
 * hides it again. A button tap calls the listener with the row's adapter position and the
 * button's index, and hides the menu when the listener returns false.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = -1;
    private float downX, downY;
    private boolean swiped;
    private final int touchSlop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * @param direction DIRECTION_LEFT opens the menu on a swipe to the left, with the buttons at
     *                  the row's right end; any other value opens it on a swipe to the right
     */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = -1;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiped = false;
            if (openPosition >= 0 && touchedPosition() != openPosition) {
                showMenu(-1);
            }
        } else if (swiped) {
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiped = true;
                boolean open = direction == DIRECTION_LEFT ? dx < 0 : dx > 0;
                // Unlike the library, which drags the row with the finger and animates the menu
                // open or shut, this stub shows or hides the buttons at once as soon as the swipe
                // is recognised.
                showMenu(open ? touchedPosition() : -1);
                // The rest of the gesture belongs to the swipe, not to a click or a scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The adapter position of the row under the last ACTION_DOWN, or -1 for none, a header or a
     * footer.
     */
    private int touchedPosition() {
        int position = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return position >= 0 && position < count ? position : -1;
    }

    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                ((MenuRow) getChildAt(i)).updateMenu();
            }
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private class MenuRow extends LinearLayout {
        View content;
        int position;
        SwipeMenu menu;
        LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            if (menuCreator != null) {
                menu = new SwipeMenu(context);
                menuCreator.create(menu);
                menuView = new LinearLayout(context);
                menuView.setOrientation(HORIZONTAL);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    menuView.addView(createButton(menu.getMenuItems().get(i), i),
                            new LayoutParams(menu.getMenuItems().get(i).width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        private TextView createButton(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            if (item.background != 0) {
                button.setBackgroundResource(item.background);
            }
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        showMenu(-1);
                    }
                }
            });
            return button;
        }

        void bind(int position, View view) {
            this.position = position;
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
                addView(view, direction == DIRECTION_LEFT ? 0 : getChildCount(), new LayoutParams(0, height, 1f));
            }
            updateMenu();
        }

        void updateMenu() {
            if (menuView != null) {
                // The buttons are simply shown or hidden beside the content, so an open row has no
                // sliding offset as it would in the library.
                menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Wraps the caller's adapter so each row view is put in a MenuRow; everything else is
     * passed through.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View view = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new MenuRow(getContext());
            }
            row.bind(position, view);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
