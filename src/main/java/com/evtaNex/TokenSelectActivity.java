/*
 * Shows one doctor's appointment schedule at a clinic as tabbed pages, built from a Clinic parcel
 * and two positions passed in the intent. onCreate must pass the hospital check before the doctor
 * lookup, header and pager setup, because all three read the hospital. The header fills in fixed
 * doctor and clinic text and toggles the toolbar title as the app bar collapses. The pager adapter
 * builds the schedule tabs and opens the requested shift. The menu can call the clinic or open the
 * doctor's details.
 */
package com.evtaNex;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.docalarm.sanganichildrenhospital.R;

import adapter.ScheduleTabPagerAdapter;

import app.model.Clinic;
import app.model.ClinicDoctor;

import app.scroll.AppBarStateListener;

import app.util2.DateUtils;
import app.util2.DialogUtils;

public class TokenSelectActivity extends BaseActivity {
  /**
   * The Clinic parcel from the intent; every later step reads from it.
   */
  Clinic hospital;
  /**
   * Index into hospital.getDoctors() for the doctor shown. It defaults to 0 when the extra is
   * missing.
   */
  int departmentDoctorPosition;
  /**
   * The pager page (tab) selected at start. It defaults to 0 when the extra is missing.
   */
  int shiftPosition;
  ClinicDoctor doctor;
  String currentWeekday;

  ScheduleTabPagerAdapter pagerAdapter;
  ViewPager appointmentPager;
  TabLayout appointmentTabs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_token_select);

    // Setup the toolbar.
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    currentWeekday = DateUtils.getCurrentWeekday();

    // Fetch params passed from intent.
    Intent starter = getIntent();
    hospital = starter.getParcelableExtra("hospital");
    departmentDoctorPosition = starter.getIntExtra("department_doctor_position", 0);
    shiftPosition = starter.getIntExtra("shift_position", 0);

    // Check if hospital is passed by calling activity.
    if (hospital == null) {
      // Without a hospital the doctor lookup below would throw, so the screen shows an error and
      // closes. The return stops the rest of onCreate from running.
      Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
      onBackPressed();
      finish();
      return;
    }

    // Keep a reference to the selected doctor.
    doctor = hospital.getDoctors().get(departmentDoctorPosition);

    // Populate header title section.
    populateHeader();

    // Populate the tabs panel.
    setupAppointmentPager();
  }

  /**
   * The title view is final so the listener can toggle it. It is hidden while the bar is expanded,
   * because the header already shows the name, and shown once the bar is collapsed; IDLE leaves it
   * as it is.
   */
  private void populateHeader() {
    final TextView activityTitle = findViewById(R.id.txt_activity_title);
    activityTitle.setText(doctor.getDoctor().getName());

    TextView doctorName = findViewById(R.id.txt_doc_name);
    doctorName.setText(doctor.getDoctor().getName());

    TextView doctorSpec = findViewById(R.id.txt_specialization);
    doctorSpec.setText(doctor.getDoctor().getSpeciality());

    TextView hospName = findViewById(R.id.txt_hosp_name);
    hospName.setText(hospital.getName());

    TextView day = findViewById(R.id.txt_day);
    // Day and date always show today's values, not values taken from the schedule.
    day.setText(DateUtils.getCurrentWeekdayDisplay());

    TextView date = findViewById(R.id.txt_date);
    date.setText(DateUtils.getTodayFormatted());

    AppBarLayout appBarLayout = findViewById(R.id.app_bar);
    appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, State state) {
        switch (state) {
          case EXPANDED:
            activityTitle.setVisibility(View.GONE);
            break;
          case COLLAPSED:
            activityTitle.setVisibility(View.VISIBLE);
            break;
          case IDLE:
            break;
        }
      }
    });
  }

  private void setupAppointmentPager() {
    appointmentPager = findViewById(R.id.doctor_appointment_pager);

    // Setup the pager contents and load properties.
    appointmentPager.setOffscreenPageLimit(3);
    // The schedule is set before setAdapter and setCurrentItem, so the pager already has its pages
    // when it jumps to shiftPosition.
    pagerAdapter = new ScheduleTabPagerAdapter(getSupportFragmentManager(), this);
    pagerAdapter.setSchedule(hospital, departmentDoctorPosition);
    appointmentPager.setAdapter(pagerAdapter);
    appointmentPager.setCurrentItem(shiftPosition);

    // Setup the pager tabs contents and load properties.
    appointmentTabs = findViewById(R.id.appointment_time_tabs);
    // setupWithTabs is called only after setupWithViewPager has built the tabs from the adapter's
    // pages, and it receives the same starting shiftPosition.
    appointmentTabs.setupWithViewPager(appointmentPager);
    pagerAdapter.setupWithTabs(appointmentTabs, shiftPosition);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_select_token, menu);
    // The menu is shown for every doctor, without any condition.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.action_call:
        // This dials the clinic's contact number, not the doctor's.
        DialogUtils.showCallDialog(this, hospital.getContactNo());
        return true;
      case R.id.action_doctor_info:
        openDoctorDetails();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void openDoctorDetails() {
    Intent intent = new Intent(TokenSelectActivity.this, DoctorDetailsActivity.class);
    // The doctor is looked up again by the same position, so it is the same record as the cached
    // doctor field.
    intent.putExtra("doctor", hospital.getDoctors().get(departmentDoctorPosition).getDoctor());
    startActivity(intent);
  }
}
