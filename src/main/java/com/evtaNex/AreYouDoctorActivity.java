package com.evtaNex;

import Views.MyButton;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.util2.DialogUtils;
import app.util2.HospitalListLoader;
import app.util2.StringUtils;

import java.util.ArrayList;

/**
 * For users without doctor access: doctors get their access from the hospital, so this screen
 * explains that and lets the user call the hospitals.
 */
public class AreYouDoctorActivity extends BaseActivity {

    /**
     * Starts empty rather than null, so a tap before any loader callback offers no number instead
     * of failing.
     */
    ArrayList<Clinic> hospitals = new ArrayList<>();

    /**
     * Offers the contact numbers of every hospital; with none loaded the call dialog reports that
     * there is no number.
     */
    public void callHospital(View v) {
        String contactNumbers = "";
        for (Clinic hospital : hospitals) {
            if (!StringUtils.isEmpty(hospital.getContactNo())) {
                // Hospitals without a contact number are skipped, so the list has no empty
                // entries; numbers 111 and 222 give "111,222".
                contactNumbers += (contactNumbers.isEmpty() ? "" : ",") + hospital.getContactNo();
            }
        }
        DialogUtils.showCallDialog(this, contactNumbers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_are_you_doctor);
        setTitle(getResources().getString(R.string.are_you_doctor));

        MyButton callButton = (MyButton) findViewById(R.id.btn_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callHospital(v);
            }
        });

        HospitalListLoader.loadVendorHospitals(new HospitalListLoader.VendorHospitalsCallback() {
            @Override
            public void onLocalHospitals(ArrayList<Clinic> hospitalList) {
                // Each callback replaces the whole list, so whichever arrives last is the one
                // offered.
                hospitals = hospitalList;
            }

            @Override
            public void onRemoteHospitals(ArrayList<Clinic> hospitalList) {
                hospitals = hospitalList;
            }
        });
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
