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
	public static String jsonStr = "";
	public static byte[] image = null;

    public static void postInBackground()
    {
        AsyncTask<String, String, String> aTask = new AsyncTask<String, String, String>(){
            //the post's own copy of the fields, taken when it is posted
            final String methodName = WCFHelper.methodName, jsonStr = WCFHelper.jsonStr;

            @Override
            protected String doInBackground(String... param) {

                try
                {
                    Log.i("ESS Mobile","REST CALL packet:" + jsonStr + " method: " + methodName);

                    URL url = new URL("http://api.example/Service1.svc/" + methodName);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");

                    Log.i("ESS Mobile","REST2 CALL packet:" + jsonStr + " method: " + methodName);

                    OutputStream os = conn.getOutputStream();
                    os.write(jsonStr.getBytes());
                    os.flush();
                    os.close();
                    Log.i("ESS Mobile","REST CALL return:" + conn.getResponseCode());
                    conn.disconnect();
                }
                catch (MalformedURLException e)
                {
                    Log.e("ESS Mobile",  e.getMessage());
                }
                catch (IOException e)
                {
                    Log.e("ESS Mobile", e.getMessage());
                }

                return "";
            }
        };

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

                try
                {
                    URL url = new URL("http://api.example/Service1.svc/" + methodName);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");

                    OutputStream os = conn.getOutputStream();
                    os.write(image);
                    os.flush();
                    os.close();
                    Log.i("ESS Mobile","REST CALL return:" + conn.getResponseCode());
                    conn.disconnect();
                }
                catch (Exception ex)
                {
                    Log.i("ESS Mobile","REST CALL error:" + ex.getMessage());
                }
                return "";
            }
        };

        aTask.execute(null, null, null);
    }
}
