/*
 * Shows emergency medicines in tabbed pages. Any JSON cached in preferences under MEDICINES_DATA
 * is shown at once, and then vendor/medicines/all is fetched. A reply with a non-empty success
 * field replaces the cache and refreshes the adapter. Both the cached and the fetched text are
 * parsed into Notice objects by the same helper.
 */
package com.evtaNex;

import adapter.SectionsPagerAdapter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.model.Notice;
import app.util2.ApiClient;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicinesActivity extends BaseActivity {

    ViewPager pager;
    TabLayout tabs;
    SectionsPagerAdapter adapter;

    TextView loadingText;

    /**
     * Builds one Notice per element of the JSON array text; if the text is not an array the list
     * stays empty, and if element 3 fails to parse, the two already added are returned.
     */
    private ArrayList<Notice> parseMedicines(String data) {
        ArrayList<Notice> notices = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                notices.add(new Notice(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notices;
    }

    private void loadMedicines() {
        loadingText = (TextView) findViewById(R.id.text_loading);
        pager = (ViewPager) findViewById(R.id.medicines_pager);
        tabs = (TabLayout) findViewById(R.id.medicines_tabs);

        adapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        String storedData = preferences.getString("MEDICINES_DATA");
        // With a cache, the loading text is hidden and cached medicines are set before the adapter
        // is attached; without one, the loading text stays until the network reply arrives.
        if (!StringUtils.isEmpty(storedData)) {
            try {
                loadingText.setVisibility(View.GONE);
                ArrayList<Notice> notices = parseMedicines(storedData);
                adapter.setMedicines(notices);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadingText.setVisibility(View.VISIBLE);
        }
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);

        // The network request runs even when cached data is shown, so the cache is refreshed on
        // every visit.
        apiClient.get("vendor/medicines/all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns an empty string for a missing key, so a reply without
                    // success counts the same as a failed one and changes nothing.
                    String success = jsonObject.optString("success");
                    if (!StringUtils.isEmpty(success)) {
                        // The raw data array is saved before parsing, so the next launch can show
                        // it before its own request returns.
                        preferences.putString("MEDICINES_DATA", jsonObject.getString("data"));
                        loadingText.setVisibility(View.GONE);
                        pager.setVisibility(View.VISIBLE);
                        adapter.setMedicines(parseMedicines(jsonObject.getString("data")));
                        // Needed so the pager rebuilds its tabs and pages from the new medicine
                        // list.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicines);
        setTitle(getResources().getString(R.string.emergency_medicines));
        loadMedicines();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
