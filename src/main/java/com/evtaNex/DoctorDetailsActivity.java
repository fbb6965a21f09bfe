/*
 * Shows one doctor's profile, passed in through the launching intent, as a collapsing header with
 * name, specialty and photo above a tab pager of doctor sections. onCreate reads the "doctor"
 * parcelable and the optional "selected_tab" string. If the doctor is missing it closes at once
 * with a server-error toast, so setupHeader and setupViewPager only ever run with a non-null
 * doctor. The header listeners and the pager both read the shared doctor field, and the pager
 * opens on the tab that selectedTab names.
 */
package com.evtaNex;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.docalarm.sanganichildrenhospital.R;

import adapter.TabsPagerAdapter;

import app.model.Doctor;

import app.scroll.AppBarStateListener;

import app.util2.DialogUtils;
import app.util2.StringUtils;

public class DoctorDetailsActivity extends BaseActivity
{
    TabsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    Doctor doctor;
    String selectedTab;

    /**
     * Fills the header from the doctor. It also ties the toolbar title to the app bar's collapse
     * state, so the name shows in the toolbar only after the large header has scrolled away.
     */
    private void setupHeader()
    {
        final TextView titleText = (TextView) findViewById(R.id.txt_activity_title);
        final TextView docNameText = (TextView) findViewById(R.id.txt_doc_name);
        ImageView docImage = (ImageView) findViewById(R.id.doc_image);
        final TextView specializationText = (TextView) findViewById(R.id.txt_specialization);

        titleText.setText(doctor.getName());
        docNameText.setText(doctor.getName());
        specializationText.setText(doctor.getSpeciality());

        // Photo loading and both tap handlers are set up only when a thumbnail URL exists. Without
        // one, the image view keeps whatever the layout gives it and taps do nothing.
        if (!StringUtils.isEmpty(doctor.getProfilePicThumb()))
        {
            // The bundled male placeholder is shown while the thumbnail loads and also when
            // loading fails.
            Glide.with(activity)
                    .load(doctor.getProfilePicThumb())
                    .apply(new RequestOptions().placeholder(R.drawable.doctor_male).error(R.drawable.doctor_male))
                    .into(docImage);

            docImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog gets the full profile picture, not the thumbnail shown in the
                    // header.
                    DialogUtils.showImageDialog(activity,
                            doctor.getProfilePic(), doctor.getName(), doctor.getSpeciality());
                }
            });

            docNameText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DialogUtils.showImageDialog(activity,
                            doctor.getProfilePic(), doctor.getName(), doctor.getSpeciality());
                }
            });
        }

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarStateListener()
        {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // IDLE means the bar is partly scrolled, so the title keeps whatever visibility
                // the last full expand or collapse gave it.
                switch (state)
                {
                    case EXPANDED:
                        titleText.setVisibility(View.GONE);
                        break;

                    case COLLAPSED:
                        titleText.setVisibility(View.VISIBLE);
                        break;

                    case IDLE:
                        break;
                }
            }
        });
    }

    private void setupViewPager()
    {
        viewPager = (ViewPager) findViewById(R.id.doctor_details_pager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), activity);
        // The doctor is set on the adapter before the adapter is attached to the pager.
        pagerAdapter.setDoctor(doctor);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.doctor_details_tabs);
        tabLayout.setupWithViewPager(viewPager);

        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        };

        viewPager.addOnPageChangeListener(onPageChangeListener);

        // Maps the tab name to a page index: "ABOUT" gives 1, "AVAILABILITY" gives 2, and anything
        // else, including the "HOSPITALS" default, gives 0. selectedTab is never null here because
        // onCreate replaces an empty value.
        int tab = 0;
        if (selectedTab.equals("ABOUT"))
        {
            tab = 1;
        }
        else if (selectedTab.equals("AVAILABILITY"))
        {
            tab = 2;
        }

        viewPager.setCurrentItem(tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        doctor = intent.getParcelableExtra("doctor");
        selectedTab = intent.getStringExtra("selected_tab");

        // An absent or empty extra falls back to the first tab's name.
        if (StringUtils.isEmpty(selectedTab))
        {
            selectedTab = "HOSPITALS";
        }

        // With no doctor there is nothing to draw, so the screen closes and return skips the setup
        // calls that would dereference it.
        if (doctor == null)
        {
            Toast.makeText(DoctorDetailsActivity.this,
                    getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

            onBackPressed();
            finish();

            return;
        }

        setupHeader();
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_doctor_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow, enabled in onCreate, acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
