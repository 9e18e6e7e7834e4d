package vallerix.vallerix;

import android.content.Context;

public class CurrentLocation {

    private static Context serviceContext;
    private static LocationService locationService;

    //start following the device's position, with one LocationService for the app
    public static void startLocationManager(Context context) {
        if (locationService == null || serviceContext != context) {
            serviceContext = context;
            locationService = new LocationService(context);
        }
        locationService.StartLocationUpdates();
    }

    public static void stopLocationManager() {
        if (locationService != null) {
            locationService.StopLocationUpdates();
        }
    }

    //the last position as a result packet, or "" when none has come in
    public static String getLocationJSON() {
        if (locationService == null || locationService.getLocationDateTime() == null) {
            return "";
        }

        JSONResultBuilder jsonBuilder = new JSONResultBuilder();
        jsonBuilder.setSuccess(true);
        jsonBuilder.setDeviceID(MainActivity.regid);
        jsonBuilder.setOperationData("\"latitude\":" + locationService.getLatitude()
                + ",\"longitude\":" + locationService.getLongitude()
                + ",\"altitude\":" + locationService.getAltitude()
                + ",\"accuracy\":" + locationService.getAccuracy()
                + ",\"datetime\":\"" + locationService.getLocationDateTime() + "\""
                + ",\"provider\":\"" + locationService.getReceiver() + "\"");
        return jsonBuilder.BuildJSONResultStr();
    }
}
