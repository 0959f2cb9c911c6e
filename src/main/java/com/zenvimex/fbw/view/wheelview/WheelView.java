/*
 * Vertical picker whose whole scroll state is the pixel offset. A drag changes offset through the
 * gesture detector. A fling starts the Scroller, and scrollRunnable copies the scroller's position
 * into offset once per frame. When the motion ends, snap animates to the nearest whole item, and
 * settle turns offset into an item index, wrapping it when cyclic. If the index changed, settle
 * posts the listener call. The state field tells scrollRunnable whether a finished scroll was a
 * fling, which still needs a snap, or a snap, which needs settling. onDraw derives which items to
 * show, and where, from offset alone.
 */
package com.zenvimex.fbw.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.view.wheelview.adapter.WheelAdapter;

/**
 * Picker wheel: shows the items around the chosen one, the chosen one dark between two lines.
 * A drag or fling turns it; when it stops it settles on the nearest item and, if that item
 * changed, tells the OnItemSelectedListener. setCurrentItem turns it without telling.
 */
public class WheelView extends View {

    /**
     * The measured height fits five rows; onDraw draws three extra rows on each side of the middle
     * so rows moving in at the edges show.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_TEXT_SP = 16;
    /**
     * Delay in milliseconds between animation frames.
     */
    private static final int FRAME_DELAY = 16;
    private static final int SNAP_DURATION = 200;
    private static final int STATE_IDLE = 0;
    private static final int STATE_FLING = 1;
    private static final int STATE_SNAP = 2;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * When true, offset has no bounds and item indices wrap around the item count.
     */
    private boolean cyclic;
    /**
     * Last settled index. The listener fires only when settling changes it.
     */
    private int currentItem;
    /**
     * Row height in pixels, set to 1.8 times the text size.
     */
    private int itemHeight;
    /** Distance in pixels from item 0 to the item in the middle; index * itemHeight at rest. */
    private int offset;
    /**
     * IDLE, FLING or SNAP; it decides what scrollRunnable does when the scroller finishes.
     */
    private int state = STATE_IDLE;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // While the scroller runs, the runnable reposts itself every frame. A finished fling
            // is followed by a snap, a finished snap by a settle, and in the idle state nothing
            // happens.
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postDelayed(this, FRAME_DELAY);
            } else if (state == STATE_FLING) {
                snap();
            } else if (state == STATE_SNAP) {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textPaint.setColor(getResources().getColor(R.color.colorTextGray));
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(getResources().getColor(R.color.colorTextBalck));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(getResources().getColor(R.color.colorStorke));
        setTextSize(DEFAULT_TEXT_SP);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector report the scroll and fling that
                // follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up. Offset then grows and later
                // items move to the middle.
                offset = clamp(offset + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Setting FLING here stops onTouchEvent from snapping on the same up event, so the
                // runnable snaps after the fling.
                state = STATE_FLING;
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                // A non-cyclic fling is bounded by the first and last item; a cyclic one by values
                // half the int range from zero.
                int max = cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, (getItemsCount() - 1) * itemHeight);
                // Velocity is negated so an upward fling raises offset, as an upward drag does.
                scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, min, max);
                postDelayed(scrollRunnable, FRAME_DELAY);
                return true;
            }
        });
    }

    /**
     * Size in sp.
     */
    public void setTextSize(float size) {
        // Converts sp to pixels; for example, 16 sp at a scaled density of 2 is 32 px, giving 57
        // px rows.
        float textSize = size * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        centerTextPaint.setTextSize(textSize);
        itemHeight = (int) (textSize * 1.8f);
        // Offset is rescaled so the current item stays in the middle at the new row height.
        offset = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the current item against the new adapter's count.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCurrentItem(int currentItem) {
        stopScrolling();
        int count = getItemsCount();
        // An index out of range is clamped to the first or last item; an empty wheel uses 0.
        this.currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, currentItem));
        offset = this.currentItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String getItemText(int index) {
        // Items that implement IPickerViewData show their picker text; others show String.valueOf
        // of the item.
        Object item = adapter.getItem(index);
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    private int clamp(int value) {
        if (cyclic) {
            return value;
        }
        // A non-cyclic offset stays between 0 and (count - 1) * itemHeight, which is 0 for an
        // empty wheel.
        return Math.max(0, Math.min(Math.max(0, (getItemsCount() - 1) * itemHeight), value));
    }

    private void stopScrolling() {
        // Cancels the pending frame and the scroller, and returns to IDLE so no snap or settle
        // follows.
        removeCallbacks(scrollRunnable);
        scroller.forceFinished(true);
        state = STATE_IDLE;
    }

    /**
     * Turns to the nearest whole item.
     */
    private void snap() {
        // With 57 px rows and offset 130, 130 / 57 = 2.28 rounds to 2, so the wheel scrolls to
        // 114, which is -16 px over 200 ms.
        int target = clamp(Math.round((float) offset / itemHeight) * itemHeight);
        // An offset already on a row skips the animation.
        if (target == offset) {
            settle();
            return;
        }
        state = STATE_SNAP;
        scroller.startScroll(0, offset, 0, target - offset, SNAP_DURATION);
        postDelayed(scrollRunnable, FRAME_DELAY);
    }

    private void settle() {
        state = STATE_IDLE;
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // In a cyclic wheel with 10 items, index -3 becomes 7 and index 23 becomes 3. Offset is
        // then reset to that item's place, which brings a cyclic offset back into the range of one
        // lap.
        int index = Math.round((float) offset / itemHeight);
        final int item = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        offset = item * itemHeight;
        invalidate();
        if (item != currentItem) {
            currentItem = item;
            // Posted, so a listener that resets this wheel's adapter runs outside the touch code.
            post(new Runnable() {
                @Override
                public void run() {
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(item);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A new touch stops any fling or snap, so the finger catches the wheel where it is, and
        // the parent is asked not to take the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            stopScrolling();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        // After a drag or a tap the state is still IDLE, so the wheel snaps here. After a fling,
        // onFling has set FLING and the runnable snaps instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state == STATE_IDLE) {
            snap();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, (int) centerTextPaint.measureText(getItemText(i)));
        }
        // Width fits the widest item text plus one row height of spare space.
        int width = textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        // middle is the row at or just above the centre. Rows from middle - 3 to middle + 3 are
        // drawn, and in a non-cyclic wheel, rows outside the items are skipped.
        int middle = (int) Math.floor((float) offset / itemHeight);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int index = middle - half; index <= middle + half; index++) {
            int item = index;
            if (cyclic) {
                item = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // With 57 px rows and offset 114, index 2 is centred on centerY and index 3 sits 57 px
            // below it.
            float itemCenter = centerY + index * itemHeight - offset;
            // Only the row within half a row of the centre gets the dark paint.
            Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2f ? centerTextPaint : textPaint;
            // Shifting by half of descent plus ascent centres the text's height on itemCenter.
            float baseline = itemCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(getItemText(item), centerX, baseline, paint);
        }
    }
}
