package vallerix.vallerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.PERMISSIONS);
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    static Location position(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static JSONObject answer(Activity activity, String callback) throws Exception {
        String url = ShellTest.lastUrl(activity);
        String prefix = "javascript:" + callback + "(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    @Test
    public void locationCommandAnswersWithTheNetworkPosition() throws Exception {
        grantAll();
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<Activity> controller = StartApp.launch();
        Activity activity = controller.get();
        locationManager().simulateLocation(position(LocationManager.NETWORK_PROVIDER, 51.5, -0.12));
        shadowOf(Looper.getMainLooper()).idle();

        ShellTest.navigate(activity, "app://location?jscallback=onLoc");
        JSONObject packet = answer(activity, "onloc");
        assertEquals("success", packet.getString("result"));
        assertEquals(51.5, packet.getDouble("latitude"), 1e-9);
        assertEquals(-0.12, packet.getDouble("longitude"), 1e-9);
        assertEquals(12.0, packet.getDouble("accuracy"), 1e-6);
        assertEquals("network", packet.getString("provider"));
        assertEquals(MainActivity.regid, packet.getString("deviceID"));

        controller.newIntent(new Intent().putExtra("action", "location").putExtra("jscallback", "fromIntent"));
        assertEquals(51.5, answer(activity, "fromintent").getDouble("latitude"), 1e-9);

        StartApp.webView(activity).loadUrl("about:blank");
        activity.sendBroadcast(new Intent("appaction").putExtra("action", "location").putExtra("message", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5, answer(activity, "fromintent").getDouble("latitude"), 1e-9);

        controller.pause();
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationCommandWithoutPositionOrPermissionFails() throws Exception {
        Activity denied = StartApp.launch().get();
        ShellTest.navigate(denied, "app://location?jscallback=onLoc");
        assertEquals("javascript:onloc({\"result\":\"fail\",\"error\":\"user has denied location access2\",\"deviceID\":\""
                + MainActivity.regid + "\"})", ShellTest.lastUrl(denied));

        grantAll();
        Activity waiting = StartApp.launch().get();
        ShellTest.navigate(waiting, "app://location?jscallback=onLoc");
        assertTrue(ShellTest.lastUrl(waiting).contains("device was unable to obtain an accurate location."));
    }

    @Test
    public void onlyGpsOnFollowsTheGpsProvider() throws Exception {
        grantAll();
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = StartApp.launch().get();

        assertTrue(locationManager().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        locationManager().simulateLocation(position(LocationManager.GPS_PROVIDER, 48.85, 2.35));
        shadowOf(Looper.getMainLooper()).idle();
        ShellTest.navigate(activity, "app://location?jscallback=onLoc");
        assertEquals("gps", answer(activity, "onloc").getString("provider"));
    }

    @Test
    public void pageGeolocationIsGrantedWhenPermittedElseAsked() throws Exception {
        Activity asked = StartApp.launch().get();
        IntentForResult startupRequest = shadowOf(asked).getNextStartedActivityForResult();
        shadowOf(asked).receiveResult(startupRequest.intent, Activity.RESULT_CANCELED, null);
        List<Boolean> granted = new ArrayList<>();
        WebView wv = StartApp.webView(asked);
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.example",
                (origin, allow, retain) -> granted.add(allow));
        assertTrue(granted.isEmpty());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(asked).getLastRequestedPermission().requestedPermissions);
        shadowOf(asked).receiveResult(shadowOf(asked).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(List.of(true), granted);

        grantAll();
        Activity permitted = StartApp.launch().get();
        shadowOf(StartApp.webView(permitted)).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "https://portal.example", (origin, allow, retain) -> granted.add(allow));
        assertEquals(List.of(true, true), granted);
    }

    @Test
    public void getLocationReturnsTheLastKnownPositionOfEachProvider() throws Exception {
        grantAll();
        LocationService service = new LocationService(RuntimeEnvironment.getApplication());
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service.StartLocationUpdates();
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position(LocationManager.NETWORK_PROVIDER, 51.5, -0.12));
        assertEquals(51.5, service.getLocation().getLatitude(), 1e-9);

        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, position(LocationManager.GPS_PROVIDER, 48.85, 2.35));
        assertEquals(48.85, service.getLocation().getLatitude(), 1e-9);
    }
}
