package vallerix.vallerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMUtils {

    //use the kept push registration id, or register for one in the background
    public static void startGCMListener(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("hiddensettings", Context.MODE_PRIVATE);
        final int appVersion = getAppVersion(context);
        String regid = prefs.getString(MainActivity.PROPERTY_REG_ID, "");

        if (!regid.isEmpty() && prefs.getInt(MainActivity.PROPERTY_APP_VERSION, Integer.MIN_VALUE) == appVersion) {
            MainActivity.regid = regid;
            return;
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String id = GoogleCloudMessaging.getInstance(context)
                            .register(context.getString(R.string.gcm_sender_id));
                    prefs.edit()
                            .putString(MainActivity.PROPERTY_REG_ID, id)
                            .putInt(MainActivity.PROPERTY_APP_VERSION, appVersion)
                            .commit();
                    MainActivity.regid = id;
                    Log.i("ESS Mobile", "registered for push: " + id);
                } catch (IOException ex) {
                    Log.e("ESS Mobile", "push registration failed: " + ex.getMessage());
                }
                return "";
            }
        }.execute();
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("package not found: " + e);
        }
    }
}
