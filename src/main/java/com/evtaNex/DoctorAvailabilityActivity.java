/*
 * Lets staff manage doctors' leave periods. The clinic list comes from the "hospitals" extra or
 * from HospitalListLoader, and is flattened into a list of distinct doctors. The first doctor is
 * selected, which loads that doctor's leaves from doctor/{id}/unavailable/all into a RecyclerView.
 * Add posts the chosen from and to dates. Remove and notify are confirmed first and then posted to
 * the leave's own URL. A successful add or remove sets REFRESH_VENDOR_HOSPITALS in the shared
 * prefs and reloads the leaves. onCreate has to set up the pickers and the adapter before any load
 * can complete.
 */
package com.evtaNex;

import Views.MyButton;

import adapter.DoctorAvailabilityAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.model.Clinic;
import app.model.Doctor;
import app.model.Unavailability;

import app.doctor.shift.DatePickerFragment;

import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.DateUtils;
import app.util2.DialogUtils;
import app.util2.HospitalListLoader;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Staff leave management: pick a doctor from the hospitals, list the doctor's leave periods, add a
 * period, and remove one or notify its booked patients from the row menu.
 */
public class DoctorAvailabilityActivity extends BaseActivity {

    LinearLayout contentLayout;
    TextView noDataText;
    TextView loadingText;

    LinearLayout doctorNameLayout;
    TextView doctorNameText;
    TextView hospitalNameText;

    LinearLayout fromDateLayout;
    TextView fromDateText;
    LinearLayout toDateLayout;
    TextView toDateText;
    MyButton addButton;
    DatePickerFragment fromDatePicker;
    DatePickerFragment toDatePicker;

    TextView leavesLoadingText;
    TextView noLeavesText;
    RecyclerView availabilityList;
    DoctorAvailabilityAdapter adapter;
    /**
     * Replaced by a new list on each load; the adapter's row positions index this list, so both
     * must hold the same reference.
     */
    ArrayList<Unavailability> unavailabilities;

    ArrayList<Clinic> hospitals;
    ArrayList<Doctor> doctors;
    /**
     * Parallel to doctors: index i labels doctors.get(i), and the picker dialog uses the same
     * indices.
     */
    ArrayList<String> doctorLabels;
    /**
     * The item checked when the doctor dialog opens.
     */
    int selectedIndex;
    Doctor doctor;
    /**
     * Dates are DateUtils.formatDate strings, sent unchanged as from_date and to_date.
     */
    String fromDate;
    String toDate;

    /**
     * When both the local and the remote callback fire, each call rebuilds the list and reselects
     * the first doctor, so the leaves load again.
     */
    private void setHospitals(ArrayList<Clinic> hospitalList) {
        hospitals = hospitalList;
        loadData();
    }

