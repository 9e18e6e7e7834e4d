package vallerix.vallerix;

import android.Manifest;
import android.app.Activity;

public class BaseActivity extends Activity {

    public static boolean debugmode = false;

    //the runtime permissions asked for at start, which the upload needs too
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static BaseActivity GetInstance() {
        return MainActivity.GetInstance();
    }

    //switch debug mode on or off
    public void SetDebugMode() {
        debugmode = !debugmode;
    }

    //forget the saved start page and show the registration start page
    public void ResetApp() {
        getSharedPreferences("hiddensettings", MODE_PRIVATE).edit().remove("startupurl").commit();
        MainActivity.ReloadView("", "", "");
    }

    //run a command sent by a push message, on the UI thread
    public void ExecuteCommandFromNotification(final ActionEnum action, final String callback,
                                               final String savename, final String savevalue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity main = MainActivity.GetInstance();
                switch (action) {
                    case savesettings:
                        main.SaveValueFromServer(false, savename, savevalue);
                        break;
                    case savehiddensettings:
                        main.SaveValueFromServer(true, savename, savevalue);
                        break;
                    default:
                        main.ExecuteJavaScript(findViewById(R.id.webview1), action, callback);
                }
            }
        });
    }
}
