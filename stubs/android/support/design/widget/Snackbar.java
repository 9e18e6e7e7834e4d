// Stand-in for the Android design library's Snackbar (not served by Maven Central):
// shows the message as a bar at the bottom of the activity's content for the given milliseconds.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {

    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public void show() {
        final ViewGroup content = view.getRootView().findViewById(android.R.id.content);
        final TextView bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        bar.setPadding(32, 24, 32, 24);
        content.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Unlike the library's LENGTH_ codes, duration here is plain milliseconds.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        }, duration);
    }
}
