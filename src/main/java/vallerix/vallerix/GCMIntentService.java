package vallerix.vallerix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles GCM intents passed on by GCMBroadcastReceiver. A message carrying a known action runs
 * silently through BaseActivity. Any other message posts a notification. The wake lock is released
 * at the end whatever the outcome.
 */
public class GCMIntentService extends IntentService
{
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context ctx;

    private static PendingIntent notificationIntent;
    private String keyStr = "";
    private String valStr = "";

    public GCMIntentService() {
        super("GCMIntentService");
    }
    static final String TAG = "GCMReceiver";

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("ESS Mobile", "onHandleIntent(GCM)");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        try{ MainActivity.refid = intent.getStringExtra("refid"); }catch(Exception e){}

        String RESTUrl = "";
        try{ RESTUrl = intent.getStringExtra("resturl"); Log.d("ESS Mobile", "resturl=" + intent.getStringExtra("resturl"));}catch(Exception e){}
        ActionEnum actionE = ActionEnum.noaction;
        // A missing or unknown action makes valueOf throw. The empty catch then leaves noaction,
        // so the message is shown as an alert instead.
        try{ actionE = ActionEnum.valueOf(intent.getStringExtra("action")); Log.d("ESS Mobile", "action=" + intent.getStringExtra("action"));}catch(Exception e){}
        String alertMsg = "";
        try{ alertMsg = intent.getStringExtra("body"); Log.d("ESS Mobile", "body=" + intent.getStringExtra("body"));}catch(Exception e){}
        // "body" takes priority, and "alert" is read only when body is absent or empty.
        if(alertMsg == null || alertMsg.isEmpty()){
            try{ alertMsg = intent.getStringExtra("alert"); Log.d("ESS Mobile", "alert=" + intent.getStringExtra("alert"));}catch(Exception e){}
        }
        try{ intent.getStringExtra("sound"); Log.d("ESS Mobile", "sound=" + intent.getStringExtra("sound"));}catch(Exception e){}
        try{ MainActivity.refid = intent.getStringExtra("refid"); Log.d("ESS Mobile", "refid=" + intent.getStringExtra("refid"));}catch(Exception e){}
        try{ keyStr = intent.getStringExtra("savename"); Log.d("ESS Mobile", "savename=" + keyStr);}catch(Exception e){}
        try{ valStr = intent.getStringExtra("savevalue"); Log.d("ESS Mobile", "savevalue=" + valStr);}catch(Exception e){}

        String callback = "";
        // When jscallback is absent, toLowerCase throws and callback stays "".
        try{ callback = intent.getStringExtra("jscallback").toLowerCase(); }catch(Exception e){}

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                // A silent action posts no notification and goes to whatever BaseActivity instance
                // is current.
                if (actionE != ActionEnum.noaction) {
                    //push silent
                    BaseActivity.GetInstance().ExecuteCommandFromNotification(actionE, callback, keyStr, valStr);
                    Log.d("ESS Mobile", "push notification silent" + actionE);
                } else {
                    //push alert(notification)
                    Log.d("ESS Mobile", "push GCM notification alert");
                    sendNotification(alertMsg);
                }

                Log.i(TAG, "Received: " + extras.toString());
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);


    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        // Tapping the notification opens MainActivity. After posting, an "appaction" broadcast
        // goes out.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, "sendNotification msg=" + msg);

        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, new Intent(this, MainActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_72_72)
                        .setContentTitle("ESS Mobile")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Every post uses id 1, so a new alert replaces the one still on screen.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        Intent broadcastIntent = new Intent("appaction");
        sendBroadcast(broadcastIntent);

    }
}
