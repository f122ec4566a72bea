/*
 * Stand-in for the AnyThink ad SDK's interstitial ad: it fills only after ATSDK.init was given an
 * app id. Shown, it is a placeholder covering the screen, closed by a tap.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;
    private boolean ready;

    /**
     * placementId is ignored in this stub, unlike the AnyThink SDK, where it selects the placement
     * whose ads are loaded.
     */
    public ATInterstitial(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            ready = ATSDK.isInitialised(context);
            if (ready) {
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(new AdError("4001", "no fill: the SDK was not initialised with an app id"));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        TextView ad = ATSDK.placeholder(activity, Color.parseColor("#37474F"));
        ad.setOnClickListener(v -> {
            screen.removeView(ad);
            listener.onInterstitialAdClose(info);
        });
        screen.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onInterstitialAdShow(info);
    }
}
