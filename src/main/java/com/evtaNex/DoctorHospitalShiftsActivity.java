/*
 * Shows the shift schedule of one doctor at one hospital, with today's date and weekday in the
 * header. The hospital comes from the "hospital" parcelable and the doctor from the
 * "department_doctor_position" index into that hospital's doctors. onCreate resolves the doctor
 * and fills the header first. setupShiftPager then builds a tab pager whose pages come from the
 * same hospital and position, opening at "shift_position".
 */
package com.evtaNex;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.adapters.lists.ListTabPagerAdapter;

import app.model.Clinic;
import app.model.ClinicDoctor;

import app.util2.DateUtils;

public class DoctorHospitalShiftsActivity extends BaseActivity
{
    int departmentDoctorPosition;
    int shiftPosition;

    Clinic hospital;
    ClinicDoctor departmentDoctor;
    ListTabPagerAdapter shiftsAdapter;
    ViewPager shiftInfoPager;
    TabLayout shiftTimeTabs;

    /**
     * Order matters here. The adapter gets its schedule before it is attached, the pager is linked
     * to the tabs by setupWithViewPager, and only then does setupWithTabs receive the tabs and the
     * starting position.
     */
    private void setupShiftPager()
    {
        shiftInfoPager = (ViewPager) findViewById(R.id.shift_info_pager);
        // Keeps up to three shift pages on each side of the visible one alive.
        shiftInfoPager.setOffscreenPageLimit(3);
        shiftsAdapter = new ListTabPagerAdapter(getSupportFragmentManager(), this);
        shiftsAdapter.setSchedule(hospital, departmentDoctorPosition);
        shiftInfoPager.setAdapter(shiftsAdapter);
        shiftInfoPager.setCurrentItem(shiftPosition);

        shiftTimeTabs = (TabLayout) findViewById(R.id.shift_time_tabs);
        shiftTimeTabs.setupWithViewPager(shiftInfoPager);

        shiftsAdapter.setupWithTabs(shiftTimeTabs, shiftPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_hopsital_shifts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        hospital = intent.getParcelableExtra("hospital");
        // Both indices default to 0 when their extras are absent. The hospital extra is required
        // because it is dereferenced at once, and the position must fall within its doctor list.
        departmentDoctorPosition = intent.getIntExtra("department_doctor_position", 0);
        departmentDoctor = hospital.getDoctors().get(departmentDoctorPosition);
        shiftPosition = intent.getIntExtra("shift_position", 0);

        TextView hospitalNameText = (TextView) findViewById(R.id.txt_hosp_name);
        hospitalNameText.setText(hospital.getName());

        TextView doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        doctorNameText.setText(departmentDoctor.getDoctor().getName());

        TextView dateText = (TextView) findViewById(R.id.txt_date);
        // Date and weekday always show the current day, whatever shift page is selected.
        dateText.setText(DateUtils.getTodayFormatted());

        TextView dayLabelText = (TextView) findViewById(R.id.txt_day_label);
        dayLabelText.setText(DateUtils.getCurrentWeekdayDisplay());

        setupShiftPager();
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
}
