/*
 * Fetches every vaccine from the "vaccination/vaccine/all" endpoint, keeps the whole list for the
 * manage screen and shows only those with vendors, grouped into interval sections. onCreate
 * settles the referrer, wires the views and the adapter, then starts the first load. onResume
 * reloads only when the REFRESH_VACCINE_LIST flag is present in prefs, removing it first so that
 * one flag causes one reload. The referrer decides whether the manage menu appears, and that menu
 * hands the full list to VaccineMasterListActivity.
 */
package com.evtaNex;

import adapter.VaccineSectionAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Vaccine;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;
import app.util2.VaccinationHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the vaccines the vendor offers, grouped by interval. Staff (referrer BACK_END) open
 * VaccineMasterListActivity from the menu with every vaccine to choose which ones are offered.
 */
public class VendorVaccinesListActivity extends BaseActivity {

  /**
   * Set once in onCreate: a missing or empty extra becomes FRONT_END, and only BACK_END inflates
   * the manage menu.
   */
  String referrer;
  /**
   * Every vaccine, offered or not; empty until the first load, so the manage screen always gets a
   * list.
   */
  ArrayList<Vaccine> allVaccines = new ArrayList<>();

  /**
   * The loading text is hidden on the first parsed response; after that, the no-data text and the
   * list swap visibility on each load.
   */
  TextView loadingText;
  TextView noDataText;
  RecyclerView vaccineList;
  VaccineSectionAdapter vaccineAdapter;

  private void showVaccines(String data) {
    // A fresh list on every call, so a reload replaces the old vaccines rather than appending to
    // them.
    allVaccines = new ArrayList<>();
    ArrayList<Vaccine> vendorVaccines = new ArrayList<>();
    // If one entry fails to parse, the loop stops there but keeps the vaccines read before it:
    // with 5 entries and a bad third, 2 remain in the lists.
    try {
      JSONArray vaccinesArray = new JSONArray(data);
      for (int i = 0; i < vaccinesArray.length(); i++) {
        Vaccine vaccine = new Vaccine(vaccinesArray.getJSONObject(i));
        allVaccines.add(vaccine);
        // Vaccines without vendors are kept only in allVaccines, for the manage screen.
        if (vaccine.getHasVendors()) {
          vendorVaccines.add(vaccine);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    loadingText.setVisibility(View.GONE);
    if (vendorVaccines.size() > 0) {
      noDataText.setVisibility(View.GONE);
      vaccineList.setVisibility(View.VISIBLE);
    } else {
      noDataText.setVisibility(View.VISIBLE);
      vaccineList.setVisibility(View.GONE);
    }
    // Sections are replaced even when the list is empty, so rows from an earlier load do not
    // linger behind the no-data text.
    vaccineAdapter.setSections(VaccinationHelper.groupByInterval(vendorVaccines));
    vaccineAdapter.notifyDataSetChanged();
  }

  private void loadVaccines() {
    apiClient.get("vaccination/vaccine/all", new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject json = new JSONObject(response);
          // The list is drawn only when "success" is present and non-empty; otherwise nothing
          // changes and the loading text stays up. The toast covers a response that is not JSON or
          // that has no "data".
          if (!StringUtils.isEmpty(json.optString("success"))) {
            showVaccines(json.getString("data"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          AppUtils.toastResource(R.string.server_error);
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
    setContentView(R.layout.activity_vendor_vaccines_list);
    setTitle(getResources().getString(R.string.title_activity_vendor_vaccines));

    referrer = getIntent().getStringExtra("referrer");
    referrer = StringUtils.isEmpty(referrer) ? "FRONT_END" : referrer;

    loadingText = (TextView) findViewById(R.id.text_loading);
    noDataText = (TextView) findViewById(R.id.txt_no_data);
    vaccineList = (RecyclerView) findViewById(R.id.recycle_vaccine);
    vaccineList.setLayoutManager(new LinearLayoutManager(context));
    // Any mode other than MANAGE_VACCINE and PATIENT_VACCINE shows the names only.
    vaccineAdapter = new VaccineSectionAdapter(context, "VENDOR_VACCINE");
    vaccineList.setAdapter(vaccineAdapter);

    loadVaccines();
  }

  /**
   * Returning true keeps the menu active even when nothing was inflated for other referrers.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (referrer.equals("BACK_END")) {
      getMenuInflater().inflate(R.menu.menu_vendor_vaccines, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.action_manage_vaccines:
        Intent intent = new Intent(context, VaccineMasterListActivity.class);
        // If the first load has not finished yet, this is the empty list the field starts with.
        intent.putParcelableArrayListExtra("all_vaccines", allVaccines);
        startActivity(intent);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Set by VaccineMasterListActivity after a vaccine is added or removed.
    if (prefs.hasKey("REFRESH_VACCINE_LIST")) {
      // Removed before reloading, so later resumes do not load again until the flag is set once
      // more.
      prefs.removeAndApply("REFRESH_VACCINE_LIST");
      loadVaccines();
    }
  }
}
