package vallerix.vallerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the app version and three stored settings. Tapping the version five times toggles debug
 * mode, and the button clears the stored startup URL.
 */
public class SettingsActivity extends Activity {

    TextView txtVersion;
    TextView txtSettings1;
    TextView txtSettings2;
    TextView txtSettings3;
    Button btnReset;
    Context _context;

    int clickCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        _context = this.getBaseContext();

        txtVersion = findViewById(R.id.txtVersion);
        txtSettings1 = findViewById(R.id.txtSettings1);
        txtSettings2 = findViewById(R.id.txtSettings2);
        txtSettings3 = findViewById(R.id.txtSettings3);
        btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(btnListener);
        txtVersion.setOnClickListener(txtVersionListener);

        String version = "";
        try {
            // If the package lookup fails, the version field stays empty.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The settings file is read once here. Missing keys show as empty text.
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);

        txtSettings1.setText(prefs.getString("settings1", ""));
        txtSettings2.setText(prefs.getString("settings2", ""));
        txtSettings3.setText(prefs.getString("settings3", ""));
        txtVersion.setText(version);

    }

    private View.OnClickListener txtVersionListener = new View.OnClickListener() {

        public void onClick(View v) {
            clickCount++;
            // The dialog opens only on exactly the fifth tap. clickCount is never reset, so
            // further taps do nothing until the activity is recreated.
            if(clickCount==5) {
                AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                alertDialog.setTitle("Debug Mode");
                alertDialog.setMessage("Debug Mode has been activated.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // OK flips BaseActivity.debugmode, so a second activation turns it
                                // off again. It then closes the settings screen.
                                if(!BaseActivity.debugmode){BaseActivity.debugmode=true;}else{BaseActivity.debugmode=false;}
                                SettingsActivity.this.finish();
                            }
                        });
                alertDialog.show();
            }
        }
    };

    private View.OnClickListener btnListener = new View.OnClickListener() {

        public void onClick(View v) {

            AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
            alertDialog.setTitle("Reset");
            alertDialog.setMessage("Your registration settings will be reset.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset writes to "hiddensettings", not to the "settings" file shown
                            // above. commit writes synchronously before the screen closes.
                            SharedPreferences prefs = _context.getSharedPreferences("hiddensettings", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("startupurl","");
                            editor.commit();
                            SettingsActivity.this.finish();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the whole settings screen, not just the dialog.
                            dialog.dismiss();
                            SettingsActivity.this.finish();
                        }
                    });
            alertDialog.show();
        }
    };

}
