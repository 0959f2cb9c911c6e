// Stand-in for the AMap location SDK's AMapLocation: one location answer, or an error code and text.
package com.amap.api.location;

public class AMapLocation {
    /**
     * Location type of a fix from the GPS provider; any other provider gives TYPE_OTHER.
     */
    static final int TYPE_GPS = 1;
    static final int TYPE_OTHER = 2;

    private int errorCode;
    private String errorInfo = "";
    private int locationType;
    private double latitude;
    private double longitude;
    private float accuracy;
    private String address = "";
    private String city = "";
    private String district = "";

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    AMapLocation(int locationType, double latitude, double longitude, float accuracy,
                 String address, String city, String district) {
        this.locationType = locationType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.address = address;
        this.city = city;
        this.district = district;
    }

    /**
     * @return 0 for a location, otherwise the reason there is none
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * The fields below are "" when no geocoder answers.
     */
    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
