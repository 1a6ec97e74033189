/*
 * Sets up process-wide services when the application starts. It stores static references to itself
 * and initialises Fresco with downsampling and resize/rotate for network images. It also opens the
 * key-value store named "bqb" and starts ActiveAndroid with five registered model classes. The
 * static getters return null until onCreate has run. onTerminate shuts down Fresco and
 * ActiveAndroid. wxApi and debugEnabled are never assigned in this class.
 */
package com.aldarex.news.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.aldarex.news.model.NewsColumn;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.model.WXAccessTokenInfo;
import com.aldarex.news.model.WXUserInfo;

import prefs.PreferenceStore;

import java.util.List;

public class BqbApp extends Application {

    public static IWXAPI wxApi;
    public static boolean debugEnabled;
    private static Context appContext;
    private static BqbApp instance;

    public static Context getAppContext() {
        return appContext;
    }

    public static BqbApp getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for the given pid and returns that process's name. It returns
     * null if the system gives no list or no entry matches.
     */
    private static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These are assigned before any library is set up, so the static getters are non-null for
        // the rest of startup.
        appContext = this;
        instance = this;


        /**
         * fresco
         */
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                        .setResizeAndRotateEnabledForNetwork(true)
                .build());


        /**
         * KV Store
         */
        PreferenceStore.init(this, "bqb");

        /**
         * ActiveAndroid
         */
        Configuration.Builder config = new Configuration.Builder(this);
        // Classes stored through ActiveAndroid, such as the ReviewedArticle that the top-list
        // adapter saves, are registered in this list.
        config.addModelClasses(
                ReviewedArticle.class,
                NewsColumn.class,
                WXAccessTokenInfo.class,
                WXUserInfo.class,
                UniformUserInfo.class
                );
        ActiveAndroid.initialize(config.create());

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so on real devices this
        // teardown does not run.
        Fresco.shutDown();
        ActiveAndroid.dispose();
    }
}
