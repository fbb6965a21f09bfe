/*
 * Lets the user pick a doctor and a date before opening that doctor's appointment history. The
 * clinic list comes from the intent or, when absent, from HospitalListLoader, and both of its
 * callbacks feed loadData. buildDoctorList flattens the clinics into three parallel lists sharing
 * one index, with one entry per doctor user id. selectDoctor reads all three lists at that index,
 * and the date starts at yesterday. showAppointments passes the chosen clinic, doctor entry and
 * date, plus the shown date texts, to DrAppointmentHistoryActivity.
 */
package com.evtaNex;

import Views.MyButton;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.ClinicDoctor;
import app.model.Doctor;

import app.doctor.shift.DatePickerFragment;

import app.util2.DateUtils;
import app.util2.HospitalListLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class DrAppointmentHistoryFilterActivity extends BaseActivity {

    LinearLayout contentLayout;
    TextView noDataText;
    TextView loadingText;

    LinearLayout doctorNameLayout;
    TextView doctorNameText;
    TextView hospitalNameText;

    LinearLayout dateDayLayout;
    TextView dateText;
    TextView dayLabelText;

    MyButton showButton;
    DatePickerFragment datePicker;

    ArrayList<Clinic> hospitals;
    /**
     * Parallel to departmentDoctors and doctorLabels, so index i in each refers to the same doctor
     * and clinic.
     */
    ArrayList<Clinic> hospitalsByDoctor;
    ArrayList<ClinicDoctor> departmentDoctors;
    ArrayList<String> doctorLabels;
    /**
     * Date in the form DateUtils.formatDate produces; the date and weekday texts on screen are
     * derived from it.
     */
    String date;

    Clinic hospital;
    ClinicDoctor departmentDoctor;

    /**
     * Index into the parallel lists, used to pre-check the current doctor in the picker dialog.
     */
    int selectedIndex;

    private void setDate(String storedDate) {
        date = storedDate;
        // Keeps the picker's starting date in step, so reopening it begins at the chosen day.
        datePicker.setInitialDate(date);
        dateText.setText(DateUtils.formatDateDmy(date));
        dayLabelText.setText(DateUtils.weekdayDisplay(date));
    }

    private void setHospitals(ArrayList<Clinic> hospitalList) {
        // Both loader callbacks call this; each call rebuilds the lists, selects index 0 and
        // resets the date to yesterday.
        hospitals = hospitalList;
        loadData();
    }

    private void selectDoctor(int index) {
        selectedIndex = index;
        // Throws IndexOutOfBoundsException when the lists are empty; loadData shows the no-data
        // text instead of the pickers when no clinic has doctors.
        hospital = hospitalsByDoctor.get(index);
        departmentDoctor = departmentDoctors.get(index);

        String label = doctorLabels.get(index);
        // Labels are built as name, newline, then clinic and locality, so "A\nB (C)" splits into
        // "A" and "B (C)".
        String[] labels = label.split("\n");
        doctorNameText.setText(labels[0]);
        hospitalNameText.setText(labels[1]);
    }

    private void loadData() {
        buildDoctorList();
        // When no clinic has any doctor, the pickers are never set up, so selectDoctor is never
        // called on the empty lists.
        if (doctorLabels.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            return;
        }
        setupDoctorPicker();
        setupDatePicker();
    }

    /**
     * A doctor whose user id appears in clinics X and then Y gets a single entry, tied to X,
     * because only the first occurrence in list order is kept.
     */
    private void buildDoctorList() {
        ArrayList<Integer> doctorIds = new ArrayList<>();
        hospitalsByDoctor = new ArrayList<>();
        departmentDoctors = new ArrayList<>();
        doctorLabels = new ArrayList<>();

        for (int i = 0; i < hospitals.size(); i++) {
            for (int j = 0; j < hospitals.get(i).getDoctors().size(); j++) {
                Doctor doctor = hospitals.get(i).getDoctors().get(j).getDoctor();
                // optimize doctor to avoid duplicates
                if (!doctorIds.contains(doctor.getUserId())) {
                    doctorIds.add(doctor.getUserId());
                    hospitalsByDoctor.add(hospitals.get(i));
                    departmentDoctors.add(hospitals.get(i).getDoctors().get(j));
                    doctorLabels.add(doctor.getName() + "\n" + hospitals.get(i).getName() + " (" + hospitals.get(i).getLocality() + ")");
                }
            }
        }
    }

    private void setupDoctorPicker() {
        doctorNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialog);
                String msg = getResources().getString(R.string.select_doctor);
                builder.setTitle(msg);
                // Passing selectedIndex pre-checks the doctor chosen last time.
                builder.setSingleChoiceItems(doctorLabels.toArray(new String[doctorLabels.size()]), selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Handler handler = new Handler();
                        // The 300 ms delay lets the tapped item show as checked before the
                        // selection is applied and the dialog closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectDoctor(which);
                                dialog.dismiss();
                            }
                        }, 300);
                    }
                });
                String cancelText = getResources().getString(R.string.cancel);
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                builder.create().show();
            }
        });
        // Selecting the first doctor sets hospital and departmentDoctor before the show button can
        // use them.
        selectDoctor(0);
    }

    private void setupDatePicker() {
        datePicker = new DatePickerFragment();
        datePicker.setDateListener(new DatePickerFragment.DateSelectionListener() {
            @Override
            public void onDateSelected(int dateOfMonth, int month, int year) { }
            @Override
            public void onCalendarSelected(Calendar calendar) {
                setDate(DateUtils.formatDate(calendar.getTimeInMillis()));
            }
        });
        // Future dates cannot be picked, since history only exists for past days.
        datePicker.setAllowFuture(false);
        dateDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
        // The date starts at yesterday.
        setDate(DateUtils.getYesterdayDate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_appointment_history_filter);

        setTitle(getResources().getString(R.string.title_history_filter));
        // reference
        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataText = (TextView) findViewById(R.id.txt_no_data);
        contentLayout = (LinearLayout) findViewById(R.id.lyt_content);

        doctorNameLayout = (LinearLayout) findViewById(R.id.lyt_doc_name);
        doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        hospitalNameText = (TextView) findViewById(R.id.txt_hosp_name);

        dateDayLayout = (LinearLayout) findViewById(R.id.lyt_date_day);
        dateText = (TextView) findViewById(R.id.txt_date);
        dayLabelText = (TextView) findViewById(R.id.txt_day_label);

        showButton = (MyButton) findViewById(R.id.btn_show_appointments);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppointments(view);
            }
        });

        // The content starts visible; loadData switches to the no-data text if no doctors are
        // found.
        loadingText.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        hospitals = getIntent().getParcelableArrayListExtra("hospitals");
        if (hospitals == null) {
            // Without a clinic list in the intent, the loader supplies one, and loadData runs from
            // its callbacks rather than here.
            HospitalListLoader.loadHospitals(new HospitalListLoader.HospitalsCallback() {
                @Override
                public void onRemoteHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
                @Override
                public void onLocalHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
            });
            return;
        }
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAppointments(View view) {
        Intent nextIntent = new Intent(context, DrAppointmentHistoryActivity.class);
        nextIntent.putExtra("hospital", hospital);
        nextIntent.putExtra("department_doctor", departmentDoctor);
        // The stored-form date is sent for the request, and the displayed texts are sent for the
        // header.
        nextIntent.putExtra("date", date);
        // getText returns a CharSequence, so it is stored as a String: DrAppointmentHistoryActivity
        // reads it back with getStringExtra.
        nextIntent.putExtra("display_date", dateText.getText().toString());
        nextIntent.putExtra("display_day", dayLabelText.getText().toString());
        startActivity(nextIntent);
    }
}
