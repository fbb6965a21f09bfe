/*
 * Registers the signed-in user's device and opens the right home screen. onCreate finds the
 * loading and error views, connects Retry to createAccount and calls it once. createAccount posts
 * the mobile number, OTP, display name, device id and Firebase id from userSession. A reply with a
 * non-empty "success" is written into userSession before the home screen opens. Any other reply, a
 * parse error or a failed request shows the error layout, and Retry sends the same request again.
 */
package com.evtaNex;

import Views.MyButton;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.prefs.AppPrefs;
import app.util2.ApiClient;
import app.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last sign-in step, opened once the OTP is verified: registers the device with the server,
 * stores the session it returns and opens the doctor or patient home.
 */
public class AccountCreateActivity extends BaseActivity {

    LinearLayout loadingLayout;
    LinearLayout errorLayout;
    TextView errorText;

    /**
     * A null or empty message falls back to the generic server_error text.
     */
    private void showError(String message) {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(StringUtils.isEmpty(message) ? getResources().getString(R.string.server_error) : message);
    }

    private void createAccount() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        // ANDROID_ID is read once here and reused in the success callback for setDeviceId.
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String firebaseId = userSession.getString("firebase_id");

        Map<String, String> params = new HashMap<>();
        params.put("mobile_number", userSession.getMobileNumberWithPrefix());
        params.put("otp", userSession.getOtp());
        params.put("display_name", userSession.getDisplayName());
        // The request cannot carry nulls: an emulator may have no device id, and the firebase id
        // arrives only once the messaging service has a token.
        params.put("device_id", StringUtils.isEmpty(deviceId) ? "" : deviceId);
        params.put("firebase_id", StringUtils.isEmpty(firebaseId) ? "" : firebaseId);

        apiClient.post("auth/mobile/register", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a non-empty "success" value counts as success. Otherwise the server's
                    // "error" text is shown, or the default message when that text is empty.
                    if (!StringUtils.isEmpty(jsonObject.optString("success"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        userSession.setToken(data.getString("token"));
                        // user_id is read as an int and stored as its decimal string.
                        userSession.setUserId(String.valueOf(data.getInt("user_id")));
                        userSession.setUser(data.getString("user"));
                        userSession.setIsDoctor(data.getBoolean("is_doctor"));
                        // The server's is_admin flag is stored as the backed-access flag.
                        userSession.setHasBackedAccess(data.getBoolean("is_admin"));
                        userSession.setDeviceId(StringUtils.isEmpty(deviceId) ? "" : deviceId);
                        // From now on the splash opens the home instead of the sign-in screens.
                        new AppPrefs().markAppInitialized();
                        openMainScreen();
                    } else {
                        showError(jsonObject.optString("error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(null);
                }
            }

            @Override
            public void onFailure() {
                showError(null);
            }
        });
    }

    private void openMainScreen() {
        Intent intent;
        // Reads back the flag that the success handler has just stored.
        if (userSession.isDoctor()) {
            intent = new Intent(context, DoctorMainActivity.class);
        } else {
            intent = new Intent(context, PatientMainActivity.class);
        }
        // The sign-in screens below this one are cleared as well, so back leaves the app from the
        // home.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_create);

        loadingLayout = (LinearLayout) findViewById(R.id.lyt_loading);
        errorLayout = (LinearLayout) findViewById(R.id.lyt_error);
        errorText = (TextView) findViewById(R.id.txt_error);

        MyButton retryButton = (MyButton) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });

        // The request starts as soon as the screen opens, so the loading layout is the first thing
        // shown.
        createAccount();
    }
}
