package com.evtaNex;

import adapter.TabPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.docalarm.sanganichildrenhospital.R;

import app.util2.StringUtils;

/**
 * Patient home: tabs for the home page, booking by QR scan and the settings. Opened from a
 * notification it also opens what the notification is about.
 */
public class PatientMainActivity extends BaseActivity {

    ViewPager pager;
    TabLayout tabs;
    TabPagerAdapter adapter;

    /**
     * A news push opens the news list with that post selected; an appointment reminder shows the
     * home page, where today's appointments are, and stops the reminder's alarm.
     */
    private void openNotification(String notificationType, String notificationMeta) {
        // Called only with a non-empty type; any type other than "news" or "appointment_reminder"
        // does nothing beyond opening the home tabs.
        if (notificationType.equals("news")) {
            Intent newsIntent = new Intent(this, HospitalNewsActivity.class);
            newsIntent.putExtra("referrer", "FRONT_END");
            try {
                // A missing or non-numeric meta value throws here and is only logged, so the news
                // list still opens, just without a selected post.
                newsIntent.putExtra("select_news_id", Integer.parseInt(notificationMeta));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(newsIntent);
        } else if (notificationType.equals("appointment_reminder")) {
            // No screen is opened, because the home tab shown first already lists today's
            // appointments.
            stopService(new Intent(this, AlarmService.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_main);

        pager = (ViewPager) findViewById(R.id.main_pager);
        tabs = (TabLayout) findViewById(R.id.main_tabs);

        adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        // Must stay at least 3, because getTabAt returns null past the page count and the three
        // setText calls below would fail.
        adapter.setPageCount(3);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        // The adapter has no page titles, so the tabs are named here in page order.
        tabs.getTabAt(0).setText(getResources().getString(R.string.tab_home));
        tabs.getTabAt(1).setText(getResources().getString(R.string.tab_scan));
        tabs.getTabAt(2).setText(getResources().getString(R.string.tab_settings));

        // Only on first creation, so turning the screen does not open the notification again.
        String notificationType = getIntent().getStringExtra("notification_type");
        // Both the type and the meta come from the intent that created the activity.
        if (savedInstanceState == null && !StringUtils.isEmpty(notificationType)) {
            openNotification(notificationType, getIntent().getStringExtra("notification_meta"));
        }
    }
}
