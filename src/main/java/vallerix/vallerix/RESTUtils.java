package vallerix.vallerix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RESTUtils {

    public static String TAG = "";
    public static String entryPoint = "";
    public static String methodName = "";
    public static String jsonStr = "";
    public static byte[] image = null;

    /**
     * Set entryPoint, methodName and jsonStr before calling. Each post copies them when it is
     * created, so later changes do not affect a post already started.
     */
    public static void postInBackground() {
        new AsyncTask<String, String, String>() {
            //the post's own copy of the fields, taken when it is posted
            final String entryPoint = RESTUtils.entryPoint, methodName = RESTUtils.methodName, jsonStr = RESTUtils.jsonStr;

            @Override
            protected String doInBackground(String... params) {

                HttpURLConnection conn = null;
                try {

                    Log.i("ESS Mobile", "REST CALL packet:" + jsonStr + " method: " + methodName);

                    Log.i("ESS Mobile", "REST CALL entry point:" + entryPoint);
                    URL url = new URL(entryPoint + methodName);

                    if (methodName == "") {
                        url = new URL(entryPoint);
                    }

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");

                    try (OutputStream os = conn.getOutputStream()) {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        os.write(jsonStr.getBytes());

                        os.flush();
                    }

                    // Reading the response code completes the exchange. Only the code is logged,
                    // and the body is never read.
                    Log.i("ESS Mobile", "REST CALL return:" + conn.getResponseCode());

                } catch (MalformedURLException ex) {
                    Log.e("ESS Mobile", "Bad URL: " + ex.getMessage());
                } catch (IOException ex) {
                    Log.e("ESS Mobile", "IO Exception: " + ex.getMessage());
                } finally {
                    if (conn != null) {
                        // Runs on success and failure alike, so the connection is always released.
                        conn.disconnect();
                    }
                }

                // The caller gets no result, because the task's outcome is only logged.
                return "";
            }

        }.execute(null, null, null);
    }

}
