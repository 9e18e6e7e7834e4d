package vallerix.vallerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app under Robolectric, its host here: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Launches the activity that the manifest's launcher intent names, through create/start/resume. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws ClassNotFoundException {
        // Null when the manifest declares no launcher activity; the next line then throws
        // NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // The launch intent is handed on, so the activity's getIntent() returns it.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    static WebView webView(Activity activity) {
        // Null if the current layout has no webview1.
        return (WebView) activity.findViewById(R.id.webview1);
    }

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the test's stdout.
        ShadowLog.stream = System.out;
        Activity activity = launch().get();
        System.out.println("Started " + activity.getClass().getName()
                + ", WebView loaded: " + shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
