/*
 * Shows one hospital's details, passed in through the launching intent: a collapsing header with
 * its picture, name and locality, and a tab pager whose pages get the same hospital object.
 * onCreate reads the extras. Only when a hospital is present does it run setupHeader and then
 * setupTabs, and both read the hospital field, so they must run after it is set. The toolbar title
 * follows the header's collapsing state, and the call menu action hands the hospital's contact
 * number to a dialog helper.
 */
package com.evtaNex;

import adapter.HospitalPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.scroll.AppBarStateListener;
import app.model.Clinic;
import app.util2.DialogUtils;
import app.util2.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.docalarm.sanganichildrenhospital.R;

public class HospitalDetailsActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    HospitalPagerAdapter pagerAdapter;
    /**
     * Hospital read from the "hospital" extra; onCreate closes the screen when it is absent.
     */
    Clinic hospital;
    /**
     * Tab named by the "selected_tab" extra, defaulted to "ABOUT" in onCreate, so it is never null
     * when setupTabs compares it.
     */
    String selectedTab;


    private void setupHeader() {
        TextView activityTitle = (TextView) findViewById(R.id.txt_activity_title);

        TextView hospName = (TextView) findViewById(R.id.txt_hosp_name);
        ImageView hospImage = (ImageView) findViewById(R.id.hosp_image);
        TextView hospLocality = (TextView) findViewById(R.id.txt_hosp_locality);

        try {
            String image_url = hospital.getProfilePicThumb();
            // The picture is loaded only when a thumbnail URL exists; the placeholder is shown
            // while loading and also on a load error.
            if (!StringUtils.isEmpty(image_url)) {
                Glide.with(this)
                        .load(image_url)
                        .apply(new RequestOptions().placeholder(R.drawable.dummy_hospital).error(R.drawable.dummy_hospital))
                        .into(hospImage);
            }

            activityTitle.setText(hospital.getName());

            hospName.setText(hospital.getName());

            hospLocality.setText(hospital.getLocality());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The small toolbar title is hidden while the header is fully expanded, where the
                // large name is visible, and shown once it collapses; IDLE, between the two,
                // leaves it as it was.
                switch(state) {
                    case IDLE: break;
                    case EXPANDED: activityTitle.setVisibility(View.GONE); break;
                    case COLLAPSED: activityTitle.setVisibility(View.VISIBLE);  break;
                }

            }
        });
    }

    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.hospital_details_pager);
        tabLayout = (TabLayout) findViewById(R.id.hospital_details_tabs);
        pagerAdapter = new HospitalPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setHospital(hospital);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Only "DOCTORS" opens the second page (index 1); any other value, including the "ABOUT"
        // default, opens the first.
        if(selectedTab.equals("DOCTORS")) {
            viewPager.setCurrentItem(1);

        }else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent in = getIntent();
        this.hospital = in.getParcelableExtra("hospital");
        this.selectedTab = in.getStringExtra("selected_tab");
        this.selectedTab = StringUtils.isEmpty(this.selectedTab) ? "ABOUT" : this.selectedTab;


        // Without a hospital the header and tabs cannot be filled, so an error toast is shown and
        // the activity closes before either setup runs.
        if(hospital == null) {
            Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            onBackPressed();
            finish();
            return;
        }else {
            setupHeader();
            setupTabs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hospital_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.action_call: {
                DialogUtils.showCallDialog(HospitalDetailsActivity.this, hospital.getContactNo());
                return true;
            }

            default: return super.onOptionsItemSelected(item);
        }
    }
}
