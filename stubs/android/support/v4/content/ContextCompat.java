// Stand-in for the Android support library's ContextCompat (not served by Maven Central):
// the members this app calls, handed on to the Android framework.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, unlike the library.
        return context.checkSelfPermission(permission);
    }
}
