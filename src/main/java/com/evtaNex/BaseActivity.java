package com.evtaNex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.prefs.LocalPrefs;
import app.prefs.UserPrefs;
import app.util.LocaleHelper;
import app.util2.ApiClient;

/**
 * Shared base for activities; the fields are null until onCreate runs. All LocalPrefs fields read
 * the same "LocalData" file, so flags set on one screen are seen by the others.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Both this and activity point to the same activity once onCreate has run.
     */
    Activity context;
    Activity activity;
    ApiClient apiClient;
    ProgressDialog progressDialog;

    UserPrefs session;
    UserPrefs userSession;
    UserPrefs storage;

    LocalPrefs prefs;
    LocalPrefs appPreferences;
    LocalPrefs cache;
    LocalPrefs preferences;

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the saved language to each activity.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses pass context or activity interchangeably to dialogs and adapters.
        this.context = this;
        this.activity = this;
        this.apiClient = new ApiClient(this);
        this.progressDialog = new ProgressDialog(this);
        // The progress dialog cannot be dismissed by the user; callers must dismiss it themselves.
        this.progressDialog.setCancelable(false);

        // These are separate instances, created fresh on every onCreate.
        this.session = new UserPrefs();
        this.userSession = new UserPrefs();
        this.storage = new UserPrefs();

        this.prefs = new LocalPrefs();
        this.appPreferences = new LocalPrefs();
        this.cache = new LocalPrefs();
        this.preferences = new LocalPrefs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept for the helpers that reach the screen through MyApplication.getCurrentActivity().
        MyApplication.setCurrentActivity(this);
    }
}
