package vallerix.vallerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The onReceive body is empty, so broadcasts delivered here do nothing.
 */
public class LocationReceiver extends BroadcastReceiver {

    public LocationReceiver() {
        super();

    }

    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
    }
}
