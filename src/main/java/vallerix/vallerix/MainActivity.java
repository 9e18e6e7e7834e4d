/*
 * Hosts one WebView that runs the portal page and answers device requests from it (location,
 * device ids, photos, file uploads) by loading a "javascript:" URL that calls a named page
 * function with a JSON result from JSONResultBuilder. Startup and each resume check connectivity,
 * then load the saved startup URL, load the registration start page, or open OfflineActivity. The
 * WebView, preferences, ids and last action and callback are static so that static methods such as
 * ReloadView, and other classes through GetInstance, can reach them. onCreate must run first
 * because it assigns those statics. File uploads use request code 1 and profile photos use request
 * code 2, and onActivityResult hands both results back to the page.
 */
package vallerix.vallerix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The PERMISSIONS array and the debugmode flag used below are not declared in this class and are
 * reached through BaseActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and returned by GetInstance, so GetInstance returns null until the first
     * onCreate has run.
     */
    private static MainActivity mInstance;

    /**
     * Every callback to the page, and both static loaders ReloadView and displayStartPage, go
     * through this view. They therefore need onCreate to have assigned it.
     */
    private static WebView wv1;
    /**
     * Built in onCreate but not started there. If a caller starts it and does not cancel it within
     * five seconds, onFinish opens OfflineActivity.
     */
    public static CountDownTimer wv1Timer;
    /**
     * Overwritten by SaveCurrentUrl with the WebView's current URL on each call.
     */
    private static String currentUrl = "";
    private static  String pkgName = "";
    public static Context context;

    /**
     * Points at the "hiddensettings" file. ReloadView reads "startupurl" from it, and
     * SaveCurrentUrl and SaveValueFromServer(true, ...) write to the same file.
     */
    private static SharedPreferences prefs;
    /**
     * Sent as the device id by getDeviceID and inside the error results of getLocation.
     */
    public static String regid = "";
    /**
     * Filled from the Firebase token in onCreate. It can be null if no token exists yet, and
     * getFCMDeviceID then sends the text null.
     */
    public static String fcmid = "";
    /**
     * onNewIntent overwrites it with the "refid" extra, and ReloadView overwrites it only when
     * given a non-empty value.
     */
    public static String refid = "";
    /**
     * Holds the last action name from either onNewIntent or the "appaction" broadcast receiver,
     * whichever ran most recently.
     */
    public static String action = "";
    /**
     * Page function name last stored by onNewIntent. The broadcast receiver's "location" case
     * reuses it, so the receiver answers whatever function that intent named, or the empty name
     * before any intent arrives.
     */
    public static String callback = "";
    public static String displayMessage = "";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Starts true and is recomputed in onCreate and on every onResume. When false, ReloadView,
     * displayStartPage, getLocation, getDeviceID and getFCMDeviceID send or load nothing.
     */
    public static boolean IsNetworkConnected = true;
    ConnectivityManager conMgr;
    /**
     * Single-file callback from the openFileChooser path. onActivityResult answers it on older
     * platforms and then clears it.
     */
    private ValueCallback<Uri> asw_file_message;
    /**
     * Multi-file callback from onShowFileChooser. It is answered and cleared in onActivityResult,
     * or answered with null when a new chooser replaces it.
     */
    private ValueCallback<Uri[]> asw_file_path;
    /**
     * Request code 1 is shared by the file chooser and the camera permission request in onCreate,
     * and it equals PERMISSION_ALL.
     */
    private final static int asw_file_req = 1;
    private Uri imageUri;
    /**
     * Set by every onActivityResult so that the onResume that follows skips reloading the page;
     * onResume then resets it.
     */
    private boolean retrievingImage = false;

    /**
     * Output file for the profile-photo camera intent, and the fallback URI when the request-2
     * result carries no data.
     */
    File photo;

    Snackbar mySnackbar;
    /**
     * After a camera temp file is created, holds that file's path prefixed with "file:", ready for
     * Uri.parse when the camera returns no intent data.
     */
    private String asw_cam_message = "";
    int PERMISSION_ALL = 1;
    /**
     * These two fields describe a geolocation prompt that waits on the permission dialog. They are
     * filled only when a request is actually made, and onRequestPermissionsResult answers and
     * clears them for request code 0.
     */
    String mGeoLocationRequestOrigin = null;
    GeolocationPermissions.Callback mGeoLocationCallback = null;
    /**
     * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private BroadcastReceiver appActionReceiver;
    /**
     * Page function named by the last getImageFromDevice call. The request-2 branch of
     * onActivityResult calls it with the photo URI.
     */
    private String photoCallback = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        //remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must come after requestWindowFeature, because the platform refuses window feature
        // requests once content has been set.
        setContentView(R.layout.activity_main);

        //make global context
        context = getApplicationContext();

        //package name
        pkgName = getPackageName();

        //load the settings
        prefs = getSharedPreferences("hiddensettings", MODE_PRIVATE);

        // Total time and interval are both 5000 ms, so the timer only logs until it finishes once
        // and switches to the offline screen.
        wv1Timer = new CountDownTimer(5000, 5000) {

            public void onTick(long millisUntilFinished) {
                // not used
                Log.i("ESS Mobile", "WV1 Timer Tick");
            }

            public void onFinish() {
                //if still running after 5 seconds, then "boom"
                Log.i("ESS Mobile", "WV1 Timer Boom!");
                Intent fIntent = new Intent();
                fIntent.setClassName("vallerix.vallerix", "vallerix.vallerix.OfflineActivity");
                // Started for result with request code 0, so returning from the offline screen
                // also passes through onActivityResult.
                startActivityForResult(fIntent, 0);
            }
        };

        // If any permission in PERMISSIONS is missing, all of them are requested together with
        // code PERMISSION_ALL. Location tracking then starts on a later onResume, once
        // hasPermissions passes.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        } else {
            //start the GPS
            CurrentLocation.startLocationManager(context);
        }

        wv1 = findViewById(R.id.webview1);

        //needed to allow navigation in the webview
        wv1.getSettings().setJavaScriptEnabled(true);

        // For HTML5 Storage for WebView
        wv1.getSettings().setDomStorageEnabled(true);

        //allow navigtion
        wv1.setWebViewClient(new CustomWebViewClient());

        wv1.setWebChromeClient(new WebChromeClient() {
            // Older WebView file-chooser hook. It is not an override, so it only receives one URI
            // and its result arrives in the pre-Lollipop branch of onActivityResult.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                if (SmartWebView.ASWP_FUPLOAD) {
                    asw_file_message = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType(SmartWebView.ASWV_F_TYPE);
                    if (SmartWebView.ASWP_MULFILE)
                        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    // The chooser's result returns to onActivityResult as request code
                    // asw_file_req.
                    startActivityForResult(Intent.createChooser(
                            i, getString(R.string.fl_chooser)), asw_file_req);
                }
            }


            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                Log.i("ESS Mobile", "onGeolocationPermissionsShowPrompt");

                // if location permission is already granted then do nothing:
                // request geolocation permission in case of Target API level >= 23
                mGeoLocationRequestOrigin = null;
                mGeoLocationCallback = null;

                // Without fine location, the page's request is parked in the two fields and
                // answered later in onRequestPermissionsResult with request code 0.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    // should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("Browser needs access to your location")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request is parked and made only when OK is tapped.
                                        // Closing the dialog any other way leaves the fields null,
                                        // and the page receives no answer.
                                        mGeoLocationRequestOrigin = origin;
                                        mGeoLocationCallback = callback;
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                0);
                                    }
                                })
                                .show();

                    } else {

                        // No explanation needed, we can request the permission.
                        mGeoLocationRequestOrigin = origin;
                        mGeoLocationCallback = callback;

                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                0);

                    }
                }else{
                    // permission is granted
                    callback.invoke(origin, true, true);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Checks the whole PERMISSIONS set against the application context. If any is
                // missing, it requests them and returns false, so WebView treats the chooser as
                // not shown.
                if (hasPermissions(context, PERMISSIONS))
                {
                    if (SmartWebView.ASWP_FUPLOAD) {
                        // Only one chooser may be pending at a time. A previous callback gets null
                        // so that its page request finishes before the new one is stored.
                        if (asw_file_path != null) {
                            asw_file_path.onReceiveValue(null);
                        }

                        asw_file_path = filePathCallback;
                        Intent takePictureIntent = null;

                        // The camera option is offered only when a camera activity resolves and a
                        // temp file could be created; otherwise takePictureIntent is null and only
                        // content picking remains.
                        if (SmartWebView.ASWP_CAMUPLOAD) {
                            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
                            {
                                File photoFile = null;

                                try {
                                    photoFile = create_image();
                                    takePictureIntent.putExtra("PhotoPath", asw_cam_message);
                                } catch (IOException ex) {
                                    Log.e("ESS Mobile" , "Image file creation failed", ex);
                                }

                                if (photoFile != null) {
                                    // The "file:" prefix lets onActivityResult turn this string
                                    // straight into a URI when the camera returns without intent
                                    // data.
                                    asw_cam_message = "file:" + photoFile.getAbsolutePath();
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                } else {
                                    takePictureIntent = null;
                                }
                            }
                        }

                        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);

                        // When only the camera is allowed, the content intent gets no category or
                        // type.
                        if (!SmartWebView.ASWP_ONLYCAM) {
                            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            contentSelectionIntent.setType(SmartWebView.ASWV_F_TYPE);

                            if (SmartWebView.ASWP_MULFILE) {
                                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            }
                        }

                        Intent[] intentArray;

                        // The camera intent, when present, appears beside the content picker as an
                        // initial choice in the same chooser.
                        if (takePictureIntent != null)
                        {
                            intentArray = new Intent[]{takePictureIntent};
                        }
                        else
                        {
                            intentArray = new Intent[0];
                        }

                        // EXTRA_INTENT carries the main content-picking intent, and
                        // EXTRA_INITIAL_INTENTS adds the camera entry in front of it.
                        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.fl_chooser));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                        startActivityForResult(chooserIntent, asw_file_req);
                    }
                    return true;
                }
                else
                {
                    // Asks for every permission in PERMISSIONS. The result comes back with code
                    // PERMISSION_ALL, which onRequestPermissionsResult does not act on.
                    setPermissions();
                    return false;
                }
            }
        });


        GCMUtils.startGCMListener(context);

        // Listens for broadcasts with the action "appaction" while this activity exists, and
        // onDestroy unregisters it. Each broadcast needs "action" and "message" extras.
        registerReceiver(appActionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.i("Receiver", "Refresh wv11");
                try {
                    // A missing extra makes get(...) return null, and toString then throws. The
                    // catch below only logs it, so the broadcast does nothing.
                    action = intent.getExtras().get("action").toString();
                    displayMessage = intent.getExtras().get("message").toString();

                    Log.i("Receiver", "action:" + action + " ,message:" + displayMessage);

                    Log.i("Receiver", "action:" + action);
                    //convert action to ENUM
                    switch (action) {
                        case "location":
                            Log.i("Receiver", "location");
                            // Answers the page function stored by the last onNewIntent. Before any
                            // such intent, callback is the empty string.
                            getLocation(callback);

                            break;
                        case "refresh":
                            // Empty arguments mean no start-page reset and no refid change, so the
                            // saved startup URL simply reloads.
                            ReloadView("", "", "");
                            break;
                       case "debugmessage":
                            // Shows a Snackbar only when debugmode is on.
                            DisplayPushNotification(displayMessage);
                            break;
                    }
                } catch (Exception ex) {
                    Log.i("GCM", "Exception " + ex.getMessage());
                }
            }
        }, new IntentFilter("appaction"));


        // Reads the token from Firebase. It can be null if the token has not been generated yet.
        fcmid = FirebaseInstanceId.getInstance().getToken();
        Log.i("ESS Mobile", "FCM Device ID:" + fcmid);





        //display the correct startup page (offline or start)
        conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device counts as online only when an active network exists and is both available and
        // connected. Otherwise the offline screen opens with request code 0.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected())
        {
            IsNetworkConnected = true;
            ReloadView("","","");
        }
        else
        {
            IsNetworkConnected = false;
            Intent fIntent = new Intent();
            fIntent.setClassName("vallerix.vallerix", "vallerix.vallerix.OfflineActivity");
            startActivityForResult(fIntent, 0);
        }

        // Camera permission is asked for separately with request code asw_file_req, which is the
        // same value as PERMISSION_ALL.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, asw_file_req);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Marks the activity as visible. getLocation checks this through isActivityVisible before
        // answering the page.
        CustomApplication.activityResumed();
        conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // Location tracking restarts on each resume because onPause stops it.
        if (hasPermissions(this, PERMISSIONS)) {
            //start the GPS
            CurrentLocation.startLocationManager(context);
        }

        // Connectivity is checked again each time the activity returns to the foreground. Losing
        // the network here opens the offline screen.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected())
        {
            IsNetworkConnected = true;
            //do not reload when returning from the camera / file chooser
            if (!retrievingImage)
            {
                ReloadView("","","");
            }

        }
        else
        {
            IsNetworkConnected = false;
            Intent fIntent = new Intent();
            fIntent.setClassName("vallerix.vallerix", "vallerix.vallerix.OfflineActivity");
            startActivityForResult(fIntent, 0);
        }

        // Cleared after the check, so only the single resume right after a result skips the
        // reload.
        retrievingImage = false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Marks the activity as hidden, which stops getLocation from sending a found location to
        // the page until the next resume.
        CustomApplication.activityPaused();
        CurrentLocation.stopLocationManager();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(appActionReceiver);
    }

    //answer the page's geolocation request that waited for the location permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is used only by the geolocation prompt. Other permission results pass
        // through to super and are otherwise ignored.
        if (requestCode == 0 && mGeoLocationCallback != null) {
            // An empty grantResults array, as when the dialog is cancelled, counts as denied.
            boolean allow = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            mGeoLocationCallback.invoke(mGeoLocationRequestOrigin, allow, allow);
            // Cleared so a later permission result cannot answer the same page request twice.
            mGeoLocationCallback = null;
        }
    }


    /**
     * Gives static code access to the last activity instance that ran onCreate.
     */
    public static MainActivity GetInstance()
    {
        return mInstance;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("ESS Mobile", "onNewIntent");

        refid = intent.getStringExtra("refid");
        action = intent.getStringExtra("action");
        callback = intent.getStringExtra("jscallback");

        Log.i("ESS Mobile", "refid=" + refid);
        Log.i("ESS Mobile", "action=" + action);
        Log.i("ESS Mobile", "callback=" + callback);

        try {
            // valueOf throws on an unknown or null action name, and the empty catch drops it. Of
            // all the actions, only location is handled here.
            ActionEnum actionE = ActionEnum.valueOf(action);
            switch (actionE) {
                case location:
                    getLocation(callback);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * A long press on Back opens SettingsActivity and consumes the event. Other keys get the
     * default handling.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, SettingsActivity.class);

            startActivity(i);
            handled = true;
        } else {
            handled = super.onKeyLongPress(keyCode, event);
        }

        return handled;
    }

    /**
     * Routes one ActionEnum command from the page. Values with no case do nothing, and the view
     * argument is not read.
     */
    public void ExecuteJavaScript(WebView view, ActionEnum command, String callback)
    {

        Log.i("ESS Mobile","ExecuteJavaScript");

        switch (command) {

            case location:
                getLocation(callback);
                break;

            case deviceidentifier:
                // Both calls answer the same callback and use the same "deviceID" key, so the page
                // receives two calls: first with regid, then with fcmid.
                getDeviceID(callback);
                getFCMDeviceID(callback);
                break;

            case takephoto:
                getImageFromDevice(callback);
                break;

            case debugmode:
                SetDebugMode();
                break;

            case reset:
                ResetApp();
                break;

            case refresh:
                ReloadView("","","");
                break;

            case halt:
                // Ends the whole process at once, without the normal activity shutdown.
                System.exit(0);
                break;
        }
    }


    /**
     * Builds the page's answer to a location request. On API 23 and later, denial is reported only
     * when both fine and coarse location are denied. Otherwise, and only while online, it sends
     * CurrentLocation's JSON, or an error result when that JSON is empty.
     */
    public void getLocation(String callback) {
        //get the JSON entity


        JSONResultBuilder jsonBuilder = new JSONResultBuilder();

        //if they have denied access then tell portal
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //permission was not granted
            jsonBuilder.setSuccess(false);
            jsonBuilder.setDeviceID(regid);
            jsonBuilder.setOperationData("");
            jsonBuilder.setErrorStr("user has denied location access2");
            // The function name is lowercased before the call. For example, callback "OnLocation"
            // yields javascript:onlocation({...}) with the built JSON as the argument.
            wv1.loadUrl("javascript:" + callback.toLowerCase() + "(" + jsonBuilder.BuildJSONResultStr() + ")");
            Log.i("ESS Mobile", "User denied location access2" + jsonBuilder.BuildJSONResultStr());
        } else {
            //permission was granted

            // get the GPS location
            if (IsNetworkConnected) {
                String result = CurrentLocation.getLocationJSON();
                if (result != "") {
                    // A found location is sent only while the activity is resumed. A paused or
                    // hidden activity sends nothing, not even an error.
                    if (CustomApplication.isActivityVisible()) {
                        wv1.loadUrl("javascript:" + callback.toLowerCase() + "(" + result + ")");
                        Log.i("ESS Mobile", "Sent location to AoD" + result.toString());
                    }
                } else {
                    jsonBuilder.setSuccess(false);
                    jsonBuilder.setDeviceID(regid);
                    jsonBuilder.setOperationData("");
                    jsonBuilder.setErrorStr("device was unable to obtain an accurate location.");
                    wv1.loadUrl("javascript:" + callback.toLowerCase() + "(" + jsonBuilder.BuildJSONResultStr() + ")");
                }
            }
        }
    }

    //get device id
    private void getDeviceID(String callback){

        // Sends nothing while offline, so in that state the page's callback is never called.
        if (IsNetworkConnected) {
            JSONResultBuilder jsonBuilder = new JSONResultBuilder();

            jsonBuilder.setSuccess(true);
            // The operation data is a bare JSON name/value text, "deviceID":"<regid>". It is
            // inserted into the result string exactly as written.
            jsonBuilder.setOperationData("\"deviceID\":\"" + regid + "\"");

            Log.i("ESS Mobile", "Got DEVICE ID: " + regid);
            wv1.loadUrl("javascript:" + callback.toLowerCase() + "(" + jsonBuilder.BuildJSONResultStr() + ")");
            Log.i("ESS Mobile", "ran javascript " + callback.toLowerCase());
        }
    }

    //get fcm device id
    private void getFCMDeviceID(String callback){

        if (IsNetworkConnected) {
            JSONResultBuilder jsonBuilder = new JSONResultBuilder();

            jsonBuilder.setSuccess(true);
            // Same layout as getDeviceID, but carrying the Firebase token instead of regid.
            jsonBuilder.setOperationData("\"deviceID\":\"" + fcmid + "\"");

            Log.i("ESS Mobile", "Got FCM DEVICE ID: " + fcmid);
            wv1.loadUrl("javascript:" + callback.toLowerCase() + "(" + jsonBuilder.BuildJSONResultStr() + ")");
            Log.i("ESS Mobile", "ran javascript " + callback.toLowerCase());
        }
    }

    // Create an image file
    private File create_image() throws IOException {
        // The date text becomes the file name prefix. createTempFile then adds a unique number, so
        // repeated calls give different files in the public Pictures folder.
        @SuppressLint("SimpleDateFormat") String file_name = new SimpleDateFormat("yyyy_MM_ss").format(new Date());
        String new_name = "file_" + file_name + "_";
        File sd_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Throws IOException when the file cannot be created. onShowFileChooser then drops the
        // camera option.
        return File.createTempFile(new_name, ".jpg", sd_directory);
    }

    /**
     * Stores the callback, builds one intent per gallery app and one per camera app, and opens
     * them in a single chooser whose result comes back as request code 2.
     */
    private void getImageFromDevice( String callback) {

        Log.i("ESS Mobile","getImageFromDevice");
        photoCallback = callback;
        Intent pickIntent = null;
        Intent takePhotoIntent = null;
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();
        pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
        String fileName = "Pic.jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // Adds a MediaStore image row titled "Pic.jpg" and keeps its URI in imageUri. The camera
        // output below goes to the photo file instead.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

        // The camera writes to this file. When the result carries no data URI, onActivityResult
        // falls back to this same file.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        takePhotoIntent.putExtra("return-data", true);

        // Gallery intents are added before camera intents, so the last entry, which becomes the
        // chooser's main intent, is a camera intent whenever a camera app exists.
        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            // The last list entry becomes the chooser's main intent and the rest become initial
            // intents. For example, two gallery apps and one camera app give the camera as main
            // and both galleries as extras.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Select a profile photo");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        startActivityForResult(chooserIntent, 2);

    }

    /**
     * Adds one copy of the intent per resolving app, each pinned to that app's package. It changes
     * and returns the same list object.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }

    /**
     * Handles every activity result. On Lollipop and later it answers the pending multi-file
     * callback for request 1; on older platforms it answers the single-file callback. For request
     * 2 with RESULT_OK, it sends the chosen photo to photoCallback. Any exception is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Set before anything else, so even a failing or unrelated result stops the next onResume
        // from reloading the page.
        retrievingImage = true;
        Log.i("ESS Mobile", "onActivityResult");
         super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("ESS Mobile", "IMAGE result: " + resultCode);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("ESS Mobile", "IMAGE OK");

                    if (requestCode == asw_file_req) {
                        Log.i("ESS Mobile", "IMAGE OK2");

                        // Without a pending callback there is nothing to answer, so the method
                        // returns before the code-1 and code-2 handling below.
                        if (asw_file_path == null) {
                            Log.i("ESS Mobile", "IMAGE asw_file_path null");

                            return;
                        }

                        if (imageReturnedIntent != null && (imageReturnedIntent.getData() != null || imageReturnedIntent.getClipData() != null)) {

                            String dataString = imageReturnedIntent.getDataString();

                            // A single picked item arrives as the data string. Multiple picks
                            // arrive only in ClipData, and are read only when ASWP_MULFILE is set.
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                                Log.i("ESS Mobile", "IMAG2E Uri: " + results.toString());
                            } else {
                                if (SmartWebView.ASWP_MULFILE) {
                                    if (imageReturnedIntent.getClipData() != null) {
                                        int numSelectedFiles = imageReturnedIntent.getClipData().getItemCount();
                                        results = new Uri[numSelectedFiles];
                                        Log.i("ESS Mobile", "IMAGE3 Uri: " + results.toString());
                                        // Copies each selected item's URI in order. For example,
                                        // three selected files give a results array of length 3.
                                        for (int i = 0; i < numSelectedFiles; i++) {
                                            results[i] = imageReturnedIntent.getClipData().getItemAt(i).getUri();
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // No intent data means the camera wrote to its output file, so the
                            // "file:" path saved in onShowFileChooser is returned.
                            if (asw_cam_message != null) {
                                results = new Uri[]{Uri.parse(asw_cam_message)};
                                Log.i("ESS Mobile", "IMAGE Uri: " + results.toString());
                            }
                        }
                    }
                }

                // Runs for every request-1 result, including a cancel, where results stays null.
                // Answering null finishes the page's request and lets a new chooser open later.
                if (requestCode == asw_file_req) {
                    asw_file_path.onReceiveValue(results);
                    asw_file_path = null;
                }
            } else if (requestCode == asw_file_req && asw_file_message != null) {
                // Older platforms receive only one URI, and get null when the result is not
                // RESULT_OK or there is no intent.
                Uri result = imageReturnedIntent != null && resultCode == Activity.RESULT_OK ? imageReturnedIntent.getData() : null;
                asw_file_message.onReceiveValue(result);
                asw_file_message = null;
            }

            //send the picked or taken profile photo to the page
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                // The picker's data URI is used when it exists; otherwise the camera's output file
                // is used.
                Uri photoUri = imageReturnedIntent != null && imageReturnedIntent.getData() != null ? imageReturnedIntent.getData() : Uri.fromFile(photo);
                JSONResultBuilder jsonBuilder = new JSONResultBuilder();
                jsonBuilder.setSuccess(true);
                // The URI is placed inside quotes as the "photo" value, and the result goes to the
                // lowercased photoCallback.
                jsonBuilder.setOperationData("\"photo\":\"" + photoUri + "\"");
                wv1.loadUrl("javascript:" + photoCallback.toLowerCase() + "(" + jsonBuilder.BuildJSONResultStr() + ")");
            }
        } catch (Exception e) {}
    }


    //display the push notification on the screen
    public void DisplayPushNotification(String text){
        // Shows the message for 3000 ms, and only when debugmode is set.
        if (debugmode) {
            mySnackbar = Snackbar.make(findViewById(R.id.webview1), text, 3000);
            mySnackbar.show();
        }
    }

    //save a value sent by the server, either in the hidden settings or the settings
    public void SaveValueFromServer(boolean hidden, String key,String value)
    {
        // true writes to "hiddensettings", the same file that holds startupurl; false writes to
        // "settings". commit writes to storage before returning.
        if (hidden) {
            //save the settings in shared preferences for this run and startup activity
            SharedPreferences prefs = getSharedPreferences("hiddensettings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        } else
        {
            //save the settings in shared preferences for this run and mainactivity
            SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    //save the current url so when returning back from mobile settings you return to the right place
    public void SaveCurrentUrl(String url)
    {
        //save the current url
        currentUrl = wv1.getUrl();

        //save the very first run url
        SharedPreferences prefs;
        // Any URL containing "app" is skipped, which also covers "appreg.aew". Otherwise the
        // WebView's current URL, not the argument, is stored as startupurl, and only if none was
        // stored before.
        if (url.contains("appreg.aew") || url.contains("app") || url == "") {
            //do nothing
        } else {
            Log.i("ESS Mobile", "saving Url: " + url);
            prefs = getSharedPreferences("hiddensettings", MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            if (prefs.getString("startupurl", "") == "") {
                //save the first url visited
                editor.putString("startupurl", wv1.getUrl());
                editor.commit();
            }
        }

        //save the querystring
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int settingsInd = 1;
        // URLs containing "www" leave the settings file unchanged.
        if (url.contains("www")) {
            // do nothing if it contains www
        } else {
            //save querystring
            Log.i("ESS Mobile", "saving settings: " + url);

            try {
                Map<String, List<String>> params = getUrlParameters(url);

                for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    // Only the first value of a repeated key is saved. For example, "k=1&k=2"
                    // stores "k:1".
                    editor.putString("settings" + String.valueOf(settingsInd), key + ":" + String.valueOf(value.get(0)));
                    editor.commit();
                    settingsInd++;
                }
            } catch (Exception e) {
                Log.i("ESS Mobile", "querystring contains no items");
            }
        }
    }

    /**
     * Parses the part after the first "?" into keys in order of first appearance, each with all of
     * its decoded values. For example, "a?x=1&y=%20b&z" gives x=[1], y=[" b"], z=[""]. A URL with
     * no "?" gives an empty map.
     */
    private static Map<String, List<String>> getUrlParameters(String url) {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        String[] urlParts = url.split("\\?");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                // The limit of 2 keeps any further "=" characters inside the value.
                String[] pair = param.split("=", 2);
                String key = "";
                try {
                    // UTF-8 is a charset every Java platform must support, so the catches here
                    // only cover the checked exception.
                    key = URLDecoder.decode(pair[0], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String value = "";
                if (pair.length > 1) {
                    try {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }

        return params;
    }

    // reload the view with current settings
    public static void ReloadView(String sentAction, String myRefid, String reset) {
        Log.i("ESS Mobile", "reloadView");

        if (IsNetworkConnected) {
            //check to display the entire start page (from the first run)
            if (reset == "true") {
                displayStartPage();
            }

            //set the refid
            if (myRefid != "") {
                refid = myRefid;
            }

            String url = prefs.getString("startupurl", "");
            // With no saved startup URL, the registration start page is shown. A saved URL
            // containing "app" leads to no load at all.
            if (url == ""){
                //prompt for the terminal serial
                displayStartPage();
                Log.i("ESS Mobile", "running startpage");
            } else if (!url.contains("app")) {
                Log.i("ESS Mobile", "loading url=" + url);

                wv1.loadUrl(url);
            }
        } else
        {
            Log.i("ESS Mobile", "NO Network Connectivity");
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or no
     * permissions at all gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses request code PERMISSION_ALL, so the result does not reach the geolocation branch of
     * onRequestPermissionsResult.
     */
    public void setPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
    }

    //display the preferences screen (setup screen)
    private static void displayStartPage() {

        Log.i(pkgName, "DisplayPreferencesActivity");

        if (IsNetworkConnected) {
            String queryString = "appid=mssandroid";

            String myDomain = "https://www.portal.example/portal/terminals/appreg.aew";

            String urlAddress = myDomain + "/default?" + queryString;

            //lastly load the website in the webview
            wv1.loadUrl(urlAddress);
        }
    }

}
