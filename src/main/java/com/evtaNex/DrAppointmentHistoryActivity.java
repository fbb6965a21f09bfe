/*
 * Shows a doctor's appointment history at one clinic for one date, split into pager tabs. onCreate
 * reads the clinic, the doctor entry, the request date and two display strings from the intent. It
 * leaves the screen if the clinic, the doctor entry or the date is missing. Otherwise loadContent
 * fills the header and requests the history. A success reply with a non-empty "data" array becomes
 * the pager's tabs, while an empty array shows the no-data text.
 */
package com.evtaNex;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.ClinicDoctor;

import app.adapters.lists.JsonTabPagerAdapter;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrAppointmentHistoryActivity extends BaseActivity {
    TabLayout shiftTabs;
    ViewPager shiftPager;
    JsonTabPagerAdapter pagerAdapter;

    Clinic hospital;
    ClinicDoctor departmentDoctor;
    /**
     * Date used in the request path, as passed by the caller; it must be non-empty or the screen
     * closes.
     */
    String date;

    RelativeLayout contentContainer;
    TextView noDataText;
    TextView loadingText;

    /**
     * Already-formatted header text, shown as received; it is not checked for null.
     */
    String displayDate;
    String displayDay;

    private void setupTabs(JSONArray tabs) {
        // Keeps up to three pages on each side of the current one alive.
        shiftPager.setOffscreenPageLimit(3);
        pagerAdapter = new JsonTabPagerAdapter(getSupportFragmentManager(), context);
        pagerAdapter.setSchedule(hospital);
        pagerAdapter.setDayItem(departmentDoctor);
        pagerAdapter.setEntries(tabs);
        shiftPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the pager before the adapter is handed them.
        shiftTabs.setupWithViewPager(shiftPager);
        pagerAdapter.setupWithTabs(shiftTabs);
    }

    private void loadContent() {
        populateHeader();
        loadHistory();
    }

    private void populateHeader() {
        ((TextView) findViewById(R.id.txt_doc_name)).setText(departmentDoctor.getDoctor().getName());
        ((TextView) findViewById(R.id.txt_hosp_name)).setText(hospital.getName());
        ((TextView) findViewById(R.id.txt_date)).setText(displayDate);
        ((TextView) findViewById(R.id.txt_day_label)).setText(displayDay);
    }

    private void loadHistory() {
        // The loading text stays visible until a reply arrives.
        loadingText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        // With doctor user id 12 and doctor entry id 57 the path is "doctor/12/57/history/"
        // followed by the date.
        String url = "doctor/" + departmentDoctor.getDoctor().getUserId() + "/" + departmentDoctor.getId()  + "/history/" + date;
        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject resp = new JSONObject(responseBody);
                    // A reply without a non-empty "success" field leaves the loading text showing.
                    if (! StringUtils.isEmpty(resp.optString("success"))) {
                        loadingText.setVisibility(View.GONE);
                        JSONArray tabs = resp.getJSONArray("data");
                        if (tabs.length() > 0) {
                            setupTabs(tabs);
                            contentContainer.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch(Exception e) {
                    // A parse failure, or a reply missing the "data" array, hides the loading text
                    // and shows the server-error toast.
                    e.printStackTrace();
                    loadingText.setVisibility(View.GONE);
                    AppUtils.toastResource(R.string.server_error);
                }
            }
            @Override
            public void onFailure() {
                // A failed request hides the loading text but shows neither the tabs nor the
                // no-data text.
                loadingText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_appointment_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getting references
        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataText = (TextView) findViewById(R.id.txt_no_data);
        contentContainer = (RelativeLayout) findViewById(R.id.lyt_container);
        shiftTabs = (TabLayout) findViewById(R.id.shift_tabs);
        shiftPager = (ViewPager) findViewById(R.id.shift_pager);

        Intent intent = getIntent();
        hospital = intent.getParcelableExtra("hospital");
        departmentDoctor = intent.getParcelableExtra("department_doctor");
        date = intent.getStringExtra("date");
        displayDate = intent.getStringExtra("display_date");
        displayDay = intent.getStringExtra("display_day");

        // The display strings are not required; only these three values decide whether the screen
        // can load.
        if (hospital == null || departmentDoctor == null || StringUtils.isEmpty(date)) {
            onBackPressed();
            return;
        }
        loadContent();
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
