/*
 * Shows one patient's appointment history in pages of pageSize items and loads more as the list is
 * scrolled. setUpViews binds the views and the RecyclerView, whose EndlessScrollListener calls
 * loadPage with each new page number. loadPage requests that slice from the server and passes the
 * reply to showPage. Page 0 replaces the adapter's list and is cached under the patient id, so a
 * later visit can show it at once; later pages are appended. setPatientId must be called before
 * the view is created, since loading starts there.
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
import app.scroll.EndlessScrollListener;
import app.util2.ApiClient;
import app.util2.AppUtils;
import app.util2.StringUtils;

public class PatientAppointmentsFragment extends BaseFragment {

    View rootView;
    int patientId;
    LinearLayout noDataLayout, contentLayout;
    TextView loadingText;

    RecyclerView recyclerView;
    AppointmentAdapter adapter;
    LinearLayoutManager layoutManager;

    EndlessScrollListener scrollListener;

    /**
     * Also the offset step: page p starts at item p * pageSize.
     */
    int pageSize = 10;

    public PatientAppointmentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_patient_appointments, container, false);
        setUpViews();
        return rootView;
    }

    /**
     * On failure, the elements before the first bad one are kept. A non-array gives an empty list,
     * which page 0 shows as no data.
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

    private void showPage(String response, int page) {

        loadingText.setVisibility(View.GONE);
        ArrayList<Appointment> appointments = parseAppointments(response);

        // Page 0 resets the list, whether it comes from the cache or the server.
        if (page == 0){

            if (appointments.size() > 0){
                noDataLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                adapter.setAppointments(appointments);
                adapter.notifyDataSetChanged();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
            // Key example: patient id 42 gives "42_TOKENS". Only page 0 is cached, even when it is
            // empty.
            String preFix = patientId + "_";
            preferences.putString(preFix + "TOKENS", response);

        } else {

            // Later pages are added to the adapter. Page 1 with pageSize 10 notifies positions 10
            // to 19, the full page size even if fewer items came back.
            adapter.addAppointments(appointments);
            adapter.notifyItemRangeChanged(page * pageSize, pageSize);
        }
    }

    private void loadPage(final int page){

        // Loading page 0 jumps back to the top and resets the scroll listener before the request
        // is sent.
        if (page == 0){
            recyclerView.getLayoutManager().scrollToPosition(0);
            scrollListener.reset();
        }

        // Example: page 2 gives start 20 and size 10, so the path ends in
        // "/appointment/all/20/10".
        String start = String.valueOf(page * pageSize);
        String size = String.valueOf(pageSize);

        String url = "patient/" + patientId + "/appointment/all/" + start + "/" + size;
        apiClient.get(url, new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                AppUtils.toastResource(R.string.server_error);
            }

            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jObj = new JSONObject(response);
                    String success = jObj.optString("success");
                    // An absent "success" makes optString return an empty string. Nothing is then
                    // shown, and the loading text stays if nothing was cached.
                    if (!StringUtils.isEmpty(success)){
                        showPage(jObj.getString("data"), page);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    AppUtils.toastResource(R.string.server_error);
                }
            }
        });
    }

    private void setUpViews(){

        loadingText = (TextView)rootView.findViewById(R.id.text_loading);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.lyt_no_data);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lyt_content);
        loadingText.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        setUpRecyclerView();
    }

    private void setUpRecyclerView(){

        layoutManager = new LinearLayoutManager(activity);
        // The listener decides when to load and which page number to use; this only forwards the
        // page to loadPage.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                PatientAppointmentsFragment.this.loadPage(page);
            }
        };

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_appointments);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new AppointmentAdapter(activity, "PATIENT_APPOINTMENTS_HISTORY");
        recyclerView.setAdapter(adapter);

        loadInitialData();
    }

    private void loadInitialData(){
        // Show the cached first page, then reload it from the server
        String preFix = patientId + "_";
        // The cached page 0 appears at once. loadPage(0) then scrolls to the top and fetches page
        // 0 again, and its reply replaces the cached list.
        String cachedData = preferences.getString(preFix + "TOKENS");
        if (!StringUtils.isEmpty(cachedData)){
            showPage(cachedData, 0);
        }
        loadPage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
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

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }
}
