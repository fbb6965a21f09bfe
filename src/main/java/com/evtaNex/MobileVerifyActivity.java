/*
 * Second sign-in step: checks a 6-character OTP for the mobile number held in the user session,
 * and sends the user back to MobileAddActivity if no number is stored. Typing a valid code submits
 * it at once. When READ_SMS is granted, a broadcast receiver listens for a "code" extra, puts it
 * in the field and triggers the same auto-submit. A countdown switches between the timer and the
 * resend link. The timer and receiver follow onPause, onResume and onDestroy. A successful check
 * saves the OTP to the session and opens AccountCreateActivity.
 */
package com.evtaNex;

import Views.MyButton;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppPrefs;
import app.util2.ApiClient;
import app.util2.CountdownTimer;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;

import com.docalarm.sanganichildrenhospital.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileVerifyActivity extends BaseActivity {

    EditText otpEditText;
    TextView timerText;
    TextView resendText;
    MyButton nextButton;
    CountdownTimer countDownTimer;
    String mobileNumber;
    BroadcastReceiver smsReceiver;
    PermissionHelper permissionHelper;

    /**
     * Trims before checking, so " 123456 " counts as a 6-character code.
     */
    private Boolean isOtpValid() {
        String txt = otpEditText.getText().toString().trim();
        return !StringUtils.isEmpty(txt) && txt.length() == 6;
    }

    private void registerSmsReceiver() {
        // The null check stops a second registration on repeated onResume calls; without READ_SMS
        // no receiver is set up and the code must be typed.
        if (smsReceiver == null && permissionHelper.hasPermission(Manifest.permission.READ_SMS)) {
            smsReceiver = new BroadcastReceiver() {
                // Only the first broadcast to this receiver fills the field; a receiver made after
                // a pause and resume starts again with first set to true.
                private boolean first = true;

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (first) {
                        String otp = intent.getStringExtra("code").trim();
                        otpEditText.setText(otp);
                        first = false;
                    }
                }
            };
            // The filter's action is this class's simple name, so only broadcasts sent with that
            // exact action reach the receiver.
            registerReceiver(smsReceiver, new IntentFilter(MobileVerifyActivity.class.getSimpleName()));
        }
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Cleared so the next registerSmsReceiver builds and registers a new receiver.
            smsReceiver = null;
        }
    }

    public void editMobileNumber(View v) {
        Intent mobileOperationsIntent = new Intent(this, MobileAddActivity.class);
        // CLEAR_TOP brings back an existing MobileAddActivity in the task instead of stacking a
        // new one, and finish drops this screen.
        mobileOperationsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(mobileOperationsIntent);
        this.finish();
    }

    public void goToNextScreen(View v) {
        if (isOtpValid()) {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();

            final String otp = otpEditText.getText().toString().trim();

            Map<String, String> params = new HashMap<>();
            // Sends the same prefixed number used when the code was requested, together with the
            // trimmed code.
            params.put("mobile_number", userSession.getMobileNumberWithPrefix());
            params.put("otp", otp);

            apiClient.post("auth/mobile/verify_otp", params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    progressDialog.hide();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String success = jsonObject.optString("success");
                        if (!StringUtils.isEmpty(success)) {
                            // The verified code is saved in the session before the account screen
                            // opens.
                            userSession.setOtp(otp);
                            Intent mobileOperationsIntent = new Intent(MobileVerifyActivity.this, AccountCreateActivity.class);
                            mobileOperationsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MobileVerifyActivity.this.startActivity(mobileOperationsIntent);
                            MobileVerifyActivity.this.finish();
                        } else {
                            // A non-success reply empties the field; the watcher then sees an
                            // invalid code and greys the button for a new try.
                            otpEditText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    progressDialog.hide();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_enter_otp), Toast.LENGTH_SHORT).show();
        }
    }

    void initViews() {
        permissionHelper = new PermissionHelper(this);
        TextView textMobileNumber = (TextView) findViewById(R.id.txt_mobile_number);
        textMobileNumber.setText(userSession.getMobileNumberFormatted());

        TextView wrongNumber = (TextView) findViewById(R.id.txt_wrong_number);
        wrongNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMobileNumber(v);
            }
        });

        nextButton = (MyButton) findViewById(R.id.btn_next);
        nextButton.setGreyColor();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextScreen(v);
            }
        });

        otpEditText = (EditText) findViewById(R.id.txt_otp);
        otpEditText.addTextChangedListener(new TextChangeWatcher(otpEditText) {
            @Override
            public void onTextValueChanged(TextView view, String text) {
                // Any change that makes the code valid submits it at once with a null view,
                // including text set by the SMS receiver.
                if (isOtpValid()) {
                    nextButton.enablePrimary();
                    goToNextScreen(null);
                } else {
                    nextButton.setGreyColor();
                }
            }
        });

        initTimer();
    }

    public void initTimer() {
        resendText = (TextView) findViewById(R.id.btn_resend);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP(v);
            }
        });

        timerText = (TextView) findViewById(R.id.timer);

        // The timer is built here but only started by resendOTP; onStart hides the resend link
        // behind the countdown and onFinish shows it again.
        countDownTimer = new CountdownTimer(60, new CountdownTimer.CountdownListener() {
            @Override
            public void onStart() {
                timerText.setVisibility(View.VISIBLE);
                resendText.setVisibility(View.GONE);
            }

            @Override
            public void onTick(int minutesDigit, String timer) {
                timerText.setText(timer);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verify);

        // Without a stored number, initViews is skipped and the user goes straight back to the
        // number entry screen.
        mobileNumber = userSession.getMobileNumber();
        if (!StringUtils.isEmpty(mobileNumber)) {
            new AppPrefs().setLastScreen("verify_mobile");
            initViews();
        } else {
            editMobileNumber(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked for null because the timer exists only after initViews has run.
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        // The receiver is registered only while the screen is in the foreground: it is removed
        // here and added again in onResume.
        unregisterSmsReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown for good so it does not keep running after the screen is gone.
            countDownTimer.finish();
        }
        unregisterSmsReceiver();
    }

    public void resendOTP(View v) {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        // Restarts the countdown before the request; a failed request finishes it, so resend shows
        // again.
        countDownTimer.start();
        final Map<String, String> params = new HashMap<>();
        params.put("mobile_number", userSession.getMobileNumberWithPrefix());
        // Asks for a new code for the same prefixed number; a successful reply needs no further
        // action because the countdown is already running.
        apiClient.post("auth/mobile/send_otp", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                progressDialog.hide();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String success = jsonObject.optString("success");
                    if (!StringUtils.isEmpty(success)) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                progressDialog.hide();
                // Finishing the timer calls onFinish, which shows the resend link again at once.
                countDownTimer.finish();
            }
        });
    }
}
