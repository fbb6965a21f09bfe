/*
 * Lists every vaccine passed in by the caller, grouped into interval sections, and lets the user
 * check or uncheck each one. A check or uncheck posts to that vaccine's add or remove endpoint. A
 * reported success flips the local hasVendors flag, hands the sections back to the adapter and
 * writes REFRESH_VACCINE_LIST to prefs. vaccineCategories is the one model that both the adapter
 * and the callbacks index into.
 */
package com.evtaNex;

import adapter.VaccineSectionAdapter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.docalarm.sanganichildrenhospital.R;

import app.model.VaccineGroup;
import app.model.Vaccine;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;
import app.util2.VaccinationHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class VaccineMasterListActivity extends BaseActivity {

  /**
   * The raw list from the intent, used only to build the sections.
   */
  ArrayList<Vaccine> allVaccines;
  RecyclerView vaccineList;

  VaccineSectionAdapter vaccineAdapter;
  /**
   * Sections are indexed by sectionIndex and the vaccines inside by childIndex; the adapter
   * callbacks pass these same two indexes.
   */
  ArrayList<VaccineGroup> vaccineCategories;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vaccine_master_list);
    setTitle(getResources().getString(R.string.title_activity_vaccines_master_list));

    // Get all vaccines passed by the calling activity.
    allVaccines = getIntent().getParcelableArrayListExtra("all_vaccines");

    // Group vaccines into sections.
    vaccineCategories = VaccinationHelper.groupByInterval(allVaccines);

    // Verify if vaccines were found.
    if (vaccineCategories == null) {
      // A null grouping closes the screen at once, and the return keeps setupRecyclerView from
      // reading missing sections.
      onBackPressed();
      return;
    }

    setupRecyclerView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setupRecyclerView() {
    vaccineList = findViewById(R.id.recycle_vaccine);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
    vaccineList.setLayoutManager(layoutManager);
    // The adapter gets a mode string and a ManageSectionListener. Its check and uncheck events are
    // routed with the row's section and child index.
    vaccineAdapter = new VaccineSectionAdapter(context, "MANAGE_VACCINE", new VaccineSectionAdapter.ManageSectionListener() {
      @Override
      public void onCheck(final int sectionIndex, final int childIndex) {
        addVaccine(sectionIndex, childIndex);
      }

      @Override
      public void onUncheck(final int sectionIndex, final int childIndex) {
        removeVaccine(sectionIndex, childIndex);
      }
    });
    vaccineAdapter.setSections(vaccineCategories);
    vaccineList.setAdapter(vaccineAdapter);
  }

  private void addVaccine(final int sectionIndex, final int childIndex) {
    // The vaccine is resolved when the row is tapped to build the URL; for example id 12 gives
    // "vaccination/vaccine/12/add".
    final Vaccine vaccine = vaccineCategories.get(sectionIndex).getVaccines().get(childIndex);
    apiClient.postEmpty("vaccination/vaccine/" + vaccine.getId() + "/add", new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject json = new JSONObject(response);
          String success = json.optString("success");

          // Only a non-empty "success" counts. Otherwise the model is left unchanged and no
          // message appears, while a response that cannot be parsed shows the unexpected-error
          // toast.
          if (!StringUtils.isEmpty(success)) {
            AppUtils.toastResource(R.string.success_add_vaccine);
            prefs.putString("REFRESH_VACCINE_LIST", "TRUE");
            // The flag is changed on the stored vaccine itself, so the sections handed back to the
            // adapter already carry the new state.
            vaccineCategories.get(sectionIndex).getVaccines().get(childIndex).setHasVendors(true);
            vaccineAdapter.setSections(vaccineCategories);
            vaccineAdapter.notifyItemChanged(sectionIndex);
          }
        } catch (Exception e) {
          AppUtils.toastResource(R.string.unexpected_error);
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure() {

      }
    });
  }

  /**
   * Mirrors addVaccine, but uses the remove endpoint, its own toast, and sets hasVendors to false.
   */
  private void removeVaccine(final int sectionIndex, final int childIndex) {
    final Vaccine vaccine = vaccineCategories.get(sectionIndex).getVaccines().get(childIndex);
    apiClient.postEmpty("vaccination/vaccine/" + vaccine.getId() + "/remove", new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(String response) {
        try {
          JSONObject json = new JSONObject(response);
          String success = json.optString("success");

          if (!StringUtils.isEmpty(success)) {
            AppUtils.toastResource(R.string.success_remove_vaccine);
            prefs.putString("REFRESH_VACCINE_LIST", "TRUE");
            vaccineCategories.get(sectionIndex).getVaccines().get(childIndex).setHasVendors(false);
            vaccineAdapter.setSections(vaccineCategories);
            vaccineAdapter.notifyItemChanged(sectionIndex);
          }
        } catch (Exception e) {
          AppUtils.toastResource(R.string.unexpected_error);
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure() {

      }
    });
  }


  /**
   * These lifecycle overrides only call the superclass.
   */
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
