/*
 * Creates or edits a vaccination patient: a name, a mobile number and a date of birth chosen with
 * three number pickers. onCreate reads the referrer and an optional Patient from the intent and
 * builds a blank patient dated today when none is given. It then fills the picker tables before
 * binding views, because binding sets picker ranges and positions from those tables. Saving checks
 * the form and posts to an add or update URL, depending on whether the patient has an id. On
 * success it sets refresh flags in prefs and goes back.
 */
package com.evtaNex;

import Views.MyButton;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.shawnlin.numberpicker.NumberPicker;

import app.model.Patient;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.StringUtils;
import app.util2.TextChangeWatcher;
import app.util2.VaccinationHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VaccinePatientAddActivity extends BaseActivity {

  /**
   * Set to "FRONT_END" when the extra is missing or empty; only "BACK_END" changes behaviour.
   */
  String referrer;
  /**
   * A patient with a null id counts as new: it gets no remove menu and saves to the add endpoint.
   */
  Patient patient;

  EditText nameInput;
  TextView mobileLabel;
  EditText mobileInput;
  NumberPicker dayPicker;
  NumberPicker monthPicker;
  NumberPicker yearPicker;
  MyButton saveButton;

  /**
   * Picker value tables with parallel label arrays. Days and months hold value i+1 at index i, and
   * years run upward over the 50 years that end with the current one.
   */
  Integer[] days = new Integer[31];
  String[] dayLabels = new String[days.length];
  Integer[] months = new Integer[12];
  String[] monthLabels = new String[months.length];
  Integer[] years = new Integer[50];
  String[] yearLabels = new String[years.length];

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vaccine_patient_add);

    // Fetch params from intent.
    Intent starter = getIntent();
    referrer = starter.getStringExtra("referrer");
    referrer = StringUtils.isEmpty(referrer) ? "FRONT_END" : referrer;
    patient = starter.getParcelableExtra("vaccine_patient");

    // Check to see if a new object creation has been requested.
    if (patient == null) {
      patient = new Patient();
      patient.setName("");
      // A "BACK_END" referrer starts with an empty number to type in; any other referrer fills in
      // the signed-in user's number, shown later as a read-only label.
      patient.setMobileNumber(referrer.equals("BACK_END") ? "" : session.getMobileNumber());
      // A new patient defaults to today's date, so bindViews can place all three pickers on a
      // value in their tables.
      patient.setDob(DateUtils.getTodayDate());
      setTitle(getResources().getString(R.string.add_vaccine_patient));
    } else {
      setTitle(getResources().getString(R.string.edit_vaccine_patient));
    }

    // Bind views and values for input.
    initPickers();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    if (patient.getId() != null) {
      getMenuInflater().inflate(R.menu.menu_vaccine_patient_edit, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (id == R.id.action_remove) {
      confirmRemovePatient();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void initPickers() {
    fillPickerData();
    bindViews();
  }

  private void fillPickerData() {
    for (int i = 1; i <= 31; i++) {
      days[i - 1] = i;
      // Labels come from StringUtils.intToWords for each value, and the value and label arrays
      // stay index-aligned.
      dayLabels[i - 1] = StringUtils.intToWords(i);
    }

    for (int i = 1; i <= 12; i++) {
      months[i - 1] = i;
      monthLabels[i - 1] = StringUtils.intToWords(i);
    }

    int year = Calendar.getInstance().get(Calendar.YEAR);
    // With 50 slots, minYear is year - 49. If the current year is Y, years[0] is Y-49 and
    // years[49] is Y.
    int minYear = year - years.length + 1;
    int maxYear = year;

    for (int i = minYear, j = 0; i <= maxYear; i++, j++) {
      years[j] = i;
      yearLabels[j] = StringUtils.intToWords(i);
    }
  }

  public void savePatientInfo(View view) {
    if (isFormValid()) {
      progressDialog.setMessage(getResources().getString(R.string.please_wait));
      progressDialog.show();
      Map<String, String> params = new HashMap<>();
      params.put("name", nameInput.getText().toString());
      // The number is prefixed with "+91" here and stripped again in bindViews, so the input
      // itself holds only the ten characters that isFormValid checks.
      params.put("mobile_number", "+91" + mobileInput.getText().toString());
      // Picker values are 1-based, hence the -1 when indexing the tables. For example, the year
      // picker at 50, month at 3 and day at 7 gives Y-3-7, with no zero padding.
      params.put("dob", years[yearPicker.getValue() - 1] + "-" + months[monthPicker.getValue() - 1] + "-" + days[dayPicker.getValue() - 1]);

      // A saved patient goes to its own update URL built from its id; a new patient goes to the
      // add URL.
      String url = patient.getId() != null ? "vaccination/patient/" + patient.getId() + "/update" : "vaccination/patient/add";
      apiClient.post(url, params, new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(String response) {
          progressDialog.cancel();

          try {
            JSONObject json = new JSONObject(response);
            String success = json.optString("success");

            // Only a non-empty "success" closes the screen and sets both refresh flags. Otherwise
            // the dialog is dismissed and the form stays open with no message.
            if (!StringUtils.isEmpty(success)) {
              AppUtils.toastResource(R.string.success_info_saved);
              prefs.putString("REFRESH_VACCINE_PATIENTS", "TRUE");
              prefs.putString("REFRESH_PATIENT_DETAILS", "TRUE");
              onBackPressed();
            }
          } catch (Exception e) {
            e.printStackTrace();
            AppUtils.toastResource(R.string.server_error);
          }
        }

        @Override
        public void onFailure() {
          // On failure only the progress dialog is dismissed; the form stays open for another try.
          progressDialog.cancel();
        }
      });
    } else {
      AppUtils.toastResource(R.string.enter_name_mobile_error);
    }
  }

  private void refreshSaveButton() {
    if (isFormValid()) saveButton.enablePrimary();
    else saveButton.disableGrey();
  }

  /**
   * The name needs at least three characters and the number exactly ten. For example "Ann" with
   * "98765" fails on the number. Only length is checked, not whether the number holds digits.
   */
  private boolean isFormValid() {
    String name = nameInput.getText().toString();
    String number = mobileInput.getText().toString();

    if (StringUtils.isEmpty(name) || StringUtils.isEmpty(number)) return false;
    if (name.length() < 3 || number.length() != 10) return false;
    return true;
  }

  private void bindViews() {
    nameInput = findViewById(R.id.txt_patient_name);
    mobileLabel = findViewById(R.id.txt_patient_number);
    mobileInput = findViewById(R.id.edit_patient_number);
    dayPicker = findViewById(R.id.date_picker);
    monthPicker = findViewById(R.id.month_picker);
    yearPicker = findViewById(R.id.year_picker);
    saveButton = findViewById(R.id.btn_save);

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        savePatientInfo(view);
      }
    });

    nameInput.addTextChangedListener(new TextChangeWatcher(nameInput) {
      @Override
      public void onTextValueChanged(TextView view, String text) {
        refreshSaveButton();
      }
    });

    mobileInput.addTextChangedListener(new TextChangeWatcher(mobileInput) {
      @Override
      public void onTextValueChanged(TextView view, String text) {
        refreshSaveButton();
      }
    });

    // Set default values for patient data.
    String[] date = patient.getDob().split("-");

    // The date of birth is split as year-month-day, and each part is looked up in its table;
    // indexOf + 1 gives the 1-based picker value. A year not in the table gives indexOf -1, so
    // setValue receives 0, below the minimum of 1.
    yearPicker.setMinValue(1);
    yearPicker.setMaxValue(years.length);
    yearPicker.setDisplayedValues(yearLabels);
    yearPicker.setValue(Arrays.asList(years).indexOf(Integer.valueOf(date[0])) + 1);
    monthPicker.setMinValue(1);
    monthPicker.setMaxValue(months.length);
    monthPicker.setDisplayedValues(monthLabels);
    monthPicker.setValue(Arrays.asList(months).indexOf(Integer.valueOf(date[1])) + 1);
    dayPicker.setMinValue(1);
    dayPicker.setMaxValue(days.length);
    dayPicker.setDisplayedValues(dayLabels);
    dayPicker.setValue(Arrays.asList(days).indexOf(Integer.valueOf(date[2])) + 1);

    nameInput.setText(patient.getName());
    // "+91" is removed, so a stored "+91" followed by ten digits fills the field with just the ten
    // digits.
    mobileInput.setText(patient.getMobileNumber().replaceAll("\\+91", ""));
    // The label copies the field after stripping, so both show the same number.
    mobileLabel.setText(mobileInput.getText().toString());

    // Some conditional viewing for front and back end.
    if (referrer.equals("BACK_END")) {
      mobileLabel.setVisibility(View.GONE);
      mobileInput.setVisibility(View.VISIBLE);
      mobileInput.setEnabled(true);
    } else {
      mobileLabel.setVisibility(View.VISIBLE);
      mobileInput.setVisibility(View.GONE);
      mobileInput.setEnabled(false);
    }
  }

  private void confirmRemovePatient() {
    // Removal does nothing for an unsaved patient. Once the helper reports the patient removed,
    // the screen closes.
    if (patient.getId() == null) {
      return;
    }

    VaccinationHelper.showRemoveVaccineDialogFor(context, patient, new VaccinationHelper.VaccinationCallback() {
      @Override
      public void onRemoved() {
        onBackPressed();
      }
    });
  }
}
