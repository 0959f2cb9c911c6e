// Stand-in for the AMap map SDK's MapView: a placeholder view in place of the native map renderer.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.Marker;

/**
 * Draws a light background with the markers' pictures at the centre and the camera target's
 * coordinates under them. The lifecycle calls have nothing to do here.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#eef1f4"));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (Marker marker : map.markers) {
            if (marker.getOptions().getIcon() != null && marker.getOptions().getIcon().getBitmap() != null) {
                Bitmap bitmap = marker.getOptions().getIcon().getBitmap();
                canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight(), paint);
            }
        }
        if (map.cameraPosition != null && map.cameraPosition.target != null) {
            canvas.drawText(map.cameraPosition.target.latitude + ", " + map.cameraPosition.target.longitude,
                    cx, cy + paint.getTextSize() * 1.5f, paint);
        }
    }
}
