/*
 * Gates app start on a one-time agreement popup, then shows a splash ad before opening
 * MainActivity. onCreate loads and shows the ad only when the "install" preference isFirst is
 * false. On first run, onAttachedToWindow shows the popup instead; its agree button writes
 * isFirst=false, starts the ad SDK through MyApplication.initAtsdk and opens MainActivity
 * directly. Ad callbacks, onResume and onPause share canJump and hasHandleJump, so the move to
 * MainActivity waits until the activity is in the foreground and happens once. A failed load opens
 * MainActivity after a three-second delay.
 */
package com.garlara.tbabylistenstory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;

import java.util.HashMap;
import java.util.Map;

public class AdSplashActivity extends AppCompatActivity implements ATSplashAdListener {
    private CustomPopWindow protocolPop;
    private String TAG = "SplashActivity";
    /**
     * Splash placement shared with the rest of the ad code through AdvertApi.
     */
    private String placementId = AdvertApi.Sp_PlacementId;
    FrameLayout container;
    ATSplashAd splashAd;
    /**
     * Set by onResume and by a first jumpToMainActivity call, cleared by onPause; a jump only
     * happens when it is already true.
     */
    boolean canJump;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime, so a renamed resource yields id 0
        // instead of a compile error.
        setContentView(getResources().getIdentifier("activity_csplash","layout",getPackageName()));
        container = findViewById(getResources().getIdentifier("splash_ad_container","id",getPackageName()));
        ViewGroup.LayoutParams params = container.getLayoutParams();
        SharedPreferences sharedPreferences = getSharedPreferences("install",MODE_PRIVATE);
        // isFirst defaults to true when never written, so a fresh install loads no ad here and
        // waits for the popup.
        boolean isFirst = sharedPreferences.getBoolean("isFirst",true);
        if (!isFirst){
            int orientation=getResources().getConfiguration().orientation;
            if (orientation==Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // Landscape uses 90% of the width and full height; a 2340x1080 screen gives a
                // container of 2106x1080.
                params.width = (int) (getResources().getDisplayMetrics().widthPixels* 0.9);
                params.height = getResources().getDisplayMetrics().heightPixels;
            }else if (orientation==Configuration.ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                params.width = getResources().getDisplayMetrics().widthPixels;
                // Portrait uses full width and 85% of the height; a 1080x2340 screen gives
                // 1080x1989.
                params.height = (int) (getResources().getDisplayMetrics().heightPixels* 0.85);
            }else {
                // Any other orientation value is treated like portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = (int) (getResources().getDisplayMetrics().heightPixels* 0.85);
            }
            // This activity is the listener, so onAdLoaded, onAdDismiss and onNoAdError come back
            // here; 5000 is the fetch timeout in milliseconds.
            splashAd = new ATSplashAd(this, placementId, null, this, 5000);
            Map<String, Object> localParam = new HashMap<>();
            // The container size computed above is handed to the SDK as local extras, set before
            // show or loadAd runs.
            localParam.put("key_width", params.width);
            localParam.put("key_height", params.height);

            splashAd.setLocalExtra(localParam);

            // A cached ad is shown at once; otherwise loadAd runs and onAdLoaded shows the ad when
            // it arrives.
            if (splashAd.isAdReady()) {
                Log.i(TAG, "SplashAd is ready to show.");
                splashAd.show(this, container);
            } else {
                Log.i(TAG, "SplashAd isn't ready to show, start to request.");
                splashAd.loadAd();
            }
            ATSplashAd.checkSplashDefaultConfigList(this,placementId, null);

        }
    }

    /**
     * Builds and shows the first-run agreement popup. Agreeing stores isFirst=false, sets up the
     * ad SDK and opens MainActivity; declining finishes the activity and ends the process.
     */
    private void showProtocol() {
        View root=View.inflate(this,getResources().getIdentifier("inflate_protocol","layout",getPackageName()),null);
        root.findViewById(getResources().getIdentifier("sure","id",getPackageName())).setOnClickListener((v)->
        {
           SharedPreferences sharedPreferences = getSharedPreferences("install",MODE_PRIVATE);
            // Once false, both this activity and MyApplication.onCreate treat later launches as
            // returning ones; apply writes asynchronously.
            sharedPreferences.edit().putBoolean("isFirst",false).apply();
            // The ad SDK is not started on first run until the user agrees here.
            MyApplication.initAtsdk();
            if (protocolPop!=null){
                protocolPop.dissmiss();
            }
            // On the agreeing launch MainActivity opens without any splash ad.
            Intent i=new Intent(AdSplashActivity.this,MainActivity.class);
            startActivity(i);
            finish();
        });
        root.findViewById(getResources().getIdentifier("sure_no","id",getPackageName())).setOnClickListener((v)->{
            if (protocolPop!=null){
                protocolPop.dissmiss();
            }
            finish();
            // finish alone would leave the process alive, so declining also ends it.
            System.exit(0);
        });
        TextView textView=root.findViewById(getResources().getIdentifier("text","id",getPackageName()));
        String content="使用本产品之前，请务必仔细阅读并理解服务协议及隐私政策中规定的多有权利和限制。\u00a0我们一向尊重并会严格保护用户在使用本产品时的合法权益（包括用户隐私、用户数据等）不受到任何侵犯。";
        SpannableString spannableString =new SpannableString(content);
        ClickableSpan serviceAgreementSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
               startActivity(new Intent(AdSplashActivity.this,AdWebViewActivity.class).putExtra("url","file:///android_asset/user.html").putExtra("title","服务协议"));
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
                startActivity(new Intent(AdSplashActivity.this,AdWebViewActivity.class).putExtra("url","file:///android_asset/privacy.html").putExtra("title","隐私政策"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007EEF"));
                ds.setUnderlineText(false);
            }
        };

        // Offsets are end-exclusive: characters 18 to 21 are 服务协议 and 23 to 26 are 隐私政策, so any
        // edit to the text before them needs new offsets.
        spannableString.setSpan(serviceAgreementSpan,18,22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan,23,27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Outside touches do not dismiss the popup, so only the two buttons close it.
        protocolPop = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(root)
                .enableBackgroundDark(false)
                .enableOutsideTouchableDissmiss(false)
                .create();
        protocolPop.showAtLocation(container, Gravity.CENTER,0,0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SharedPreferences sharedPreferences = getSharedPreferences("install",MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirst",true);
        if(isFirst){
            showProtocol();
        }
    }

    @Override
    public void onAdLoaded() {
        // Completes the load path started in onCreate when no ad was cached.
        splashAd.show(this, container);
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {

    }

    @Override
    public void onAdDismiss(ATAdInfo entity, IATSplashEyeAd splashEyeAd) {
        jumpToMainActivity();
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.e(TAG, "onNoAdError:" + adError.getFullErrorInfo());
        // Waits three seconds off the main thread, then applies the same isFirst and isFinishing
        // checks; this path does not go through canJump or hasHandleJump.
        new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences("install",MODE_PRIVATE);
                    boolean isFirst = sharedPreferences.getBoolean("isFirst",true);
                    if (!isFirst && !isFinishing()) {
                        Intent i = new Intent(AdSplashActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
        }.start();
    }

    //第一次调用只置位canJump，之后才跳转到主页，且只跳转一次
    public void jumpToMainActivity() {
        // Example: tapping the ad pauses the activity (canJump false), so the dismiss only sets
        // canJump true, and the following onResume finds it true and makes the jump.
        if(canJump) {
            if(!hasHandleJump) {
                hasHandleJump = true;
                SharedPreferences sharedPreferences = getSharedPreferences("install",MODE_PRIVATE);
                boolean isFirst = sharedPreferences.getBoolean("isFirst",true);
                // On first run the popup handles navigation, and an activity already finishing is
                // not asked to open MainActivity.
                if (!isFirst && !isFinishing()) {
                    Intent i = new Intent(AdSplashActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();//关掉当前Activity
                }
            }
        }else {
            canJump = true;
        }
    }

    /**
     * Latch making the jump happen at most once per activity instance.
     */
    boolean hasHandleJump = false;

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume canJump is still false, so nothing happens; setting it true lets a
        // later dismiss in the foreground jump immediately.
        if(canJump) {
            jumpToMainActivity();
        }
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dismiss that arrives while paused only re-arms canJump, deferring the jump to
        // onResume.
        canJump = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown isn't ready to show, start to request.");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup so it does not outlive the activity, and releases the splash ad.
        if (protocolPop!=null){
            protocolPop.dissmiss();
        }
        if (splashAd != null){
            splashAd.onDestory();
        }
    }
}
