/*
 * Finds the activity that the manifest marks as the launcher, starts it through its full setup
 * under Robolectric, then prints what is on screen. Text is gathered window by window, depth
 * first, so popups and floating windows added through the window manager are listed beside the
 * activity's own window.
 */
package com.garlara.tbabylistenstory;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does, under Robolectric, and prints the activity in front
 * and the text in each window on screen. Not a test: `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the launcher component, and its class is loaded by that name, so
        // no activity is written into the code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted to the main looper during startup, such as ad loads, before
        // anything is printed.
        shadowOf(getMainLooper()).idle();
        System.out.println("In front: " + activity.getClass().getSimpleName());
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            StringBuilder text = new StringBuilder();
            collectText(window, text);
            System.out.println("Window " + window.getClass().getSimpleName() + ":" + text);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // Only visible TextViews that hold text are counted. A TextView is never searched for
        // children, and a view that is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
