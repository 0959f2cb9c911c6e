// Stand-in for the AMap location SDK's AMapLocationClient: answers from Android's LocationManager and Geocoder.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * After startLocation the listener gets, on the main thread, the newest last known location of
 * the device's providers, with address fields from the Geocoder when one answers. Without a
 * location permission or without any known location it gets error code 12 instead. The answer
 * repeats every interval until stopLocation.
 */
public class AMapLocationClient {
    static final int ERROR_NO_LOCATION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(answer);
        started = true;
        handler.post(answer);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(answer);
    }

    /** Releases the client: it answers no more. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(ERROR_NO_LOCATION, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // This provider cannot be read; the others still may.
                }
            }
        }
        if (best == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "没有可用的定位结果");
        }
        String address = "", city = "", district = "";
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    address = a.getMaxAddressLineIndex() >= 0 ? nonNull(a.getAddressLine(0)) : "";
                    city = nonNull(a.getLocality());
                    district = nonNull(a.getSubLocality());
                }
            } catch (Exception e) {
                // No address then; the coordinates still answer.
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? AMapLocation.TYPE_GPS : AMapLocation.TYPE_OTHER;
        return new AMapLocation(type, best.getLatitude(), best.getLongitude(), best.getAccuracy(), address, city, district);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
