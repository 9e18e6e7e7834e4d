package vallerix.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void freshApp() {
        MainActivity.regid = "";
        BaseActivity.debugmode = false;
    }

    static Activity launchRegistered() throws Exception {
        Activity activity = StartApp.launch().get();
        for (int i = 0; i < 250 && MainActivity.regid.isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Delivers a push message as the push service does: broadcast, then the service it starts. */
    static void push(Intent message) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    static Notification posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID);
    }

    @Test
    public void registrationIsKeptAndReusedAndAnswersTheDeviceCommand() throws Exception {
        launchRegistered();
        String kept = ShellTest.prefs("hiddensettings").getString(MainActivity.PROPERTY_REG_ID, "");
        assertFalse(kept.isEmpty());
        assertEquals(kept, MainActivity.regid);

        MainActivity.regid = "";
        Activity again = StartApp.launch().get();
        assertEquals(kept, MainActivity.regid);
        ShellTest.navigate(again, "app://deviceidentifier?jscallback=onDevice");
        assertTrue(ShadowLog.getLogsForTag("ESS Mobile").stream().anyMatch(l -> l.msg.equals("Got DEVICE ID: " + kept)));

        ShellTest.prefs("hiddensettings").edit().putInt(MainActivity.PROPERTY_APP_VERSION, 0).commit();
        MainActivity.regid = "";
        launchRegistered();
        assertNotEquals(kept, MainActivity.regid);
    }

    @Test
    public void silentCommandsRunInTheApp() throws Exception {
        ShellTest.prefs("hiddensettings").edit().putString("startupurl", ShellTest.HOME).commit();
        Activity activity = launchRegistered();

        StartApp.webView(activity).loadUrl("about:blank");
        push(new Intent().putExtra("action", "refresh"));
        assertEquals(ShellTest.HOME, ShellTest.lastUrl(activity));

        push(new Intent().putExtra("action", "location").putExtra("jscallback", "onLoc"));
        assertTrue(ShellTest.lastUrl(activity).startsWith("javascript:onloc({\"result\":\"fail\""));
    }

    @Test
    public void saveCommandsKeepValuesInEachStore() throws Exception {
        launchRegistered();

        push(new Intent().putExtra("action", "savesettings").putExtra("savename", "settings1").putExtra("savevalue", "site:North"));
        push(new Intent().putExtra("action", "savehiddensettings").putExtra("savename", "pin").putExtra("savevalue", "42"));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("site:North", ((TextView) settings.findViewById(R.id.txtSettings1)).getText().toString());
        assertEquals("42", ShellTest.prefs("hiddensettings").getString("pin", ""));
        assertFalse(ShellTest.prefs("settings").contains("pin"));
    }

    @Test
    public void messagesWithoutActionPostANotificationThatOpensTheApp() throws Exception {
        launchRegistered();

        push(new Intent().putExtra("body", "Shift changed").putExtra("alert", "unused"));
        Notification notification = posted();
        assertEquals("Shift changed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        push(new Intent().putExtra("alert", "Approved"));
        assertEquals("Approved", posted().extras.getString(Notification.EXTRA_TEXT));

        push(new Intent().putExtra("message_type", "send_error").putExtra("x", "1"));
        assertTrue(posted().extras.getString(Notification.EXTRA_TEXT).startsWith("Send error: "));

        push(new Intent().putExtra("message_type", "deleted_messages").putExtra("x", "1"));
        assertTrue(posted().extras.getString(Notification.EXTRA_TEXT).startsWith("Deleted messages on server: "));
    }

    @Test
    public void debugMessageShowsOnlyInDebugModeAndRefreshReloads() throws Exception {
        ShellTest.prefs("hiddensettings").edit().putString("startupurl", ShellTest.HOME).commit();
        Activity activity = launchRegistered();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Intent message = new Intent("appaction").putExtra("action", "debugmessage").putExtra("message", "Hello");

        activity.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());

        ShellTest.navigate(activity, "app://debugmode?jscallback=onDebug");
        activity.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ((TextView) content.getChildAt(1)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, content.getChildCount());

        StartApp.webView(activity).loadUrl("about:blank");
        activity.sendBroadcast(new Intent("appaction").putExtra("action", "refresh").putExtra("message", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShellTest.HOME, ShellTest.lastUrl(activity));
    }
}
