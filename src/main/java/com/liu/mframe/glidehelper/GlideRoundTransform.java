/*
 * Yields a bitmap of outWidth by outHeight. The source is scaled and center-cropped to that size,
 * then painted through a shader onto a pooled or new bitmap inside a rounded rectangle, so the
 * corners outside each arc stay transparent.
 */
package com.liu.mframe.glidehelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Center-crops the image to the target size and rounds its corners.
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Kept in dp for getId, while radius holds the same value in pixels: 8 dp at density 3 gives
     * 24 px.
     */
    private final int radiusDp;
    private final float radius;

    /**
     * @param radius corner radius in dp
     */
    public GlideRoundTransform(Context context, int radius) {
        super(context);
        this.radiusDp = radius;
        this.radius = context.getResources().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Appending the dp radius gives each radius its own id, so Glide does not reuse an 8 dp
        // result where 12 dp was asked for.
        return getClass().getName() + radiusDp;
    }
}
