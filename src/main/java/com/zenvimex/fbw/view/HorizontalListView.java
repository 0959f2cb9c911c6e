/*
 * Keeps child views only for the visible width, tracked as firstPosition plus firstLeft. Every
 * move (a drag, a fling frame or a layout) goes through scrollByPixels, which shifts firstLeft,
 * calls fill to add and drop children at both edges, clamps at the list's ends and lays the
 * children out side by side. Dropped children wait in a queue that addItem and onMeasure hand back
 * to the adapter. Any adapter change resets the list to its start.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List laid out from left to right that scrolls and flings sideways. Only the items on screen are
 * child views; items scrolled out are reused as convert views. A tap on an item calls the item
 * click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the first child and the left edge of that child. */
    private int firstPosition;
    /**
     * Measured from the left padding: 0 when the first child is flush, -40 when 40 px of it are
     * scrolled off.
     */
    private int firstLeft;
    /**
     * Queue of detached views; poll returns null when it is empty, so the adapter then makes a
     * fresh view.
     */
    private LinkedList<View> recycled = new LinkedList<View>();
    private Scroller scroller;
    private int lastFlingX;
    private GestureDetector gestureDetector;

    /**
     * Any data change, including an invalidation, throws away the children and the scroll offset
     * and starts again from position 0.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the fling ends or is force-finished, which
            // stops the reposting; scrollByPixels force-finishes it at either end.
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                scrollByPixels(x - lastFlingX);
                lastFlingX = x;
                post(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling; returning true makes the detector go on to report scroll,
                // fling and tap for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Keeps a parent such as a vertical scroll or refresh layout from taking the
                    // gesture once a drag starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and moves the items left.
                scrollByPixels((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingX = 0;
                // The velocity is negated to match that sign; the limits are open because
                // scrollByPixels, not the Scroller, enforces the ends.
                scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                post(flingRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only x is tested, so a tap anywhere in a child's column counts, even in the
                    // padding above or below it.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        recycled.clear();
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        scroller.forceFinished(true);
        // The removed children are not queued for reuse; the layout pass that follows rebuilds
        // them from position 0.
        removeAllViewsInLayout();
        firstPosition = 0;
        firstLeft = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the list is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && adapter.getCount() > 0) {
            View first = getChildCount() > 0 && firstPosition == 0 ? getChildAt(0) : null;
            if (first == null) {
                // Otherwise item 0 is built and measured with no height limit, then queued so the
                // next addItem can reuse it.
                first = adapter.getView(0, recycled.poll(), this);
                measureItem(first, 0);
                recycled.add(first);
            }
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // Example: a first item 120 px tall with 8 px top and bottom padding asks for 136;
            // resolveSize gives 100 under an AT_MOST of 100 and 136 when unspecified.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            measureItem(getChildAt(i), getHeight() - getPaddingTop() - getPaddingBottom());
        }
        // A zero move refills and clamps for the current size, which is also how the first
        // children get built after reset or setAdapter.
        scrollByPixels(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Moves the items dx pixels to the left (right when negative), adds the items that come into
     * view, drops the ones that leave it and stops at both ends.
     */
    private void scrollByPixels(int dx) {
        if (adapter == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();
        firstLeft -= dx;
        fill(width, count);
        // Stop at the first item's left edge and at the last item's right edge.
        int shift = 0;
        if (firstPosition == 0 && firstLeft > 0) {
            shift = -firstLeft;
        } else if (firstPosition + getChildCount() == count && rightEdge() < width) {
            // Example: width 300 and three 80 px items at firstLeft -50 give right edge 190, a 110
            // px gap; since item 0 is also shown the shift is min(110, 50) = 50, so a short list
            // stays left-aligned.
            shift = width - rightEdge();
            if (firstPosition == 0) {
                shift = Math.min(shift, -firstLeft);
            }
        }
        if (shift != 0) {
            scroller.forceFinished(true);
            firstLeft += shift;
            // The shift can bring in items not built yet, so fill runs again; if that reaches item
            // 0 with space to its left, firstLeft is pinned to 0.
            fill(width, count);
            if (firstPosition == 0 && firstLeft > 0) {
                firstLeft = 0;
            }
        }
        int childLeft = getPaddingLeft() + firstLeft;
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        invalidate();
    }

    /**
     * Works in this order: append on the right, drop from the left, prepend on the left, drop from
     * the right. Both drop loops keep at least one child, so they never empty the row.
     */
    private void fill(int width, int count) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Items coming in on the right.
        int right = rightEdge();
        while (right < width && firstPosition + getChildCount() < count) {
            View child = addItem(firstPosition + getChildCount(), -1, height);
            right += child.getMeasuredWidth();
        }
        // Items gone out on the left.
        while (getChildCount() > 1 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
            // Example: with 100 px children and firstLeft -150, the first child ends at -50, so it
            // is removed, firstLeft becomes -50 and firstPosition goes up by one.
            View child = getChildAt(0);
            firstLeft += child.getMeasuredWidth();
            removeViewInLayout(child);
            recycled.add(child);
            firstPosition++;
        }
        // Items coming in on the left.
        while (firstLeft > 0 && firstPosition > 0) {
            firstPosition--;
            View child = addItem(firstPosition, 0, height);
            firstLeft -= child.getMeasuredWidth();
        }
        // Items gone out on the right.
        right = rightEdge();
        while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
            View child = getChildAt(getChildCount() - 1);
            right -= child.getMeasuredWidth();
            removeViewInLayout(child);
            recycled.add(child);
        }
    }

    private int rightEdge() {
        int right = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        return right;
    }

    /**
     * Index -1 appends and 0 prepends; a view without layout params gets wrap-content width and
     * match-parent height.
     */
    private View addItem(int position, int index, int height) {
        View child = adapter.getView(position, recycled.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureItem(child, height);
        return child;
    }

    private void measureItem(View child, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Only a fixed pixel width is imposed; match-parent and wrap-content widths are both
        // measured unconstrained.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (height > 0) {
            // A known row height is exact for match-parent items and an upper limit otherwise; a
            // height of 0, as onMeasure passes, leaves the item free.
            heightSpec = MeasureSpec.makeMeasureSpec(height,
                    params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }
}
