/*
 * Lets a doctor change one shift's pre-booked token count and token time, then posts both values
 * to the server. onCreate reads the clinic, the doctor position and the shift position from the
 * launching intent and resolves the shift from the clinic's own lists. It does this before
 * setupHeader and setupViews, which both read those fields. A watcher on the time field greys or
 * enables the save button and shows a derived token count as the user types. A successful save
 * shows a dialog that cannot be cancelled, and its one button relaunches the app.
 */
package com.evtaNex;

import Views.MyButton;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Shift;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.ShiftStatusHelper;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoctorShiftManageActivity extends BaseActivity {

    Clinic hospital;
    /**
     * Index into hospital.getDoctors(), taken from the intent and defaulting to 0 when the extra
     * is absent.
     */
    int departmentDoctorPosition;
    ClinicDoctor departmentDoctor;

    /**
     * Index into departmentDoctor.getShifts(), also defaulting to 0.
     */
    int shiftPosition;
    Shift shift;

    TextView tokensCountText;
    EditText preBookedInput;
    EditText tokenTimeInput;

    MyButton saveButton;

    private void setupHeader() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txt_hosp_name)).setText(hospital.getName());
        ((TextView) findViewById(R.id.txt_doc_name)).setText(departmentDoctor.getDoctor().getName());
    }

    private void setupViews() {
        TextView shiftManageNoteText = (TextView) findViewById(R.id.txt_shift_manage_note);
        shiftManageNoteText.setText(getResources().getString(R.string.note_shift_manage, DateUtils.getCurrentWeekdayDisplay()));
        TextView shiftLabelText = (TextView) findViewById(R.id.txt_shift_label);
        // The regex turns a comma and any single space on each side into one space, so "Morning ,
        // 9-12" becomes "Morning 9-12".
        shiftLabelText.setText(DateUtils.getCurrentWeekdayDisplay() + " - " + shift.getLabel().replaceAll("( )?+,( )?+", " "));

        saveButton = (MyButton) findViewById(R.id.btn_save);

        tokensCountText = (TextView) findViewById(R.id.txt_tokens_count);
        preBookedInput = (EditText) findViewById(R.id.pre_booked_tokens_count);
        // A zero count leaves the field empty rather than showing 0; saveShiftDetails sends "0"
        // for an empty field.
        if (shift.getPreBooked() > 0) {
            String preBooked = shift.getPreBooked() + "";
            preBookedInput.setText(preBooked);
        }
        tokenTimeInput = (EditText) findViewById(R.id.token_time);
        tokenTimeInput.addTextChangedListener(new TextChangeWatcher(tokenTimeInput) {
            @Override
            public void onTextValueChanged(TextView view, String value) {
                int tokensCount = 0;
                // An empty or zero time disables save and shows 0 for the derived count.
                if (StringUtils.isEmpty(value) || Integer.parseInt(value) == 0) {
                    saveButton.disableGrey();
                } else {
                    saveButton.enablePrimary();
                    // The count is derived from the shift and the entered time; only non-empty,
                    // non-zero values reach this call.
                    tokensCount = ShiftStatusHelper.getTokenCount(shift, Integer.valueOf(value).intValue());
                }
                tokensCountText.setText(String.valueOf(tokensCount));
            }
        });
        // setText fires the watcher attached above, so the button state and token count start out
        // matching the saved token time.
        tokenTimeInput.setText(String.valueOf(shift.getTokenTime()));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShiftDetails(view);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_shift_manage);

        Intent intent = getIntent();
        hospital = intent.getParcelableExtra("hospital");
        departmentDoctorPosition = intent.getIntExtra("department_doctor_position", 0);
        // An out-of-range position from the intent throws here, before any view is set up.
        departmentDoctor = hospital.getDoctors().get(departmentDoctorPosition);
        shiftPosition = intent.getIntExtra("shift_position", 0);
        shift = departmentDoctor.getShifts().get(shiftPosition);

        setupHeader();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveShiftDetails(View view) {
        // Empty pre-booked input is sent as "0"; the token time is sent exactly as typed.
        String preBooked = "0";
        if (!StringUtils.isEmpty(preBookedInput.getText().toString())) {
            preBooked = preBookedInput.getText().toString();
        }
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        Map<String, String> args = new HashMap<>();
        args.put("pre_booked", preBooked);
        args.put("token_time", tokenTimeInput.getText().toString());
        // With doctor user id 12 and shift id 34 this builds "doctor/12/shift/34/update".
        String url = "doctor/" + departmentDoctor.getDoctor().getUserId() + "/shift/" + shift.getId() + "/update";
        apiClient.post(url, args, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                progressDialog.cancel();
                try {
                    JSONObject resp = new JSONObject(responseBody);
                    // optString returns "" for a missing key, so a reply without a non-empty
                    // "success" field closes the progress dialog and shows nothing.
                    if (!StringUtils.isEmpty(resp.optString("success"))) {
                        new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_MinWidth)
                                .setTitle(getResources().getString(R.string.shift_settings_changed_title))
                                .setMessage(getResources().getString(R.string.shift_settings_changed_message))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.restart_application), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The dialog cannot be cancelled, so this relaunch is the
                                        // only way out of it.
                                        AppUtils.launchApp();
                                    }
                                }).show();
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    AppUtils.toastResource(R.string.server_error);
                }
            }
            @Override
            public void onFailure() {
                // A failed request only hides the progress dialog; no message is shown here.
                progressDialog.cancel();
            }
        });
    }
}
