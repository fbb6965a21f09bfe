/*
 * Lists vaccination patients, showing the cached first page at once and then loading from the
 * server. A "BACK_END" referrer uses an offset-paged endpoint with endless scrolling; any other
 * referrer fetches one unpaged list. Page 0 replaces the list, refreshes the cache and clears
 * REFRESH_VACCINE_PATIENTS, while later pages append to the adapter. Swipe-to-refresh, and
 * onResume when that flag is set, restart from page 0. The referrer is forwarded to the add screen
 * and the vaccines screen.
 */
package com.evtaNex;

import Views.MyButton;

import adapter.VaccinePatientListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Patient;

import app.scroll.EndlessScrollListener;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VaccinePatientsActivity extends BaseActivity {
    TextView loadingText;
    LinearLayout noDataLayout;
    MyButton addButton;
    SwipeRefreshLayout refreshLayout;
    LinearLayout listLayout;
    RecyclerView patientsRecycler;
    VaccinePatientListAdapter patientAdapter;
    LinearLayoutManager layoutManager;
    EndlessScrollListener scrollListener;

    /**
     * "BACK_END" selects paging and the scroll listener; any other value, including the
     * "FRONT_END" default, selects the children endpoint.
     */
    String referrer;
    /**
     * Page size used for the server offset; page 2 starts at item 20.
     */
    int pageSize = 10;

    /**
     * Patients parsed before a JSON error are kept, so bad input yields a partial or empty list
     * rather than an exception.
     */
    private ArrayList<Patient> parsePatients(String patientsJson) {
        ArrayList<Patient> patients = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(patientsJson);
            for (int i = 0; i < data.length(); i++) {
                patients.add(new Patient(data.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patients;
    }

    private void showPatients(String patientsJson, int page) {
        ArrayList<Patient> patients = parsePatients(patientsJson);
        // Page 0 ends the loading and refresh indicators and replaces the adapter contents when it
        // has patients; later pages only append.
        if(page == 0) {
            loadingText.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            if(patients.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                patientAdapter.setPatients(patients);
                patientAdapter.notifyDataSetChanged();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
            // Only page 0 is cached, so a later open first shows just the first page until the
            // server answers.
            appPreferences.putString("VENDOR_VACCINE_PATIENTS", patientsJson);
            appPreferences.removeAndApply("REFRESH_VACCINE_PATIENTS");
        } else {
            patientAdapter.addPatients(patients);
            // The patients just appended are notified as inserted at the end of the list.
            patientAdapter.notifyItemRangeInserted(patientAdapter.getItemCount() - patients.size(), patients.size());
        }
    }

    /**
     * Pages count from 0. Page 0 also scrolls to the top and resets the scroll listener so its
     * page count starts over.
     */
    private void loadPatients(final int page) {
        if(page == 0) {
            loadingText.setVisibility(View.VISIBLE);
            patientsRecycler.getLayoutManager().scrollToPosition(0);
            if(scrollListener != null) {
                scrollListener.reset();
            }
        }

        String url;
        if(referrer.equals("BACK_END")) {
            // The offset is page times pageSize; for example, page 3 requests
            // "vaccination/patient/all/30/10".
            url = "vaccination/patient/all/"+ (page*pageSize) + "/" + pageSize;
        } else {
            // This endpoint takes no offset, so the whole list arrives in one reply.
            url = "vaccination/children";
        }

        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // A reply without a success value leaves the screen as it is.
                    if(!StringUtils.isEmpty(response.optString("success"))) {
                        showPatients(response.getString("data"), page);
                    }
                } catch (Exception e) {
                    // A parse error is handled like a network failure: indicators off and a server
                    // error toast.
                    e.printStackTrace();
                    loadingText.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    AppUtils.toastResource(R.string.server_error);
                }
            }

            @Override
            public void onFailure() {
                loadingText.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                AppUtils.toastResource(R.string.server_error);
            }
        });
    }

    private void setupList() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadPatients(0);
            }
        });

        // The same layout manager is given to the scroll listener and to the recycler, so the
        // listener reads positions from the list it watches.
        layoutManager = new LinearLayoutManager(context);
        if(referrer.equals("BACK_END")) {
            // The scroll listener passes its page number straight to loadPatients.
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadPatients(page);
                }
            };
            patientsRecycler.addOnScrollListener(scrollListener);
        }
        patientsRecycler.setHasFixedSize(true);
        patientsRecycler.setLayoutManager(layoutManager);
        // The adapter must exist before loadCachedPatients runs, because showPatients fills it.
        patientAdapter = new VaccinePatientListAdapter(context, referrer);
        patientsRecycler.setAdapter(patientAdapter);

        loadCachedPatients();
    }

    /**
     * Cached patients appear first when present; a server load of page 0 always follows.
     */
    private void loadCachedPatients() {
        String cachedPatients = appPreferences.getString("VENDOR_VACCINE_PATIENTS");
        if(!StringUtils.isEmpty(cachedPatients)) {
            showPatients(cachedPatients, 0);
        }

        loadPatients(0);
    }

    /**
     * Public with a View parameter so it fits a click listener. Both the add button and the
     * floating button call it, and it passes the referrer on.
     */
    public void addVaccinePatient(View v) {
        Intent addIntent = new Intent(context, VaccinePatientAddActivity.class);
        addIntent.putExtra("referrer", referrer);
        startActivity(addIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_patients);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.title_activity_dr_vaccine_patients));

        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataLayout = (LinearLayout) findViewById(R.id.lyt_no_data);
        addButton = (MyButton) findViewById(R.id.btn_add_vaccine_patient);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addVaccinePatient(view);
            }
        });

        listLayout = (LinearLayout) findViewById(R.id.lyt_vaccine_patients);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lyt_swipe_refresh);
        patientsRecycler = (RecyclerView) findViewById(R.id.recycle_vaccine_patients);

        // Set before setupList, which reads it; a missing or empty extra becomes "FRONT_END".
        referrer = getIntent().getStringExtra("referrer");
        referrer = StringUtils.isEmpty(referrer) ? "FRONT_END" : referrer;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addVaccinePatient(view);
            }
        });

        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vaccination_patients, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()) {
            case android.R.id.home: onBackPressed(); return true;
            case R.id.action_vaccines:
                // The vaccines list screen receives the same referrer.
                Intent intent = new Intent(context, VendorVaccinesListActivity.class);
                intent.putExtra("referrer", referrer);
                startActivity(intent);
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

        // The patient info screen sets this after a vaccine status change; a successful page 0
        // load clears it.
        if(appPreferences.hasKey("REFRESH_VACCINE_PATIENTS")) {
            loadPatients(0);
        }
    }
}
