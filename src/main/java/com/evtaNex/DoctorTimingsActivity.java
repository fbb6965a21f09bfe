/*
 * Shows a doctor's shift timings at one clinic, with actions to book a token or call the clinic.
 * onCreate reads the clinic and positions from the intent and leaves at once if the clinic is
 * missing. Otherwise it fills the header, wires the call button and calls loadShifts. loadShifts
 * first shows any cached shift JSON, then asks the server for the full list. On success it
 * replaces both the cache and the shown list. updateBookButton runs after each render to reflect
 * availability, and booking forwards the same clinic and positions to TokenSelectActivity.
 */
package com.evtaNex;

import Views.MyButton;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.ClinicDoctor;

import adapter.TimingsAdapter;

import app.util2.ApiClient;
import app.util2.DialogUtils;
import app.util2.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorTimingsActivity extends BaseActivity {

    Clinic hospital;
    int departmentDoctorPosition;
    ClinicDoctor departmentDoctor;
    String referrer;

    RecyclerView timingsRecycler;
    TextView loadingText;
    TextView notAvailableText;
    LinearLayout actionsLayout;

    TimingsAdapter timingsAdapter;
    /**
     * Not used to pick anything here; it is only passed on to TokenSelectActivity.
     */
    int shiftPosition;

    private void loadShifts() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(DoctorTimingsActivity.this);
        timingsRecycler.setLayoutManager(layoutManager);

        timingsAdapter = new TimingsAdapter(DoctorTimingsActivity.this);
        // allShiftsData
        final String cachedShifts = cache.getString(departmentDoctor.getId() + "_ALL_SHIFTS");
        // The cached list lets the screen show timings at once; the network request below runs
        // whether or not a cache entry exists.
        if (!StringUtils.isEmpty(cachedShifts)) {
            try {
                loadingText.setVisibility(View.GONE);
                timingsRecycler.setVisibility(View.VISIBLE);
                timingsAdapter.setTimings(new JSONArray(cachedShifts));
                updateBookButton();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            loadingText.setVisibility(View.VISIBLE);
            timingsRecycler.setVisibility(View.GONE);
        }
        // The adapter is attached after the cached timings are set, so the cached case needs no
        // notify call. The server path below does notify, because the adapter is attached by then.
        timingsRecycler.setAdapter(timingsAdapter);

        String url = "doctor/" + departmentDoctor.getDoctor().getUserId() + "/department/doctor/" + departmentDoctor.getId() + "/shift/all";
        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject resp = new JSONObject(responseBody);
                    if (!StringUtils.isEmpty(resp.optString("success"))) {
                        // The raw "data" string is stored under the key read above, for example
                        // "57_ALL_SHIFTS" for doctor entry id 57.
                        cache.putString(departmentDoctor.getId() + "_ALL_SHIFTS", resp.getString("data"));
                        loadingText.setVisibility(View.GONE);
                        timingsRecycler.setVisibility(View.VISIBLE);
                        timingsAdapter.setTimings(resp.getJSONArray("data"));
                        timingsAdapter.notifyDataSetChanged();
                        updateBookButton();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure() { }
        });
    }

    public void bookAppointment(View view) {
        if (isAvailableToday()) {
            Intent nextIntent = new Intent(DoctorTimingsActivity.this, TokenSelectActivity.class);
            nextIntent.putExtra("hospital", hospital);
            nextIntent.putExtra("department_doctor_position", departmentDoctorPosition);
            nextIntent.putExtra("shift_position", shiftPosition);
            startActivity(nextIntent);
        } else {
            Toast.makeText(DoctorTimingsActivity.this, getResources().getString(R.string.doctor_not_available_today), Toast.LENGTH_SHORT).show();
        }
    }

    public void callToHospital(View view) {
        DialogUtils.showCallDialog(DoctorTimingsActivity.this, hospital.getContactNo());
    }

    /**
     * Availability depends only on the doctor's flag and on whether the doctor entry has any
     * shifts, not on the timings loaded from the server.
     */
    public boolean isAvailableToday() {
        if (!departmentDoctor.getDoctor().isAvailable()) {
            return false;
        }
        if (departmentDoctor.getShifts().size() == 0) {
            return false;
        }
        return true;
    }

    public void updateBookButton() {
        final MyButton bookNowButton = (MyButton) findViewById(R.id.book_now);
        // This runs after every render, so the listener is set again each time.
        bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookAppointment(view);
            }
        });

        if (isAvailableToday()) {
            notAvailableText.setVisibility(View.GONE);
            bookNowButton.enablePrimary();
        } else {
            notAvailableText.setVisibility(View.VISIBLE);
            int statusTextRid = R.string.doctor_not_available_today;
            // A doctor with shifts who is flagged unavailable gets the on-leave text; a doctor
            // with no shifts keeps the not-available text.
            if (departmentDoctor.getShifts().size() > 0) {
                statusTextRid = R.string.today_on_leave_long;
            }
            notAvailableText.setText(statusTextRid);
            // Only the colour changes and the listener stays; bookAppointment checks availability
            // again and shows a toast instead of opening the next screen.
            bookNowButton.setGreyColor();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_timings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        hospital = intent.getParcelableExtra("hospital");
        departmentDoctorPosition = intent.getIntExtra("department_doctor_position", 0);
        shiftPosition = intent.getIntExtra("shift_position", 0);
        referrer = intent.getStringExtra("referrer");

        // A missing clinic shows the server-error toast and closes the screen; the return keeps
        // the rest of onCreate from dereferencing it.
        if (hospital == null) {
            Toast.makeText(DoctorTimingsActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            onBackPressed();
            finish();
            return;
        }

        loadingText = (TextView) findViewById(R.id.text_loading);
        timingsRecycler = (RecyclerView) findViewById(R.id.recycler_view_timings);
        notAvailableText = (TextView) findViewById(R.id.txt_not_available);
        actionsLayout = (LinearLayout) findViewById(R.id.lyt_actions);

        // The position extra defaults to 0 when absent.
        departmentDoctor = hospital.getDoctors().get(departmentDoctorPosition);

        TextView doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        doctorNameText.setText(departmentDoctor.getDoctor().getName());

        TextView hospitalNameText = (TextView) findViewById(R.id.txt_hosp_name);
        hospitalNameText.setText(hospital.getName());

        MyButton callDrButton = (MyButton) findViewById(R.id.call_now);
        callDrButton.setColorResources(R.color.colorWhite, R.color.colorPrimary);
        callDrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callToHospital(view);
            }
        });

        loadShifts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
