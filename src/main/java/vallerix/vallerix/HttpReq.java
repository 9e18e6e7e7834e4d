package vallerix.vallerix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends one device event as a GET query. Params are read by index: 0 deviceid, 1 action, 2
 * datetimestamp, 3 latitude, 4 longitude, 5 altitude, 6 accuracy, 7 refid, 8 result, 9 error, 10
 * base URL.
 */
public class HttpReq extends AsyncTask <String, Void, String> {

    protected String doInBackground(String... params) {
        String  deviceid = "";
        String action = "";
        String datetimestamp = "";
        String latitude = "";
        String longitude = "";
        String altitude = "";
        String accuracy = "";
        String refid = "";
        String result = "";
        String errorStr = "";
        String currentUrl = "";

        // Each value is form-encoded, so "a b" becomes "a+b". A short array or a null value throws
        // inside the try, and that field is left empty.
        try{ deviceid = URLEncoder.encode(params[0], "UTF-8"); }catch(Exception e){}
        try{ action = URLEncoder.encode(params[1], "UTF-8"); }catch(Exception e){}
        try{ datetimestamp = URLEncoder.encode(params[2], "UTF-8"); }catch(Exception e){}
        try{ latitude = URLEncoder.encode(params[3], "UTF-8"); }catch(Exception e){}
        try{ longitude = URLEncoder.encode(params[4], "UTF-8"); }catch(Exception e){}
        try{ altitude = URLEncoder.encode(params[5], "UTF-8"); }catch(Exception e){}
        try{ accuracy = URLEncoder.encode(params[6], "UTF-8"); }catch(Exception e){}
        try{ refid = URLEncoder.encode(params[7], "UTF-8"); }catch(Exception e){}
        try{ result = URLEncoder.encode(params[8], "UTF-8"); }catch(Exception e){}
        try{ errorStr = URLEncoder.encode(params[9], "UTF-8"); }catch(Exception e){}
        // The base URL is used as given, unencoded, and must already include a scheme.
        try{ currentUrl = params[10]; Log.i("ESS Mobile", "currentUrl: " + currentUrl); }catch(Exception e){}

        try {
            URL url = new URL(currentUrl + "?deviceid=" + deviceid + "&action=" + action + "&datetimestamp=" + datetimestamp +
                              "&latitude=" + latitude + "&longitude=" + longitude +
                              "&altitude=" + altitude + "&accuracy=" + accuracy +
                              "&refid=" + refid + "&result=" + result + "&error=" + errorStr);
            URLConnection connection = url.openConnection();
            // Opening and closing the input stream is what actually sends the request. The
            // response body is never read.
            connection.getInputStream().close();

            Log.i("ESS Mobile", "Making http req: " + currentUrl + "?deviceid=" + deviceid + "&action=" + action + "&datetimestamp=" + datetimestamp +
                              "&latitude=" + latitude + "&longitude=" + longitude +
                              "&altitude=" + altitude + "&accuracy=" + accuracy +
                              "&refid=" + refid + "&result=" + result + "&error=" + errorStr);

        } catch(MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The same string is returned whether the request succeeded or not.
        return "Executed";
    }

}
