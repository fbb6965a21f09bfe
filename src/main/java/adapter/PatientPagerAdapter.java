/*
 * Provides two tabs for a patient: a profile page and an appointments page. Both are built from
 * the patient id, doctor and hospital given through the setters. Those setters have to be called
 * before the pager asks for its pages, since getItem copies the values into each new fragment. Tab
 * titles come from tabTitles in the same order as the pages.
 */
package adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.doctor.shift.BaseFragment;
import app.doctor.shift.DoctorAppointmentsFragment;
import app.doctor.shift.PatientProfileFragment;
import app.model.Clinic;
import app.model.Doctor;

import com.docalarm.sanganichildrenhospital.R;

public class PatientPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    Context context;
    Doctor doctor;
    Clinic hospital;
    String patientId;

    Integer[] tabTitles = {
            R.string.patient_details,
            R.string.old_appointments,
    };

    android.support.v4.util.SimpleArrayMap<Integer, Fragment> fragmentCache = new android.support.v4.util.SimpleArrayMap<>();

    public PatientPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page tells the pager on notifyDataSetChanged that no
        // page keeps its position.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call and stored in fragmentCache under its position. A
        // position other than 0 or 1 stores nothing, so the return reads whatever the cache
        // already holds.
        BaseFragment instance = null;

        switch (position) {
            case 0:
                PatientProfileFragment patientProfileFragment = new PatientProfileFragment();

                patientProfileFragment.setSource("PATIENT_DETAILS_APPOINTMENTS");
                patientProfileFragment.setUserId(patientId);

                instance = patientProfileFragment;
                fragmentCache.put(position, instance);
                break;

            case 1:
                DoctorAppointmentsFragment appointmentsFragment = new DoctorAppointmentsFragment();

                appointmentsFragment.setLabel("PATIENT_DETAILS_APPOINTMENTS");
                appointmentsFragment.setFacility(hospital);
                appointmentsFragment.setDoctor(doctor);
                appointmentsFragment.setDate(patientId);

                instance = appointmentsFragment;
                fragmentCache.put(position, instance);
                break;
        }

        return fragmentCache.get(position);
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setHospital(Clinic hospital) {
        this.hospital = hospital;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved through the context given at construction; position indexes tabTitles, so it
        // must be 0 or 1.
        return context.getResources().getString(tabTitles[position]);
    }
}
