/*
 * Static helpers that run a repeating interstitial ad and build the agreement popup outside the
 * splash screen. State sits in static fields shared by every caller: one ATInterstitial, the Timer
 * and Handler that show it every minute, and the last built popup with its root view.
 * showInsertAdvert must run before showInterstitialAd, which dereferences the interstitial created
 * there. showXToast and showPrivate each rebuild the popup from the same layout; only
 * showPrivate's agree button records isFirst=false and starts the ad SDK.
 */
package com.garlara.tbabylistenstory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.hjq.xtoast.XToast;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertModel {
    /**
     * Only one Timer is kept; showInsertAdvert cancels the old one before creating another.
     */
    private static Timer timer;
    /**
     * Holds whichever popup showXToast or showPrivate built last; each call replaces it.
     */
    private static CustomPopWindow protocolPop;
    private static ATInterstitial mInterstitialAd;
    private static String C_PlacementID = AdvertApi.C_PlacementId;
    private AdvertModel(){}
    private static Handler mHandler;
    private static String TAG="AdvertModel";
    /**
     * The holder class is initialized on the first call, which creates the single instance then;
     * the methods are static, so their state does not depend on it.
     */
    public static AdvertModel getInstance() {
        return AdvertModel.AdvertModelClassHolder.instance;
    }
    /**
     * Creates the interstitial once, loads it, and then tries to show it every minute. A later call
     * replaces the previous call's timer.
     */
    public static void showInsertAdvert(AppCompatActivity activity){
        // The interstitial is created with the first activity passed; later calls reuse it and use
        // the new activity only for showing.
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, C_PlacementID);
        }

        // Each call replaces the listener, so only the latest one receives callbacks.
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {

            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e(TAG, "onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // Reloading after close gives the next timer tick a fresh ad to show.
                mInterstitialAd.load();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
            }
        });
        mInterstitialAd.load();
        // A Handler built without a Looper binds to the calling thread's looper; the Timer thread
        // posts messages to it so show runs on that thread.
        mHandler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Only message code 0 is handled, and a destroyed activity is skipped; show is
                // called without checking isAdReady.
                if (msg.what==0 && !activity.isDestroyed()){
                    mInterstitialAd.show(activity);
                }
            }
        };
        // Cancelling the previous timer keeps a single repeating task alive across calls.
        if (timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=0;
                mHandler.sendMessage(message);
            }
        };
        // First attempt after 60*1000 = 60000 ms, then every 60000 ms with fixed delay between
        // runs.
        timer.schedule(timerTask,60*1000,60*1000);
    }
    /**
     * Shows a loaded ad, or starts a load so a later call can show it; needs showInsertAdvert to
     * have created mInterstitialAd.
     */
    public static void showInterstitialAd(AppCompatActivity activity) {
        if (mInterstitialAd.isAdReady()) {
            mInterstitialAd.show(activity);
        } else {
            mInterstitialAd.load();
        }
    }
    /**
     * Root view of the last built popup, overwritten by showXToast and showPrivate.
     */
    static  View root;
    public static void showXToast(AppCompatActivity activity){
        // Shows a draggable floating view on the right whose icon opens the agreement popup built
        // below.
        new XToast<>(activity)
                .setContentView(activity.getResources().getIdentifier("toast_hint","layout",activity.getPackageName()))
                .setDraggable()
                .setDuration(0)
                .setImageDrawable(android.R.id.icon,activity.getResources().getIdentifier("ic_dialog_tip_warning","mipmap",activity.getPackageName()))
                .setGravity(Gravity.RIGHT)
                .setOnClickListener(android.R.id.icon, new XToast.OnClickListener<ImageView>() {
                    @Override
                    public void onClick(XToast<?> toast, ImageView view) {
                        // protocolPop is assigned later in this method, which finishes before any
                        // tap can reach this listener.
                        if (!protocolPop.isShowing()){
                            protocolPop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
                        }
                    }

                })


                .show();
        root=View.inflate(activity,activity.getResources().getIdentifier("inflate_protocol","layout",activity.getPackageName()),null);
        root.findViewById(activity.getResources().getIdentifier("sure","id",activity.getPackageName())).setOnClickListener((v)->
        {
            // Agreeing here only closes the popup; nothing is stored and the SDK is not started.
            if (protocolPop!=null){
                protocolPop.dissmiss();
            }
        });
        root.findViewById(activity.getResources().getIdentifier("sure_no","id",activity.getPackageName())).setOnClickListener((v)->{
            if (protocolPop!=null){
                protocolPop.dissmiss();
            }
            activity.finish();
            System.exit(0);
        });
        TextView textView=root.findViewById(activity.getResources().getIdentifier("text","id",activity.getPackageName()));
        String content="请您本产品之前，请务必仔细阅读并理解服务协议及隐私政策中规定的多有权利和限制。\u00a0我们一向尊重并会严格保护用户在使用本产品时的合法权益（包括用户隐私、用户数据等）不受到任何侵犯。";
        SpannableString spannableString =new SpannableString(content);
        ClickableSpan serviceAgreementSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                activity.startActivity(new Intent(activity,AdWebViewActivity.class).putExtra("url","file:///android_asset/user.html").putExtra("title","服务协议"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007EEF"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicySpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                activity.startActivity(new Intent(activity,AdWebViewActivity.class).putExtra("url","file:///android_asset/privacy.html").putExtra("title","隐私政策"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007EEF"));
                ds.setUnderlineText(false);
            }
        };

        // Same offsets as the splash popup; this text starts with a different seven-character
        // prefix, so 服务协议 and 隐私政策 stay at 18 to 21 and 23 to 26.
        spannableString.setSpan(serviceAgreementSpan,18,22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan,23,27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The popup is built but not shown; the floating icon shows it, and setFocusable(false)
        // keeps it from taking key focus.
        protocolPop = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(root)
                .enableBackgroundDark(false).setFocusable(false)
                .enableOutsideTouchableDissmiss(false)
                .create();
    }

    /**
     * Builds the agreement popup and shows it at once over the activity; agreeing records
     * isFirst=false and starts the ad SDK but keeps the current activity open.
     */
    public static void showPrivate(AppCompatActivity activity) {
        root=View.inflate(activity,activity.getResources().getIdentifier("inflate_protocol","layout",activity.getPackageName()),null);
        root.findViewById(activity.getResources().getIdentifier("sure","id",activity.getPackageName())).setOnClickListener((v)->
        {
            activity.getSharedPreferences("install",Context.MODE_PRIVATE).edit().putBoolean("isFirst",false).apply();
            MyApplication.initAtsdk();
            if (protocolPop!=null){
                protocolPop.dissmiss();
            }
        });
        root.findViewById(activity.getResources().getIdentifier("sure_no","id",activity.getPackageName())).setOnClickListener((v)->{
            if (protocolPop!=null){
                protocolPop.dissmiss();
            }
            activity.finish();
            System.exit(0);
        });
        TextView textView=root.findViewById(activity.getResources().getIdentifier("text","id",activity.getPackageName()));
        String content="使用本产品之前，请务必仔细阅读并理解服务协议及隐私政策中规定的多有权利和限制。\u00a0我们一向尊重并会严格保护用户在使用本产品时的合法权益（包括用户隐私、用户数据等）不受到任何侵犯。";
        SpannableString spannableString =new SpannableString(content);
        ClickableSpan serviceAgreementSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                activity.startActivity(new Intent(activity,AdWebViewActivity.class).putExtra("url","file:///android_asset/user.html").putExtra("title","服务协议"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007EEF"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicySpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                activity.startActivity(new Intent(activity,AdWebViewActivity.class).putExtra("url","file:///android_asset/privacy.html").putExtra("title","隐私政策"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007EEF"));
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(serviceAgreementSpan,18,22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan,23,27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        protocolPop = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(root)
                .enableBackgroundDark(false).setFocusable(false)
                .enableOutsideTouchableDissmiss(false)
                .create();
        // Called on a popup built just above in this method.
        if (!protocolPop.isShowing()){
            protocolPop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
        }
    }

    private static class AdvertModelClassHolder {
        private static final AdvertModel instance = new AdvertModel();
    }
}
