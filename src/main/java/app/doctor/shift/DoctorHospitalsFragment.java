/*
 * Lists a doctor's hospitals for the current weekday, fetched from the doctor's facilities path
 * for that day and displayed by HospitalDoctorListAdapter in its "BOOK_TOKEN" mode. Any cached
 * list is parsed and shown first, together with the weekday it was fetched for. A request for
 * today's weekday then refreshes both cache entries and the adapter. The doctor comes from the
 * arguments written by newInstance.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.HospitalDoctorListAdapter;
import app.model.Doctor;
import app.util2.ApiClient;
import app.util2.DateUtils;
import app.util2.HospitalListLoader;
import app.util2.StringUtils;
import com.docalarm.sanganichildrenhospital.R;

import org.json.JSONObject;

public class DoctorHospitalsFragment extends BaseFragment {
    TextView loadingText;
    RecyclerView hospitalsList;
    HospitalDoctorListAdapter adapter;
    View rootView;

    private void initViews() {
        loadingText = (TextView) rootView.findViewById(R.id.text_loading);
        hospitalsList = (RecyclerView) rootView.findViewById(R.id.recycle_doctor_hospitals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        hospitalsList.setLayoutManager(layoutManager);
        adapter = new HospitalDoctorListAdapter(activity, "BOOK_TOKEN");

        // Two preference entries are kept per doctor: the hospital JSON under
        // "_DOCTOR_ALL_HOSPITALS" and, under "_DOCTOR_ALL_HOSPITALS_DAY", the weekday it was
        // fetched for. A list cached on an earlier day is therefore shown with that day's weekday,
        // not today's.
        String cachedHospitals = preferences.getString(doctor.getUserId() + "_DOCTOR_ALL_HOSPITALS");
        if (!StringUtils.isEmpty(cachedHospitals)) {
            try {
                loadingText.setVisibility(View.GONE);
                hospitalsList.setVisibility(View.VISIBLE);

                adapter.setWeekday(preferences.getString(doctor.getUserId() + "_DOCTOR_ALL_HOSPITALS_DAY"));
                adapter.setHospitals(HospitalListLoader.parseHospitals(cachedHospitals));
            } catch (Exception e) {
                // A parse failure is only logged; the list is then visible but holds whatever the
                // adapter started with.
                e.printStackTrace();
            }
        } else {
            loadingText.setVisibility(View.VISIBLE);
            hospitalsList.setVisibility(View.GONE);
        }

        // Attached after any cached data is set, so the cached path needs no change notification.
        hospitalsList.setAdapter(adapter);

        // Read once and kept final so the callback stores and shows the same weekday the request
        // asked for, even if the day changes before the reply arrives.
        final String currentWeekday = DateUtils.getCurrentWeekday();
        apiClient.get("doctor/" + doctor.getUserId() + "/facilities/" + currentWeekday, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    if (!StringUtils.isEmpty(responseObject.optString("success"))) {
                        preferences.putString(doctor.getUserId() + "_DOCTOR_ALL_HOSPITALS", responseObject.getString("data"));
                        preferences.putString(doctor.getUserId() + "_DOCTOR_ALL_HOSPITALS_DAY", currentWeekday);

                        loadingText.setVisibility(View.GONE);
                        hospitalsList.setVisibility(View.VISIBLE);

                        adapter.setWeekday(currentWeekday);
                        adapter.setHospitals(HospitalListLoader.parseHospitals(responseObject.getString("data")));
                        // Required here because the adapter is already attached when the reply
                        // arrives.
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

    Doctor doctor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_doctor_hospitals, container, false);

        initViews();

        return rootView;
    }

    public DoctorHospitalsFragment() {
        // Required empty public constructor
    }

    public static DoctorHospitalsFragment newInstance(Doctor doctor) {
        DoctorHospitalsFragment fragment = new DoctorHospitalsFragment();
        Bundle args = new Bundle();
        args.putParcelable("doctor", doctor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doctor = getArguments().getParcelable("doctor");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
