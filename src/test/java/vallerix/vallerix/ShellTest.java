package vallerix.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    static final String START_PAGE = "https://www.portal.example/portal/terminals/appreg.aew/default?appid=mssandroid";
    static final String HOME = "https://portal.example/ess/home.aew?terminal=T1&company=C2";

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Navigates as the WebView would: the client decides, then the page finishes. */
    static boolean navigate(Activity activity, String url) {
        WebView wv = StartApp.webView(activity);
        return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    static String lastUrl(Activity activity) {
        return shadowOf(StartApp.webView(activity)).getLastLoadedUrl();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
    }

    @Test
    public void startShowsTheRegistrationPageWithScriptAndStorageOn() throws Exception {
        ActivityController<Activity> controller = StartApp.launch();
        Activity activity = controller.get();
        WebView wv = StartApp.webView(activity);

        assertEquals(START_PAGE, lastUrl(activity));
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        assertTrue(wv.getSettings().getDomStorageEnabled());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), MainActivity.fcmid);

        controller.recreate();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("appaction")).size());
    }

    @Test
    public void savedPageLoadsInsteadOfTheStartPage() throws Exception {
        prefs("hiddensettings").edit().putString("startupurl", HOME).commit();

        assertEquals(HOME, lastUrl(StartApp.launch().get()));
    }

    @Test
    public void firstFinishedPageIsSavedWithItsParameters() throws Exception {
        Activity activity = StartApp.launch().get();
        WebView wv = StartApp.webView(activity);
        WebViewClient client = shadowOf(wv).getWebViewClient();

        assertTrue(navigate(activity, HOME));
        assertEquals(HOME, lastUrl(activity));
        client.onPageFinished(wv, HOME);
        String other = "https://portal.example/ess/other.aew";
        navigate(activity, other);
        client.onPageFinished(wv, other);

        assertEquals(HOME, prefs("hiddensettings").getString("startupurl", ""));
        SharedPreferences settings = prefs("settings");
        assertEquals("terminal:T1", settings.getString("settings1", ""));
        assertEquals("company:C2", settings.getString("settings2", ""));
    }

    @Test
    public void commandUrlIsAnsweredOnThePageAndUnknownOnesIgnored() throws Exception {
        Activity activity = StartApp.launch().get();

        assertTrue(navigate(activity, "app://deviceidentifier?jscallback=onDevice"));
        assertEquals("javascript:ondevice({\"result\":\"success\",\"deviceID\":\""
                + MainActivity.fcmid + "\"})", lastUrl(activity));

        assertTrue(navigate(activity, "app://nosuchcommand?jscallback=onDevice"));
        assertTrue(lastUrl(activity).startsWith("javascript:ondevice("));
    }

    @Test
    public void resetCommandForgetsTheSavedPage() throws Exception {
        prefs("hiddensettings").edit().putString("startupurl", HOME).commit();
        Activity activity = StartApp.launch().get();

        navigate(activity, "app://reset?jscallback=onReset");

        assertEquals(START_PAGE, lastUrl(activity));
        assertEquals("", prefs("hiddensettings").getString("startupurl", ""));
    }

    @Test
    public void offlineAtStartShowsTheOfflineScreenUntilItReturns() throws Exception {
        setOnline(false);
        Activity main = StartApp.launch().get();

        Intent offline = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), offline.getComponent().getClassName());
        assertNull(lastUrl(main));

        ActivityController<OfflineActivity> screen = Robolectric.buildActivity(OfflineActivity.class, offline).setup();
        setOnline(true);
        MainActivity.IsNetworkConnected = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(screen.get().isFinishing());
        assertEquals(START_PAGE, lastUrl(main));
    }

    @Test
    public void pageStillLoadingAfterFiveSecondsOpensTheOfflineScreen() throws Exception {
        Activity activity = StartApp.launch().get();
        WebView wv = StartApp.webView(activity);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        shadowOf(activity).clearNextStartedActivities();

        client.onPageStarted(wv, HOME, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        client.onPageFinished(wv, HOME);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());

        client.onPageStarted(wv, HOME, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(OfflineActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
