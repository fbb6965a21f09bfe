/*
 * Shows the maintenance layout and does nothing else.
 */
package com.evtaNex;

import android.os.Bundle;

import com.docalarm.sanganichildrenhospital.R;

public class MaintenanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}
