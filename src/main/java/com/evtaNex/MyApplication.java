/*
 * Keeps process-wide static references: the application context and package name, set in onCreate,
 * and a current-activity slot that callers fill through its setter. Before attaching, it applies
 * the saved language to the base context and installs MultiDex.
 */
package com.evtaNex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.util.LocaleHelper;

public class MyApplication extends Application {
    /**
     * Holds only what was last passed to setCurrentActivity, and stays null until then.
     */
    private static Activity currentActivity;
    private static Context appContext;
    public static String packageName;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Context getAppContext() {
        return appContext;
    }
    public static String getAppPackage(){
        return packageName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with the saved language before attaching makes resources
        // resolve in that language across the app.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        packageName = appContext.getPackageName();
    }
}