    private void loadData() {
        buildDoctorList();
        loadingText.setVisibility(View.GONE);
        // With no doctors the content stays hidden and no leave request is made.
        if (doctors.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        noDataText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Selection starts from the first doctor, and a later rebuild resets it to index 0.
        selectDoctor(0);
    }

    /**
     * One entry per distinct doctor user id, labelled "name\nclinic (locality)" with the first
     * clinic met, as DrAppointmentHistoryFilterActivity does.
     */
    private void buildDoctorList() {
        ArrayList<Integer> doctorIds = new ArrayList<>();
        doctors = new ArrayList<>();
        doctorLabels = new ArrayList<>();

        for (int i = 0; i < hospitals.size(); i++) {
            for (int j = 0; j < hospitals.get(i).getDoctors().size(); j++) {
                Doctor listedDoctor = hospitals.get(i).getDoctors().get(j).getDoctor();
                // Example: clinics A and then B both list user 7, so one entry is added and it
                // carries A's name and locality.
                if (!doctorIds.contains(listedDoctor.getUserId())) {
                    doctorIds.add(listedDoctor.getUserId());
                    doctors.add(listedDoctor);
                    doctorLabels.add(listedDoctor.getName() + "\n" + hospitals.get(i).getName() + " (" + hospitals.get(i).getLocality() + ")");
                }
            }
        }
    }

    private void selectDoctor(int index) {
        selectedIndex = index;
        doctor = doctors.get(index);

        // Splitting on the newline gives labels[0] as the name and labels[1] as "clinic
        // (locality)".
        String[] labels = doctorLabels.get(index).split("\n");
        doctorNameText.setText(labels[0]);
        hospitalNameText.setText(labels[1]);

        loadAvailability();
    }

    private void setupDoctorPicker() {
        doctorNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.select_doctor));
                // which is an index into doctorLabels, and so also into doctors.
                builder.setSingleChoiceItems(doctorLabels.toArray(new String[doctorLabels.size()]), selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Lets the radio selection show before the dialog closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectDoctor(which);
                                dialog.dismiss();
                            }
                        }, 300);
                    }
                });
                // A null listener just closes the dialog and keeps the current doctor.
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });
    }

    /**
     * A new start date also moves the end date to it, so the period never ends before it starts.
     */
    private void setFromDate(String date) {
        fromDate = date;
        fromDatePicker.setInitialDate(date);
        fromDateText.setText(DateUtils.formatDateDmy(date));
        // The start date becomes the end picker's lower limit. Example: choosing the 10th sets
        // both dates to the 10th, and a later end date of the 12th is allowed.
        toDatePicker.setMinDate(date);
        setToDate(date);
    }

    private void setToDate(String date) {
        toDate = date;
        toDatePicker.setInitialDate(date);
        toDateText.setText(DateUtils.formatDateDmy(date));
    }

    private void setupDatePickers() {
        fromDatePicker = new DatePickerFragment();
        // Both pickers block past dates, so a new leave cannot start before today.
        fromDatePicker.setAllowPast(false);
        fromDatePicker.setDateListener(new DatePickerFragment.DateSelectionListener() {
            @Override
            public void onDateSelected(int year, int month, int day) { }
            @Override
            public void onCalendarSelected(Calendar calendar) {
                setFromDate(DateUtils.formatDate(calendar.getTimeInMillis()));
            }
        });
        toDatePicker = new DatePickerFragment();
        toDatePicker.setAllowPast(false);
        toDatePicker.setDateListener(new DatePickerFragment.DateSelectionListener() {
            @Override
            public void onDateSelected(int year, int month, int day) { }
            @Override
            public void onCalendarSelected(Calendar calendar) {
                setToDate(DateUtils.formatDate(calendar.getTimeInMillis()));
            }
        });
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePicker.show(getSupportFragmentManager(), "fromDatePicker");
            }
        });
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePicker.show(getSupportFragmentManager(), "toDatePicker");
            }
        });
        // Both dates start at today, so pressing Add without choosing dates posts a one-day leave
        // for today. This call needs toDatePicker, which is created above.
        setFromDate(DateUtils.getTodayDate());
    }

    private void setupList() {
        unavailabilities = new ArrayList<>();
        // Positions passed to onRemove and onNotify index unavailabilities, the list the adapter
        // displays.
        adapter = new DoctorAvailabilityAdapter(activity, "BACK_END", new DoctorAvailabilityAdapter.AvailabilityListener() {
            @Override
            public void onRemove(int position) {
                confirmAction(unavailabilities.get(position), "remove", R.string.remove_leave,
                        R.string.confirm_remove_leave_message, R.string.yes_remove, R.string.success_leave_removed);
            }

            @Override
            public void onNotify(int position) {
                confirmAction(unavailabilities.get(position), "notify", R.string.notify_patients,
                        R.string.confirm_notify_leave_message, R.string.yes_send, R.string.success_leave_notified);
            }
        });
        adapter.setAvailabilities(unavailabilities);
        availabilityList.setLayoutManager(new LinearLayoutManager(context));
        availabilityList.setAdapter(adapter);
    }

    private void showAvailability(String response) {
        // If parsing fails partway, the entries read before the failure are kept and shown.
        unavailabilities = new ArrayList<>();
        try {
            // The argument is the "data" field of the reply, parsed as a JSON array of leave
            // objects.
            JSONArray unavailabilityArray = new JSONArray(response);
            for (int i = 0; i < unavailabilityArray.length(); i++) {
                unavailabilities.add(new Unavailability(unavailabilityArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        leavesLoadingText.setVisibility(View.GONE);
        if (unavailabilities.size() > 0) {
            noLeavesText.setVisibility(View.GONE);
            availabilityList.setVisibility(View.VISIBLE);
        } else {
            noLeavesText.setVisibility(View.VISIBLE);
            availabilityList.setVisibility(View.GONE);
        }
        // The adapter gets the new list so its positions match the rows on screen.
        adapter.setAvailabilities(unavailabilities);
        adapter.notifyDataSetChanged();
    }

    private void loadAvailability() {
        leavesLoadingText.setVisibility(View.VISIBLE);
        noLeavesText.setVisibility(View.GONE);
        availabilityList.setVisibility(View.GONE);
        // The leave views switch to the loading state before the request goes out.
        apiClient.get("doctor/" + doctor.getUserId() + "/unavailable/all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Only a reply with a non-empty "success" replaces the list.
                    if (!StringUtils.isEmpty(responseObj.optString("success"))) {
                        showAvailability(responseObj.getString("data"));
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

    /**
     * The doctor list on the main screen shows who is on leave today, so it is asked to reload
     * after a change.
     */
    private void onLeaveChanged(int messageId) {
        AppUtils.toastResource(messageId);
        // Stores the string "TRUE" under this key in the shared LocalPrefs file, where another
        // screen can read it.
        cache.putString("REFRESH_VENDOR_HOSPITALS", "TRUE");
        loadAvailability();
    }

    public void addLeave(View view) {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        // Both values come from setFromDate and setToDate, so from_date is never after to_date.
        params.put("from_date", fromDate);
        params.put("to_date", toDate);
        apiClient.post("doctor/" + doctor.getUserId() + "/unavailable/add", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                try {
                    if (!StringUtils.isEmpty(new JSONObject(response).optString("success"))) {
                        // Runs only on success: toast, refresh flag and reload of the leaves.
                        onLeaveChanged(R.string.success_leave_added);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Asks first, then posts the row's action ("remove" or "notify") and reloads the list, whose rows
     * show the notification-sent label.
     */
    private void confirmAction(final Unavailability unavailability, final String action, int titleId, int messageId, int yesId, final int successId) {
        // Nothing is posted until the positive button is pressed; "No" just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(titleId))
                .setMessage(getResources().getString(messageId))
                .setPositiveButton(getResources().getString(yesId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postAction(unavailability, action, successId);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    private void postAction(Unavailability unavailability, final String action, final int successId) {
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        // Example URL: doctor/12/unavailable/5/remove, with an empty body.
        apiClient.postEmpty("doctor/" + doctor.getUserId() + "/unavailable/" + unavailability.getId() + "/" + action, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                try {
                    if (!StringUtils.isEmpty(new JSONObject(response).optString("success"))) {
                        // Notify leaves the leave periods unchanged, so the refresh flag is
                        // skipped and only the list reloads. Remove goes through onLeaveChanged.
                        if (action.equals("notify")) {
                            DialogUtils.showSuccessDialog(context, getResources().getString(successId));
                            loadAvailability();
                        } else {
                            onLeaveChanged(successId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                progressDialog.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_availability);
        setTitle(getResources().getString(R.string.title_activity_doctor_availability));

        loadingText = (TextView) findViewById(R.id.text_loading);
        noDataText = (TextView) findViewById(R.id.txt_no_data);
        contentLayout = (LinearLayout) findViewById(R.id.lyt_content);

        doctorNameLayout = (LinearLayout) findViewById(R.id.lyt_doc_name);
        doctorNameText = (TextView) findViewById(R.id.txt_doc_name);
        hospitalNameText = (TextView) findViewById(R.id.txt_hosp_name);

        fromDateLayout = (LinearLayout) findViewById(R.id.lyt_from_date);
        fromDateText = (TextView) findViewById(R.id.txt_from_date);
        toDateLayout = (LinearLayout) findViewById(R.id.lyt_to_date);
        toDateText = (TextView) findViewById(R.id.txt_to_date);
        addButton = (MyButton) findViewById(R.id.btn_add_leave);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLeave(view);
            }
        });

        leavesLoadingText = (TextView) findViewById(R.id.txt_loading_leaves);
        noLeavesText = (TextView) findViewById(R.id.txt_no_leaves);
        availabilityList = (RecyclerView) findViewById(R.id.recycle_availability);

        // The screen starts in the loading state until doctors are known.
        loadingText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        // Setup runs before any data arrives, because selectDoctor and the leave reload use the
        // pickers' views and the adapter.
        setupDoctorPicker();
        setupDatePickers();
        setupList();

        // Opened from the not-available screen there is no extra; the clinics are loaded then, and
        // both the local and the remote callback rebuild the doctor list.
        hospitals = getIntent().getParcelableArrayListExtra("hospitals");
        // A missing extra gives null, so the clinics are fetched instead.
        if (hospitals == null) {
            HospitalListLoader.loadHospitals(new HospitalListLoader.HospitalsCallback() {
                @Override
                public void onRemoteHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
                @Override
                public void onLocalHospitals(ArrayList<Clinic> hospitalList) {
                    setHospitals(hospitalList);
                }
            });
            // Here loadData runs from the loader callbacks instead of directly.
            return;
        }
        // With the extra present the doctor list is built at once, without the loader.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
