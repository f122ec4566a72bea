/*
 * Drives the app under Robolectric through its launch paths: the first-launch agreement dialog,
 * the splash ad on later launches, and the main screen's floating hint and interstitial ads. Each
 * test sets the 'isFirst' flag in the 'install' preferences, or reruns startup, to choose a path.
 * It then builds activities and calls idle() so the ad stubs' posted loads fire. Finally it
 * inspects the windows on screen through onScreen and the activities started through Robolectric's
 * shadows. The stubs fill ads only after ATSDK was initialised, so most tests check or arrange
 * that first.
 */
package com.garlara.tbabylistenstory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The app that Robolectric created for this test, cast to MyApplication so its onCreate can be
     * run again.
     */
    private MyApplication app;
    private SharedPreferences install;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; these preferences hold the 'isFirst' flag that agreeing
        // writes.
        install = app.getSharedPreferences("install", 0);
        // AdvertModel keeps its interstitial in a static field: each test starts without one.
        Field interstitial = AdvertModel.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        interstitial.set(null, null);
    }

    /** A later launch: the agreement was accepted and the app started again. */
    private void agreedAndRestarted() {
        // commit writes at once, so the onCreate that follows already reads isFirst as false.
        install.edit().putBoolean("isFirst", false).commit();
        app.onCreate();
    }

    /** The view with this id in the topmost window on screen that has one, or null. */
    private static View onScreen(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are listed in the order they were added, so searching from the end finds the
        // topmost first, such as a dialog over its activity.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every main-looper task that is due now. The ad stubs post their load results there,
        // so nothing fills until this runs.
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the view with a SecurityManager that turns System.exit into an exception. */
    private static void clickExpectingExit(View view) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so installing this manager does not block the
            // test, and putting the old one back in finally is permitted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new IllegalStateException("exit " + status);
            }
        });
        try {
            IllegalStateException exit = assertThrows(IllegalStateException.class, view::performClick);
            // The status must be 0, so declining counts as a normal exit.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private AdSplashActivity launchSplash() {
        // setup runs create, start and resume; idle then delivers the splash ad's load result.
        AdSplashActivity splash = Robolectric.buildActivity(AdSplashActivity.class).setup().get();
        idle();
        return splash;
    }

    @Test
    public void firstLaunchShowsAgreementAndAgreeingSetsUpAdsAndOpensMain() {
        // The agreement appears before ATSDK is set up. Confirming must store isFirst as false,
        // set up the SDK, start MainActivity, finish the splash and close the dialog.
        assertFalse(ATSDK.isInitialised(app));
        AdSplashActivity splash = launchSplash();
        TextView text = (TextView) onScreen(R.id.text);
        assertTrue(text.getText().toString().contains("服务协议及隐私政策"));

        onScreen(R.id.sure).performClick();

        assertFalse(install.getBoolean("isFirst", true));
        assertTrue(ATSDK.isInitialised(app));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(onScreen(R.id.sure));
    }

    @Test
    public void decliningTheAgreementFinishesTheSplashAndEndsTheProcess() {
        AdSplashActivity splash = launchSplash();
        clickExpectingExit(onScreen(R.id.sure_no));
        assertTrue(splash.isFinishing());
        assertNull(onScreen(R.id.sure_no));
        // Declining writes nothing, so isFirst still reads as its default, true.
        assertTrue(install.getBoolean("isFirst", true));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        AdSplashActivity splash = launchSplash();
        TextView text = (TextView) onScreen(R.id.text);
        Spanned spanned = (Spanned) text.getText();
        // The spans come back in text order, which pairs each with its row in pages: the link text
        // and the page it must load.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        String[][] pages = {{"服务协议", "file:///android_asset/user.html"}, {"隐私政策", "file:///android_asset/privacy.html"}};
        assertEquals(pages.length, links.length);
        for (int i = 0; i < links.length; i++) {
            assertEquals(pages[i][0], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            Intent page = shadowOf(splash).getNextStartedActivity();
            // The intent that the link started is fed to a real AdWebViewActivity, so its title
            // and url extras are checked end to end.
            AdWebViewActivity web = Robolectric.buildActivity(AdWebViewActivity.class, page).setup().get();
            assertEquals(pages[i][0], web.getTitle().toString());
            // The WebView is the only child of the content frame, because the activity sets it as
            // its whole content view.
            WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i][1], shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void appStartSetsUpAdsOnlyOnceAgreed() {
        // With no isFirst stored, startup must leave ATSDK uninitialised.
        app.onCreate();
        assertFalse(ATSDK.isInitialised(app));
        agreedAndRestarted();
        assertTrue(ATSDK.isInitialised(app));
    }

    @Test
    public void splashAdAreaIsSizedFromTheScreenAndOrientationLocked() {
        agreedAndRestarted();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        AdSplashActivity portrait = launchSplash();
        View ad = portrait.container.getChildAt(0);
        assertEquals(screen.widthPixels, ad.getLayoutParams().width);
        // In portrait the ad block takes the full width and 85% of the height, truncated by the
        // cast: on an 800 px high screen, (int) (800 * 0.85) = 680.
        assertEquals((int) (screen.heightPixels * 0.85), ad.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, portrait.getRequestedOrientation());

        // Switching to landscape changes the display metrics, so they are read again. The ad then
        // takes 90% of the width (1280 px gives 1152) and the full height.
        RuntimeEnvironment.setQualifiers("+land");
        screen = app.getResources().getDisplayMetrics();
        AdSplashActivity landscape = launchSplash();
        ad = landscape.container.getChildAt(0);
        assertEquals((int) (screen.widthPixels * 0.9), ad.getLayoutParams().width);
        assertEquals(screen.heightPixels, ad.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());
    }

    @Test
    public void laterLaunchShowsSplashAdThenOpensMainOnce() {
        agreedAndRestarted();
        AdSplashActivity splash = launchSplash();
        // After the agreement, no dialog appears and the container holds the stub's placeholder;
        // MainActivity must not start while it is shown.
        assertNull(onScreen(R.id.sure));
        TextView ad = (TextView) splash.container.getChildAt(0);
        assertEquals("广告", ad.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advances past the stub's 5000 ms display time, which dismisses the ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A second dismissal must not start MainActivity again.
        splash.onAdDismiss(null, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashAdClosedWhilePausedOpensMainOnResume() {
        agreedAndRestarted();
        ActivityController<AdSplashActivity> controller = Robolectric.buildActivity(AdSplashActivity.class).setup();
        idle();
        AdSplashActivity splash = controller.get();
        // The ad is closed while the activity is paused. MainActivity must wait until resume and
        // then start exactly once.
        controller.pause();
        splash.container.getChildAt(0).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());

        controller.resume();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withNoAdMainOpensAfterThreeSeconds() throws InterruptedException {
        // The flag is set but startup is not rerun, so ATSDK stays uninitialised and the splash ad
        // gets no fill.
        install.edit().putBoolean("isFirst", false).commit();
        AdSplashActivity splash = launchSplash();
        assertEquals(0, splash.container.getChildCount());
        // These are real-time waits, and the main looper is never idled here. MainActivity is
        // expected no sooner than 2.5 s and at most about 5.5 s after launch; a null result fails
        // at the getComponent call.
        Thread.sleep(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent main = null;
        for (int waited = 0; main == null && waited < 3000; waited += 100) {
            Thread.sleep(100);
            main = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheFloatingHintWhoseAgreementLeavesTheFlag() {
        // No isFirst is stored, and the agreement appears only after the hint's icon is tapped.
        // Agreeing there must close the dialog without writing the flag.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ImageView icon = (ImageView) onScreen(android.R.id.icon);
        assertNotNull(icon.getDrawable());
        assertNull(onScreen(R.id.sure));

        icon.performClick();
        onScreen(R.id.sure).performClick();

        assertNull(onScreen(R.id.sure));
        assertFalse(install.contains("isFirst"));
    }

    @Test
    public void interstitialIsShownWhenReadyAndLoadedAgain() {
        agreedAndRestarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup screen = (ViewGroup) main.getWindow().getDecorView();
        // Interstitials are added to the decor view, so the child count above this baseline is the
        // number of ads on screen.
        int before = screen.getChildCount();

        AdvertModel.showInterstitialAd(main);
        assertEquals(before + 1, screen.getChildCount());
        // Showing clears the ready state, so this call adds nothing. Only after idle runs the
        // reload does the third call add a second ad.
        AdvertModel.showInterstitialAd(main);
        idle();
        AdvertModel.showInterstitialAd(main);
        assertEquals(before + 2, screen.getChildCount());

        // Each tap removes its own placeholder, the top one first.
        screen.getChildAt(before + 1).performClick();
        screen.getChildAt(before).performClick();
        assertEquals(before, screen.getChildCount());
        // After the ads close, another load is pending; idle completes it, so one more ad can be
        // shown.
        idle();
        AdvertModel.showInterstitialAd(main);
        assertEquals(before + 1, screen.getChildCount());
    }

    @Test
    public void interstitialSkipsADestroyedScreenAndASecondStartReplacesTheTimer() throws Exception {
        agreedAndRestarted();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ViewGroup screen = (ViewGroup) first.get().getWindow().getDecorView();
        int before = screen.getChildCount();
        // AdvertModel keeps its Timer and Handler in static fields, read here by reflection to
        // drive them directly.
        Field timerField = AdvertModel.class.getDeclaredField("timer");
        Field handlerField = AdvertModel.class.getDeclaredField("mHandler");
        timerField.setAccessible(true);
        handlerField.setAccessible(true);
        Timer firstTimer = (Timer) timerField.get(null);
        Handler firstHandler = (Handler) handlerField.get(null);

        first.destroy();
        // Message 0 is delivered by hand after the activity is destroyed, and no ad may be added
        // to its screen.
        firstHandler.dispatchMessage(firstHandler.obtainMessage(0));
        assertEquals(before, screen.getChildCount());

        Robolectric.buildActivity(MainActivity.class).setup();
        // java.util.Timer throws IllegalStateException when a task is scheduled on a cancelled
        // timer. Starting MainActivity a second time must therefore have cancelled the first
        // timer.
        assertThrows(IllegalStateException.class, () -> firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60_000));
    }

    @Test
    public void showPrivateAgreeingStoresTheFlagAndSetsUpAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showPrivate shows the agreement dialog over the given activity. Agreeing stores the flag
        // and sets up ATSDK.
        AdvertModel.showPrivate(main);
        onScreen(R.id.sure).performClick();
        assertFalse(install.getBoolean("isFirst", true));
        assertTrue(ATSDK.isInitialised(app));
        assertNull(onScreen(R.id.sure));
    }

    @Test
    public void showPrivateDecliningFinishesTheActivityAndEndsTheProcess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdvertModel.showPrivate(main);
        // Declining here finishes the calling activity, ends the process with status 0 and leaves
        // the flag unwritten.
        clickExpectingExit(onScreen(R.id.sure_no));
        assertTrue(main.isFinishing());
        assertTrue(install.getBoolean("isFirst", true));
    }
}
