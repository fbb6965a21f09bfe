/*
 * First sign-in step: collects a display name and a 10-character mobile number, saves both to the
 * user session and asks the server to send an OTP. Only a reply with a non-empty success field
 * opens MobileVerifyActivity. Views are wired only once the permission helper reports an outcome,
 * and every outcome calls initViews, so the form works whether SMS and phone permissions are
 * granted or refused. The next button stays grey until both fields pass validation.
 */
package com.evtaNex;

import Views.MyButton;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppPrefs;
import app.util2.ApiClient;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;

import com.docalarm.sanganichildrenhospital.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileAddActivity extends BaseActivity {

    PermissionHelper permissionHelper;
    EditText mobileEditText;
    EditText nameEditText;
    MyButton nextButton;
    TextView counterText;

    /**
     * Builds a helper for the SMS receive/read and phone-state permissions; each of the three
     * listener outcomes leads to initViews, so the screen never depends on the answer.
     */
    private void requestPermissions() {
        String[] permissionList = new String[]{
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE
        };
        permissionHelper = new PermissionHelper(this, permissionList);
        permissionHelper.setListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                initViews();
            }

            @Override
            public void onPermissionDenied() {
                initViews();
            }

            @Override
            public void onPermissionPermanentlyDenied() {
                initViews();
            }
        });
    }


    /**
     * Valid when the name has at least 3 characters and the number exactly 10, e.g. "Ann" with
     * "9876543210" passes and "Al" does not; it returns false until initViews has found the
     * fields.
     */
    private Boolean isInputValid() {
        if (mobileEditText != null) {
            String name = nameEditText.getText().toString();
            String phone = mobileEditText.getText().toString();
            int nameLength = StringUtils.isEmpty(name) ? 0 : name.length();
            int phoneNumberLength = StringUtils.isEmpty(phone) ? 0 : phone.length();
            return (nameLength >= 3 && phoneNumberLength == 10);
        } else {
            return false;
        }
    }

    /**
     * Run on each text change in either field, switching the button between its primary and grey
     * look.
     */
    private void updateNextButton() {
        if (isInputValid()) {
            nextButton.enablePrimary();
        } else {
            nextButton.setGreyColor();
        }
    }

    public void goToNextScreen(View v) {
        if (isInputValid()) {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();

            String name = nameEditText.getText().toString();
            String mobileNumber = mobileEditText.getText().toString();
            // Name and number go into the session before the request, so the verify screen can
            // read the number and this screen can prefill both fields on return.
            userSession.setDisplayName(name);
            userSession.setMobileNumber(mobileNumber);

            final Map<String, String> params = new HashMap<>();
            // The number is sent with the prefix that the session adds, not as typed.
            params.put("mobile_number", userSession.getMobileNumberWithPrefix());

            apiClient.post("auth/mobile/send_otp", params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    progressDialog.hide();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String success = jsonObject.optString("success");
                        // Moves on only for a non-empty success value; any other reply just hides
                        // the dialog and leaves the form as it was.
                        if (!StringUtils.isEmpty(success)) {
                            Intent nextScreenIntent = new Intent(MobileAddActivity.this, MobileVerifyActivity.class);
                            MobileAddActivity.this.startActivity(nextScreenIntent);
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
            Toast.makeText(this, getResources().getString(R.string.enter_name_mobile_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_add);
        // Records this screen as the last one reached in the sign-in flow.
        new AppPrefs().setLastScreen("add_mobile");
        requestPermissions();
    }

    void initViews() {
        mobileEditText = (EditText) findViewById(R.id.mobile_number);
        nameEditText = (EditText) findViewById(R.id.txt_display_name);
        counterText = (TextView) findViewById(R.id.text_counter);
        nextButton = (MyButton) findViewById(R.id.btn_next);

        nextButton.setGreyColor();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextScreen(v);
            }
        });

        nameEditText.addTextChangedListener(new TextChangeWatcher(nameEditText) {
            @Override
            public void onTextValueChanged(TextView view, String newValue) {
                updateNextButton();
            }
        });
        // Prefills the name from the session and puts the cursor at its end.
        String name = userSession.getDisplayName();
        if (!StringUtils.isEmpty(name)) {
            nameEditText.setText(name);
            nameEditText.setSelection(name.length());
        }

        mobileEditText.addTextChangedListener(new TextChangeWatcher(mobileEditText) {
            @Override
            public void onTextValueChanged(TextView view, String newValue) {
                updateNextButton();
                // Keeps the counter equal to the number of characters typed so far in the mobile
                // field.
                counterText.setText(String.valueOf(newValue.length()));
            }
        });
        // Prefills the number from the session, so the field is filled again when the user comes
        // back to change it.
        String phoneNumber = userSession.getMobileNumber();
        if (!StringUtils.isEmpty(phoneNumber)) {
            mobileEditText.setText(phoneNumber);
            mobileEditText.setSelection(phoneNumber.length());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed to the helper only once requestPermissions has created it.
        if(permissionHelper != null) {
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
