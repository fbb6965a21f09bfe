/*
 * Picks the first screen at launch and then finishes itself. When UpdateChecker requires it, an
 * update check either diverts to the update screen or continues with the access refresh enabled;
 * otherwise it continues without that refresh. An initialized app passes a stored data version
 * check and then opens the doctor or patient main screen. An uninitialized app resumes onboarding
 * at the last recorded screen.
 */
package com.evtaNex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.prefs.AppPrefs;
import app.util.DebugFlags;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

import update.UpdateChecker;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

  /**
   * A separate prefs object that is read only for the initialized state and the last onboarding
   * screen; session and prefs are inherited from BaseActivity.
   */
  AppPrefs sessionManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    TextView text = findViewById(R.id.txt_splash_title);
    // The regex turns each comma, with at most one space on either side, into a line break. For
    // example "Welcome to A , B" shows as "Welcome to A" above "B".
    text.setText(getResources().getString(R.string.welcome_to_hospital, getResources().getString(R.string.app_name)).replaceAll("( )?+,( )?+", "\n"));
    sessionManager = new AppPrefs();

    if (UpdateChecker.isUpdateRequired()) {
      AppUtils.checkForUpdate(new AppUtils.UpdateCheckListener() {
        @Override
        public void onUpdateAvailable() {
          Intent intent = new Intent(SplashActivity.this, UpdateAppActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          finish();
        }

        @Override
        public void onNoUpdate() {
          // The flag passed on decides only whether checkDataVersion refreshes the access flags
          // over the network. It is true after a completed update check and false when no check
          // was required.
          onSessionChecked(true);
        }
      });
    } else {
      onSessionChecked(false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  private void onSessionChecked(Boolean hasSession) {

    // Only the initialized state decides the route here; hasSession is passed through unchanged.
    if (sessionManager.isAppInitialized()) {
      Log.e("-- USER", "User Id: " + session.getUserId() + ", Name: " + session.getDisplayName());

      checkDataVersion(hasSession);
    } else {
      routeToStartScreen();
    }
  }

  private void checkDataVersion(Boolean hasSession) {
    String versionStored = prefs.getString("data_version");
    // The expected data version is the constant 6 as a string, compared with the stored
    // "data_version" value.
    String version = String.valueOf(6);

    // Check if the stored data version differs and the data has to be cleared.
    if (StringUtils.isEmpty(versionStored) || !versionStored.equals(version)) {
      if (DebugFlags.debugEnabled) {
        prefs.clearAll();
        prefs.putString("data_version", version);
      }
    }

    if (hasSession) {
      // Admin and doctor flags are refreshed before routing; if the call fails or "success" is
      // empty, the main screen opens with the stored flags, as it does offline.
      apiClient.get("profile/has/backend/access", new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(String response) {
          try {
            // A parse error or a missing "data", "is_admin" or "is_doctor" lands in the catch. Any
            // flag set before the failing key stays updated. openMainScreen runs after the try in
            // every case, so the splash always moves on.
            JSONObject json = new JSONObject(response);
            String success = json.optString("success");

            if (!StringUtils.isEmpty(success)) {
              JSONObject data = json.getJSONObject("data");
              session.setHasBackedAccess(data.getBoolean("is_admin"));
              session.setIsDoctor(data.getBoolean("is_doctor"));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          openMainScreen();
        }

        @Override
        public void onFailure() {
          openMainScreen();
        }
      });
    } else {
      openMainScreen();
    }
  }

  private void routeToStartScreen() {
    Intent intent;
    String lastScreen = sessionManager.getLastScreen();

    // An empty last screen opens language selection marked with referrer "INIT". Known keys map to
    // their onboarding screens, and any other value falls back to language selection without that
    // extra.
    if (StringUtils.isEmpty(lastScreen)) {
      intent = new Intent(this, SelectLanguageActivity.class);
      intent.putExtra("referrer", "INIT");
    } else {
      switch (lastScreen) {
        case "introduction": {
          intent = new Intent(this, IntroductionActivity.class);
          break;
        }
        case "add_mobile": {
          intent = new Intent(this, MobileAddActivity.class);
          break;
        }
        case "verify_mobile": {
          intent = new Intent(this, MobileVerifyActivity.class);
          break;
        }
        default:
          intent = new Intent(this, SelectLanguageActivity.class);
      }

      // Clear the activities above the target if it is already running.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    startActivity(intent);
    finish();
  }

  private void openMainScreen() {
    Intent intent;

    // The route depends only on the stored doctor flag, which checkDataVersion may have just
    // refreshed.
    if (session.isDoctor()) {
      // If doctor, open doctor main screen.
      intent = new Intent(context, DoctorMainActivity.class);
    } else {
      // If patient, open patient main screen.
      intent = new Intent(context, PatientMainActivity.class);
      // Only the patient screen receives the notification extras from the launching intent;
      // missing extras are forwarded as null.
      Intent starter = getIntent();
      intent.putExtra("notification_type", starter.getStringExtra("notification_type"));
      intent.putExtra("notification_meta", starter.getStringExtra("notification_meta"));
    }

    // Clear the activities above the target if it is already running.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    startActivity(intent);
    finish();
  }
}
