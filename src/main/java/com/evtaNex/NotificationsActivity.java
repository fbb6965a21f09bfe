package com.evtaNex;

import android.os.Bundle;
import android.view.MenuItem;

import com.docalarm.sanganichildrenhospital.R;

import app.doctor.shift.NotificationsFragment;

/**
 * Shows the notifications kept on the device; the list and its clear action are the fragment's.
 */
public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(getResources().getString(R.string.notifications));

        // After a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            // Added only after setContentView, which creates the container; a restored activity
            // keeps the fragment without this call.
            getSupportFragmentManager().beginTransaction().add(R.id.lyt_fragment_container, new NotificationsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
