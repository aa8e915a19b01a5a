/*
 * Reads GPS positions through the system LocationManager and computes the distance in meters
 * between two longitude and latitude pairs on a sphere. The instance methods use the manager taken
 * from the Context given to the constructor; distance is static and needs neither.
 */
package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * GPS定位及两点距离计算
 */

public class LocationHelper {

    /**
     * Radius in meters of the sphere used by distance.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    private LocationManager locationManager;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


    }

    private static double toRadians(double degrees) {
        return (degrees * Math.PI) / 180.0;
    }

    /**
     * 通过经纬度来计算两点间的距离
     * @param lng1 第一点经度
     * @param lat1 第一点纬度
     * @param lng2 第二点经度
     * @param lat2 第二点纬度
     * @return 距离（米）
     */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        // Haversine formula, where a and b are the latitude and longitude differences in radians.
        // For example, (0, 0) to (0, 1) gives a central angle of 0.0174533 rad, which times the
        // radius is about 111319.4908 m.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(
                Math.sqrt(
                        Math.pow(Math.sin(a/2),2)
                                + Math.cos(radLat1)
                                * Math.cos(radLat2)
                                * Math.pow(Math.sin(b/2),2)
                )
        );
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, a tenth of a millimetre.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }



    /**
     * 获取地域位置信息
     * 需要定位权限
     * @return 最后一次GPS定位结果
     */
    @SuppressLint("MissingPermission")
    public Location getLastLocation(){
        // Returns null when the GPS provider has no cached fix.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * 移除位置监听，不用时需要及时移除
     */
    public void removeLocationUpdates(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * Request location updates from gps, at most one update per second.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationListener listener) {
        // With a distance of 0, every fix is passed on and only the time interval limits updates.
        // Callbacks arrive on the calling thread's Looper, which that thread must have.
        long minTimeMs = 1000;
        float minDistanceM = 0.0f;

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, listener);
    }

}
