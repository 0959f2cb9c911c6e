/*
 * Draws five stars filled up to a float rating and, when a listener is set, lets touch change the
 * rating. onMeasure takes the star size from a fixed height or from a 15 dp default. onSizeChanged
 * fits the star size and gap to the real size and builds one star path that every star reuses.
 * onDraw paints each star in the empty colour and then paints the filled colour clipped to that
 * star's share of the rating. onTouchEvent turns the touch x into a half-star rating, stores it
 * through setRating and then tells the listener.
 */
package com.zenvimex.fbw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvimex.fbw.R;

/**
 * Five stars filled up to the rating (0-5, halves and other fractions drawn as a partly filled
 * star). With a listener set, touching the stars sets the rating in half-star steps.
 */
public class RatingView extends View {

    private static final int STAR_COUNT = 5;
    private static final int DEFAULT_STAR_DP = 15;

    /**
     * Starts full: the comment screen never sets a rating and begins with a score of 10.
     */
    private float rating = STAR_COUNT;
    /**
     * Also switches touch input on: while it is null, touches get the default View handling.
     */
    private OnRatingChangedListener onRatingChangedListener;

    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();
    /**
     * Both are zero until the first onSizeChanged, and touch is ignored until then.
     */
    private float starSize;
    private float starGap;

    public RatingView(Context context) {
        super(context);
        init();
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        emptyPaint.setColor(getResources().getColor(R.color.colorStorke));
        fillPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setRating(float rating) {
        // Out-of-range input is clamped, so 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public void setOnRatingChangedListener(OnRatingChangedListener onRatingChangedListener) {
        this.onRatingChangedListener = onRatingChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height in pixels; for example, 15 dp at density 2 is 30 px.
        float size = DEFAULT_STAR_DP * getResources().getDisplayMetrics().density;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            size = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        }
        // A gap of a quarter star between stars: 5 stars and 4 gaps make 6 star widths.
        int width = (int) (size * 6) + getPaddingLeft() + getPaddingRight();
        int height = (int) size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // The star fits the smaller of the content height and a sixth of the content width. For
        // example, 200 x 40 with no padding gives stars of 33.3 px and gaps of 8.3 px.
        starSize = Math.max(0, Math.min(height, width / 6));
        starGap = starSize / 4;
        // Five-pointed star in a starSize square, outer points on a circle of radius starSize / 2.
        starPath.reset();
        float r = starSize / 2;
        // Inner corners sit at 0.382 of the outer radius, the ratio at which the edges of a
        // regular five-pointed star line up.
        float inner = r * 0.382f;
        // Ten corners, 36 degrees apart, alternate between outer and inner, starting straight up
        // at -90 degrees.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stars are centred vertically in the content area.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starGap);
            // Share of star i that is filled. For a rating of 2.5, stars 0 and 1 get 1, star 2
            // gets 0.5 and stars 3 and 4 get 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(starPath, emptyPaint);
            if (fill > 0) {
                // The clip keeps only the left fill fraction of the star's square, so the filled
                // colour covers part of the empty star.
                canvas.clipRect(0, 0, starSize * fill, starSize);
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Skipping until layout also avoids dividing by a zero star size.
        if (onRatingChangedListener == null || starSize == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The touched point counts in half stars, at least half a star, rounded up: the left
            // half of the third star gives 2.5.
            float x = event.getX() - getPaddingLeft();
            // With 30 px stars and 7.5 px gaps, x = 80 gives star 2 and inStar (80 - 75) / 30 =
            // 0.17, so the rating is 2.5. A touch in the gap after a star clamps inStar to 1.
            int star = (int) (x / (starSize + starGap));
            float inStar = Math.min(1, Math.max(0, (x - star * (starSize + starGap)) / starSize));
            float newRating = star + (inStar <= 0.5f ? 0.5f : 1f);
            // A touch past the last star is capped at 5, and a touch left of the first star still
            // gives 0.5, so touch can never set 0.
            newRating = Math.max(0.5f, Math.min(STAR_COUNT, newRating));
            if (newRating != rating) {
                float oldRating = rating;
                setRating(newRating);
                // The listener fires only on a change, after the view already holds and shows the
                // new rating.
                onRatingChangedListener.onRatingChange(oldRating, newRating);
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // Keeps a scrolling parent from taking over a sideways drag across the stars.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Every event is claimed, so the down, move and up events keep arriving here.
        return true;
    }

    public interface OnRatingChangedListener {
        void onRatingChange(float oldRating, float newRating);
    }
}
