// Stand-in for the Baidu Location SDK (com.baidu.location): one location fix.
package com.baidu.location;

public final class BDLocation {

    /** Baidu's TypeNetWorkLocation: a successful network fix. */
    public static final int TypeNetWorkLocation = 161;

    private final double longitude;
    private final double latitude;
    private final String city;

    BDLocation(double longitude, double latitude, String city) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
    }

    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }
}
