/*
 * Keeps static handles to the application and starts the ad SDK, either at process start for
 * returning users or later through initAtsdk once the agreement is accepted. Both paths depend on
 * the "install" preference isFirst that the agreement popups write.
 */
package com.garlara.tbabylistenstory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.anythink.network.toutiao.TTATInitManager;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate; initAtsdk reads it, so it relies on onCreate having run first.
     */
    private static MyApplication app;
    private static Context sContext;
    private String TAG = "MyApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        sContext = this;
        SharedPreferences sharedPreferences = getSharedPreferences("install",MODE_PRIVATE);
        //是否第一次安装应用，未记录时默认为第一次
        boolean isFirst = sharedPreferences.getBoolean("isFirst",true);
        if (isFirst){
            Log.i(TAG,"第一次安装");
        }else {
            // From API 28, processes of one app cannot share a WebView data directory, so non-main
            // processes get a suffix named after the process before any WebView is created there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName();
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            ATSDK.setNetworkLogDebug(false);
            ATSDK.integrationChecking(getApplicationContext());
            // Turns off direct download for that network's ads before the SDK is initialized.
            TTATInitManager.getInstance().setIsOpenDirectDownload(false);
            //app_id和app_key来自于平台生成的应用ID和密钥。
            ATSDK.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");
        }

    }

    public static MyApplication getApp(){
        return app;
    }
    /**
     * Repeats the ad setup from onCreate's returning-user branch; the agreement buttons call it
     * after storing isFirst=false.
     */
    public static void initAtsdk(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Static Application.getProcessName, available from API 28, which the check above
            // guarantees.
            String processName = getProcessName();
            if (!app.getPackageName().equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }

        //关闭网络日志
        ATSDK.setNetworkLogDebug(false);

        //集成检查
        ATSDK.integrationChecking(app);

        TTATInitManager.getInstance().setIsOpenDirectDownload(false);
        //app_id和app_key来自于平台生成的应用ID和密钥。
        ATSDK.init(app, "YOUR_APP_ID", "YOUR_APP_KEY");
    }
}
