package vallerix.vallerix;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

public class OfflineActivity extends Activity {

    public static CountDownTimer offlineTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        //define timer
        int timerTotal = 1000 * 5;
        // One-shot 5000 ms timer. The interval equals the total, so only onFinish does anything.
        // It reloads the main view and closes this screen. Kept in a static field so other classes
        // can reach it.
        offlineTimer = new CountDownTimer(timerTotal, timerTotal) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                Log.i("ESS Mobile", "Offline Timer Finish");

                MainActivity.ReloadView("", "", "");

                OfflineActivity.this.finish();
            }
        }.start();
    }

}
