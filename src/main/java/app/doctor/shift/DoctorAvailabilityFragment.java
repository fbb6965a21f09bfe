/*
 * Lists the periods when a doctor is unavailable. The doctor arrives through newInstance as a
 * fragment argument and is read in onCreate. onCreateView finds the views and calls
 * fetchAvailability, which shows a loading text, builds an adapter and requests the doctor's
 * unavailable periods from the API. loadAvailability parses a successful response and either fills
 * the list or shows a no-data text, and only after that is the adapter attached to the list.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.DoctorAvailabilityAdapter;
import app.model.Doctor;
import app.model.Unavailability;
import app.util2.ApiClient;
import app.util2.StringUtils;

import com.docalarm.sanganichildrenhospital.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorAvailabilityFragment extends BaseFragment {

    View rootView;

    Doctor doctor;

    RecyclerView availabilityList;

    DoctorAvailabilityAdapter adapter;

    TextView loadingText;

    TextView noDataText;

    /**
     * Each array element becomes an Unavailability. A parse error ends the loop but keeps the
     * items read before it, so a broken third element still shows the first two.
     */
    private void loadAvailability(String response) {
        ArrayList<Unavailability> unavailabilities=new ArrayList<Unavailability>();
        try {
            JSONArray unavailabilityArray=new JSONArray(response);
            for (int i=0;i<unavailabilityArray.length();i++) {
                JSONObject unavailabilityObj=unavailabilityArray.getJSONObject(i);
                unavailabilities.add(new Unavailability(unavailabilityObj));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        loadingText.setVisibility(View.GONE);
        // The loading text is hidden in both branches, and exactly one of the list and the no-data
        // text becomes visible.
        if (unavailabilities.size() > 0) {
            availabilityList.setVisibility(View.VISIBLE);
            adapter.setAvailabilities(unavailabilities);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    private void fetchAvailability() {
        // All three views start in a known state here, with only the loading text showing until a
        // response is handled.
        loadingText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        availabilityList.setVisibility(View.GONE);
        adapter = new DoctorAvailabilityAdapter(this.activity, "FRONT_END");
        LinearLayoutManager llm = new LinearLayoutManager(this.activity);
        availabilityList.setLayoutManager(llm);
        this.apiClient.get("doctor/" + doctor.getUserId() + "/unavailable/all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Any non-empty success value counts as success, and the data field is passed
                    // on as text for loadAvailability to parse as an array. A missing success or
                    // data key throws, and the exception is only printed.
                    if (!StringUtils.isEmpty(responseObj.getString("success"))) {
                        String responseString=responseObj.getString("data");
                        loadAvailability(responseString);
                        availabilityList.setAdapter(adapter);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doctor_availability, container, false);
        loadingText = (TextView) rootView.findViewById(R.id.text_loading);
        availabilityList = (RecyclerView) rootView.findViewById(R.id.recycle_availability);
        noDataText=(TextView) rootView.findViewById(R.id.txt_no_data);
        fetchAvailability();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.doctor = getArguments().getParcelable("doctor");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Passing the doctor as an argument rather than through a field lets the system restore it
     * when it recreates the fragment.
     */
    public static DoctorAvailabilityFragment newInstance(Doctor doctor) {
        DoctorAvailabilityFragment frag=new DoctorAvailabilityFragment();
        Bundle args = new Bundle();
        args.putParcelable("doctor", doctor);
        frag.setArguments(args);
        return frag;
    }

}
