package com.evtaNex;

import android.os.Bundle;
import android.view.MenuItem;

import com.docalarm.sanganichildrenhospital.R;

import app.doctor.shift.PatientProfileFragment;

/**
 * The signed-in user's own profile, shown by PatientProfileFragment, which also sets the title.
 */
public class PatientProfileActivity extends BaseActivity {

    PatientProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile);

        profileFragment = new PatientProfileFragment();
        profileFragment.setSource("PATIENT_PROFILE");
        // The fragment knows the own profile by the prefixed mobile number.
        profileFragment.setUserId(userSession.getMobileNumberWithPrefix());
        // Replaced rather than added, so a fragment restored by the fragment manager is not kept
        // beside the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.lyt_fragment_container, profileFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks for its photo permissions through this activity, so the answer is
        // handed on to it.
        profileFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
