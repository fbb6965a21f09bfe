/*
 * Shows a layout that has no logic of its own beyond BaseActivity's setup.
 */
package com.evtaNex;

import android.os.Bundle;

import com.docalarm.sanganichildrenhospital.R;

public class NoInternetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
