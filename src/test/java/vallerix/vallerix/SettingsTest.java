package vallerix.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOnBackOpensSettingsWithVersionAndSavedSettings() throws Exception {
        ShellTest.prefs("settings").edit().putString("settings1", "terminal:T1")
                .putString("settings2", "company:C2").putString("settings3", "site:S3").commit();
        Activity main = StartApp.launch().get();
        shadowOf(main).clearNextStartedActivities();

        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, now + 600, 1, KeyEvent.FLAG_LONG_PRESS));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        assertEquals("1.0", text(settings, R.id.txtVersion));
        assertEquals("terminal:T1", text(settings, R.id.txtSettings1));
        assertEquals("company:C2", text(settings, R.id.txtSettings2));
        assertEquals("site:S3", text(settings, R.id.txtSettings3));
    }

    @Test
    public void resetAsksFirstAndOnlyOkForgetsTheSavedPage() throws Exception {
        ShellTest.prefs("hiddensettings").edit().putString("startupurl", ShellTest.HOME).commit();

        Activity cancelled = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        cancelled.findViewById(R.id.btnReset).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(cancelled.isFinishing());
        assertEquals(ShellTest.HOME, ShellTest.prefs("hiddensettings").getString("startupurl", ""));

        Activity confirmed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        confirmed.findViewById(R.id.btnReset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your registration settings will be reset.", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed.isFinishing());

        assertEquals(ShellTest.START_PAGE, ShellTest.lastUrl(StartApp.launch().get()));
    }

    @Test
    public void fiveTapsOnTheVersionSwitchDebugMode() throws Exception {
        BaseActivity.debugmode = false;
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.txtVersion).performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings.findViewById(R.id.txtVersion).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Debug Mode has been activated.", shadowOf(dialog).getMessage().toString());
        assertFalse(BaseActivity.debugmode);

        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(BaseActivity.debugmode);
        assertTrue(settings.isFinishing());
    }
}
