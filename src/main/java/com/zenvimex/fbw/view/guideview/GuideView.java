package com.zenvimex.fbw.view.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * First-run hint: dims the whole window except a clear hole over the target view and shows the
 * hint view beside the target. show() puts it on the activity's decor view, hide() takes it off.
 * A tap anywhere on it goes to the click listener.
 */
public class GuideView extends FrameLayout {

    /** Hint view above the target. */
    public static final int DIRECTION_TOP = 30;
    /** Hint view below the target. */
    public static final int DIRECTION_BOTTOM = 40;
    private static final int DIM_COLOR = 0xB3000000;

    private View targetView;
    private View hintView;
    private int hintViewDirection = DIRECTION_BOTTOM;
    private int transparentMargin;
    private RectF hole = new RectF();
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The target's place in this view's coordinates, widened by the margin.
        int[] selfLocation = new int[2];
        int[] targetLocation = new int[2];
        getLocationInWindow(selfLocation);
        targetView.getLocationInWindow(targetLocation);
        float holeLeft = targetLocation[0] - selfLocation[0];
        float holeTop = targetLocation[1] - selfLocation[1];
        hole.set(holeLeft - transparentMargin, holeTop - transparentMargin,
                holeLeft + targetView.getWidth() + transparentMargin,
                holeTop + targetView.getHeight() + transparentMargin);

        // The hint is centred on the target horizontally, kept on screen, above or below it.
        int hintWidth = hintView.getMeasuredWidth();
        int hintHeight = hintView.getMeasuredHeight();
        int hintLeft = (int) (hole.centerX() - hintWidth / 2f);
        hintLeft = Math.max(0, Math.min(getWidth() - hintWidth, hintLeft));
        int hintTop = hintViewDirection == DIRECTION_TOP ? (int) hole.top - hintHeight : (int) hole.bottom;
        hintView.layout(hintLeft, hintTop, hintLeft + hintWidth, hintTop + hintHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(DIM_COLOR);
        canvas.drawRect(hole, clearPaint);
        canvas.restoreToCount(layer);
    }

    public static class Builder {
        private Context context;
        private View targetView;
        private View hintView;
        private int hintViewDirection = DIRECTION_BOTTOM;
        private int transparentMargin;
        private View.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setHintView(View hintView) {
            this.hintView = hintView;
            return this;
        }

        /**
         * 30 puts the hint above the target, 40 below it.
         */
        public Builder setHintViewDirection(int hintViewDirection) {
            this.hintViewDirection = hintViewDirection;
            return this;
        }

        public Builder setTransparentMargin(int transparentMargin) {
            this.transparentMargin = transparentMargin;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public GuideView create() {
            GuideView guideView = new GuideView(context);
            guideView.targetView = targetView;
            guideView.hintView = hintView;
            guideView.hintViewDirection = hintViewDirection;
            guideView.transparentMargin = transparentMargin;
            guideView.addView(hintView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Clickable even without a listener, so taps never reach the screen below.
            guideView.setClickable(true);
            guideView.setOnClickListener(onClickListener);
            return guideView;
        }
    }
}
