/*
 * Shows a vendor's hospitals and their doctors in a RecyclerView, using the list passed in the
 * intent or, when none came, the list from HospitalListLoader. onCreate reads the extras and
 * starts with the loading text visible and the list hidden. It then either calls showHospitals
 * directly or lets the loader callbacks feed setHospitals. showHospitals builds the adapter on its
 * first call and only refreshes it after that, so a local answer followed by a remote one refills
 * the same list.
 */
package com.evtaNex;

import adapter.HospitalDoctorListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;

import app.util2.HospitalListLoader;

import java.util.ArrayList;

/**
 * Lists the vendor's hospitals with their doctors, taken from the intent extra or loaded when the
 * extra is missing. The referrer ("BOOK_TOKEN" or "DOCTOR_DETAILS") decides where a doctor row
 * leads.
 */
public class HospitalDoctorListActivity extends BaseActivity {

    /**
     * Null until the intent extra or a loader callback supplies it; showHospitals hands it to the
     * adapter as it is.
     */
    ArrayList<Clinic> hospitals;
    /**
     * Also picks the title in onCreate: "BOOK_TOKEN" gives the booking title, and any other value
     * or null gives the doctors title.
     */
    String referrer;

    TextView loadingText;
    RecyclerView hospitalsRecycler;
    HospitalDoctorListAdapter hospitalsAdapter;

    private void setHospitals(ArrayList<Clinic> hospitalList) {
        hospitals = hospitalList;
        showHospitals();
    }

    private void showHospitals() {
        loadingText.setVisibility(View.GONE);
        hospitalsRecycler.setVisibility(View.VISIBLE);
        // The first call creates and attaches the adapter and layout manager; later calls, such as
        // a remote list after a local one, only swap the data and refresh.
        if( hospitalsAdapter == null ) {
            hospitalsAdapter = new HospitalDoctorListAdapter(this, referrer);
            hospitalsAdapter.setHospitals(hospitals);
            // The doctors' shifts are shown only when the list was fetched today.
            hospitalsAdapter.setWeekday(HospitalListLoader.getVendorShiftsDay());
            hospitalsRecycler.setAdapter(hospitalsAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            hospitalsRecycler.setLayoutManager(manager);
            return;
        }
        hospitalsAdapter.setHospitals(hospitals);
        hospitalsAdapter.setWeekday(HospitalListLoader.getVendorShiftsDay());
        hospitalsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_doctor_list);
        Intent intent = getIntent();
        hospitals = intent.getParcelableArrayListExtra("hospitals");
        referrer = intent.getStringExtra("referrer");
        setTitle(getResources().getString("BOOK_TOKEN".equals(referrer) ? R.string.book_an_appointment : R.string.doctors));
        loadingText = (TextView) findViewById(R.id.text_loading);
        loadingText.setVisibility(View.VISIBLE);
        hospitalsRecycler = (RecyclerView) findViewById(R.id.recycle_hospitals);
        hospitalsRecycler.setVisibility(View.GONE);
        // No extra means the caller had no list ready, so the loader is asked. Its local and
        // remote answers both go through setHospitals, and each one hides the loading text.
        if( hospitals == null ) {
            HospitalListLoader.loadVendorHospitals(new HospitalListLoader.VendorHospitalsCallback() {
                @Override
                public void onLocalHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
                @Override
                public void onRemoteHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
            });
            // Returns so showHospitals is not called with a null list before the loader answers.
            return;
        }
        showHospitals();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
