/*
 * Finds the device's position through the system LocationManager, using one instance that
 * getInstance creates on first use. getLocation checks permissions and registers locationListener
 * with each enabled provider. It then reads each provider's cached fix and returns whichever is
 * newer. Every fix goes through writeLocation, whether it is cached or pushed later by the
 * listener. writeLocation tells the registered OnLocationChangeListener about the raw Location and
 * then, if Geocoder finds an address, its country, admin area and locality. Set the callback
 * before calling getLocation, because cached fixes are delivered during that call and are dropped
 * when no callback is set.
 */
package com.rallador.rec.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.rallador.rec.MApplication;

import java.util.List;
import java.util.Locale;

/**
 * 位置定位管理
 */
public class LocationModel {
    /**
     * Tag used only for the geocoding logs; every other log line uses the tag "location".
     */
    private String TAG = "google_location";
    private LocationManager myLocationManager;
    /**
     * Set by getInstance on its first call and then returned unchanged.
     */
    public static LocationModel instance;
    // 声明一个位置监听器(定位监视:经纬度)
    private LocationListener locationListener;

    /**
     * The only consumer of fixes; while it is null, writeLocation only logs and geocodes.
     */
    private OnLocationChangeListener onLocationChangeListener;

    /**
     * Lazily builds the shared instance, so MApplication must already be running at the first
     * call.
     */
    public static LocationModel getInstance() {
        if (instance == null) {
            instance = new LocationModel();
        }
        return instance;
    }

    public LocationModel() {
        // Uses the application context, so this object does not hold on to an Activity.
        myLocationManager = (LocationManager) MApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // This one listener object is registered for both providers in getLocation, and
        // removeUpdates in setOnLocationChangeListener needs this same instance to cancel both.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Pushed fixes take the same path as the cached fixes read in getLocation.
                writeLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("location", "location status change:" + provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d("location", "location is enable:" + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d("location", "location is disable:" + provider);
            }
        };

    }

    /**
     * 根据位置获取地址信息
     */
    public List<Address> getAddress(Context context, Location loc) {
        // Stays null when loc is null or the geocoder throws; an empty list means the lookup found
        // nothing.
        List<Address> addList = null;
        if (loc != null) {

            try {
                // 将位置转换为城市
                Geocoder gc = new Geocoder(context, Locale.US);
                // A synchronous lookup limited to one result, so the list holds at most one
                // Address.
                addList = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(),
                        1);

            } catch (Exception e) {
                // Failures such as an unavailable geocoding service end here and make the method
                // return null.
                e.printStackTrace();
                Log.d("location", "exception:" + e);
            }
        }
        return addList;
    }

    /**
     * 获取位置
     */
    public Location getLocation() {
        // Stays null when coarse permission is missing or neither provider has a cached fix.
        Location result = null;

        // 定义一个位置的用具条件
        Criteria criteria = new Criteria();
        // 设置为高精准?
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 不需要获取海拔方向
        criteria.setAltitudeRequired(false);
        // 不需要获取方位?
        criteria.setBearingRequired(false);
        // 允许有花费
        criteria.setCostAllowed(true);
        // 低功耗
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        Location netWorkLocation = null;
        Location gpsLocation = null;
        myLocationManager.getProviders(true);
        // Coarse permission gates the whole method; fine permission is checked separately, only
        // for GPS.
        int check = ContextCompat.checkSelfPermission(MApplication.getInstance().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (check != PackageManager.PERMISSION_GRANTED) {
            //未开启定位权限
            return result;
        } else {
            //开启了定位权限
            //同意授权,获取位置信息
            if (netWorkIsOpen()) {
                // Asks for updates at least 2000 ms and 5 m apart; those later fixes reach
                // writeLocation through locationListener.
                myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 5, locationListener);
                // Can be null when the provider has no cached fix; writeLocation then only logs.
                Location loc = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Log.d("location", "net:" + loc);
                netWorkLocation = loc;
                // Delivers the cached fix at once, so one call can fire the callbacks twice, once
                // per provider.
                writeLocation(netWorkLocation);
            }
            // GPS also needs fine permission; with coarse permission only, the network fix is the
            // only candidate.
            if (gpsIsOpen() && ContextCompat.checkSelfPermission(MApplication.getInstance().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, locationListener);
                Location loc = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Log.d("location", "gps:" + loc);
                gpsLocation = loc;
                writeLocation(gpsLocation);
            }

            // Keeps the fix with the later timestamp, for example GPS at 1000 ms and network at
            // 1500 ms gives network; equal times keep GPS.
            if (gpsLocation != null && netWorkLocation != null) {
                // 当前的更新时间大，说明更加新
                if (gpsLocation.getTime() < netWorkLocation.getTime()) {

                    result = netWorkLocation;
                } else {
                    result = gpsLocation;
                }
            } else if (gpsLocation != null) {
                // 只有GPS位置可用
                result = gpsLocation;
            } else {
                // Either the network fix or null, when neither provider gave one.
                result = netWorkLocation;
            }
        }
        return result;
    }

    /**
     * 判断Gps是否可用
     */
    public boolean gpsIsOpen() {
        // True unless the provider is disabled in system settings; the result is also logged.
        boolean isOpen = true;
        if (!myLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOpen = false;
        }
        Log.d("location", "gps is open:" + isOpen);
        return isOpen;
    }

    /**
     * 判断网络定位是否可用
     */
    public boolean netWorkIsOpen() {
        // Same test as gpsIsOpen, applied to the network provider.
        boolean netIsOpen = true;
        // GPS_PROVIDER是GPS，NETWORK_PROVIDER是网络
        if (!myLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            netIsOpen = false;
        }
        Log.d("location", "net is open:" + netIsOpen);
        return netIsOpen;
    }


    /**
     * Reports the raw location before geocoding, so onLocationChange still fires when the address
     * lookup fails or returns nothing.
     */
    private void writeLocation(Location location) {
        if (location != null) {

            Log.d("location", location.toString());

            double lat = location.getLatitude();
            double lon = location.getLongitude();

            Log.d("location", "write location");
            if (onLocationChangeListener != null) {
                onLocationChangeListener.onLocationChange(location);
            }

            // Runs a geocode for every fix, including each repeat update from the registered
            // providers.
            List<Address> addresses = getAddress(MApplication.getInstance().getApplicationContext(), location);
            Log.d(TAG, "address:" + addresses);
            // Uses only the first address; any fields missing from it are passed to the callback
            // as null.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                Log.d(TAG, "country:" + address.getCountryName() + " province:" + address.getAdminArea()
                        + " city：" + address.getLocality());
                if (onLocationChangeListener != null) {
                    onLocationChangeListener.onLocationResponse(address.getCountryName(), address.getAdminArea(), address.getLocality());
                }
            }


        } else {
            Log.d("location", "location is null");
        }
    }

    /**
     * Holds a single listener. A new one replaces the old, and null stops all callbacks and the
     * location updates that getLocation asked for.
     */
    public void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
        this.onLocationChangeListener = onLocationChangeListener;
        // One removeUpdates call stops both providers, because both were registered with the same
        // listener.
        if (onLocationChangeListener == null)
            myLocationManager.removeUpdates(locationListener);
    }

    /**
     * onLocationChange fires for every non-null fix; onLocationResponse fires only after a lookup
     * returns at least one address.
     */
    public interface OnLocationChangeListener {
        void onLocationResponse(String country, String province, String city);

        void onLocationChange(Location location);
    }
}
