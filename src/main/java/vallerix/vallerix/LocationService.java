package vallerix.vallerix;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps LocationManager and keeps the latest fix in fields. The network provider is preferred, and
 * GPS is used only when network is off or fails.
 */
public class LocationService extends Service implements LocationListener {

    private final Context mContext;
    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for location availability
    boolean canGetLocation = false;
    Location location; // location
    Location gpsLocation; // location
    double latitude; // latitude
    double longitude; // longitude
    double altitude; // altitude
    float accuracy; // accuracy
    String locationDateTime;
    Date locationDate;
    String receiver;
    String errorStr;

    boolean isCollectingLocation = false;


    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 100;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * Built with new rather than started as a service, so every system lookup and permission check
     * goes through the given Context.
     */
    public LocationService(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Reads from location while it is non-null. Otherwise returns the last value stored by
     * onLocationChanged, or 0 before any fix.
     */
    public double getLatitude() {
        if(location != null) {
            latitude = location.getLatitude();
        }
        // return latitude
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        // return longitude
        return longitude;
    }

    public double getAltitude() {
        if (location != null) {
            altitude = location.getAltitude();
        }
        // return altitude
        return altitude;
    }

    public float getAccuracy() {
        if (location != null) {
            accuracy = location.getAccuracy();
        }
        // return accuracy
        return accuracy;
    }

    public String getLocationDateTime() { return locationDateTime; }

    public Date getLocationDate() { return locationDate; }

    public String getReceiver() {
        return receiver;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Returns only a last known fix and never waits for a fresh one. Either coarse or fine
     * permission is enough.
     */
    public Location getLocation() {

        Log.i("ESS Mobile", "GetLocation");

        try {

            if(ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                Log.e("ESS Mobile", "Location permission not granted!");
                receiver = "Access Denied";
                location = null;
                canGetLocation = false;
            } else {
                Log.i("ESS Mobile", "Location permission granted");

                // Check Network location first
                if (isNetworkEnabled) {

                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        Log.d("ESS Mobile", "Got a location from network");

                        long currentTime = System.currentTimeMillis();
                        // A fix stamped later than the device clock is rejected.
                        if (location != null && location.getTime() <= currentTime)
                        {
                            errorStr = "";
                        } else {
                            location = null;
                            errorStr = "Network unable to retrieve location from network provider";
                        }
                    }
                }

                // GPS is tried only when the network step did not set errorStr to empty, so a
                // usable network fix always wins.
                if (isGPSEnabled && errorStr != "") {

                    if (locationManager != null) {
                        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        long currentTime = System.currentTimeMillis();
                        if (gpsLocation != null && gpsLocation.getTime() <= currentTime)
                        {
                            location = gpsLocation;
                            errorStr = "";
                        } else {
                            location = null;
                            errorStr = "Network unable to retrieve location from GPS provider";
                        }
                    }

                }

                // With both providers off, location keeps whatever the previous call left in it.
                if (!isNetworkEnabled && !isGPSEnabled) {
                    Log.d("ESS Mobile", "Network and GPS NOT Enabled!");
                }
            }

        } catch (Exception e) {

            Log.e("ESS Mobile", e.getMessage());

            receiver = e.getMessage();
        }

        return location;
    }

    //Starts location update processing
    public void StartLocationUpdates() {

        // Must run before getLocation or UpdateLocationNow, because those rely on locationManager
        // and the provider flags set here.
        Log.i("GPS", "Start Location Updates");

        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Without either permission nothing is registered and canGetLocation keeps its
            // previous value.
            if(ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                // First get location from Network Provider

                if (isNetworkEnabled) {
                    Log.i("GPS", "Network Enabled");
                    // Requests updates every 100 ms or 1 m of movement. Only one provider is
                    // registered: network if enabled, otherwise GPS.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    canGetLocation = true;
                }

                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled && !isNetworkEnabled) {
                    Log.i("GPS", "GPS Enabled");
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    canGetLocation = true;
                }

                if (!isNetworkEnabled && !isGPSEnabled) {
                    // no network provider is enabled
                    canGetLocation = false;
                }
            }
        }
        catch(Exception e) {
            // Any failure here, including a security exception, marks location as unavailable.
            canGetLocation = false;
        }

    }

    /**
     * Does nothing until StartLocationUpdates has set locationManager. A null looper delivers the
     * single result on the calling thread's looper, into onLocationChanged.
     */
    public void UpdateLocationNow(){

        if(locationManager != null) {

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                // First get location from Network Provider

                if (isNetworkEnabled) {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                    Log.i("GPS", "Get Single Update From Network");
                }

                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled && !isNetworkEnabled) {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                    Log.i("GPS", "Get Single Update From GPS");
                }
            }
        }

    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void StopLocationUpdates() {

        // Removes this listener from every provider it was registered with.
        if(locationManager != null) {
            locationManager.removeUpdates(LocationService.this);
        }
        isCollectingLocation = false;
    }

    private final class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location locFromGps) {
            //Do your location processing here... Not doing it now, using android GPS/Net engine
        }

        public void onStatusChanged(String s, int i, Bundle b) {}

        public void onProviderDisabled(String s) {}

        public void onProviderEnabled(String s) {}
    }


    @Override
    public void onLocationChanged(Location location) {

        Log.i("GPS", "Location Changed");

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        // Formats in the device's default time zone using a 24-hour clock.
        locationDateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(location.getTime()));
        locationDate = new Date(location.getTime());
        receiver = location.getProvider();
        // Set only once a fix arrives. StopLocationUpdates clears it.
        isCollectingLocation = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported.
        return null;
    }

}
