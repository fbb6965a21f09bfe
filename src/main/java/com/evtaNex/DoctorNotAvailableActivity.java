/*
 * Tells the user that one doctor at one hospital is not available today. The header takes the
 * hospital and doctor names from the "hospital" parcelable and "department_doctor_position", and
 * adds today's date and weekday. The content area holds a DoctorNotAvailableFragment, given the
 * same selection and the "referrer" extra as its user type.
 */
package com.evtaNex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;

import app.doctor.shift.DoctorNotAvailableFragment;

import app.util2.DateUtils;

public class DoctorNotAvailableActivity extends BaseActivity
{
    int departmentDoctorPosition;
    String referrer;
    Clinic hospital;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_not_available);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        hospital = intent.getParcelableExtra("hospital");
        // Position defaults to 0 and must index the hospital's doctor list. referrer is null when
        // the extra is absent.
        departmentDoctorPosition = intent.getIntExtra("department_doctor_position", 0);
        referrer = intent.getStringExtra("referrer");

        // The header is rebuilt from the intent on every creation, recreation included.
        TextView hospitalNameText = (TextView) findViewById(R.id.txt_hosp_name);
        hospitalNameText.setText(hospital.getName());

        TextView doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        doctorNameText.setText(hospital.getDoctors().get(departmentDoctorPosition).getDoctor().getName());

        TextView dateText = (TextView) findViewById(R.id.txt_date);
        dateText.setText(DateUtils.getTodayFormatted());

        TextView dayLabelText = (TextView) findViewById(R.id.txt_day_label);
        dayLabelText.setText(DateUtils.getCurrentWeekdayDisplay());

        if (savedInstanceState == null)
        {
            // add the fragment only on first creation
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The selection and user type are set on the new fragment before it is committed into
            // lyt_content.
            DoctorNotAvailableFragment fragment = new DoctorNotAvailableFragment();
            fragment.setSelection(hospital, departmentDoctorPosition);
            fragment.setUserType(referrer);
            fragmentTransaction.add(R.id.lyt_content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These lifecycle overrides only pass through to the superclass.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
