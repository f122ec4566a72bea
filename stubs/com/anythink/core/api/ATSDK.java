/*
 * Stand-in for the AnyThink ad SDK, which no registry here serves: it reaches no ad network.
 * Ads fill only once init was given an app id; what they show is a plain placeholder block.
 */
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class ATSDK {
    private static final String TAG = "ATSDK";
    private static boolean networkLogDebug;
    private static Context initialisedApp;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration checked for " + context.getPackageName());
    }

    public static void init(Context context, String appId, String appKey) {
        initialisedApp = TextUtils.isEmpty(appId) ? null : context.getApplicationContext();
        if (networkLogDebug) {
            Log.d(TAG, "init app id " + appId);
        }
    }

    /** Whether init was given an app id for this context's application: ads fill only then. */
    public static boolean isInitialised(Context context) {
        return initialisedApp != null && initialisedApp == context.getApplicationContext();
    }

    /** The placeholder that a filled ad shows: one solid block with a word on it. */
    public static TextView placeholder(Context context, int color) {
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(color);
        ad.setGravity(Gravity.CENTER);
        return ad;
    }
}
