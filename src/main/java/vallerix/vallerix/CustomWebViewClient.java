package vallerix.vallerix;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        //the offline screen shows if the page has not finished within 5 seconds
        MainActivity.wv1Timer.start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity.wv1Timer.cancel();
        MainActivity.GetInstance().SaveCurrentUrl(url);
    }

    //a page sends a command as app://<command>?jscallback=<function>
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("app://")) {
            Uri uri = Uri.parse(url);
            String callback = uri.getQueryParameter("jscallback");
            try {
                ActionEnum command = ActionEnum.valueOf(uri.getHost());
                MainActivity.GetInstance().ExecuteJavaScript(view, command, callback == null ? "" : callback);
            } catch (IllegalArgumentException ex) {
                Log.i("ESS Mobile", "unknown command: " + url);
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }
}
