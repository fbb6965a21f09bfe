/*
 * Shows one vaccination patient's details and vaccine checklist, and lets the user mark vaccines
 * as given or not given. The cached vaccine JSON stored under the patient id is drawn first. The
 * server's info reply then refreshes the patient fields, the cache and the grouped list. Ticking
 * or unticking a vaccine opens a confirmation dialog whose positive choice posts the flipped
 * status; the reply updates the matching vaccine and sets REFRESH_VACCINE_PATIENTS for the patient
 * list screen. vaccineGroups is shared by parsing, the adapter and the toggle path, and the
 * REFRESH_PATIENT_DETAILS flag makes onResume reload.
 */
package com.evtaNex;

import Views.MyButton;

import adapter.VaccineSectionAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.docalarm.sanganichildrenhospital.R;

import app.model.Patient;
import app.model.Vaccine;
import app.model.VaccineGroup;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.StringUtils;
import app.util2.VaccinationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VaccinePatientInfoActivity extends BaseActivity {
    ImageView profileImage;
    TextView displayNameText, mobileNumberText, dobText;
    MyButton ageButton;
    TextView loadingText;
    LinearLayout noDataLayout, vaccinesLayout;
    RecyclerView vaccinesRecycler;

    /**
     * Required from the launching intent; every cache key and request path here is built from its
     * id.
     */
    Patient patient;
    VaccineSectionAdapter vaccineAdapter;
    /**
     * Current grouped vaccines, replaced as a whole on each successful parse and indexed by the
     * adapter's section and item positions.
     */
    ArrayList<VaccineGroup> vaccineGroups = new ArrayList<>();

    /**
     * The dialog wording follows the vaccine's current state: an active vaccine gets the remove
     * texts, an inactive one the add texts. Only the positive button acts, and it passes the same
     * indexes on; the negative button just closes the dialog.
     */
    private void confirmVaccineToggle(final int groupIndex, final int vaccineIndex) {
        int titleId, messageId, btnTextId;

        if(vaccineGroups.get(groupIndex).getVaccines().get(vaccineIndex).getActive()) {
            titleId = R.string.confirm_vaccine_remove_title;
            messageId = R.string.confirm_vaccine_remove_message;
            btnTextId = R.string.yes_remove;
        } else {
            titleId = R.string.confirm_vaccine_add_title;
            messageId = R.string.confirm_vaccine_add_message;
            btnTextId = R.string.yes_done;
        }

        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(titleId))
                .setMessage(getResources().getString(messageId))
                .setPositiveButton(getResources().getString(btnTextId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateVaccineStatus(groupIndex, vaccineIndex);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Builds Vaccine objects from a JSON array and groups them with
     * VaccinationHelper.groupByInterval. vaccineGroups is assigned only after every element has
     * parsed, so malformed JSON leaves the previous groups in place.
     */
    private void parseVaccineGroups(String json) {
        ArrayList<Vaccine> vaccines = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            for (int i = 0; i < data.length(); i++) {
                vaccines.add(new Vaccine(data.getJSONObject(i)));
            }
            vaccineGroups = VaccinationHelper.groupByInterval(vaccines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * groupIndex and vaccineIndex are positions in vaccineGroups as it is when the dialog was
     * confirmed; the reply is applied to the vaccine with the same id, as a refresh may regroup the
     * list before it arrives.
     */
    private void updateVaccineStatus(final int groupIndex, final int vaccineIndex) {
        // The progress dialog stays up until the request ends; both the success and the failure
        // callbacks cancel it.
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();

        final Vaccine vaccine = vaccineGroups.get(groupIndex).getVaccines().get(vaccineIndex);
        Map<String, String> params = new HashMap<>();
        // Posts the opposite of the current state: an active vaccine sends "0", an inactive one
        // sends "1".
        params.put("status", vaccine.getActive() ? "0" : "1");

        apiClient.post("vaccination/patient/"+patient.getId()+"/vaccine/"+vaccine.getId()+"/status", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                progressDialog.cancel();

                try {
                    JSONObject response = new JSONObject(result);
                    // A reply without a success value changes nothing and shows no message.
                    if(!StringUtils.isEmpty(response.optString("success"))) {
                        JSONObject data = response.getJSONObject("data");
                        // Any status above zero counts as active; for example, 1 marks the vaccine
                        // done and picks the saved toast, while 0 picks the removed toast.
                        Boolean status = data.getInt("status") > 0;
                        AppUtils.toastResource(status ? R.string.success_info_saved : R.string.success_info_removed);
                        // Hands the adapter the current vaccineGroups list, which a refresh may
                        // have replaced since the dialog was confirmed.
                        vaccineAdapter.setSections(vaccineGroups);
                        // Every vaccine carrying the captured id gets the new state, and the
                        // change is notified using the index of the group that holds it.
                        for (int g = 0; g < vaccineGroups.size(); g++) {
                            for (Vaccine item : vaccineGroups.get(g).getVaccines()) {
                                if (item.getId() == vaccine.getId()) {
                                    item.setActive(status);
                                    vaccineAdapter.notifyItemChanged(g);
                                }
                            }
                        }
                        // Makes the patient list screen reload on its next resume.
                        appPreferences.putString("REFRESH_VACCINE_PATIENTS", "TRUE");
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Three outcomes: no JSON keeps the loading text, JSON that yields groups shows the list, and
     * JSON that yields none shows the no-data layout. On a first open with an empty cache, the
     * loading text therefore stays until the server reply arrives.
     */
    private void showVaccines(String vaccinesJson) {
        if(!StringUtils.isEmpty(vaccinesJson)) {
            parseVaccineGroups(vaccinesJson);
            loadingText.setVisibility(View.GONE);

            if(vaccineGroups.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                vaccinesLayout.setVisibility(View.VISIBLE);
                vaccineAdapter.setSections(vaccineGroups);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                vaccinesLayout.setVisibility(View.GONE);
            }
        } else {
            loadingText.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            vaccinesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because the lookups need the inflated layout. The patient is
     * bound before loading so the header shows at once from the intent data.
     */
    private void initViews() {
        profileImage = (ImageView) findViewById(R.id.profile_image);
        displayNameText = (TextView) findViewById(R.id.txt_display_name);
        mobileNumberText = (TextView) findViewById(R.id.txt_mobile_number);
        dobText = (TextView) findViewById(R.id.txt_dob);
        ageButton = (MyButton) findViewById(R.id.btn_age);
        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataLayout = (LinearLayout) findViewById(R.id.lyt_no_data);
        vaccinesLayout = (LinearLayout) findViewById(R.id.lyt_vaccines);
        vaccinesRecycler = (RecyclerView) findViewById(R.id.recycle_vaccine);

        bindPatientDetails();
        loadPatientInfo();
    }

    private void bindPatientDetails() {
        // The photo is requested only when a profile with a non-empty thumbnail URL exists. Glide
        // shows the empty-user drawable while loading and on error.
        if(patient.getProfile() != null) {
            String profileUrl = patient.getProfile().getProfilePicThumb();
            if(!StringUtils.isEmpty(profileUrl)) {
                Glide.with(context).load(profileUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.empty_user_male).error(R.drawable.empty_user_male))
                        .into(profileImage);
            }
        }

        displayNameText.setText(patient.getName());
        mobileNumberText.setText(patient.getMobileNumber());
        dobText.setText(DateUtils.formatDateDmy(patient.getDob()));
        // Each comma-separated part of the age goes on its own line
        ageButton.setText(patient.getAge().replaceAll("( )?+,( )?+", "\n"));
        // Clears the reload flag so onResume does not fetch again until something sets it anew.
        appPreferences.removeAndApply("REFRESH_PATIENT_DETAILS");
    }

    /**
     * Called from view setup and from onResume, so it starts from the loading state each time and
     * creates the adapter only once.
     */
    private void loadPatientInfo() {
        loadingText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        vaccinesLayout.setVisibility(View.GONE);

        vaccinesRecycler.setLayoutManager(new LinearLayoutManager(context));

        if(vaccineAdapter == null) {
            // Check and uncheck lead to the same dialog, which works out the direction from the
            // vaccine's stored active state.
            vaccineAdapter = new VaccineSectionAdapter(context, "PATIENT_VACCINE", new VaccineSectionAdapter.PatientSectionListener() {
                @Override
                public void onCheck(int sectionPosition, int adapterPosition) {
                    confirmVaccineToggle(sectionPosition, adapterPosition);
                }

                @Override
                public void onUncheck(int sectionPosition, int adapterPosition) {
                    confirmVaccineToggle(sectionPosition, adapterPosition);
                }
            });
        }

        // Load cached data
        String cachedVaccineJson = appPreferences.getString(patient.getId()+"_VACCINE_LIST");
        // The cache key is the patient id followed by "_VACCINE_LIST", so each patient keeps a
        // separate list.
        showVaccines(cachedVaccineJson);

        vaccinesRecycler.setAdapter(vaccineAdapter);

        // Load freshly from server
        apiClient.get("vaccination/patient/"+patient.getId()+"/info", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if(!StringUtils.isEmpty(response.optString("success"))) {
                        JSONObject patientObj = response.getJSONObject("data");

                        // Only name, mobile number and date of birth are taken from the reply; the
                        // other patient fields keep the values passed in through the intent.
                        patient.setName(patientObj.getString("name"));
                        patient.setMobileNumber(patientObj.getString("mobile_number"));
                        patient.setDob(patientObj.getString("dob"));
                        bindPatientDetails();

                        // The raw vaccines string is cached before it is displayed, so the next
                        // open of this patient shows it immediately.
                        appPreferences.putString(patient.getId()+"_VACCINE_LIST", patientObj.getString("vaccines"));
                        showVaccines(patientObj.getString("vaccines"));
                        vaccineAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            // A failed request leaves the cached view as it was.
            @Override
            public void onFailure() {

            }
        });
    }

    private void openEditPatient() {
        // Editing reuses the add screen, passing the patient and forwarding this screen's
        // referrer.
        Intent addIntent = new Intent(context, VaccinePatientAddActivity.class);
        addIntent.putExtra("vaccine_patient", patient);
        addIntent.putExtra("referrer", getIntent().getStringExtra("referrer"));
        startActivity(addIntent);
    }

    private void deletePatient() {
        // Leaves the screen once the helper reports that the patient was removed.
        VaccinationHelper.showRemoveVaccineDialogFor(context, patient, new VaccinationHelper.VaccinationCallback() {
            @Override
            public void onRemoved() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_patient_info);
        setTitle(getResources().getString(R.string.patient_vaccination_details));

        patient = getIntent().getParcelableExtra("vaccine_patient");
        // Without a patient nothing can be shown, so the screen closes and view setup is skipped.
        if(patient == null) {
            onBackPressed();
            return;
        }

        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vaccine_patient_info, menu);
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
            case R.id.action_edit: openEditPatient(); return true;
            case R.id.action_remove: deletePatient(); return true;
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

        // bindPatientDetails clears this flag, so a reload happens only when the flag has been set
        // again since the details were last bound.
        if(appPreferences.hasKey("REFRESH_PATIENT_DETAILS")) {
            loadPatientInfo();
        }
    }
}
