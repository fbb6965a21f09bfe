/*
 * A screen opened from the splash when an update is available. Its single button hands off to
 * AppUtils to open the app's store listing.
 */
package com.evtaNex;

import Views.MyButton;

import android.os.Bundle;
import android.view.View;

import com.docalarm.sanganichildrenhospital.R;

import app.util2.AppUtils;

public class UpdateAppActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_app);

    MyButton updateApp = findViewById(R.id.btn_update_app);
    updateApp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.openInPlayStore();
      }
    });
  }
}
