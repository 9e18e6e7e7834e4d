/*
 * Sends HTTP POST requests to a fixed service base URL on a background thread. A caller sets the
 * static fields first: methodName, plus jsonStr for postInBackground or image for
 * PostFileInBackground. Then it calls the matching method. Each call builds an AsyncTask that
 * captures those fields at construction, so they can be reset for the next post as soon as the
 * call returns. The task appends methodName to the URL, writes the body, logs the response code
 * and disconnects. Errors are only logged, and nothing is reported back to the caller.
 */
package vallerix.vallerix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WCFHelper {

	public static String TAG = "";
	public static String entryPoint = "";
	public static String methodName = "";
	/**
	 * Request body for postInBackground, sent as the bytes of this string.
	 */
	public static String jsonStr = "";
	/**
	 * Raw request body for PostFileInBackground, written unchanged.
	 */
	public static byte[] image = null;

    public static void postInBackground()
    {
        AsyncTask<String, String, String> aTask = new AsyncTask<String, String, String>(){
            //the post's own copy of the fields, taken when it is posted
            final String methodName = WCFHelper.methodName, jsonStr = WCFHelper.jsonStr;

            @Override
            protected String doInBackground(String... param) {

                HttpURLConnection conn = null;
                try
                {
                    Log.i("ESS Mobile","REST CALL packet:" + jsonStr + " method: " + methodName);

                    URL url = new URL("http://api.example/Service1.svc/" + methodName);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");

                    Log.i("ESS Mobile","REST2 CALL packet:" + jsonStr + " method: " + methodName);

                    try (OutputStream os = conn.getOutputStream())
                    {
                        // The body is written and the stream closed before getResponseCode, which
                        // reads the server's reply status.
                        os.write(jsonStr.getBytes());
                        os.flush();
                    }
                    Log.i("ESS Mobile","REST CALL return:" + conn.getResponseCode());
                }
                catch (MalformedURLException e)
                {
                    Log.e("ESS Mobile",  e.getMessage());
                }
                catch (IOException e)
                {
                    Log.e("ESS Mobile", e.getMessage());
                }
                finally
                {
                    // conn stays null if building the URL fails, so only a connection that was
                    // actually opened gets disconnected.
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }

                return "";
            }
        };

        // doInBackground never reads its arguments, so the nulls passed here have no effect.
        aTask.execute(null, null, null);
    }

    public static void PostFileInBackground()
    {
        AsyncTask<String, String, String> aTask = new AsyncTask<String, String, String>(){
            //the post's own copy of the fields, taken when it is posted
            final String methodName = WCFHelper.methodName;
            final byte[] image = WCFHelper.image;

            @Override
            protected String doInBackground(String... param) {

                HttpURLConnection conn = null;
                try
                {
                    URL url = new URL("http://api.example/Service1.svc/" + methodName);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");

                    try (OutputStream os = conn.getOutputStream())
                    {
                        // A null image makes write throw, and the broad catch below logs that like
                        // any network error.
                        os.write(image);
                        os.flush();
                    }
                    Log.i("ESS Mobile","REST CALL return:" + conn.getResponseCode());
                }
                catch (Exception ex)
                {
                    // Failures here are logged at info level, unlike the error-level logs in
                    // postInBackground.
                    Log.i("ESS Mobile","REST CALL error:" + ex.getMessage());
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }
                // The result is always empty, so the response status is only visible in the log.
                return "";
            }
        };

        aTask.execute(null, null, null);
    }
}
