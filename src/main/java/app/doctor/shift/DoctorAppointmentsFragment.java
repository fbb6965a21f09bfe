/*
 * Lists one doctor's appointments at one facility on one date. It shows a cached copy from
 * preferences first and then refreshes it from the server. Each time the view is created,
 * loadAppointments binds the views and adapter, shows any cached list and sends one GET request. A
 * successful reply goes to showAppointments, which parses it, switches between the list and the
 * no-data layout, and writes the raw data back under the same key. The cache key and the request
 * path both use the facility id, the doctor's user id and the date.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.AppointmentAdapter;
import app.model.Appointment;
import app.model.Clinic;
import app.model.Doctor;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

/**
 * Shows one doctor's appointments at one facility on one date; setFacility, setDoctor and setDate
 * must all be called before the view is created, as loadAppointments dereferences facility and
 * doctor. They are kept in the saved state, so a fragment the system recreates has them again.
 */
public class DoctorAppointmentsFragment extends BaseFragment {

    View rootView;

    Clinic facility;
    Doctor doctor;
    String label;
    String date;
    LinearLayout noDataLayout, contentLayout;
    TextView loadingText;

    RecyclerView recyclerView;
    AppointmentAdapter adapter;

    public DoctorAppointmentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_patient_appointments, container, false);
        loadAppointments();
        return rootView;
    }

    /**
     * Builds one Appointment per element of a JSON array string. A parse failure is only printed,
     * so the list keeps the elements read before the bad one. A string that is not an array gives
     * an empty list, which the caller shows as no data.
     */
    private ArrayList<Appointment> parseAppointments(String response){

        ArrayList<Appointment> appointments = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i=0; i<array.length(); i++){
                appointments.add(new Appointment(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appointments;
    }

    private void loadAppointments(){

        loadingText = (TextView)rootView.findViewById(R.id.text_loading);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.lyt_no_data);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lyt_content);

        // Starts in the loading state. showAppointments hides the loading text once any data
        // arrives, cached or fresh. If nothing was cached and the request fails or lacks success,
        // the loading text stays.
        loadingText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_appointments);
        adapter = new AppointmentAdapter(activity, "BY_HOSP_DOC_MOBILE");

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Show the cached list first, then refresh it from the server
        String preFix = facility.getId() + "_" + doctor.getUserId() + "_" + date + "_";
        // Key example: facility id 3, doctor user id 17 and date string D give "3_17_D_TOKENS".
        // showAppointments writes under the same key.
        String cachedData = preferences.getString(preFix + "TOKENS");
        if (!StringUtils.isEmpty(cachedData)){
            showAppointments(cachedData);
        }

        String url = "appointment/facility/" + facility.getId() + "/doctor/" + doctor.getUserId() + "/" + date + "/all";
        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                AppUtils.toastResource(R.string.server_error);
            }

            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jObj = new JSONObject(response);
                    // optString yields an empty string when "success" is absent, so such a reply
                    // changes nothing on screen. Only a non-empty value lets the "data" string
                    // through.
                    String success = jObj.optString("success");
                    if (!StringUtils.isEmpty(success)){
                        showAppointments(jObj.getString("data"));
                    }
                } catch(Exception e){
                    // A reply that is not a JSON object, or has success but no "data", ends here
                    // with a toast.
                    e.printStackTrace();
                    AppUtils.toastResource(R.string.server_error);
                }

            }
        });
    }

    /**
     * The cache path and the server path both call this, so the server's list later replaces the
     * cached one in the adapter.
     */
    private void showAppointments(String response) {

        loadingText.setVisibility(View.GONE);
        ArrayList<Appointment> appointments = parseAppointments(response);

        if (appointments.size() > 0){
            adapter.setAppointments(appointments);
            adapter.notifyDataSetChanged();
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        // The data string is cached even when it held no appointments, so the next visit starts on
        // the no-data layout until the server replies.
        String preFix = facility.getId() + "_" + doctor.getUserId() + "_" + date + "_";
        preferences.putString(preFix + "TOKENS", response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Restores the values the setters supplied when the system recreates the fragment. On a
        // first creation the bundle is null and the setter values stand.
        if (savedInstanceState != null) {
            facility = savedInstanceState.getParcelable("facility");
            doctor = savedInstanceState.getParcelable("doctor");
            date = savedInstanceState.getString("date");
            label = savedInstanceState.getString("label");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("facility", facility);
        outState.putParcelable("doctor", doctor);
        outState.putString("date", date);
        outState.putString("label", label);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(){ super.onStart();}

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public void setFacility(Clinic clinic) {
        this.facility = clinic;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
