/*
 * Shows one patient's details and appointments as tabs for a given hospital and doctor, all read
 * from the launching intent. If the mobile number is empty or the hospital or doctor is missing,
 * it backs out without building any views. Otherwise the tab adapter is given the mobile number as
 * the patient id, plus the hospital and doctor.
 */
package com.evtaNex;

import adapter.PatientPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import app.model.Clinic;
import app.model.Doctor;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

public class PatientDetailsAppointmentsActivity extends BaseActivity {

    ViewPager pager;
    TabLayout tabs;
    PatientPagerAdapter adapter;

    String patientName;
    String mobileNumber;
    Clinic hospital;
    Doctor doctor;

    private void setupViewPager() {
        setTitle(patientName);
        pager = (ViewPager) findViewById(R.id.patient_details_pager);
        // Keeps up to two pages on each side of the current one alive, so nearby tabs are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(2);
        adapter = new PatientPagerAdapter(getSupportFragmentManager(), context);
        // The patient's mobile number serves as the id that the pages use.
        adapter.setPatientId(mobileNumber);
        adapter.setHospital(hospital);
        adapter.setDoctor(doctor);
        pager.setAdapter(adapter);
        tabs = (TabLayout) findViewById(R.id.patient_details_tabs);
        tabs.setupWithViewPager(pager);
        // The listener is attached but has empty callbacks, so page changes have no effect here.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_details_appointments);
        Intent i = getIntent();
        hospital = i.getParcelableExtra("hospital");
        doctor = i.getParcelableExtra("doctor");
        patientName = i.getStringExtra("patient_name");
        mobileNumber = i.getStringExtra("mobile_number");
        // All of the number, hospital and doctor are required; missing any one closes the screen
        // through onBackPressed, and setupViewPager is never called.
        if (StringUtils.isEmpty(mobileNumber) || hospital == null || doctor == null) {
            onBackPressed();
        } else {
            setupViewPager();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button acts like Back; other items go to the superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
