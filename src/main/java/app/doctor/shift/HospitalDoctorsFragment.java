/*
 * Lists the doctors of the Clinic passed through newInstance, using DepartmentAdapter in its
 * "HOSPITAL_DOCTORS" mode. When the clinic's doctor list is empty, it shows a no-doctors text
 * instead.
 */
package app.doctor.shift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.DepartmentAdapter;
import app.model.Clinic;
import com.docalarm.sanganichildrenhospital.R;

public class HospitalDoctorsFragment extends BaseFragment {
    TextView noDoctorsText;
    RecyclerView doctorsList;
    Clinic hospital;
    View rootView;
    /**
     * Stays null when the hospital has no doctors, since it is only created in the non-empty
     * branch.
     */
    DepartmentAdapter adapter;

    private void initViews() {
        noDoctorsText = (TextView) rootView.findViewById(R.id.txt_no_doctors);
        doctorsList = (RecyclerView) rootView.findViewById(R.id.recycle_doctors);

        // Decided once, when the view is created, from the doctor count at that moment; nothing in
        // this fragment revisits the choice later.
        if (hospital.getDoctors().size() > 0) {
            noDoctorsText.setVisibility(View.GONE);
            doctorsList.setVisibility(View.VISIBLE);

            adapter = new DepartmentAdapter(activity, "HOSPITAL_DOCTORS");
            adapter.setHospital(hospital);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            doctorsList.setLayoutManager(layoutManager);
            doctorsList.setAdapter(adapter);
        } else {
            noDoctorsText.setVisibility(View.VISIBLE);
            doctorsList.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hospital_doctors, container, false);

        initViews();

        return rootView;
    }

    public HospitalDoctorsFragment() {
        // Required empty public constructor
    }

    public static HospitalDoctorsFragment newInstance(Clinic hospital) {
        HospitalDoctorsFragment fragment = new HospitalDoctorsFragment();
        Bundle args = new Bundle();
        args.putParcelable("hospital", hospital);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments hospital stays null, and initViews reads it without a check, so
        // creation has to go through newInstance.
        if (getArguments() != null) {
            hospital = getArguments().getParcelable("hospital");
        }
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
