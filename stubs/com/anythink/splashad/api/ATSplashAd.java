/*
 * Stand-in for the AnyThink ad SDK's splash ad: it fills only after ATSDK.init was given an app id.
 * Shown, it is a placeholder block of the size given by key_width and key_height, closed by a tap
 * or after 5 s.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {
    private static final long SHOWN_MILLIS = 5000;
    private final Context context;
    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> localExtra = new HashMap<>();
    private boolean ready;

    /**
     * This stub ignores placementId, defaultAdSource and fetchAdTimeout, unlike the AnyThink SDK,
     * which loads for that placement and gives up after the timeout; here a load never times out.
     */
    public ATSplashAd(Context context, String placementId, Object defaultAdSource, ATSplashAdListener listener, int fetchAdTimeout) {
        this.context = context;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = ATSDK.isInitialised(context);
            if (ready) {
                listener.onAdLoaded();
            } else {
                listener.onNoAdError(new AdError("4001", "no fill: the SDK was not initialised with an app id"));
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        TextView ad = ATSDK.placeholder(activity, Color.parseColor("#1565C0"));
        Runnable dismiss = () -> {
            if (ad.getParent() != null) {
                handler.removeCallbacksAndMessages(null);
                container.removeView(ad);
                listener.onAdDismiss(info, null);
            }
        };
        ad.setOnClickListener(v -> {
            listener.onAdClick(info);
            dismiss.run();
        });
        container.addView(ad, new ViewGroup.LayoutParams(
                (Integer) localExtra.getOrDefault("key_width", ViewGroup.LayoutParams.MATCH_PARENT),
                (Integer) localExtra.getOrDefault("key_height", ViewGroup.LayoutParams.MATCH_PARENT)));
        listener.onAdShow(info);
        handler.postDelayed(dismiss, SHOWN_MILLIS);
    }

    /** The stand-in has no default ad source to check against its settings. */
    public static void checkSplashDefaultConfigList(Context context, String placementId, Object defaultAdSource) {
        Log.i("ATSplashAd", "no default config to check for " + placementId);
    }

    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
    }
}
